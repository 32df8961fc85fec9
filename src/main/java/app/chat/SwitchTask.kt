/*
 * Packs one deferred action into a Runnable: an opcode, a target and three argument slots, which
 * run() switches on, casting each slot back to the type its branch expects. The secondary
 * constructors only reorder their parameters into that field layout, so every branch reads values
 * from the slots its constructor filled. Depending on the opcode, run() calls the chat client and
 * answers a ChannelResultCallback through ResultHelper, posts a follow-up event task, forwards a
 * WebView client event over a pigeon channel, initializes a plugin app and waits on its setup,
 * schedules a transport event, or forwards its slots to a static manager helper. No state is kept
 * beyond the fields.
 */
package app.chat

import android.net.http.SslError
import android.os.Looper
import android.os.Message
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import app.bootstrap.AppOptions
import app.bootstrap.PluginInstance
import app.channel.ChannelResultCallback
import app.check.Preconditions
import app.completion.CompletionSource
import app.holder.ResultHolder
import app.messenger.BinaryMessenger
import app.messenger.MethodResult
import app.observer.ChatMessageItem
import app.observer.ObserverNotifier
import app.observer.ObserverTarget
import app.pigeon.PigeonCall
import app.plugin.PluginOptions
import app.plugin.PluginRegistry
import app.plugin.PluginSettings
import app.scheduling.EventScheduler
import app.storage.TaskQueue
import app.task.ScheduleCallback
import app.transport.TransportEvent
import app.transport.TransportTarget
import app.util.CommonUtils
import app.webview.RequestErrorReplyHandler
import app.webview.WebViewCallback
import app.webview.WebViewClientHost
import app.webview.WebViewReplyHandler
import app.work.ScheduleTask
import com.huawei.hms.flutter.push.utils.Utils
import com.hyphenate.EMCallBack
import com.hyphenate.EMValueCallBack
import com.hyphenate.chat.EMChatManager
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMConversationFilter
import com.hyphenate.chat.EMGroupManager
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMPushManager
import com.hyphenate.chat.EMUserInfo
import io.flutter.plugins.firebase.core.FlutterFirebasePlugin

/**
 * Runnable that performs one of several deferred tasks, selected by [opcode].
 */
class SwitchTask(
    @JvmField val opcode: Int,
    @JvmField val target: Any?,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?
) : Runnable {

    /**
     * Stores handler as target, value as first, callback as second and methodName as third; in
     * this layout branch 7 reads the id array from first and branch 8 reads the EMUserInfo from
     * first.
     */
    constructor(handler: UserInfoHandler?, callback: ChannelResultCallback?, methodName: String?, value: Any?, opcode: Int) : this(opcode, handler, value, callback, methodName)

    /**
     * Stores helper as target, methodName as first, callback as second and key as third, which is
     * the layout branches 5 and 6 read back as the method name, the callback and the message id or
     * token.
     */
    constructor(helper: ResultHelper?, key: String?, callback: ChannelResultCallback?, methodName: String?, opcode: Int) : this(opcode, helper, methodName, callback, key)

    /**
     * Puts value in first, extra in second and key in third; the next constructor gives the same
     * layout and differs only in the order of the key and value parameters.
     */
    constructor(target: Any?, value: Any?, key: String?, extra: Any?, opcode: Int) : this(opcode, target, value, extra, key)

    constructor(target: Any?, key: String?, value: Any?, extra: Any?, opcode: Int) : this(opcode, target, value, extra, key)

    /**
     * Fixes the opcode at 9 and places message in target, details in first, callback in second and
     * code in third, the slots branch 9 reads when it reports the error.
     */
    constructor(callback: ChannelResultCallback?, code: String?, message: String?, details: Any?) : this(9, message, details, callback, code)

    /**
     * No branch wraps its field casts in a catch, so a field of the wrong type makes run() throw
     * ClassCastException.
     */
    override fun run() {
        when (opcode) {
            0 -> {
                // The bare cast only checks the target's type; the import itself goes through the
                // client singleton, not through target.
                target as ChatMessageImporter
                val methodName = third as String?
                val callback = second as ChannelResultCallback?
                val messages = first as ArrayList<EMMessage>?

                EMClient.getInstance().chatManager().importMessages(messages)
                // True is reported once importMessages returns; nothing here routes a thrown
                // exception to the callback.
                ResultHelper.returnResult(true, methodName, callback)
            }
            1 -> {
                val localId = third as String?
                val handler = target as ChatMessageHandler
                val error = second as HashMap<String, Any?>?
                val message = first as EMMessage?
                val map = HashMap<String, Any?>()
                // The payload holds the message as JSON with the local id and the error map, and
                // invokeMethod gets null where a result handler would go.
                map["message"] = MessageConverter.toJson(message)
                map["localId"] = localId
                map["error"] = error
                handler.wrapper.channel.invokeMethod(map, "onMessageError", null)
            }
            2 -> {
                val localId = third as String?
                val handler = target as ChatMessageHandler
                val error = second as HashMap<String, Any?>?
                val message = first as EMMessage?
                val map = HashMap<String, Any?>()
                // Builds the same onMessageError payload as the branch above, read from the same
                // slots.
                map["message"] = MessageConverter.toJson(message)
                map["localId"] = localId
                map["error"] = error
                handler.wrapper.channel.invokeMethod(map, "onMessageError", null)
            }
            3 -> {
                val handler = target as ChatRoomHandler
                val attributes = first as Map<String, String>?
                val roomId = third as String?
                val fromId = second as String?

                val map = HashMap<String, Any?>()
                // The event map is wrapped in a ChatRoomEventTask and handed to ResultHelper.post,
                // so the channel sees it when that task runs, not during this run().
                map["roomId"] = roomId
                map["type"] = "onRoomAttributesDidUpdated"
                map["attributes"] = attributes
                map["fromId"] = fromId
                ResultHelper.post(ChatRoomEventTask(handler, map, 11))
            }
            4 -> {
                val roomId = third as String?
                val handler = target as ChatRoomHandler
                val keys = first as List<String>?
                val fromId = second as String?

                val map = HashMap<String, Any?>()
                // Same shape as the update event, but it carries the removed keys instead of an
                // attribute map and uses task mode 8.
                map["roomId"] = roomId
                map["keys"] = keys
                map["type"] = "onRoomAttributesDidRemoved"
                map["fromId"] = fromId
                ResultHelper.post(ChatRoomEventTask(handler, map, 8))
            }
            5 -> {
                target as ConversationHandler
                val messageId = third as String?
                val callback = second as ChannelResultCallback?
                val methodName = first as String?

                val message = EMClient.getInstance().chatManager().getMessage(messageId)
                // A message id that is not found is answered with a null result rather than an
                // error, so callers must read null as not found.
                if (message == null)
                    ResultHelper.returnResult(null, methodName, callback)
                else
                    ResultHelper.returnResult(MessageConverter.toJson(message), methodName, callback)
            }
            6 -> {
                target as PushTokenHandler
                val token = third as String?
                val callback = second as ChannelResultCallback?
                val methodName = first as String?

                EMClient.getInstance().sendHMSPushTokenToServer(token)
                // The token passed in is echoed back as the result after being handed to the
                // client.
                ResultHelper.returnResult(token, methodName, callback)
            }
            7 -> {
                val handler = target as UserInfoHandler
                val callback = second as ChannelResultCallback?
                val methodName = third as String?
                val fetchCallback = UserInfoFetchCallback(handler, callback, methodName, 0)

                // run() returns right after starting the fetch; the reply is left to
                // UserInfoFetchCallback, which is given the handler, the callback and the method
                // name.
                EMClient.getInstance().userInfoManager().fetchUserInfoByUserId(
                        first as Array<String>?,
                        fetchCallback
                )
            }
            8 -> {
                // The update runs through OwnInfoUpdateCallback, which receives the callback, the
                // method name and the userInfo sent, and run() does not reply itself.
                target as UserInfoHandler
                val callback = second as ChannelResultCallback?
                val userInfo = first as EMUserInfo?
                val methodName = third as String?

                EMClient.getInstance().userInfoManager().updateOwnInfo(userInfo, OwnInfoUpdateCallback(callback, methodName, userInfo, 2))
            }
            9 -> {
                val errorCode = third as String?
                val errorMessage = target as String?
                val returnCallback = second as ChannelResultCallback
                // The non-null cast on second means a null callback throws here instead of the
                // error being dropped; first travels as the error details.
                returnCallback.error(errorCode, errorMessage, first)
            }
            10 -> {
                // The notifier in first receives the target's id together with the item from
                // second and the result holder from third.
                val id = (target as ObserverTarget).id
                val result = third as ResultHolder?
                (first as ObserverNotifier).dispatch(id, second as ChatMessageItem?, result)
            }
            11 -> {
                // This branch fails in two separate phases, building the options and preparing a
                // looper, then initializing the app and waiting on its setup; an exception in
                // either phase is stored in task instead of leaving run().
                val options = first as PluginOptions
                val task = second as CompletionSource<PluginSettings>
                val registry = target as PluginRegistry
                val appOptions = try {
                    val apiKey = options.apiKey
                    // An empty API key or application id throws here, and the outer catch turns
                    // that into task.setException plus an early return.
                    Preconditions.checkNotEmpty(apiKey, "ApiKey must be set.")
                    val applicationId = options.appId
                    Preconditions.checkNotEmpty(applicationId, "ApplicationId must be set.")
                    val built = AppOptions(applicationId, apiKey, options.databaseURL, options.trackingId, options.messagingSenderId, options.storageBucket, options.projectId)
                    try {
                        // Looper.prepare throws when the thread already has a looper, so that
                        // failure is swallowed and only a thread without one gets a new looper.
                        Looper.prepare()
                    } catch (ex: Exception) {
                        // the thread may already have a looper
                    }
                    built
                } catch (ex: Exception) {
                    task.setException(ex)
                    // Returning here leaves task completed with the exception; the initialization
                    // below never runs.
                    return
                }
                val authDomain = options.authDomain
                val name = third as String?
                try {
                    // The custom auth domain is recorded under the app name before the app is
                    // created; with a null authDomain no entry is written.
                    if (authDomain != null)
                        PluginRegistry.customAuthDomains.put(name, authDomain)

                    val app = PluginInstance.initializeApp(appOptions, registry.applicationContext, name)
                    val source = CompletionSource<Void>()
                    // The follow-up setup runs on the shared cached thread pool as TaskDispatcher
                    // mode 14, which is given the registry, the new app and source.
                    FlutterFirebasePlugin.cachedThreadPool.execute(TaskDispatcher(registry, app, source, 14))
                    // awaitTask blocks this thread until source.task finishes; an exception thrown
                    // by initializeApp or by the wait goes to the catch below and is stored in
                    // task.
                    task.setResult(CommonUtils.awaitTask(source.task) as PluginSettings)
                } catch (ex: Exception) {
                    task.setException(ex)
                }
            }
            // Unpacks result, code, message and details from their slots and forwards them to
            // Utils.b in that order.
            12 -> {
                val message = first as String?
                val details = second as String?
                val result = target as MethodResult?
                val code = third as String?

                Utils.b(result, code, message, details)
            }
            13 -> {
                val transportTarget = first as TransportTarget?
                val callback = second as ScheduleCallback?
                val event = third as TransportEvent?
                val scheduler = target as EventScheduler
                // The outcome is reported through callback.onSchedule, with null on success and an
                // exception otherwise.
                val logger = EventScheduler.logger

                try {
                    // A null target throws inside the try, so it is logged as a scheduling error
                    // rather than escaping run.
                    val backend = scheduler.backendRegistry.lookup(transportTarget!!.backendName)
                    // A backend name missing from the registry does not throw; it is logged and
                    // passed to the callback as an IllegalArgumentException that names the
                    // backend.
                    if (backend == null) {
                        val format = "Transport backend '${transportTarget.backendName}' is not registered"
                        logger.warning(format)
                        callback!!.onSchedule(IllegalArgumentException(format))
                    } else {
                        // The backend decorates the event before it is queued, and ScheduleTask
                        // mode 1 receives the decorated event, not the raw one.
                        val decoratedEvent = backend.decorate(event)
                        val taskQueue = scheduler.eventStore
                        (taskQueue as TaskQueue).execute(ScheduleTask(scheduler, transportTarget, decoratedEvent, 1))
                        // Success is signalled with null right after the ScheduleTask is handed to
                        // the event store.
                        callback!!.onSchedule(null)
                    }
                } catch (ex: Exception) {
                    // An exception from the lookup, the decoration or the queuing is logged with
                    // its message and then passed to the callback.
                    logger.warning("Error scheduling event " + ex.message)
                    callback!!.onSchedule(ex)
                }
            }
            14 -> {
                // Branches 14 to 17 share one shape: the host api and three event objects go to
                // the Dart side over the named pigeon channel, using the registrar's codec and
                // messenger, and the reply goes to a reply handler wrapping a new WebViewCallback.
                val webViewCallback = WebViewCallback(9)
                val hostApi = target as WebViewClientHost
                val api = hostApi.api
                // The argument list is positional, with the host api first and then the view and
                // the two messages in slot order; reordering it changes what the receiving side
                // decodes.
                val args = listOf(hostApi, first as WebView, second as Message, third as Message)
                val registrar = api.registrar
                val codec = registrar.codec()
                val binaryMessenger = registrar.messenger as BinaryMessenger
                PigeonCall(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onFormResubmission", codec, null)
                        .send(args, WebViewReplyHandler(12, webViewCallback))
            }
            15 -> {
                val webViewCallback = WebViewCallback(9)
                val hostApi = target as WebViewClientHost
                val api = hostApi.api
                // The SSL error handler from second and the error from third travel with the view,
                // and the reply goes to WebViewReplyHandler mode 13.
                val args = listOf(hostApi, first as WebView, second as SslErrorHandler, third as SslError)
                val registrar = api.registrar
                val codec = registrar.codec()
                val binaryMessenger = registrar.messenger as BinaryMessenger
                PigeonCall(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedSslError", codec, null)
                        .send(args, WebViewReplyHandler(13, webViewCallback))
            }
            16 -> {
                val webViewCallback = WebViewCallback(9)
                val hostApi = target as WebViewClientHost
                val api = hostApi.api
                // Of these four branches, only request errors use RequestErrorReplyHandler for the
                // reply; the arguments keep the host, view, request, error order.
                val args = listOf(hostApi, first as WebView, second as WebResourceRequest, third as WebResourceError)
                val registrar = api.registrar
                val codec = registrar.codec()
                val binaryMessenger = registrar.messenger as BinaryMessenger
                PigeonCall(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestError", codec, null)
                        .send(args, RequestErrorReplyHandler(12, webViewCallback))
            }
            17 -> {
                val webViewCallback = WebViewCallback(9)
                val hostApi = target as WebViewClientHost
                val api = hostApi.api
                // HTTP errors send the response object in the last position, and the reply goes to
                // WebViewReplyHandler mode 2.
                val args = listOf(hostApi, first as WebView, second as WebResourceRequest, third as WebResourceResponse)
                val registrar = api.registrar
                val codec = registrar.codec()
                val binaryMessenger = registrar.messenger as BinaryMessenger
                PigeonCall(binaryMessenger, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedHttpError", codec, null)
                        .send(args, WebViewReplyHandler(2, webViewCallback))
            }
            // Branches 18 and 19 only unpack their slots and forward them to static helpers on the
            // chat and group managers.
            18 -> {
                val chatManager = target as EMChatManager?
                val callBack = second as EMValueCallBack<List<EMConversation>>?
                val jMethod = third as String?
                val filter = first as EMConversationFilter?
                EMChatManager.i(chatManager, jMethod, filter, callBack)
            }
            19 -> {
                val groupManager = target as EMGroupManager?
                val callBack = first as EMValueCallBack<List<String>>?
                val groupId = third as String?
                val name = second as String?
                EMGroupManager.b(groupManager, callBack, groupId, name)
            }
            else -> {
                // Any opcode not listed above, whether negative or greater than 19, lands here and
                // is handled as a push-manager call with its slots cast to match.
                val pushManager = target as EMPushManager?
                val callBack = second as EMCallBack?
                val notifierName = third as String?
                val deviceToken = first as String?
                EMPushManager.a(pushManager, notifierName, deviceToken, callBack)
            }
        }
    }
}
