// Stand-in for the credential-request callback family.
package L

interface d_2 {
    fun g(x: Any?)

    fun onResult(r: n_2)
}

class n_2
