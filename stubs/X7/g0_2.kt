// Stand-in for the media player's decoder-counters event value.
package X7

class g0_2(@JvmField val time: v0.a_2, @JvmField val counters: u0.g, @JvmField val kind: Int)
