// Stand-in for the image library's format types and file signatures.
package imageformat

class ImageFormat(val name: String) {
    override fun toString() = name

    companion object {
        @JvmField
        val UNKNOWN = ImageFormat("UNKNOWN")
    }
}

object ImageFormats {
    val JPEG = ImageFormat("JPEG")
    val PNG = ImageFormat("PNG")
    val GIF = ImageFormat("GIF")
    val BMP = ImageFormat("BMP")
    val ICO = ImageFormat("ICO")
    val WEBP_SIMPLE = ImageFormat("WEBP_SIMPLE")
    val WEBP_LOSSLESS = ImageFormat("WEBP_LOSSLESS")
    val WEBP_EXTENDED = ImageFormat("WEBP_EXTENDED")
    val WEBP_EXTENDED_WITH_ALPHA = ImageFormat("WEBP_EXTENDED_WITH_ALPHA")
    val WEBP_ANIMATED = ImageFormat("WEBP_ANIMATED")
    val AVIF = ImageFormat("AVIF")
    val HEIF = ImageFormat("HEIF")
    val BINARY_XML = ImageFormat("BINARY_XML")
    val DNG = ImageFormat("DNG")
}

private fun bytes(vararg b: Int) = ByteArray(b.size) { b[it].toByte() }

object ImageSignatures {
    val JPEG_HEADER = bytes(0xFF, 0xD8, 0xFF)
    val PNG_HEADER = bytes(0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A)
    val GIF87A_HEADER = "GIF87a".toByteArray()
    val GIF89A_HEADER = "GIF89a".toByteArray()
    val BMP_HEADER = "BM".toByteArray()
    val ICO_HEADER = bytes(0, 0, 1, 0)
    val AVIF_FTYP = "ftyp".toByteArray()
    val AVIF_BRAND = "avif".toByteArray()
    val HEIF_FTYP = AVIF_FTYP
    val HEIF_BRANDS = listOf("heic", "heix", "hevc", "hevx", "mif1", "msf1").map { it.toByteArray() }
    val BINARY_XML_HEADER = bytes(3, 0, 8, 0)
    val DNG_HEADER_II = bytes(0x49, 0x49, 0x2A, 0)
    val DNG_HEADER_MM = bytes(0x4D, 0x4D, 0, 0x2A)
    const val DNG_HEADER_LENGTH = 4
}

/**
 * The maximum header length is fixed at 21 here, while the image library derives it from its
 * format checkers, including any custom ones that are added.
 */
class HeaderParserHolder(val maxHeaderLength: Int) {
    companion object {
        @JvmField
        val lazyInstance: Lazy<HeaderParserHolder> = lazy { HeaderParserHolder(21) }
    }
}
