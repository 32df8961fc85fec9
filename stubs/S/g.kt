// Stand-in for the credential-request holder that hands out its callback.
package S

class g(private val callback: L.d_2) {
    fun f() = callback
}
