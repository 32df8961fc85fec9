// Stand-in for the pigeon result and its coded error.
package x7

class r_2(@JvmField val a: String?, message: String?, @JvmField val b: Any?) : Throwable(message)

fun interface F_2 {
    fun a(error: r_2)
}
