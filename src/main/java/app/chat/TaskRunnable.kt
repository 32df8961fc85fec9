/*
 * Runs one of several deferred actions chosen by an opcode, with a target and four argument slots
 * that the constructors fill in a fixed order and run() casts back per branch. Most branches call
 * the chat client synchronously and answer a ChannelResultCallback through ResultHelper, or start
 * an asynchronous user-info call whose callback object replies later. Others post a
 * group-attribute event task, forward WebView login or HTTP-auth requests over pigeon channels, or
 * pass their slots to static manager helpers. The default branch releases an AudioTrack and then
 * updates shared WorkerState under its lock.
 */
package app.chat

import android.media.AudioTrack
import android.os.Handler
import android.webkit.HttpAuthHandler
import android.webkit.WebView
import app.audio.AudioTrackConfig
import app.audio.WorkerState
import app.channel.ChannelResultCallback
import app.dispatch.ListenerTask
import app.media.LatchCallback
import app.messenger.BinaryMessenger
import app.pigeon.PigeonCall
import app.sync.ConditionGate
import app.task.MapUtils
import app.webview.WebViewCallback
import app.webview.WebViewClientHost
import app.webview.WebViewReplyHandler
import com.hyphenate.EMCallBack
import com.hyphenate.EMValueCallBack
import com.hyphenate.chat.EMChatManager
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMGroupManager
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMUserInfo
import com.hyphenate.exceptions.HyphenateException
import java.io.Serializable

/**
 * Runnable that performs one of several deferred tasks, selected by [opcode].
 */
class TaskRunnable(
    @JvmField val opcode: Int,
    @JvmField val target: Any?,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val fourth: Any?
) : Runnable {

    /**
     * Fixes opcode 4 and stores type in first, methodName in second, value in third and callback
     * in fourth, the slots branch 4 reads.
     */
    constructor(handler: UserInfoHandler?, callback: ChannelResultCallback?, methodName: String?, type: EMUserInfo.EMUserInfoType?, value: String?) : this(4, handler, type, methodName, value, callback)

    /**
     * Stores methodName in first, id in second, value in third and callback in fourth; branch 0
     * reads id and value as the user name and reason, and branch 2 reads them as the group id and
     * extension.
     */
    constructor(helper: ResultHelper?, id: String?, value: String?, callback: ChannelResultCallback?, methodName: String?, opcode: Int) : this(opcode, helper, methodName, id, value, callback)

    /**
     * Fixes opcode 7, with the view in first, the host name in second, the realm in third and the
     * auth handler in fourth.
     */
    constructor(hostApi: WebViewClientHost?, view: WebView?, handler: HttpAuthHandler?, hostName: String?, realm: String?) : this(7, hostApi, view, hostName, realm, handler)

    /**
     * Fixes opcode 10; the two lists go to first and fourth, the group id to second and the
     * callback to third.
     */
    constructor(manager: EMGroupManager?, callback: EMValueCallBack<*>?, groupId: String?, firstList: List<*>?, secondList: List<*>?) : this(10, manager, firstList, groupId, callback, secondList)

    /**
     * All three generic constructors store extra, key, value and result in first through fourth;
     * they differ only in parameter order and declared types.
     */
    constructor(target: Any?, key: Any?, value: Any?, extra: Any?, result: Any?, opcode: Int) : this(opcode, target, extra, key, value, result)

    constructor(target: Any?, value: Any?, extra: Any?, result: Any?, key: String?, opcode: Int) : this(opcode, target, extra, key, value, result)

    constructor(target: Any?, result: Any?, key: String?, value: Serializable?, extra: Serializable?, opcode: Int) : this(opcode, target, extra, key, value, result)

    /**
     * Field casts are not inside any catch, so a slot of the wrong type makes run() throw.
     */
    override fun run() {
        when (opcode) {
            0 -> {
                // The bare cast on target below only checks its type; the contact is added through
                // the client singleton.
                val userName = second as String?
                val reason = third as String?
                val call = fourth as ChannelResultCallback?
                val methodName = first as String?
                target as WebViewInstanceManager

                // addContact is called synchronously: the user name is returned on success, a
                // HyphenateException becomes an error reply, and any other exception leaves run().
                try {
                    EMClient.getInstance().contactManager().addContact(userName, reason)
                    ResultHelper.returnResult(userName, methodName, call)
                } catch (ex: HyphenateException) {
                    ResultHelper.returnError(call, ex)
                }
            }
            1 -> {
                target as ConversationHandler
                // Ids are removed one by one from the conversation in first; an empty list removes
                // nothing but still reports true, and a null list throws at this cast.
                val messageIds = third as ArrayList<String>

                for (i in messageIds.indices)
                    (first as EMConversation).removeMessage(messageIds[i])
                ResultHelper.returnResult(true, second as String?, fourth as ChannelResultCallback?)
            }
            2 -> {
                val groupId = second as String?
                val extension = third as String?
                val call = fourth as ChannelResultCallback?
                val methodName = first as String?
                target as WebViewInstanceHolder

                // The updated group returned by the call is converted to JSON for the reply; a
                // HyphenateException is reported as an error instead.
                try {
                    val groupInfo = EMClient.getInstance().groupManager().updateGroupExtension(groupId, extension)
                    ResultHelper.returnResult(GroupConverter.toJson(groupInfo), methodName, call)
                } catch (ex: HyphenateException) {
                    ResultHelper.returnError(call, ex)
                }
            }
            3 -> {
                val handler = target as GroupHandler?

                val map = MapUtils.mapWith(handler, "type", "onGroupAttributesChangedOfMember")
                map.put("groupId", second as String?)
                map.put("userId", third as String?)
                // Operator id and attributes are added only when non-null, so the receiver sees
                // missing keys rather than null values for them.
                val operatorId = first as String?
                if (operatorId != null)
                    map.put("operatorId", operatorId)
                val attributes = fourth as Map<String, String>?
                if (attributes != null)
                    map.put("attributes", attributes)
                // The map is delivered later through GroupAttributesTask mode 26, not sent from
                // this runnable.
                ResultHelper.post(GroupAttributesTask(handler, map, 26))
            }
            4 -> {
                target as UserInfoHandler
                // The callback object gets the reply channel and the method name, and run()
                // returns without waiting for the update.
                val callBack = UserAttributeCallback(fourth as ChannelResultCallback?, second as String?, 2)

                EMClient.getInstance().userInfoManager()
                        .updateOwnInfoByAttribute(first as EMUserInfo.EMUserInfoType?, third as String?, callBack)
            }
            5 -> {
                val handler = target as UserInfoHandler
                // Fetches by attribute, with ids from third and attribute types from first; the
                // reply is left to UserInfoFetchCallback mode 1.
                val fetchCallback = UserInfoFetchCallback(handler, fourth as ChannelResultCallback?, second as String?, 1)

                EMClient.getInstance().userInfoManager().fetchUserInfoByAttribute(
                        third as Array<String>?,
                        first as Array<EMUserInfo.EMUserInfoType>?,
                        fetchCallback
                )
            }
            6 -> {
                val webViewCallback = WebViewCallback(9)
                val hostApi = target as WebViewClientHost
                val api = hostApi.api
                // Login request: the slots are sent in the order host, view, realm, account, args,
                // and the reply goes to WebViewReplyHandler mode 4.
                val view = fourth as WebView
                val realm = second as String
                val account = third as String?
                val args = first as String
                val registrar = api.registrar
                val codec = registrar.codec()
                val binaryMessenger = registrar.messenger as BinaryMessenger
                PigeonCall(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedLoginRequest", codec, null)
                        .send(listOf(hostApi, view, realm, account, args), WebViewReplyHandler(4, webViewCallback))
            }
            7 -> {
                val webViewCallback = WebViewCallback(9)
                val hostApi = target as WebViewClientHost
                val api = hostApi.api
                val view = first as WebView
                // In the auth request, the handler travels ahead of host and realm in the argument
                // list, and the reply goes to WebViewReplyHandler mode 11.
                val handler = fourth as HttpAuthHandler
                val host = second as String
                val realm = third as String
                val registrar = api.registrar
                val codec = registrar.codec()
                val binaryMessenger = registrar.messenger as BinaryMessenger
                PigeonCall(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedHttpAuthRequest", codec, null)
                        .send(listOf(hostApi, view, handler, host, realm), WebViewReplyHandler(11, webViewCallback))
            }
            // Branches 8 to 10 only unpack their slots and forward them to static helpers on the
            // chat and group managers.
            8 -> {
                val chatManager = target as EMChatManager?
                val callBack = third as EMValueCallBack<EMMessage>?
                val conversations = first as List<EMConversation>?
                val chatType = fourth as EMMessage.ChatType?
                val type = second as String?
                EMChatManager.k(chatManager, callBack, conversations, chatType, type)
            }
            9 -> {
                val groupManager = target as EMGroupManager?
                val message = second as String?
                val result = third as String?
                val data = first as Map<String, String>?
                val callBack = fourth as EMCallBack?
                EMGroupManager.c(groupManager, message, result, data, callBack)
            }
            10 -> {
                val manager = target as EMGroupManager?
                val callback = third as EMValueCallBack<*>?
                val groupId = second as String?
                val firstList = first as List<String>?
                val secondList = fourth as List<String>?
                EMGroupManager.a(manager, callback, groupId, firstList, secondList)
            }
            else -> {
                // Any opcode not matched above is handled as an AudioTrack release.
                val audioTrack = target as AudioTrack
                val latch = second as LatchCallback?
                val handler = third as Handler
                val config = first as AudioTrackConfig?
                val gate = fourth as ConditionGate
                // flush and release sit in try, so the finally block still notifies listeners,
                // opens the gate and updates the pending count if either of them throws.
                try {
                    audioTrack.flush()
                    audioTrack.release()
                } finally {
                    // The completion notice is posted only when a latch exists and the handler's
                    // looper thread is still alive, so nothing is queued for a thread that has
                    // ended.
                    if (latch != null && handler.looper.thread.isAlive)
                        handler.post(ListenerTask(28, latch, config))
                    // Opening the gate lets anything blocked on it continue once the release
                    // attempt is over.
                    gate.open()

                    // the shared release executor is shut down once no release is pending
                    synchronized(WorkerState.lock) {
                        // For example, with two releases pending, the first brings the count from
                        // 2 to 1 and keeps the executor; the second brings it to 0, shuts the
                        // executor down and clears the field so later code finds none.
                        if (--WorkerState.pendingCount == 0) {
                            WorkerState.executor?.shutdown()
                            WorkerState.executor = null
                        }
                    }
                }
            }
        }
    }
}
