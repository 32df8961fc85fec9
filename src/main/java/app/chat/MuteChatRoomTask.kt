package app.chat

import channels.MessageChannel
import com.hyphenate.chat.EMChatRoom
import com.hyphenate.chat.EMClient
import com.hyphenate.exceptions.HyphenateException
import messaging.Messenger
import results.ChannelResultCallback
import webview.DownloadListenerHost
import webview.ReplyHandler
import webview.WebViewCallback
import java.io.Serializable

/**
 * One Runnable serves two jobs, chosen by kind. The download constructor reuses the slots: members
 * holds disposition, callback holds str, and muteDuration holds codecV.
 */
class MuteChatRoomTask(
    val kind: Int,
    val target: Any,
    val roomId: String,
    val members: Serializable,
    val muteDuration: Long,
    val callback:Any,
    val requestId:String) : Runnable {
                constructor(
                           viewListener: ChatRoomListener,                    roomId: String,
                    members: ArrayList<String>,                    muteDuration: Long,
                    callback: ChannelResultCallback,
                    requestId: String):
                        this(0,viewListener,roomId,members,muteDuration,callback,requestId)
constructor(p:DownloadListenerHost,
            id: String,
            requestId: String,
            disposition:String,
            str:String,
            codecV: Long):
        this(1,p,id,disposition,codecV,str,requestId)
                override fun run() {
                    when(kind){
                        1->{
                            val reply = WebViewCallback(7)
                            val api=target as DownloadListenerHost
                            val proxyApi = api.proxyApi
                            // The channel reads its arguments by position: host, id, requestId,
                            // disposition, str, then the Long.
                            val args = listOf(api, roomId, requestId, members as String, callback as String, muteDuration)
                            val registrar = proxyApi.registrar
                            val codec = registrar.codec
                            val channel = MessageChannel(
                                registrar.messenger as Messenger,
                                "dev.flutter.pigeon.webview_flutter_android.DownloadListener.onDownloadStart",
                                codec,
                                null
                            )
                            channel.send(args, ReplyHandler(6, reply))
                        }
                        else->{
                            val roomId = this.roomId
                            // These casts hold only for kind 0, whose constructor stores an
                            // ArrayList and a ChannelResultCallback here.
                            val members = this.members as ArrayList<String>
                            val muteDuration = this.muteDuration
                            val callback= this.callback as ChannelResultCallback
                            val requestId: String? = this.requestId
                            val worker = target as ChatRoomListener
                            // Only HyphenateException becomes an error reply through the callback;
                            // any other exception leaves run.
                            try {
                                val chatRoom: EMChatRoom =
                                    EMClient.getInstance().chatroomManager()
                                        .muteChatRoomMembers(roomId, members, muteDuration)
                                EventChannelHelper.sendResult(
                                    ChatRoomMapper.fromChatRoom(
                                        chatRoom
                                    ), requestId, callback
                                )
                            } catch (e: HyphenateException) {
                                EventChannelHelper.sendError(callback, e)
                            }

                        }
                    }

                }
            }
