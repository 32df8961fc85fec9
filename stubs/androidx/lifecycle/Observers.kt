// Stand-in for the lifecycle library's Observer and LifecycleOwner under their short names.
package androidx.lifecycle

fun interface C<T> {
    fun g(view: T)
}

typealias t_2 = LifecycleOwner
