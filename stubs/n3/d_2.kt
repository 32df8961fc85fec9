// Stand-in for the reference-counted encoded image.
package n3

class d_2(@JvmField val a: ByteArray) {
    @JvmField
    var refs = 1

    companion object {
        @JvmStatic
        fun c(v: d_2?) {
            if (v != null && v.refs > 0) v.refs--
        }
    }
}
