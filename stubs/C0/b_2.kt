// Stand-in for the RTSP header builder of the media player.
package C0

/**
 * Groups header values by name, with known names case-normalized, for o_2.
 */
class b_2(kind: Int) {
    @JvmField val m = LinkedHashMap<String, MutableList<String>>()

    constructor(userAgent: String?, session: String?, cSeq: Int) : this(0) {
        add("CSeq", cSeq.toString())
        userAgent?.let { add("User-Agent", it) }
        session?.let { add("Session", it) }
    }

    private fun add(name: String, value: String) = m.getOrPut(G0.o_2.b(name)) { ArrayList() }.add(value)

    fun f(lines: List<String>) = lines.forEach { add(it.substringBefore(':').trim(), it.substringAfter(':').trim()) }

    fun g() = G0.o_2(this)
}
