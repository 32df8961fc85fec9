/*
 * Runs one of two queued jobs, picked by kind: muting chat room members through the Hyphenate chat
 * room manager and reporting the result to a ChannelResultCallback, or forwarding a WebView
 * download start to a message channel. Each secondary constructor fixes kind and packs its
 * arguments into shared slots. run() casts those slots back to the types that constructor stored,
 * so a task built through the primary constructor with other slot types fails with a
 * ClassCastException in run().
 */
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
 * One Runnable serves two jobs, chosen by kind. The download constructor reuses the slots: roomId
 * holds url, requestId holds userAgent, members holds contentDisposition, callback holds mimetype,
 * and muteDuration holds contentLength.
 */
class MuteChatRoomTask(
    val kind: Int,
    val target: Any,
    val roomId: String,
    val members: Serializable,
    val muteDuration: Long,
    val callback:Any,
    val requestId:String) : Runnable {
                /**
                 * Sets kind 0; the ArrayList fills the Serializable members slot, and run() casts
                 * it back to ArrayList<String>.
                 */
                constructor(
                           listener: ChatRoomListener,                    roomId: String,
                    members: ArrayList<String>,                    muteDuration: Long,
                    callback: ChannelResultCallback,
                    requestId: String):
                        this(0,listener,roomId,members,muteDuration,callback,requestId)
/**
 * Sets kind 1; the arguments reach the primary constructor in a different order from this
 * parameter list, so run() must read each slot by the mapping in the class comment, not by
 * position.
 */
constructor(host:DownloadListenerHost,
            url: String,
            userAgent: String,
            contentDisposition:String,
            mimetype:String,
            contentLength: Long):
        this(1,host,url,contentDisposition,contentLength,mimetype,userAgent)
                /**
                 * Any kind other than 1 takes the mute path, including values that neither
                 * secondary constructor sets.
                 */
                override fun run() {
                    when(kind){
                        1->{
                            val reply = WebViewCallback(7)
                            val api=target as DownloadListenerHost
                            val proxyApi = api.proxyApi
                            // The channel reads its arguments by position: host, url, userAgent,
                            // contentDisposition, mimetype, then contentLength.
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
                            val members = this.members as ArrayList<String>
                            val callback= this.callback as ChannelResultCallback
                            // This bare cast only checks the target type, because the listener is
                            // not used afterwards, so a wrong target fails here before any mute
                            // call is made.
                            target as ChatRoomListener
                            try {
                                // The updated room is mapped and sent together with requestId,
                                // which lets the receiver match this result to its request.
                                val chatRoom: EMChatRoom =
                                    EMClient.getInstance().chatroomManager()
                                        .muteChatRoomMembers(roomId, members, muteDuration)
                                EventChannelHelper.sendResult(
                                    ChatRoomMapper.fromChatRoom(
                                        chatRoom
                                    ), requestId, callback
                                )
                            } catch (e: HyphenateException) {
                                // Only HyphenateException becomes an error result; any other
                                // exception thrown inside the try escapes run(), and the callback
                                // receives nothing.
                                EventChannelHelper.sendError(callback, e)
                            }

                        }
                    }

                }
            }
