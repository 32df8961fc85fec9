// Stand-in for the media player's progressive media period.
package K0

/**
 * Holds period fields that callers set; z only sets v.
 */
fun interface SourceListener {
    fun x(durationUs: Long, seekable: Boolean, live: Boolean)
}

class X_2(@JvmField var g: SourceListener) {
    @JvmField var r: f1.b_2? = null
    @JvmField var z: S0.B_2? = null
    @JvmField var A = 0L
    @JvmField var T = false
    @JvmField var B = false
    @JvmField var C = 0
    @JvmField var v = false

    fun z() {
        v = true
    }
}
