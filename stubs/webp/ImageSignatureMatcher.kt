// Stand-in for the image library's WebP header checks.
package webp

import com.bumptech.glide.c_2

object ImageSignatureMatcher {
    val VP8_HEADER = "VP8 ".toByteArray()
    val VP8L_HEADER = "VP8L".toByteArray()
    val VP8X_HEADER = "VP8X".toByteArray()

    /**
     * Checks from offset 0 only; the library's version takes a start offset.
     */
    fun isWebpHeader(buf: ByteArray, length: Int) =
        length >= 20 && c_2.n(0, buf, "RIFF".toByteArray()) && c_2.n(8, buf, "WEBP".toByteArray())

    fun hasChunkAt(offset: Int, buf: ByteArray, sig: ByteArray) = c_2.n(offset, buf, sig)
}
