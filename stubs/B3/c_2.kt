// Stand-in for the permission library's permission state.
package B3

enum class c_2 { Authorized, Denied }
