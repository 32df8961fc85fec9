package app.chat

import com.hyphenate.EMValueCallBack
import com.hyphenate.chat.EMChatRoom
import com.hyphenate.chat.EMUserInfo
import com.hyphenate.exceptions.HyphenateException

/** The chat-room manager wrapper (answers the chat-room method calls). */
class ChatRoomListener(channel: t7.r_2) : ResultHelper(channel)

class PushTokenHandler(channel: t7.r_2) : ResultHelper(channel)

/** The chat manager's message listener; its events go out on the wrapper's channel. */
class ChatMessageHandler(@JvmField val wrapper: ChatMessageImporter)

typealias RoomMuteListener = ChatRoomEventListener

typealias ChatRoomHandler = ChatRoomEventListener

typealias MuteEventTask = ChatRoomEventTask

object EventChannelHelper {
    fun sendResult(result: Any?, methodName: String?, callback: t7.q_2) = ResultHelper.returnResult(result, methodName, callback)

    fun sendError(callback: t7.q_2, e: HyphenateException) = ResultHelper.returnError(callback, e)

    fun post(task: Runnable) = ResultHelper.post(task)
}

object ChatRoomMapper {
    fun fromChatRoom(room: EMChatRoom) = ChatRoomConverter.toJson(room)
}

/** Replies `{methodName: info map}` (the shape UserInfoFetchCallback gives), or the error map. */
class OwnInfoUpdateCallback(
    @JvmField val callback: t7.q_2?,
    @JvmField val methodName: String?,
    @JvmField val info: EMUserInfo?,
    @JvmField val kind: Int
) : EMValueCallBack<String> {
    override fun onSuccess(value: String) = ResultHelper.returnResult(
        info?.values.orEmpty().mapKeys { it.key.name.lowercase() } + ("userId" to value), methodName, callback)

    override fun onError(code: Int, error: String?) = ResultHelper.returnError(callback, HyphenateException(code, error))
}
