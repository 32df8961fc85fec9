// Stand-in for the Flutter message channel under its short name.
package k5

import channels.PigeonCall
import channels.Reply

class v_2(messenger: messaging.BinaryMessenger, name: String, codec: codecs.DefaultCodec?, taskQueue: Any?) :
    PigeonCall(messenger, name, codec, taskQueue) {
    fun h(message: Any?, reply: Reply?) = send(message, reply)
}
