// Stand-in for the RTSP media period's per-track transport set-up.
package G0

/**
 * z sets ready only when every registered track has c set.
 */
class e_2(private val port: Int, private val listener: Any?) {
    fun B() = listener

    fun j() = port
}

class TrackSlot(@JvmField val b: Any?)

class f_2(@JvmField val c: TrackSlot)

class TrackSetup(@JvmField val d: n_2) {
    @JvmField
    var v = false

    @JvmField
    val tracks = ArrayList<q_2>()

    @JvmField
    var ready = false

    fun z() {
        ready = tracks.all { it.c != null }
    }
}

class q_2(@JvmField val d: TrackSetup) {
    @JvmField
    var c: String? = null

    init {
        d.tracks.add(this)
    }
}
