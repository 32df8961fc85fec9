// Stand-in for the Flutter engine's message channel (BasicMessageChannel); messages travel as objects.
package channels

import codecs.DefaultCodec
import messaging.BinaryMessenger

fun interface Reply {
    fun reply(reply: Any?)
}

fun interface MessageHandler {
    fun onMessage(message: Any?, reply: Reply)
}

/**
 * taskQueue is ignored here, unlike Flutter's channel, which registers handlers on that queue.
 */
open class PigeonCall(val messenger: BinaryMessenger, val name: String, val codec: DefaultCodec?, val taskQueue: Any?) {
    private val c = codec ?: DefaultCodec()

    fun send(message: Any?, reply: Reply?) {
        messenger.send(name, c.encode(message), reply?.let { r -> Reply { r.reply(c.decode(it)) } })
    }

    fun setMessageHandler(handler: MessageHandler?) {
        messenger.setMessageHandler(name, handler?.let { h ->
            MessageHandler { message, reply -> h.onMessage(c.decode(message)) { reply.reply(c.encode(it)) } }
        })
    }
}

typealias MessageChannel = PigeonCall
