// Stand-in for a (physical, logical) key pair.
package Q0

class o_2(@JvmField val a: Long, @JvmField val b: Long)
