// Stand-in for the image library's stream helpers.
package streams

import java.io.InputStream

object StreamUtils {
    fun readFully(input: InputStream, buffer: ByteArray, length: Int): Int {
        var n = 0
        while (n < length) n += input.read(buffer, n, length - n).takeIf { it >= 0 } ?: break
        return n
    }
}
