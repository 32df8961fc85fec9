/*
 * Single-method callback that receives one value of type T.
 */
package app.util

fun interface ResultConsumer<T> {
    fun accept(t: T)
}
