// Stand-in for the lowercase hex encoder library.
package encoding

object HexEncoder {
    fun encode(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }
}
