// Stand-in for the permission library's result listener.
package F3

fun interface a_2 {
    fun b(permissions: List<String>)
}
