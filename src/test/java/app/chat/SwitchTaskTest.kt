/*
 * Robolectric tests that run SwitchTask and several sibling runnables against fakes and check
 * where each result lands. A result can land as a message recorded by the fake messenger, as a
 * value in the shared Got collector, as state in the EMClient managers or as a completion source
 * outcome. SwitchTask is built either from an opcode plus four untyped operands through sw, or
 * through typed constructors. Some results are posted to the main looper rather than sent
 * directly, so those assertions follow idle(). EMClient is reset before each test so SDK state
 * stays within one case.
 */
package app.chat

import android.net.http.SslCertificate
import android.net.http.SslError
import android.os.Message
import android.webkit.*
import app.completion.CompletionSource
import app.delivery.DeliveryBackend
import app.observer.*
import app.plugin.*
import app.scheduling.*
import app.task.ScheduleCallback
import app.transport.*
import app.webview.WebViewReplyHandler
import android.os.Looper
import com.hyphenate.EMCallBack
import com.hyphenate.EMError
import com.hyphenate.EMValueCallBack
import com.hyphenate.chat.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.util.logging.Handler
import java.util.logging.LogRecord
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class SwitchTaskTest {
    /**
     * Records every outcome in arrival order. Results and values are stored as they are, and a
     * no-argument success is stored as "ok". Dart errors are stored by their code string and SDK
     * errors by their integer code; notImplemented records nothing.
     */
    class Got : t7.q_2, EMValueCallBack<Any?>, EMCallBack {
        val got = ArrayList<Any?>()
        override fun success(result: Any?) { got += result }
        override fun error(code: String?, message: String?, details: Any?) { got += code }
        override fun notImplemented() {}
        override fun onSuccess(value: Any?) { got += value }
        override fun onSuccess() { got += "ok" }
        override fun onError(code: Int, error: String?) { got += code }
    }

    /**
     * Its sent list records each outgoing (channel name, payload) pair in order, and every
     * messenger assertion indexes into it.
     */
    private val m = embedding.EngineMessenger()
    private val ch = t7.r_2(m, "chat")
    private val cb = Got()
    private val sdk get() = EMClient.getInstance()
    /**
     * Channel prefix shared by all webview host-to-Dart calls asserted below.
     */
    private val p = "dev.flutter.pigeon.webview_flutter_android."
    /**
     * Builds a SwitchTask from an opcode and four untyped operands and runs it synchronously on
     * the calling thread.
     */
    private fun sw(op: Int, t: Any?, a: Any?, b: Any?, c: Any?) = SwitchTask(op, t, a, b, c).run()
    /**
     * Casts the i-th recorded payload to t7.o_2; the tests compare its a with method names and its
     * b with argument maps.
     */
    private fun call(i: Int) = m.sent[i].second as t7.o_2
    /**
     * Reads the code from the i-th recorded result, which has the shape {"error": {"code": ...}}.
     */
    private fun err(i: Int) = ((cb.got[i] as Map<*, *>)["error"] as Map<*, *>)["code"]

    /**
     * Runs everything queued on the paused main looper; posted replies appear only after this.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before fun reset() = EMClient.reset()

    /**
     * Muting two members of a known room replies under the request key with a muteList that maps
     * each member to the duration as a Long (-1L). Muting in an unknown room yields NOT_FOUND.
     */
    @Test fun muteMembersRepliesRoomOrError() {
        sdk.chatroomManager().rooms["r1"] = EMChatRoom("r1")
        MuteChatRoomTask(ChatRoomListener(ch), "r1", arrayListOf("u1", "u2"), -1, cb, "req").run()
        MuteChatRoomTask(ChatRoomListener(ch), "nope", arrayListOf("u1"), 5, cb, "req").run()
        MuteChatRoomTask(ChatRoomListener(ch), "r1", arrayListOf("u3"), 5, cb, "req").run()
        // The replies are posted, so the looper is drained before cb.got is read.
        idle()
        assertEquals(mapOf("u1" to -1L, "u2" to -1L), ((cb.got[0] as Map<*, *>)["req"] as Map<*, *>)["muteList"])
        assertEquals(EMError.NOT_FOUND, err(1))
    }

    /**
     * Webview hosts forward callbacks to Dart on pigeon channels and pass themselves as the first
     * argument; the reply handler turns pigeon replies into results.
     */
    @Test fun webViewCallbacksReachDart() {
        val api = webview.ProxyApi(webview.ProxyApiRegistrar(m))
        val view = WebView(RuntimeEnvironment.getApplication())
        val dl = webview.DownloadListenerHost(api)
        // This six-operand constructor starts a download callback, and the Long 5 passes through
        // unchanged.
        MuteChatRoomTask(dl, "url", "agent", "disp", "mime", 5L).run()
        assertEquals(p + "DownloadListener.onDownloadStart" to listOf(dl, "url", "agent", "disp", "mime", 5L), m.sent[0])
        val client = webview.WebViewClientHost(api)
        // The Int error code 3 reaches Dart widened to 3L.
        PendingRoomCallback(client, view, 3, "desc", "http://x").run()
        assertEquals(p + "WebViewClient.onReceivedError" to listOf(client, view, 3L, "desc", "http://x"), m.sent[1])
        val host = app.webview.WebViewClientHost(api)
        // The dynamic proxy implements WebResourceRequest with identity equals and returns null
        // from every other method, so it can be compared inside the asserted argument list.
        val req = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { px, mt, a -> if (mt.name == "equals") px === a[0] else null }
        val error = object : WebResourceError() {
            override fun getErrorCode() = 1
            override fun getDescription() = "d"
        }
        // Opcodes 14 to 17 map in this order onto the four WebViewClient callbacks, and each
        // callback is checked against the last recorded message.
        listOf(
            "onFormResubmission" to listOf(Message(), Message()),
            "onReceivedSslError" to listOf(object : SslErrorHandler() {}, SslError(0, null as SslCertificate?, "u")),
            "onReceivedRequestError" to listOf(req, error),
            "onReceivedHttpError" to listOf(req, WebResourceResponse("text/plain", "utf-8", null))
        ).forEachIndexed { i, (name, a) ->
            sw(14 + i, host, view, a[0], a[1])
            assertEquals(p + "WebViewClient." + name to listOf(host, view, a[0], a[1]), m.sent.last())
        }
        // One callback is reused for three replies, and each reply replaces its stored result.
        val done = app.webview.WebViewCallback(9)
        // A list with more than one element is an error, and its first element becomes the code.
        WebViewReplyHandler(12, done).reply(listOf("E", "bad", null))
        assertEquals("E", (done.result!!.exceptionOrNull() as errors.DetailedException).code)
        // A one-element list counts as success.
        WebViewReplyHandler(12, done).reply(listOf(null))
        assertTrue(done.result!!.isSuccess)
        // A null reply becomes the channel-error failure.
        WebViewReplyHandler(12, done).reply(null)
        assertEquals("channel-error", (done.result!!.exceptionOrNull() as errors.DetailedException).code)
    }

    @Test fun chatEventsReachDart() {
        val msg = EMMessage("a", "b")
        val e = hashMapOf<String, Any?>("code" to 1)
        // Opcodes 1 and 2 route a message event through ChatMessageHandler; opcode 2 arrives as
        // onMessageError with the message JSON, the local id and the error map.
        for (op in 1..2) sw(op, ChatMessageHandler(ChatMessageImporter(ch)), msg, e, "L$op")
        assertEquals("onMessageError", call(1).a)
        assertEquals(mapOf("message" to MessageConverter.toJson(msg), "localId" to "L2", "error" to e), call(1).b)
        val rooms = ChatRoomHandler(ChatRoomListener(ch))
        // Opcodes 3 and 4 and PendingRoomCallback post their room events instead of sending them,
        // which is why only the two message events are recorded before idle.
        sw(3, rooms, mapOf("k" to "v"), "bob", "r1")
        sw(4, rooms, listOf("k"), "bob", "r1")
        PendingRoomCallback(rooms, "r1", "Room", "amy", 2).run()
        assertEquals(2, m.sent.size)
        idle()
        // After draining, every new message uses onChatRoomChanged and names the event in its type
        // field.
        assertEquals(listOf("onChatRoomChanged"), m.sent.drop(2).map { (it.second as t7.o_2).a }.distinct())
        assertEquals(mapOf("roomId" to "r1", "type" to "onRoomAttributesDidUpdated", "attributes" to mapOf("k" to "v"), "fromId" to "bob"), call(2).b)
        assertEquals(mapOf("roomId" to "r1", "keys" to listOf("k"), "type" to "onRoomAttributesDidRemoved", "fromId" to "bob"), call(3).b)
        assertEquals(mapOf("roomId" to "r1", "roomName" to "Room", "participant" to "amy", "type" to "onRoomRemoved", "reason" to 2), call(4).b)
        val seen = ArrayList<Any?>()
        val item = ChatMessageItem()
        // Opcode 10 calls the notifier with the target id, the item and a null third argument.
        sw(10, ObserverTarget("t1"), ObserverNotifier { id, it, h -> seen.addAll(listOf(id, it, h)) }, item, null)
        assertEquals(listOf("t1", item, null), seen)
    }

    /**
     * Store-backed operations reply to cb under a caller-chosen key: importing messages, reading a
     * message by id, registering a push token, and updating and fetching user info.
     */
    @Test fun storeCallsReply() {
        val msg = EMMessage("a", "b")
        SwitchTask(ChatMessageImporter(ch), arrayListOf(msg), "import", cb, 0).run()
        // Imported messages become readable from the chat manager by msgId.
        assertSame(msg, sdk.chatManager().getMessage(msg.msgId))
        SwitchTask(ConversationHandler(ch), msg.msgId, cb, "get", 5).run()
        // A missing id replies with an empty map rather than an error.
        SwitchTask(ConversationHandler(ch), "missing", cb, "get", 5).run()
        SwitchTask(PushTokenHandler(ch), "tok", cb, "push", 6).run()
        // The push token is stored under the HMS key.
        assertEquals("tok", sdk.pushManager().tokens["HMS"])
        sdk.currentUser = "me"
        sdk.userInfoManager().infos["bob"] = EMUserInfo("bob").apply { values[EMUserInfo.EMUserInfoType.NICKNAME] = "Bob" }
        val users = UserInfoHandler(ch)
        // An update replies with the current user's info as a map. A fetch with an id array
        // replies with one map per user, and a null array ends in INVALID_PARAM, which is the
        // seventh entry.
        SwitchTask(users, cb, "update", EMUserInfo().apply { values[EMUserInfo.EMUserInfoType.NICKNAME] = "Me" }, 8).run()
        SwitchTask(users, cb, "fetch", arrayOf("me", "bob"), 7).run()
        SwitchTask(users, cb, "fetch", null, 7).run()
        idle()
        val me = mapOf("nickname" to "Me", "userId" to "me")
        assertEquals(listOf(mapOf("import" to true), mapOf("get" to MessageConverter.toJson(msg)), emptyMap<String, Any>(),
            mapOf("push" to "tok"), mapOf("update" to me),
            mapOf("fetch" to mapOf("me" to me, "bob" to mapOf("nickname" to "Bob", "userId" to "bob")))), cb.got.take(6))
        assertEquals(EMError.INVALID_PARAM, err(6))
    }

    /**
     * Error reports and direct SDK callbacks all feed cb.got, which is compared once at the end in
     * call order.
     */
    @Test fun errorReportsAndSdkCallbacks() {
        // The three-string form reports an error coded with its first string.
        SwitchTask(cb, "E9", "msg", "det").run()
        // Opcode 12 takes the error code from its last operand.
        sw(12, cb, "msg", "det", "E12")
        sdk.chatManager().conversations["c1"] = EMConversation("c1")
        // Opcode 18 filters conversations, and an always-true filter returns all of them.
        sw(18, sdk.chatManager(), EMConversationFilter { true }, cb, null)
        sdk.groupManager().groups["g"] = EMGroup("g").apply { members += listOf("a", "b") }
        // Opcode 19 replies with a group's member list, and an unknown group gives NOT_FOUND.
        sw(19, sdk.groupManager(), cb, null, "g")
        sw(19, sdk.groupManager(), cb, null, "nope")
        // Opcode 20 stores the token under the given key ("fcm") and reports "ok".
        sw(20, sdk.pushManager(), "t", cb, "fcm")
        // Opcode -1 with an empty token ends in INVALID_PARAM, and the fcm token stays "t".
        sw(-1, sdk.pushManager(), "", cb, "fcm")
        assertEquals(listOf("E9", "E12", sdk.chatManager().conversations.values.toList(), listOf("a", "b"), EMError.NOT_FOUND,
            "ok", EMError.INVALID_PARAM), cb.got)
        assertEquals("t", sdk.pushManager().tokens["fcm"])
    }

    /**
     * Opcode 13 schedules a transport event. A registered backend decorates the event and queues a
     * runnable that persists (target, decorated). An unregistered backend or a null target is
     * logged and passed to the callback as an exception.
     */
    @Test fun scheduleHandsDecoratedEventToStore() {
        val logs = ArrayList<String>()
        // Captures the scheduler logger's messages for the error assertions.
        EventScheduler.logger.addHandler(object : Handler() {
            override fun publish(r: LogRecord) { logs += r.message }
            override fun flush() {}
            override fun close() {}
        })
        val queued = ArrayList<Runnable>()
        // The queue only collects runnables, so persistence waits until the test runs the queued
        // one.
        val s = EventScheduler(BackendRegistry(mapOf("cct" to DeliveryBackend { "decorated" })), app.storage.TaskQueue { queued += it })
        val target = TransportTarget("cct")
        val outcomes = ArrayList<Exception?>()
        val done = object : ScheduleCallback { override fun onSchedule(error: Exception?) { outcomes += error } }
        sw(13, s, target, done, TransportEvent())
        // Persisting happens here, not during sw.
        queued.single().run()
        assertEquals(listOf(target to "decorated"), s.persisted)
        sw(13, s, TransportTarget("x"), done, TransportEvent())
        sw(13, s, null, done, TransportEvent())
        assertEquals(listOf("Transport backend 'x' is not registered", "Error scheduling event null"), logs.takeLast(2))
        // Success is reported as null, the unregistered backend as IllegalArgumentException and
        // the null target as NullPointerException.
        assertEquals(listOf(null, IllegalArgumentException::class.java, NullPointerException::class.java), outcomes.map { it?.javaClass })
        assertEquals("Transport backend 'x' is not registered", outcomes[1]!!.message)
    }

    /**
     * Opcode 11 initializes an app. An empty api key fails, a call on the main thread is rejected,
     * and a call on a worker thread completes with settings and records the custom auth domain
     * under the app name.
     */
    @Test fun initAppCompletesWithSettingsOffMainThread() {
        val reg = PluginRegistry(RuntimeEnvironment.getApplication())
        val src = List(3) { CompletionSource<PluginSettings>() }
        sw(11, reg, PluginOptions("", "id"), src[0], "a0")
        assertEquals("ApiKey must be set.", src[0].task.getException()?.message)
        sw(11, reg, PluginOptions("k", "id"), src[1], "a1")
        assertEquals("Must not be called on the main application thread", src[1].task.getException()?.message)
        // This runs on a separate thread because the main-thread check would reject it otherwise.
        thread { sw(11, reg, PluginOptions("k", "id", authDomain = "auth.test"), src[2], "a2") }.join()
        val s = src[2].task.getResult()
        // The settings carry the app name in a, apiKey and appId in the b map, and true in c.
        assertEquals(listOf("a2", "k", "id", true), listOf(s.a, s.b!!["apiKey"], s.b!!["appId"], s.c))
        assertNotNull(s.d)
        assertEquals("auth.test", PluginRegistry.customAuthDomains["a2"])
    }
}
