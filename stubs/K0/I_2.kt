// Stand-in for the media source event types (period id, dispatcher entry, listener).
package K0

class I_2

class M_2(@JvmField val a: Int, @JvmField val b: I_2?)

fun interface N_2 {
    fun m(index: Int, id: I_2?, data: H0.g?)
}
