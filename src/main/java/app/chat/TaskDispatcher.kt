package app.chat

import android.content.Intent
import android.view.KeyEvent
import android.webkit.ClientCertRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView
import app.convert.ChatObjectConverter
import app.task.MapUtils
import com.google.common.collect.ImmutableList
import com.google.firebase.messaging.EnhancedIntentService
import com.google.firebase.messaging.FirebaseMessaging
import com.hyphenate.EMCallBack
import com.hyphenate.EMValueCallBack
import com.hyphenate.chat.EMChatManager
import com.hyphenate.chat.EMChatThreadManager
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMFileMessageBody
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMMucSharedFile
import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry
import java.util.ArrayList
import java.util.HashMap
import java.util.Objects

/**
 * Deferred task; [action] selects what is run with [target], [payload] and [extra].
 */
class TaskDispatcher(
    @JvmField val target: Any?,
    @JvmField val payload: Any?,
    @JvmField val extra: Any?,
    @JvmField val action: Int
) : Runnable {

    /**
     * This constructor takes the String second and the payload third, then swaps them into the
     * primary constructor, so a call of the form (target, id, payload, action) stores the id in
     * extra. The run branches read each field by its role, not by argument position.
     */
    constructor(target: Any?, extra: String?, payload: Any?, action: Int) : this(target, payload, extra as Any?, action)

    /**
     * Exactly one branch runs, chosen by action, and each branch casts target, payload and extra
     * to the types it expects. An action paired with the wrong argument types therefore fails with
     * ClassCastException when run, not when built, and any action outside 0..26 falls to the else
     * branch.
     */
    override fun run() {
        when (action) {
            0 -> {
                // Action 0 reports a sent message to the Dart side: payload is the message and
                // extra is the local id the caller used to track it.
                val callback = target as SendMessageCallback
                val map = HashMap<String, Any?>()
                map["message"] = MessageConverter.toJson(payload as EMMessage?)
                map["localId"] = extra as String?
                callback.handler.channel.invokeMethod(map, "onMessageSuccess", null)
                return
            }
            // Action 1 builds the same "onMessageSuccess" map as action 0, from the same callback
            // type.
            1 -> {
                val callback = target as SendMessageCallback
                val map = HashMap<String, Any?>()
                map["message"] = MessageConverter.toJson(payload as EMMessage?)
                map["localId"] = extra as String?
                callback.handler.channel.invokeMethod(map, "onMessageSuccess", null)
                return
            }
            2 -> {
                // Actions 2 to 5 report a failed download. messageToJson always gets the FAILED
                // status, with the last flag false for the attachment callbacks (2, 4) and true
                // for the thumbnail callbacks (3, 5). localId comes from the message's own msgId
                // and not from extra, which carries the error map instead.
                val callback = target as AttachmentDownloadCallback
                val map = HashMap<String, Any?>()
                val eMMessage = payload as EMMessage
                val importer = callback.importer
                map["message"] = ChatMessageImporter.messageToJson(EMFileMessageBody.EMDownloadStatus.FAILED, eMMessage, false)
                map["localId"] = eMMessage.msgId
                map["error"] = extra as HashMap<String, Any>?
                importer.channel.invokeMethod(map, "onMessageError", null)
                return
            }
            3 -> {
                val callback = target as ThumbnailDownloadCallback
                val map = HashMap<String, Any?>()
                val eMMessage = payload as EMMessage
                val importer = callback.importer
                map["message"] = ChatMessageImporter.messageToJson(EMFileMessageBody.EMDownloadStatus.FAILED, eMMessage, true)
                map["localId"] = eMMessage.msgId
                map["error"] = extra as HashMap<String, Any>?
                importer.channel.invokeMethod(map, "onMessageError", null)
                return
            }
            4 -> {
                val callback = target as MessageAttachmentDownloadCallback
                val map = HashMap<String, Any?>()
                val importer = callback.importer
                map["message"] = ChatMessageImporter.messageToJson(EMFileMessageBody.EMDownloadStatus.FAILED, payload as EMMessage, false)
                // payload was already cast to EMMessage on the line above, so Kotlin smart-casts
                // it here to read msgId.
                map["localId"] = payload.msgId
                map["error"] = extra as HashMap<String, Any>?
                importer.channel.invokeMethod(map, "onMessageError", null)
                return
            }
            5 -> {
                val callback = target as MessageThumbnailDownloadCallback
                val map = HashMap<String, Any?>()
                val importer = callback.importer
                val eMMessage = payload as EMMessage
                map["message"] = ChatMessageImporter.messageToJson(EMFileMessageBody.EMDownloadStatus.FAILED, eMMessage, true)
                map["localId"] = eMMessage.msgId
                map["error"] = extra as HashMap<String, Any>?
                importer.channel.invokeMethod(map, "onMessageError", null)
                return
            }
            6 -> {
                // Action 6 converts each room returned by the chatroom manager, keeping its order;
                // an empty collection is still reported as a success with an empty list.
                val allChatRooms = EMClient.getInstance().chatroomManager().allChatRooms
                val mutableList = ArrayList<Any?>()
                for (chatRoom in allChatRooms) {
                    val roomObj = ChatRoomConverter.toJson(chatRoom)
                    mutableList.add(roomObj)
                }
                // extra goes in as the second argument of ResultHelper.onSuccess and payload as
                // the third; target is not used.
                ResultHelper.onSuccess(mutableList, extra as String?, payload as s7.g?)
                return
            }
            7 -> {
                // Action 7 does not call the channel directly: it wraps the mute-list map in a
                // ChatRoomEventTask with code 5 and posts it through ResultHelper, so delivery
                // happens in a second step.
                val listener = target as ChatRoomEventListener
                val map = HashMap<String, Any?>()
                map["roomId"] = extra as String?
                map["mutes"] = payload as Map<String, Long>?
                map["type"] = "onRoomMuteListAdded"
                ResultHelper.post(ChatRoomEventTask(listener, map, 5))
                return
            }
            8 -> {
                // Action 8 follows the same two-step pattern as action 7, with a ContactEventTask
                // using code 4; extra is the inviting user and payload the reason.
                val listener = target as ContactEventListener
                val map = HashMap<String, Any?>()
                map["type"] = "onContactInvited"
                map["userId"] = extra as String?
                map["reason"] = payload as String?
                ResultHelper.post(ContactEventTask(listener, map, 4))
                return
            }
            9 -> {
                // Action 9 reports the constant true; only extra and payload are used.
                ResultHelper.onSuccess(true, extra as String?, payload as s7.g?)
                return
            }
            10 -> {
                val listener = target as GroupEventListener
                // Action 10 starts from a map that MapUtils.eventMap seeds with the type key and
                // event name, then adds the group id and the converted shared file before posting
                // a GroupAttributesTask with code 17.
                val map = MapUtils.eventMap(listener, "type", "onGroupSharedFileAdded")
                val groupId = extra as String?
                map["groupId"] = groupId
                val bean = ChatObjectConverter.sharedFileToJson(payload as EMMucSharedFile?)
                map["sharedFile"] = bean
                ResultHelper.post(GroupAttributesTask(listener, map, 17))
                return
            }
            11 -> {
                val map = HashMap<String?, Any?>()
                // Action 11 yields a one-entry map keyed by extra and holding target, or an empty
                // map when target is null. For example, extra "token" with target "abc" gives
                // {token=abc}, which is passed to payload's success method.
                if (target != null) {
                    map[extra as String?] = target
                }
                (payload as t7.q_2).success(map)
                return
            }
            12 -> {
                val uuid = extra as String?
                val builder = (target as G0.f_2).c.b as G0.q_2
                builder.c = uuid
                val newEntry = payload as G0.e_2
                val newEntryValue = newEntry.B()
                val client = builder.d
                // A value is stored under the entry's key, and v set to true, only when B()
                // returns non-null; client.z() runs in either case.
                if (newEntryValue != null) {
                    val entriesWriter = client.d
                    val key = newEntry.j()
                    val map = entriesWriter.i.c
                    map[key] = newEntryValue
                    client.v = true
                }
                client.z()
                return
            }
            13 -> {
                // Action 13 forwards the holder's two fields plus extra to payload's m method.
                val holder = target as K0.M_2
                val index = holder.a
                val data = extra as H0.g?
                (payload as K0.N_2).m(index, holder.b, data)
                return
            }
            14 -> {
                // Action 14 builds a settings object from the app and completes the task with it.
                // Any exception, including a null app hitting !! or either IllegalStateException
                // below, goes to taskCompletionSource.a instead of propagating.
                val app = payload as P4.g?
                val taskCompletionSource = extra as H4.j_2
                try {
                    app!!.a()
                    val id = app.b
                    app.a()
                    val options = M7.c_2.c(app.c)
                    app.a()
                    val storage = app.g.get() as j5.a_2
                    var enabled = false
                    // storage.d is read while holding the storage object's monitor, so the read is
                    // ordered with any writer that synchronizes on the same object.
                    synchronized(storage) {
                        enabled = storage.d
                    }
                    val pluginConstants = c3.a_2.b(FlutterFirebasePluginRegistry.getPluginConstantsForFirebaseApp(app)) as Map<String, Any>?
                    val settings = M7.g()
                    // id is checked only after options, the enabled flag and pluginConstants have
                    // been gathered; a null id or null constants aborts before any settings reach
                    // the completion.
                    if (id == null) {
                        throw IllegalStateException("Nonnull field \"name\" is null.")
                    }
                    settings.a = id
                    settings.b = options
                    settings.c = enabled
                    if (pluginConstants == null) {
                        throw IllegalStateException("Nonnull field \"pluginConstants\" is null.")
                    }
                    settings.d = pluginConstants
                    taskCompletionSource.b(settings)
                }
                catch (e: Exception) {
                    taskCompletionSource.a(e)
                }
                return
            }
            15 -> {
                val map = payload as Map<String, Any>?
                val taskCompletionSource = extra as H4.j_2
                try {
                    val instance = FirebaseMessaging.c()
                    val value = map!!["enabled"]
                    // Action 15: a missing "enabled" key makes requireNonNull throw, and a
                    // non-Boolean value fails the cast; both land in the catch and fail the task.
                    // The result reports isAutoInitEnabled as read back after setting it.
                    Objects.requireNonNull(value)
                    instance.i(value as Boolean)
                    val result = N7.c_2(0)
                    result.put("isAutoInitEnabled", instance.e.f())
                    taskCompletionSource.b(result)
                }
                catch (e: Exception) {
                    taskCompletionSource.a(e)
                }
                return
            }
            16 -> {
                val channel = (target as X5.b_2).d
                // Action 16 sends the log line "extra : payload": extra "pay" with payload "ok"
                // gives "pay : ok", and a null string prints as "null". Nothing is sent when the
                // channel is null.
                if (channel != null) {
                    channel.a(mapOf("detail" to (extra as String?) + " : " + (payload as String?)), "wechatLog", null)
                }
                return
            }
            17 -> {
                // Actions 17 and 18 forward a WebView client event over the message channel named
                // by the string, always with the argument list client, view, request. Their reply
                // handlers differ only in the first constructor argument, 6 versus 7.
                val callback = X7.e_2(9)
                val client = target as X7.K0_2
                val view = payload as WebView
                val request = extra as ClientCertRequest
                val api = client.a.a
                val codec = api.j()
                k5.v_2(api.a as t7.f_2, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedClientCertRequest", codec, null)
                    .h(listOf(client, view, request), X7.l0_2(6, callback))
                return
            }
            18 -> {
                val callback = X7.e_2(9)
                val client = target as X7.K0_2
                val view = payload as WebView
                val request = extra as WebResourceRequest
                val api = client.a.a
                val codec = api.j()
                k5.v_2(api.a as t7.f_2, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading", codec, null)
                    .h(listOf(client, view, request), X7.l0_2(7, callback))
                return
            }
            19 -> {
                val id = extra as String?
                val callBack = payload as EMValueCallBack<*>?
                EMChatManager.o(target as EMChatManager, id, callBack)
                return
            }
            20 -> {
                EMChatManager.d(target as EMChatManager, payload as EMMessage?, extra as EMValueCallBack<*>?)
                return
            }
            21 -> {
                EMChatThreadManager.a(target as EMChatThreadManager, payload as List<*>?, extra as EMValueCallBack<*>?)
                return
            }
            22 -> {
                EMClient.a(target as EMClient, extra as String?, payload as EMCallBack?)
                return
            }
            23 -> {
                val value = extra as n3.d_2?
                val cache = target as h3.b_2
                val key = payload as M2.d_2
                // Action 23: the finally block runs the two follow-up calls on the cache and the
                // value whether or not cache.b throws.
                try {
                    cache.b(key, value)
                }
                finally {
                    cache.g.c(key, value!!)
                    n3.d_2.c(value)
                }
                return
            }
            24 -> {
                val responder = target as j7.r_2
                val keyData = payload as Q0.o_2
                // Action 24 passes false, two fields of keyData and the event time of the KeyEvent
                // held in extra.
                responder.b(false, keyData.b, keyData.a, (extra as KeyEvent).eventTime)
                return
            }
            25 -> {
                val intent = payload as Intent?
                val taskCompletionSource = extra as H4.j_2
                val service = target as EnhancedIntentService
                // Action 25 always completes the task with null after service.c returns or throws,
                // so waiters are released. An exception from service.c still leaves run after the
                // completion.
                try {
                    service.c(intent)
                }
                finally {
                    taskCompletionSource.b(null)
                }
                return
            }
            26 -> {
                // Action 26 builds the list once and stores an immutable copy. f and g_2 are
                // assigned only for a non-empty list, so an empty list leaves them unchanged. e is
                // created only when null, from the current c and f, and u is then always called
                // with the factory's E().
                val baseList = (payload as ImmutableList.Builder<*>).build()
                val holder = (target as u0.S_2).c
                val factory = holder.g!!
                val client = holder.d
                client.c = ImmutableList.copyOf(baseList)
                if (!baseList.isEmpty()) {
                    client.f = baseList[0] as K0.I_2
                    client.g_2 = extra as K0.I_2
                }
                if (client.e == null) {
                    client.e = N3.h_2.m(factory, client.c, client.f as K0.I_2?, client.b as n0.O_2?)
                }
                client.u((factory as u0.E_2).E())
                return
            }
            else -> {
                // Any other action builds an event from extra and payload, with null as the third
                // argument, and hands it to target's a method.
                val errorEvent = x7.r_2(extra as String?, payload as String?, null)
                (target as x7.F_2).a(errorEvent)
                return
            }
        }
    }
}
