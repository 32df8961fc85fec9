// Stand-in for the Flutter engine's BinaryMessenger interface.
package messaging

import channels.MessageHandler
import channels.Reply

interface BinaryMessenger {
    fun send(channel: String, message: Any?, callback: Reply?)

    fun setMessageHandler(channel: String, handler: MessageHandler?)
}

typealias Messenger = BinaryMessenger
