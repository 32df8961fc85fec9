// Stand-in for the RTSP client's message listener: it keeps each reply it is handed.
package Q6

class e_2(@JvmField var c: Any?) {
    @JvmField val got = ArrayList<Any?>()

    fun x(r: W6.D_2) = got.add(r)

    fun y(r: m5.c_2) = got.add(r)

    fun z() = got.add("PAUSE")

    fun A(r: com.xiaomi.push.service.S_2) = got.add(r)

    fun B(r: C6.a_2) = got.add(r)
}
