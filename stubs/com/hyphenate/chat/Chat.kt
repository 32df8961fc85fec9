// Stand-in for the chat SDK (in-memory store; no server).
package com.hyphenate.chat

import com.hyphenate.EMCallBack
import com.hyphenate.EMError
import com.hyphenate.EMValueCallBack
import com.hyphenate.exceptions.HyphenateException

private fun fail(code: Int, what: String): Nothing = throw HyphenateException(code, what)

private fun need(id: String?, what: String): String = if (id.isNullOrBlank()) fail(EMError.INVALID_PARAM, "$what is blank") else id

/**
 * Unlike the SDK, whose async calls report to their callbacks later from a worker thread, this
 * helper and finish below run the operation and call back on the caller's thread before returning.
 */
@Suppress("UNCHECKED_CAST")
private fun <T> answer(cb: EMValueCallBack<*>?, op: () -> T) {
    val v = try { op() } catch (e: HyphenateException) { cb?.onError(e.getErrorCode(), e.getDescription()); return }
    (cb as EMValueCallBack<T>?)?.onSuccess(v)
}

private fun finish(cb: EMCallBack?, op: () -> Unit) {
    try { op() } catch (e: HyphenateException) { cb?.onError(e.getErrorCode(), e.getDescription()); return }
    cb?.onSuccess()
}

class EMClient {
    var currentUser: String? = null
    private val chat = EMChatManager()
    private val rooms = EMChatRoomManager()
    private val groups = EMGroupManager()
    private val contacts = EMContactManager(this)
    private val users = EMUserInfoManager(this)
    private val push = EMPushManager()
    private val threads = EMChatThreadManager(chat)
    fun chatManager() = chat
    fun chatroomManager() = rooms
    fun groupManager() = groups
    fun contactManager() = contacts
    fun userInfoManager() = users
    fun pushManager() = push
    fun chatThreadManager() = threads
    /**
     * The SDK sends this token to its server; this stub only keeps a non-blank token in the push
     * manager's map under "HMS", and drops a blank or null one without error.
     */
    fun sendHMSPushTokenToServer(token: String?) {
        if (!token.isNullOrBlank()) push.tokens["HMS"] = token
    }

    companion object {
        private var instance = EMClient()
        @JvmStatic fun getInstance() = instance
        @JvmStatic fun reset() { instance = EMClient() }
        @JvmStatic fun a(client: EMClient, user: String?, cb: EMCallBack?) = finish(cb) { client.currentUser = need(user, "user") }
        @JvmStatic fun b(client: EMClient) { client.currentUser = null }
    }
}

class EMChatManager {
    val messages = LinkedHashMap<String, EMMessage>()
    val conversations = LinkedHashMap<String, EMConversation>()
    fun importMessages(msgs: List<EMMessage>?) { msgs?.forEach { save(it) } }
    fun getMessage(id: String?): EMMessage? = messages[id]
    internal fun save(m: EMMessage) {
        messages[m.msgId] = m
        conversations.getOrPut(m.conversationId()) { EMConversation(m.conversationId(), m.chatType) }.add(m)
    }

    companion object {
        @JvmStatic fun i(m: EMChatManager?, cursor: String?, filter: EMConversationFilter?, cb: EMValueCallBack<List<EMConversation>>?) = answer(cb) {
            val all = m!!.conversations.values.filter { filter?.filter(it) ?: true }
            all.drop(all.indexOfFirst { it.conversationId == cursor } + 1)
        }
        @JvmStatic fun k(m: EMChatManager?, cb: EMValueCallBack<EMMessage>?, convs: List<EMConversation>?, type: EMMessage.ChatType?, msgId: String?) = answer(cb) {
            val id = need(msgId, "msgId")
            (convs ?: m!!.conversations.values).filter { type == null || it.type == type }
                .flatMap { it.messages }.firstOrNull { it.msgId == id } ?: fail(EMError.NOT_FOUND, "message not found: $id")
        }
        @JvmStatic fun o(m: EMChatManager, conversationId: String?, cb: EMValueCallBack<*>?) = answer(cb) {
            m.conversations[need(conversationId, "conversationId")] ?: fail(EMError.NOT_FOUND, "conversation not found: $conversationId")
        }
        @JvmStatic fun d(m: EMChatManager, msg: EMMessage?, cb: EMValueCallBack<*>?) = answer(cb) {
            m.save(msg ?: fail(EMError.INVALID_PARAM, "message is null"))
            msg
        }
    }
}

class EMChatThreadManager(private val chat: EMChatManager) {
    companion object {
        @JvmStatic fun a(m: EMChatThreadManager, threadIds: List<*>?, cb: EMValueCallBack<*>?) = answer(cb) {
            (threadIds ?: fail(EMError.INVALID_PARAM, "thread ids are null"))
                .mapNotNull { id -> m.chat.conversations[id]?.lastMessage?.let { id.toString() to it } }.toMap()
        }
    }
}

class EMChatRoomManager {
    val rooms = LinkedHashMap<String, EMChatRoom>()
    val allChatRooms: List<EMChatRoom> get() = rooms.values.toList()
    fun muteChatRoomMembers(roomId: String?, members: List<String>?, duration: Long): EMChatRoom {
        val room = rooms[need(roomId, "roomId")] ?: fail(EMError.NOT_FOUND, "chat room not found: $roomId")
        val until = if (duration < 0) -1 else System.currentTimeMillis() + duration
        members.orEmpty().map { need(it, "member") }.forEach { room.muteList[it] = until }
        return room
    }
}

class EMGroupManager {
    val groups = LinkedHashMap<String, EMGroup>()
    private fun group(id: String?) = groups[need(id, "groupId")] ?: fail(EMError.NOT_FOUND, "group not found: $id")
    fun updateGroupExtension(groupId: String?, ext: String?): EMGroup = group(groupId).apply { extension = ext }

    companion object {
        @JvmStatic fun b(m: EMGroupManager?, cb: EMValueCallBack<List<String>>?, groupId: String?, cursor: String?) = answer(cb) {
            val all = m!!.group(groupId).members.toList()
            all.drop(all.indexOfFirst { it == cursor } + 1)
        }
        @JvmStatic fun c(m: EMGroupManager?, groupId: String?, userId: String?, attrs: Map<String, String>?, cb: EMCallBack?) = finish(cb) {
            val g = m!!.group(groupId)
            val u = need(userId, "userId")
            if (u !in g.members) fail(EMError.NOT_FOUND, "not a member: $u")
            g.memberAttributes.getOrPut(u) { LinkedHashMap() }.putAll(attrs.orEmpty())
        }
        @JvmStatic fun a(m: EMGroupManager?, cb: EMValueCallBack<*>?, groupId: String?, userIds: List<String>?, keys: List<String>?) = answer(cb) {
            val g = m!!.group(groupId)
            userIds.orEmpty().associateWith { u -> g.memberAttributes[u].orEmpty().filterKeys { keys.isNullOrEmpty() || it in keys } }
        }
    }
}

class EMContactManager(private val client: EMClient) {
    val contacts = LinkedHashMap<String, EMContact>()
    val invitations = LinkedHashMap<String, String?>()
    fun addContact(user: String?, reason: String?) {
        val u = need(user, "user")
        if ((client.currentUser ?: fail(EMError.NOT_LOGGED_IN, "not logged in")) == u || u in contacts) fail(EMError.CONFLICT, "cannot add contact: $u")
        invitations[u] = reason
    }
}

class EMUserInfoManager(private val client: EMClient) {
    val infos = LinkedHashMap<String, EMUserInfo>()
    private fun me() = client.currentUser ?: fail(EMError.NOT_LOGGED_IN, "not logged in")
    fun fetchUserInfoByUserId(ids: Array<String>?, cb: EMValueCallBack<Map<String, EMUserInfo>>) = fetchUserInfoByAttribute(ids, null, cb)
    fun fetchUserInfoByAttribute(ids: Array<String>?, types: Array<EMUserInfo.EMUserInfoType>?, cb: EMValueCallBack<Map<String, EMUserInfo>>) = answer(cb) {
        if (ids.isNullOrEmpty()) fail(EMError.INVALID_PARAM, "user ids are empty")
        ids.mapNotNull { id ->
            infos[id]?.let { info -> id to EMUserInfo(id).apply { values.putAll(info.values.filterKeys { types == null || it in types }) } }
        }.toMap()
    }
    fun updateOwnInfo(info: EMUserInfo?, cb: EMValueCallBack<String>) = answer(cb) {
        if (info == null) fail(EMError.INVALID_PARAM, "user info is null")
        val me = me()
        infos[me] = EMUserInfo(me).apply { values.putAll(info.values) }
        me
    }
    fun updateOwnInfoByAttribute(type: EMUserInfo.EMUserInfoType?, value: String?, cb: EMValueCallBack<String>) = answer(cb) {
        val t = type ?: fail(EMError.INVALID_PARAM, "attribute type is null")
        val me = me()
        infos.getOrPut(me) { EMUserInfo(me) }.values[t] = value
        value.orEmpty()
    }
}

class EMPushManager {
    val tokens = LinkedHashMap<String, String>()

    companion object {
        @JvmStatic fun a(m: EMPushManager?, notifier: String?, token: String?, cb: EMCallBack?) = finish(cb) {
            m!!.tokens[need(notifier, "notifier")] = need(token, "token")
        }
    }
}
