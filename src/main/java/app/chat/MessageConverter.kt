/*
 * Converts chat SDK objects into flat string-keyed maps: a message with its file download and
 * thumbnail states, a chat room with its mute list, and a group with its extension.
 */
package app.chat

import com.hyphenate.chat.EMChatRoom
import com.hyphenate.chat.EMFileMessageBody
import com.hyphenate.chat.EMGroup
import com.hyphenate.chat.EMMessage

object MessageConverter {
    @JvmStatic
    fun toJson(msg: EMMessage?): Map<String, Any?>? {
        // A null message yields a null map, not an empty one.
        msg ?: return null
        // A body that is not a file body casts to null, so both status entries are null instead of
        // throwing.
        val body = msg.body as? EMFileMessageBody
        return mapOf(
            "msgId" to msg.msgId, "from" to msg.from, "to" to msg.to, "chatType" to msg.chatType.name,
            "fileStatus" to body?.downloadStatus?.name, "thumbnailStatus" to body?.thumbnailDownloadStatus?.name
        )
    }
}

object ChatRoomConverter {
    @JvmStatic
    fun toJson(room: EMChatRoom) =
        mapOf("roomId" to room.id, "name" to room.name, "muteList" to room.muteList.toMap())
}

object GroupConverter {
    @JvmStatic
    fun toJson(group: EMGroup) =
        mapOf("groupId" to group.groupId, "name" to group.groupName, "extension" to group.extension)
}
