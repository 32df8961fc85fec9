/*
 * Robolectric tests for TaskDispatcher, which takes a target, two operands and an opcode and
 * performs that opcode's action. Each test drives a group of opcodes and checks the side effect,
 * the message recorded by the fake messenger, the value in a collecting callback or the outcome of
 * a completion source. Posted listener events reach the messenger only once idle() drains the main
 * looper. The top-level helpers Res, idle, WVC and npe are shared with TaskRunnableTest in the
 * same package.
 */
package app.chat

import android.content.Intent
import android.view.KeyEvent
import android.webkit.*
import app.bootstrap.*
import app.completion.CompletionSource
import com.google.common.collect.ImmutableList
import com.google.firebase.messaging.*
import com.hyphenate.*
import com.hyphenate.chat.*
import com.hyphenate.chat.EMFileMessageBody.EMDownloadStatus.FAILED
import io.flutter.plugins.firebase.core.FlutterFirebasePluginRegistry
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication

/**
 * Collects values and results as they are, a no-argument success as "ok" and SDK errors by integer
 * code; Dart errors are dropped.
 */
class Res : t7.q_2, EMValueCallBack<Any?>, EMCallBack {
    val got = ArrayList<Any?>()
    override fun success(v: Any?) { got += v }
    override fun error(c: String?, m: String?, d: Any?) {}
    override fun notImplemented() {}
    override fun onSuccess(v: Any?) { got += v }
    override fun onSuccess() { got += "ok" }
    override fun onError(c: Int, e: String?) { got += c }
}

/**
 * Drains the main looper so posted work runs before the assertions.
 */
fun idle() = org.robolectric.shadows.ShadowLooper.idleMainLooper()

/**
 * Prefix of the webview client pigeon channels; TaskRunnableTest uses it too.
 */
const val WVC = "dev.flutter.pigeon.webview_flutter_android.WebViewClient."

/**
 * Asserts that the block throws NullPointerException and returns the exception.
 */
fun npe(f: () -> Unit) = assertThrows(NullPointerException::class.java, f)

@RunWith(RobolectricTestRunner::class)
class TaskDispatcherTest {
    private val m = embedding.EngineMessenger()
    private val w = ChatMessageImporter(t7.r_2(m, "chat"))
    private fun call(i: Int) = m.sent[i].second as t7.o_2
    // Runs a TaskDispatcher synchronously; the last argument is the opcode.
    private fun run(t: Any?, p: Any?, e: Any?, a: Int) = TaskDispatcher(t, p, e, a).run()
    // Builds a message with a file body so the download callbacks have statuses to mark.
    private fun msg() = EMMessage("a", "b", body = EMFileMessageBody("f"))

    @Test fun messageEvents() {
        val x = msg()
        // Opcode 1, the second call, sends onMessageSuccess with the message JSON and its local
        // id.
        for (i in 0..1) run(SendMessageCallback(w), x, "L$i", i)
        assertEquals("onMessageSuccess" to mapOf("message" to MessageConverter.toJson(x), "localId" to "L1"), call(1).a to call(1).b)
        val err = hashMapOf("code" to 1)
        // Opcodes 2 to 5 each send onMessageError with the msgId as localId. They mark FAILED on
        // the attachment status for even positions and on the thumbnail status for odd ones, which
        // is why indexOf(FAILED) equals i % 2.
        listOf(AttachmentDownloadCallback(w), ThumbnailDownloadCallback(w), MessageAttachmentDownloadCallback(w), MessageThumbnailDownloadCallback(w)).forEachIndexed { i, cb ->
            val f = msg()
            run(cb, f, err, i + 2)
            val b = f.body as EMFileMessageBody
            assertEquals(listOf("onMessageError", mapOf("message" to MessageConverter.toJson(f), "localId" to f.msgId, "error" to err), i % 2),
                listOf(call(i + 2).a, call(i + 2).b, listOf(b.downloadStatus, b.thumbnailDownloadStatus).indexOf(FAILED)))
        }
        // A null message throws instead of being reported.
        npe { run(AttachmentDownloadCallback(w), null, err, 2) }
    }

    @Test fun repliesRoomsAndSdk() {
        EMClient.reset()
        val c = EMClient.getInstance()
        val out = ArrayList<Any?>()
        run(null, s7.g { out += it }, "id", 6)
        c.chatroomManager().rooms["r"] = EMChatRoom("r").apply { muteList["u"] = 5L }
        run(null, s7.g { out += it }, "id", 6)
        run(null, s7.g { out += it }, "ok", 9)
        run(null, s7.g { out += it }, "k", 11)
        // Replies are posted, so out fills only here, one wrapped reply per call.
        idle()
        // The room JSON has a null name and a mute list with Long durations.
        val room = mapOf("roomId" to "r", "name" to null, "muteList" to mapOf("u" to 5L))
        assertEquals(listOf(mapOf<Any, Any>(), mapOf("id" to listOf<Any>()), mapOf("id" to listOf(room)), mapOf("ok" to true)).map { listOf(it) }, out)
        val r = Res()
        val x = EMMessage("bob", "me")
        val cm = c.chatManager()
        // Opcode 20 replies with the message it was given, 19 with bob's conversation, and 21 with
        // bob mapped to that message. Opcode 22 logs in as "me" and reports "ok", which sets
        // currentUser.
        run(cm, x, r, 20)
        run(cm, r, "bob", 19)
        run(c.chatThreadManager(), listOf("bob"), r, 21)
        run(c, r, "me", 22)
        assertEquals(listOf(x, cm.conversations["bob"], mapOf("bob" to x), "ok", "me"), r.got + c.currentUser)
    }

    // Listener events are posted. Nothing is sent until idle, after which each event arrives as
    // its *Changed method with a type field.
    @Test fun postedEvents() {
        run(ChatRoomEventListener(w), mapOf("u" to 5L), "r1", 7)
        TaskDispatcher(ContactEventListener(w), "u1", "why", 8).run()
        run(GroupEventListener(w), EMMucSharedFile("f1", "a", "bob", 1, 9), "g1", 10)
        assertTrue(m.sent.isEmpty())
        idle()
        // The Int size 9 is sent as 9L.
        val file = mapOf("fileId" to "f1", "name" to "a", "owner" to "bob", "size" to 9L)
        assertEquals(listOf("onChatRoomChanged" to mapOf("roomId" to "r1", "mutes" to mapOf("u" to 5L), "type" to "onRoomMuteListAdded"),
            "onContactChanged" to mapOf("type" to "onContactInvited", "userId" to "u1", "reason" to "why"),
            "onGroupChanged" to mapOf("type" to "onGroupSharedFileAdded", "groupId" to "g1", "sharedFile" to file)), (0..2).map { call(it).a to call(it).b })
    }

    @Test fun transportAndListener() {
        val c = G0.n_2({ _, _ -> }, android.net.Uri.parse("rtsp://h/s"), null, java.io.ByteArrayOutputStream())
        val s = G0.TrackSetup(c)
        val (q1, q2) = List(2) { G0.q_2(s) }
        // Opcode 12 copies the transport string into each slot. The shared setup's v and ready
        // become true only after the second call.
        run(G0.f_2(G0.TrackSlot(q1)), G0.e_2(7, null), "udp", 12)
        assertEquals(listOf("udp", false), listOf(q1.c, s.v))
        run(G0.f_2(G0.TrackSlot(q2)), G0.e_2(8, "L"), "tcp", 12)
        assertEquals(listOf("tcp", true, true, "L"), listOf(q2.c, s.v, s.ready, c.i.c[8]))
        val id = K0.I_2()
        val d = H0.g()
        var got: Any? = null
        // Opcode 13 calls the lambda with 3, id and d in that order.
        run(K0.M_2(3, id), K0.N_2 { i, p, x -> got = listOf(i, p, x) }, d, 13)
        assertEquals(listOf(3, id, d), got)
    }

    // Opcode 14 builds app settings on a worker thread, including the constants of every
    // registered plugin. Opcode 15 sets messaging auto-init from the Boolean under "enabled".
    @Test fun appSettingsAndAutoInit() {
        val o = AppOptions("app", "key", null, null, null, null, "p")
        val reg = FlutterFirebasePluginRegistry.registeredPlugins
        // The fake plugin echoes the c field of the app it receives, so the result shows which app
        // the plugin saw.
        reg["x"] = { mapOf("on" to it!!.c) }
        val s = List(5) { CompletionSource<Any?>() }
        val (a, b) = listOf("td1", null).map { PluginInstance.initializeApp(o, getApplication(), it) }
        // Each source completes on the worker thread. The null app fails with
        // NullPointerException, and the app built with a null name fails with the nonnull-field
        // message.
        kotlin.concurrent.thread { listOf(a, null, b).forEachIndexed { i, p -> run(null, p, s[i], 14) } }.join()
        b.b()
        // Clearing the static registry keeps this plugin out of other tests.
        reg.clear()
        val g = s[0].task.getResult() as M7.g
        assertEquals(listOf("td1", M7.c_2.c(o), true, mapOf("x" to mapOf("on" to o))), listOf(g.a, g.b, g.c, g.d))
        assertEquals(listOf(true, "Nonnull field \"name\" is null."), listOf(s[1].task.getException() is NullPointerException, s[2].task.getException()!!.message))
        run(null, mapOf("enabled" to false), s[3], 15)
        // A value that is not a Boolean fails with ClassCastException.
        run(null, mapOf("enabled" to "yes"), s[4], 15)
        assertEquals(listOf(mapOf("isAutoInitEnabled" to false), true), listOf(s[3].task.getResult(), s[4].task.getException() is ClassCastException))
        // Sets the shared auto-init flag back to true after opcode 15 changed it.
        FirebaseMessaging.c().e.enabled = true
    }

    @Test fun wechatLogAndWebViewClient() {
        // Opcode 16 without an attached channel sends nothing, so only the next call is recorded;
        // the detail joins the first operand, " : " and the second.
        run(X5.b_2(), "ok", "init", 16)
        TaskDispatcher(X5.b_2().apply { d = t7.r_2(m, "wechat") }, "init", "ok", 16).run()
        assertEquals(Triple("wechat", "wechatLog", mapOf("detail" to "init : ok")), Triple(m.sent.single().first, call(0).a, call(0).b))
        val c = X7.K0_2(X7.ClientApi(X7.ClientRegistrar(m)))
        val v = WebView(getApplication())
        val cert = object : ClientCertRequest() {
            override fun getKeyTypes() = null; override fun getPrincipals() = null; override fun getHost() = ""; override fun getPort() = 0
            override fun proceed(k: java.security.PrivateKey?, c: Array<java.security.cert.X509Certificate>?) {}; override fun ignore() {}; override fun cancel() {}
        }
        val req = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { p, _, a -> p === a[0] }
        run(c, v, cert, 17)
        run(c, v, req, 18)
        // drop(1) skips the wechatLog message; opcodes 17 and 18 then forward the client-cert and
        // loading requests with the client and view first.
        assertEquals(listOf(WVC + "onReceivedClientCertRequest", WVC + "requestLoading"), m.sent.drop(1).map { it.first })
        assertEquals(listOf(c, v, cert, c, v, req), m.sent.drop(1).flatMap { it.second as List<*> })
    }

    // Opcode 23 writes a pending image to disk and releases it. Opcode 24 forwards a key-up event
    // on flutter/keydata. Opcode 25 hands an intent to the service and completes the source.
    @Test fun cacheKeyAndService() {
        val h = h3.b_2()
        val k = object : M2.d_2 {}
        val img = n3.d_2(byteArrayOf(1))
        h.g.pending[k] = img
        run(h, k, img, 23)
        // The disk holds the single byte, the reference count drops to 0 and the pending entry is
        // removed.
        assertEquals(listOf(1, 0, true), listOf(h.disk[k]!!.single().toInt(), img.refs, h.g.pending.isEmpty()))
        npe { run(h, k, null, 23) }
        run(j7.r_2(m), Q0.o_2(1, 2), KeyEvent(0, 5, KeyEvent.ACTION_UP, 4, 0), 24)
        // Physical 1 and logical 2 come from Q0.o_2(1, 2), and timeStamp is the event time 5
        // rather than the down time 0.
        assertEquals("flutter/keydata" to mapOf("type" to "up", "logical" to 2L, "physical" to 1L, "timeStamp" to 5L), m.sent[0])
        var seen: Intent? = null
        val svc = object : EnhancedIntentService() { override fun handleIntent(intent: Intent?) { seen = intent!! } }
        val s = List(2) { CompletionSource<Any?>() }
        val i = Intent()
        run(svc, i, s[0], 25)
        // A null intent throws, yet both sources end successful.
        npe { run(svc, null, s[1], 25) }
        assertTrue(seen === i && s.all { it.task.isSuccessful() })
    }

    @Test fun queueAndError() {
        val (a, b) = List(2) { K0.I_2() }
        val q = u0.S_2(v0.c_2(u0.E_2().apply { timeline = "T"; currentPeriod = a }))
        val t = q.c.d
        // Opcode 26 stores the built list, the current period a in f and e, b in g_2, and the
        // timeline.
        run(q, ImmutableList.builder<Any>().add(a), b, 26)
        assertEquals(listOf(listOf(a), a, b, a, "T"), listOf(t.c, t.f, t.g_2, t.e, t.timeline))
        run(q, ImmutableList.builder<Any>(), null, 26)
        // A null second operand leaves the earlier g_2 in place.
        assertEquals(listOf(listOf<Any>(), a, b), listOf(t.c, t.f, t.g_2))
        // A null player state throws.
        npe { run(u0.S_2(v0.c_2(null)), ImmutableList.builder<Any>(), null, 26) }
        var e: x7.r_2? = null
        // Opcode 99 passes the listener an x7.r_2 that carries the code, the message and a null b.
        TaskDispatcher(x7.F_2 { e = it }, "code", "msg", 99).run()
        assertEquals(listOf("code", "msg", null), e!!.let { listOf(it.a, it.message, it.b) })
    }
}
