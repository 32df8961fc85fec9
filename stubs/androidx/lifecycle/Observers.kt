// Stand-in for the lifecycle library's Observer under its short name.
package androidx.lifecycle

fun interface C<T> {
    fun g(value: T)
}
