// Stand-in for the chat SDK (in-memory store; no server).
package com.hyphenate.chat

import java.util.UUID

class EMMessage(var from: String?, var to: String, var chatType: ChatType = ChatType.Chat, var body: EMMessageBody? = null) {
    @JvmField var msgId: String = UUID.randomUUID().toString()
    var msgTime = System.currentTimeMillis()
    fun getMsgId(): String = msgId
    fun conversationId(): String {
        val f = from
        return if (chatType == ChatType.Chat && f != null && f != EMClient.getInstance().currentUser) f else to
    }
    enum class ChatType { Chat, GroupChat, ChatRoom }
}

open class EMMessageBody

class EMTextMessageBody(var message: String?) : EMMessageBody()

class EMFileMessageBody(var fileName: String?) : EMMessageBody() {
    var downloadStatus = EMDownloadStatus.PENDING
    var thumbnailDownloadStatus = EMDownloadStatus.PENDING
    /**
     * This stub's download status has only PENDING, SUCCESSED and FAILED, while the chat SDK's
     * enum also has DOWNLOADING for a transfer in progress.
     */
    enum class EMDownloadStatus { PENDING, SUCCESSED, FAILED }
}

class EMConversation(val conversationId: String, val type: EMMessage.ChatType = EMMessage.ChatType.Chat) {
    val messages = mutableListOf<EMMessage>()
    val lastMessage: EMMessage? get() = messages.lastOrNull()
    fun removeMessage(id: String) {
        if (messages.removeAll { it.msgId == id }) EMClient.getInstance().chatManager().messages.remove(id)
    }
    internal fun add(m: EMMessage) {
        messages.removeAll { it.msgId == m.msgId }
        messages.add(m)
        messages.sortBy { it.msgTime }
    }
}

fun interface EMConversationFilter {
    fun filter(conversation: EMConversation): Boolean
}

class EMChatRoom(val id: String) {
    var name: String? = null
    var owner: String? = null
    val muteList = LinkedHashMap<String, Long>()
}

class EMGroup(val groupId: String) {
    var groupName: String? = null
    var owner: String? = null
    var extension: String? = null
    val members = mutableListOf<String>()
    val memberAttributes = LinkedHashMap<String, MutableMap<String, String>>()
}

class EMUserInfo(var userId: String? = null) {
    val values = LinkedHashMap<EMUserInfoType, String?>()
    enum class EMUserInfoType { NICKNAME, AVATAR_URL, EMAIL, PHONE, GENDER, SIGN, BIRTH, EXT }
}

class EMContact(val username: String?, var remark: String? = null)

class EMMucSharedFile(val fileId: String, val fileName: String?, val fileOwner: String?, val updateTime: Long, val fileSize: Long)

class EMLoginExtensionInfo(private val deviceInfo: String?, private val deviceExt: String?) {
    fun getDeviceInfo(): String? = deviceInfo
    fun getDeviceExt(): String? = deviceExt
}

class EMGroupReadAck(val msgId: String, val ackId: String, val from: String, val count: Int, val timestamp: Long, val content: String?)
