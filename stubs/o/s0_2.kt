// Stand-in for the Flutter activity binding, which also carries the permission listener.
package o

class s0_2(@JvmField var b: Any? = null, @JvmField var h: Any? = null) : q7.b_2
