// Stand-in for the string joiner of the media player's utilities.
package C1

class d_2(private val separator: String) {
    fun D(parts: Iterable<*>) = parts.joinToString(separator)
}
