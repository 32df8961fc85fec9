// Stand-in for the chat SDK's Flutter wrapper; its short names point at the app's own app.chat classes.
package F2

import app.chat.ChatMessageImporter
import app.chat.ChatRoomConverter
import app.chat.GroupConverter
import app.chat.MessageConverter
import app.chat.ResultHelper
import com.hyphenate.chat.EMChatRoom
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMFileMessageBody
import com.hyphenate.chat.EMGroup
import com.hyphenate.chat.EMMessage

/**
 * Maps short wrapper names onto app.chat classes: type aliases, objects that forward to the app's
 * JSON converters, and plain holders whose fields other code sets directly.
 */
typealias P_2 = app.chat.ChatRoomEventListener
typealias I0_2 = app.chat.GroupEventListener
typealias N_2 = app.chat.ChatRoomEventTask
typealias G0_2 = app.chat.ChatRoomEventTask

object g1_2 {
    fun d(r: Runnable) = ResultHelper.post(r)
}

object A_2 {
    fun a(room: EMChatRoom) = ChatRoomConverter.toJson(room)
}

object z0_2 {
    fun a(group: EMGroup) = GroupConverter.toJson(group)
}

object o0_2 {
    fun b(conv: EMConversation) =
        mapOf("convId" to conv.conversationId, "type" to conv.type.name, "lastMessage" to MessageConverter.toJson(conv.lastMessage))
}

class z_2(@JvmField var f: t7.r_2) {
    companion object {
        fun s(status: EMFileMessageBody.EMDownloadStatus, msg: EMMessage, thumbnail: Boolean) = ChatMessageImporter.messageToJson(status, msg, thumbnail)
    }
}

class v_2(@JvmField var f: z_2)

class w_2(@JvmField var f: z_2)

class x_2(@JvmField var f: z_2)

class y_2(@JvmField var f: z_2)

class u_2(result: t7.q_2, key: String) : X6.D1_2(result, key)

class V0(@JvmField var d: t7.r_2)

class e0_2(@JvmField var a: V0)

open class x0_2(@JvmField var b: String, @JvmField var c: Any?)

class J0_2(key: String, result: t7.q_2) : x0_2(key, result)
