// Stand-in for the media player itself and its event values.
package u0

class E_2 {
    lateinit var p0_3: n0.b0_2
    @JvmField val l = Events()
    @JvmField var Z: n0.o_2? = null
    @JvmField var r = v0.c_2(this)
    @JvmField var timeline: Any? = null
    @JvmField var currentPeriod: K0.I_2? = null

    fun E() = timeline
}

class Events {
    @JvmField val got = ArrayList<Pair<Int, Any>>()

    /**
     * Only appends the id and event to got; no listener is called.
     */
    fun e(eventId: Int, event: Any) {
        got.add(eventId to event)
    }
}

class B_2(@JvmField var a: E_2)

class A_2(@JvmField val size: n0.b0_2)

class g

class S_2(@JvmField val c: v0.c_2)
