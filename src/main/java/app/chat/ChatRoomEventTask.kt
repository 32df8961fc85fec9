package app.chat

/** A chat SDK listener that reports its events to Dart as [event] calls on its wrapper's channel. */
open class ChatListener(@JvmField val owner: ResultHelper, @JvmField val event: String)

class ChatRoomEventListener(owner: ResultHelper) : ChatListener(owner, "onChatRoomChanged")

class ContactEventListener(owner: ResultHelper) : ChatListener(owner, "onContactChanged")

class GroupEventListener(owner: ResultHelper) : ChatListener(owner, "onGroupChanged")

typealias GroupHandler = GroupEventListener

/** Posted event: sends [map] on the listener's channel; a null listener drops it. */
class ChatRoomEventTask(@JvmField val listener: Any?, @JvmField val map: Map<String, Any?>, @JvmField val kind: Int) : Runnable {
    override fun run() {
        val l = listener as ChatListener? ?: return
        l.owner.channel.invokeMethod(map, l.event, null)
    }
}

typealias GroupAttributesTask = ChatRoomEventTask

typealias ContactEventTask = ChatRoomEventTask
