/*
 * Tests TaskRunnable, which takes an integer id, a target and an argument and runs the action for
 * that id; each test builds one and calls run directly. Many actions reply over the chat channel
 * backed by EngineMessenger, whose sent list records outgoing calls in order. Room and group
 * events are posted to the main looper, so those checks call idle first. Res collects success and
 * error replies for ids that answer a result object.
 */
package app.task

import android.net.Uri
import android.os.Looper
import app.bootstrap.AppOptions
import app.bootstrap.PluginInstance
import app.util.CommonUtils
import com.google.common.collect.ImmutableList
import com.huawei.hms.flutter.push.hms.FlutterHmsInstanceId
import com.hyphenate.chat.EMChatRoom
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMFileMessageBody
import com.hyphenate.chat.EMGroup
import com.hyphenate.chat.EMLoginExtensionInfo
import com.hyphenate.chat.EMMessage
import com.hyphenate.exceptions.HyphenateException
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.OutputStream
import kotlin.jvm.internal.Ref
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TaskRunnableTest {
    /**
     * Runs the task synchronously on the test thread. Work it posts to the main looper still needs
     * idle.
     */
    private fun run(id: Int, target: Any?, arg: Any?) = TaskRunnable(id, target, arg).run()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private val m = embedding.EngineMessenger()
    private val ch = t7.r_2(m, "chat")
    /**
     * The i-th recorded outgoing call on the channel, counted in send order.
     */
    private fun call(i: Int) = m.sent[i].second as t7.o_2

    /**
     * Stores successes as they are and errors as a three-element list of code, message and
     * details. This lets one list be compared against a mix of expectations.
     */
    class Res : t7.q_2 {
        val got = ArrayList<Any?>()
        override fun success(result: Any?) { got += result }
        override fun error(code: String?, message: String?, details: Any?) { got.add(listOf(code, message, details)) }
        override fun notImplemented() {}
    }

    @Test fun registryAndLoader() {
        val loader = B0.b_2()
        val owner = A0.u_2(X6.q0_2(A0.m_2(A0.Registry().apply { d["k"] = loader })))
        // Id 0 finds the loader under key k and releases it. An unknown key throws
        // NullPointerException.
        run(0, owner, A0.k_2("k"))
        assertTrue(loader.released)
        assertThrows(NullPointerException::class.java) { run(0, owner, A0.k_2("none")) }
        val uri = Uri.parse("rtsp://h/s")
        // The four-argument form records the URI on the loader and leaves i false.
        TaskRunnable(loader, uri, null, 1).run()
        assertFalse(loader.i)
        assertEquals(uri, loader.uri)
    }

    @Test fun sortedConversations() {
        val old = EMConversation("a").apply { messages += EMMessage("a", "me").apply { msgTime = 1 } }
        val new = EMConversation("b").apply { messages += EMMessage("b", "me").apply { msgTime = 2 } }
        val list = arrayListOf(old, new)
        val r = Res()
        // Id 2 sorts the list in place, newest last-message time first. After idle it answers a
        // map whose list entries carry each convId in that order.
        run(2, F2.u_2(r, "list"), list)
        idle()
        assertEquals(listOf(new, old), list)
        assertEquals(listOf("b", "a"), ((r.got.single() as Map<*, *>)["list"] as List<*>).map { (it as Map<*, *>)["convId"] })
    }

    @Test fun downloadSuccessEvents() {
        val z = F2.z_2(ch)
        // Each of the four callbacks sends onMessageSuccess with the message's local id. Even
        // indices mark fileStatus as SUCCESSED and odd indices mark thumbnailStatus.
        listOf(F2.v_2(z), F2.w_2(z), F2.x_2(z), F2.y_2(z)).forEachIndexed { i, cb ->
            val msg = EMMessage("u", "v", body = EMFileMessageBody("f"))
            run(3 + i, cb, msg)
            assertEquals("onMessageSuccess", call(i).a)
            val args = call(i).b as Map<*, *>
            assertEquals(msg.msgId, args["localId"])
            assertEquals("SUCCESSED", (args["message"] as Map<*, *>)[if (i % 2 == 0) "fileStatus" else "thumbnailStatus"])
        }
    }

    @Test fun roomGroupConnectionAndPresenceEvents() {
        val h = app.chat.ResultHelper(ch)
        run(7, F2.P_2(h), EMChatRoom("r1"))
        run(12, F2.I0_2(h), EMGroup("g1"))
        // Room and group events are posted, so nothing is sent until the looper idles. They then
        // arrive as calls 0 and 1, in submission order.
        assertTrue(m.sent.isEmpty())
        idle()
        val room = call(0).b as Map<*, *>
        assertEquals("onRoomSpecificationChanged", room["type"])
        assertEquals("r1", (room["room"] as Map<*, *>)["roomId"])
        val group = call(1).b as Map<*, *>
        assertEquals("onGroupSpecificationDidUpdate", group["type"])
        assertEquals("g1", (group["group"] as Map<*, *>)["groupId"])
        val v = F2.V0(ch)
        // Ids 8, 9 and 13 send immediately, at call indices 2 to 4. Id 8 sends device name plus
        // extension, id 9 sends the map unchanged as onConnected, and id 13 sends the map as a
        // presence change.
        run(8, F2.e0_2(v), EMLoginExtensionInfo("pad", "x"))
        run(9, F2.e0_2(v), hashMapOf("c" to 1))
        run(13, v, hashMapOf("p" to 2))
        assertEquals(listOf("onUserDidLoginFromOtherDevice", "onConnected", "onPresenceStatusChanged"), (2..4).map { call(it).a })
        assertEquals(listOf(mapOf("deviceName" to "pad", "ext" to "x"), mapOf("c" to 1), mapOf("p" to 2)), (2..4).map { call(it).b })
    }

    @Test fun replies() {
        val r = Res()
        // Id 10 wraps the value under key k. A null value gives an empty map instead of a null
        // entry.
        run(10, X6.D1_2(r, "k"), 5)
        run(10, X6.D1_2(r, "k"), null)
        run(11, F2.J0_2("b", r), hashMapOf("x" to 1))
        // Id 14 passes an error map with code and description to success. Id 19 uses error, with
        // the exception's simple name and a message prefixed by Caught.
        run(14, HyphenateException(3, "bad"), r)
        run(19, r, IllegalStateException("boom"))
        run(20, FlutterHmsInstanceId("tok"), r)
        assertEquals(listOf(mapOf("k" to 5), mapOf<String, Any>(), mapOf("b" to mapOf("x" to 1)),
            mapOf("error" to mapOf("code" to 3, "description" to "bad")),
            listOf("IllegalStateException", "Caught IllegalStateException: boom", null), "tok"), r.got)
        val replies = ArrayList<Any?>()
        val g = s7.g { replies += it }
        // Two runs on the same target give a single reply: the first value, wrapped in a
        // one-element list.
        run(17, g, 1)
        run(17, g, 2)
        assertEquals(listOf(listOf(1)), replies)
    }

    @Test fun rtspMessages() {
        val fails = ArrayList<String>()
        val out = ByteArrayOutputStream()
        // The client writes requests to out and reports failures as strings to fails. The user
        // info in the URI is used later for authorization.
        val client = G0.n_2({ msg, _ -> fails += msg }, Uri.parse("rtsp://u:p@h/s"), "UA/1", out)
        val got = client.i.a.got
        // Id 15 hands one message, given as its lines, to the client's handler. The first blank
        // line ends the headers and any lines after it form the body.
        fun rtsp(vararg lines: String) = run(15, client.i.a, ImmutableList.copyOf(lines))
        // Sends a request with the given integer method. Each request takes the next CSeq, which
        // the scripted responses echo.
        fun send(method: Int) = client.g.s(method, client.h)
        val ok = "RTSP/1.0 200 OK"
        send(4)
        rtsp(ok, "CSeq: 0", "Public: OPTIONS, DESCRIBE, SETUP, PLAY, PAUSE, TEARDOWN", "", "")
        // A second reply carrying the same sequence number adds no result, so got still holds a
        // single entry.
        rtsp(ok, "cseq: 0", "Public: OPTIONS", "", "")
        assertEquals(listOf(4, 2, 10, 6, 5, 12), (got.single() as m5.c_2).methods)
        send(2)
        rtsp(ok, "CSeq: 1", "Content-Type: application/sdp", "", "v=0", "m=video 0 RTP/AVP 96", "a=control:track1")
        assertEquals("track1", (got[1] as W6.D_2).sdp.media[0].attributes["control"])
        send(10)
        // A reply without a Session header fails with the missing-header message.
        rtsp(ok, "CSeq: 2", "Transport: RTP/AVP/TCP", "", "")
        assertTrue(fails.last().endsWith("Missing mandatory session or transport header"))
        send(2)
        // A 302 with a Location header switches the URI to the new host with the user info removed
        // and stores the credentials in j. It then sends OPTIONS to the new URI with CSeq 4.
        rtsp("RTSP/1.0 302 Found", "CSeq: 3", "Location: rtsp://v:w@h2:8554/x", "", "")
        assertEquals("rtsp://h2:8554/x", client.h.toString())
        assertEquals("v" to "w", client.j)
        assertTrue(out.toString().endsWith("OPTIONS rtsp://h2:8554/x RTSP/1.0\r\nCSeq: 4\r\nUser-Agent: UA/1\r\n\r\n"))
        send(2)
        // A redirect without a Location header is reported as a failure instead.
        rtsp("RTSP/1.0 302 Found", "CSeq: 5", "", "")
        assertEquals("Redirection without new location.", fails.last())
        send(2)
        // Given Basic and Digest challenges, the client sets q and n.a becomes 2. It retries with
        // a Digest Authorization header as CSeq 7, and a second 401 is reported as the method plus
        // the status.
        rtsp("RTSP/1.0 401 Unauthorized", "CSeq: 6", "WWW-Authenticate: Basic realm=\"r\"", "WWW-Authenticate: Digest realm=\"r\", nonce=\"n\"", "", "")
        assertTrue(client.q)
        assertEquals(2, client.n.a)
        assertTrue(out.toString().contains("DESCRIBE rtsp://h2:8554/x RTSP/1.0\r\nCSeq: 7\r\nUser-Agent: UA/1\r\nAuthorization: Digest username=\"v\", realm=\"r\""))
        rtsp("RTSP/1.0 401 Unauthorized", "CSeq: 7", "WWW-Authenticate: Basic realm=\"r\"", "", "")
        assertEquals("DESCRIBE 401", fails.last())
        send(2)
        rtsp("RTSP/1.0 404 Not Found", "CSeq: 8", "", "")
        assertEquals("DESCRIBE 404", fails.last())
        send(6)
        // npt=1.5- becomes a 1500 ms start, and the relative url in RTP-Info is resolved against
        // the session URI.
        rtsp(ok, "CSeq: 9", "Range: npt=1.5-", "RTP-Info: url=track1;seq=7;rtptime=9", "", "")
        val play = got[2] as com.xiaomi.push.service.S_2
        assertEquals(1500L, play.timing.startMs)
        assertEquals("rtsp://h2:8554/x/track1", (play.trackTimings.single() as G0.F_2).uri.toString())
        send(10)
        // timeout=30 is stored as 30000 ms.
        rtsp(ok, "CSeq: 10", "Session: abc;timeout=30", "Transport: RTP/AVP/TCP", "", "")
        assertEquals(30000L, (got[3] as C6.a_2).session.timeoutMs)
        // A server-sent request is answered with 405 using its own CSeq 12, and g.b then reads 13.
        rtsp("GET_PARAMETER rtsp://h/s RTSP/1.0", "CSeq: 12", "", "")
        assertTrue(out.toString().endsWith("\r\n\r\nRTSP/1.0 405 Method Not Allowed\r\nCSeq: 12\r\nUser-Agent: UA/1\r\n\r\n"))
        assertEquals(13, client.g.b)
        // A status line that cannot be parsed throws IllegalArgumentException, and a response
        // without CSeq throws NullPointerException.
        assertThrows(IllegalArgumentException::class.java) { rtsp("HELLO", "", "") }
        assertThrows(NullPointerException::class.java) { rtsp(ok, "", "") }
        val bad = object : OutputStream() { override fun write(b: Int) = throw IOException() }
        // Id 16 writes the bytes to a stream. An IOException from the stream does not escape run,
        // and a working stream receives the bytes after the earlier output.
        run(16, B4.m0_2(bad, client.i), byteArrayOf(1))
        run(16, B4.m0_2(out, client.i), "!".toByteArray())
        assertTrue(out.toString().endsWith("\r\n!"))
    }

    @Test fun seekMap() {
        val calls = ArrayList<Any>()
        val p = K0.X_2 { d, s, l -> calls.add(listOf(d, s, l)) }
        fun map(d: Long) = object : S0.B_2 { override fun j() = d; override fun f() = true }
        val known = map(5)
        // With a known duration of 5, the map is kept as given. With TIME_UNSET it is replaced by
        // a t_2, C becomes 7, and the callback receives the unset duration and two true flags.
        run(18, p, known)
        assertSame(known, p.z)
        assertEquals(listOf(5L, false, 1, true), listOf(p.A, p.B, p.C, p.v))
        p.r = f1.b_2()
        run(18, p, map(CommonUtils.TIME_UNSET))
        assertTrue(p.z is S0.t_2)
        assertEquals(7, p.C)
        assertEquals(listOf(listOf(CommonUtils.TIME_UNSET, true, true)), calls)
    }

    @Test fun appDeletion() {
        PluginInstance.initializeApp(AppOptions("id", "key", null, null, null, null, null), RuntimeEnvironment.getApplication(), "n")
        val done = H4.j_2()
        // Id 21 deletes the named app and completes the task successfully. Running again fails the
        // task with IllegalStateException, because the name is already gone.
        run(21, "n", done)
        assertTrue(done.t.isSuccessful())
        assertThrows(IllegalStateException::class.java) { P4.g.e("n") }
        val missing = H4.j_2()
        run(21, "n", missing)
        assertTrue(missing.t.getException() is IllegalStateException)
    }

    @Test fun continuations() {
        val got = ArrayList<Any?>()
        val cb = object : L.d_2 {
            override fun g(x: Any?) { got += x }
            override fun onResult(r: L.n_2) { got += r }
        }
        val ref = Ref.ObjectRef<String>().apply { element = "e" }
        val n = L.n_2()
        // Each run delivers to the callback, in order: the ref's element, the exception (whose
        // wrapper's message is m), the value 3, the result object n, and for default id -1 the
        // element again.
        run(22, cb, ref)
        run(23, cb, Exception("m"))
        run(27, cb, 3)
        run(28, S.g(cb), n)
        run(-1, S.g(cb), ref)
        assertEquals(listOf("e", "m", 3, n, "e"), got.map { if (it is M.a_2) it.message else it })
    }

    @Test fun playerEvents() {
        val player = u0.E_2()
        val l = X6.m0_2(u0.B_2(player))
        val size = n0.b0_2()
        // Id 24 stores the size on the player and notifies listener l with 25. Id 25 stores the
        // format and reports kind 3. Id 26 clears the format and reports 1020 against the current
        // period.
        run(24, l, size)
        assertSame(size, player.p0_3)
        assertEquals(25, player.l.got.single().first)
        assertSame(size, (player.l.got.single().second as u0.A_2).size)
        val format = n0.o_2()
        run(25, l, format)
        assertSame(format, player.Z)
        assertEquals(3, (player.r.got.single().third as v0.b_2).kind)
        player.r.d.f = K0.I_2()
        val counters = u0.g()
        run(26, l, counters)
        assertNull(player.Z)
        val (time, id, event) = player.r.got[1]
        assertEquals(1020, id)
        assertSame(player.r.d.f, time.period)
        assertSame(counters, (event as X7.g0_2).counters)
    }
}
