package app.chat

import android.webkit.WebView
import channels.MessageChannel
import messaging.Messenger
import webview.ClientReplyHandler
import webview.WebViewCallback
import webview.WebViewClientHost

/**
 * Slots are shared across kinds. For kind 1, roomId and roomName hold description and failingUrl,
 * participant holds the WebView and reason holds the error code. For kind 0, participant holds the
 * reason string and reason holds the status.
 */
class PendingRoomCallback(
    val kind: Int,
    val target: Any,
    val roomId:String,
    val roomName:String,
    val participant:Any,
    val reason:Int
) : Runnable {
    constructor(
           listener: RoomMuteListener,    roomId: String,
            roomName: String,
           reason: String,
            status: Int):
        this(0,listener,roomId,roomName,reason,status)
   constructor(hostApi:WebViewClientHost,
                view:WebView,
                errorCode:Int,
                description: String,
                failingUrl: String):
            this(1,hostApi,description,failingUrl,view,errorCode,)
    override fun run() {
        when(kind){
            1->{
                // The Int error code is widened to Long before it is sent.
                val errorCode = reason.toLong()
                val webViewCallback = WebViewCallback(9)
                val instance = target as WebViewClientHost

                val api = instance.proxyApi
                val view = participant as WebView
                val registrar = api.registrar
                val codec = registrar.codec
                val channel = MessageChannel(
                    registrar.messenger as Messenger,
                    "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedError",
                    codec,
                    null
                )
                // The argument order is fixed by the channel: client, view, code, description,
                // then failingUrl.
                channel.send(
                    listOf(instance, view, errorCode, roomId, roomName),
                    ClientReplyHandler(10, webViewCallback)
                )
            }

            else->{
                val worker = target as RoomMuteListener
                val message = HashMap<String, Any>()
                message["roomId"] = roomId
                message["roomName"] = roomName
                // The reason text sent here is the string kept in participant, while reason
                // carries the status.
                message["participant"]=participant as String
                message["type"] = "onRoomRemoved"
                message["reason"] = reason
                EventChannelHelper.post(
                    MuteEventTask(
                        worker,
                        message,
                        14
                    )
                )
            }
        }
    }

}
