// Stand-in for the media player's analytics collector and its event values.
package v0

import com.google.common.collect.ImmutableList

class c_2(@JvmField var g: u0.E_2?) {
    @JvmField val d = Tracker()
    @JvmField val got = ArrayList<Triple<a_2, Int, Any>>()

    fun K() = a_2(d.f)

    fun H(id: Any?) = a_2(id)

    /**
     * Only records the triple; no analytics listener is called and no per-event time is kept.
     */
    fun L(time: a_2, eventId: Int, event: Any) {
        got.add(Triple(time, eventId, event))
    }
}

class Tracker {
    @JvmField var c: ImmutableList<*> = ImmutableList.of<Any>()
    @JvmField var f: Any? = null
    @JvmField var g_2: Any? = null
    @JvmField var e: Any? = null
    @JvmField var b: Any? = null
    @JvmField var timeline: Any? = null

    fun u(timeline: Any?) {
        this.timeline = timeline
    }
}

class a_2(@JvmField val period: Any?)

class b_2(@JvmField val time: a_2, @JvmField val format: Any?, @JvmField val kind: Int)
