/*
 * Declares an id-keyed target, a base message item type and an observer dispatch callback.
 */
package app.observer

import app.holder.ResultHolder

class ObserverTarget(val id: String)

open class ChatMessageItem

fun interface ObserverNotifier {
    fun dispatch(id: String, item: ChatMessageItem?, holder: ResultHolder?)
}
