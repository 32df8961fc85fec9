// Stand-in for the buffered disk cache and its staging area.
package h3

import M2.d_2
import n3.d_2 as Image

class b_2 {
    @JvmField
    val disk = HashMap<d_2, ByteArray>()

    @JvmField
    val g = Staging()

    fun b(key: d_2, value: Image?) {
        disk[key] = value!!.a.copyOf()
    }

    class Staging {
        @JvmField
        val pending = HashMap<d_2, Image>()

        fun c(key: d_2, value: Image) {
            pending.remove(key, value)
        }
    }
}
