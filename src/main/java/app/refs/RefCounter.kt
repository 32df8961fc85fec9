/*
 * Pairs a mutable active count with an idle listener.
 */
package app.refs

fun interface IdleListener {
    fun onIdle()
}

class RefCounter(var activeCount: Int, val listener: IdleListener)
