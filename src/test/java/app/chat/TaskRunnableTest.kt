/*
 * Robolectric tests for TaskRunnable, which is addressed either by an opcode with five operands or
 * by typed constructors. They cover SDK operations that reply to a Res collector, group member
 * attribute events posted to the messenger, webview login and auth requests, and audio track
 * release on a shared worker pool. Res, idle, npe and WVC come from TaskDispatcherTest.
 */
package app.chat

import android.media.AudioTrack
import android.os.*
import android.webkit.*
import app.audio.*
import app.media.LatchCallback
import app.sync.ConditionGate
import com.hyphenate.chat.*
import com.hyphenate.chat.EMUserInfo.EMUserInfoType.NICKNAME
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication

@RunWith(RobolectricTestRunner::class)
class TaskRunnableTest {
    private val m = embedding.EngineMessenger()
    private val ch = t7.r_2(m, "chat")
    /**
     * Runs a TaskRunnable synchronously, with the opcode first.
     */
    private fun run(op: Int, t: Any?, a: Any?, b: Any?, c: Any?, d: Any?) = TaskRunnable(op, t, a, b, c, d).run()

    @Test fun sdkOpcodes() {
        EMClient.reset()
        val c = EMClient.getInstance()
        c.currentUser = "me"
        val r = Res()
        // Opcode 0 sends a contact invitation and replies with the invitee under the key; inviting
        // oneself gives error code 3.
        run(0, WebViewInstanceManager(), "k", "bob", "hi", r)
        run(0, WebViewInstanceManager(), "k", "me", null, r)
        val (a, b) = List(2) { EMMessage("bob", "me") }
        val conv = EMConversation("bob").apply { messages += listOf(a, b) }
        val h = ConversationHandler(ch)
        // Opcode 1 removes the listed ids from the conversation, and a null list throws.
        run(1, h, conv, "rm", arrayListOf(a.msgId), r)
        npe { run(1, h, conv, "rm", null, r) }
        c.groupManager().groups["g"] = EMGroup("g").apply { members += "u" }
        // Opcode 2 sets a group's extension and replies with the group JSON; an unknown group
        // gives code 4.
        run(2, WebViewInstanceHolder(), "x", "g", "ext", r)
        run(2, WebViewInstanceHolder(), "x", "nope", "ext", r)
        // The typed constructor sets one user info field, and opcode 5 fetches the named fields
        // for the given ids.
        TaskRunnable(UserInfoHandler(ch), r, "set", NICKNAME, "Bob").run()
        run(5, UserInfoHandler(ch), arrayOf(NICKNAME), "get", arrayOf("me"), r)
        val l = GroupEventListener(ResultHelper(ch))
        // Opcode 3 posts member-attribute changes, and a null operator or null attributes are left
        // out of the event.
        run(3, l, "op", "g", "u", mapOf("a" to "b"))
        run(3, l, null, "g", "u", null)
        idle()
        val e = mapOf("type" to "onGroupAttributesChangedOfMember", "groupId" to "g", "userId" to "u")
        assertEquals(listOf(e + mapOf("operatorId" to "op", "attributes" to mapOf("a" to "b")), e), m.sent.map { (it.second as t7.o_2).b })
        assertEquals(listOf("hi", listOf(b)), listOf(c.contactManager().invitations["bob"], conv.messages))
        val g = mapOf("groupId" to "g", "name" to null, "extension" to "ext")
        val u = mapOf("me" to mapOf("nickname" to "Bob", "userId" to "me"))
        assertEquals(listOf(mapOf("k" to "bob"), 3, mapOf("rm" to true), mapOf("x" to g), 4, mapOf("set" to "Bob"), mapOf("get" to u)),
            r.got.map { ((it as Map<*, *>)["error"] as Map<*, *>?)?.get("code") ?: it })
        r.got.clear()
        c.chatManager().importMessages(listOf(a))
        // Opcode 8 replies with the stored message for an id, 9 sets member attributes and reports
        // "ok", and 10 replies with the listed keys for the listed members.
        run(8, c.chatManager(), null, a.msgId, r, null)
        run(9, c.groupManager(), mapOf("a" to "1", "b" to "2"), "g", "u", r)
        run(10, c.groupManager(), listOf("u"), "g", r, listOf("a"))
        assertEquals(listOf(a, "ok", mapOf("u" to mapOf("a" to "1"))), r.got)
    }

    @Test fun webViewRequests() {
        val host = X7.K0_2(X7.ClientApi(X7.ClientRegistrar(m)))
        val view = WebView(getApplication())
        val auth = HttpAuthHandler()
        // Opcode 6 forwards a login request reordered to view, realm, account, args; the
        // four-argument constructor forwards an HTTP auth request.
        run(6, host, "args", "realm", null, view)
        TaskRunnable(host, view, auth, "h", "r").run()
        assertEquals(listOf(WVC + "onReceivedLoginRequest" to listOf(host, view, "realm", null, "args"), WVC + "onReceivedHttpAuthRequest" to listOf(host, view, auth, "h", "r")), m.sent)
    }

    /**
     * Opcode 11 releases a track on WorkerState.executor, opens the gate and decrements
     * pendingCount. At zero it shuts the pool down and clears the executor. The latch receives the
     * config only after the main looper runs.
     */
    @Test fun audioRelease() {
        // Each release needs its own track.
        val track = { AudioTrack(3, 8000, 4, 2, 1024, 1) }
        val pool = java.util.concurrent.Executors.newSingleThreadExecutor()
        WorkerState.executor = pool
        WorkerState.pendingCount = 2
        val cfg = AudioTrackConfig()
        val latch = LatchCallback(0)
        val gate = ConditionGate()
        val h = Handler(Looper.getMainLooper())
        run(11, track(), cfg, latch, h, gate)
        assertEquals(listOf(true, 1, false), listOf(gate.isOpen, WorkerState.pendingCount, pool.isShutdown))
        // A null config and a null latch are accepted.
        run(11, track(), null, null, h, ConditionGate())
        assertEquals(listOf(0, true, null), listOf(WorkerState.pendingCount, pool.isShutdown, WorkerState.executor))
        assertNull(latch.released)
        idle()
        assertSame(cfg, latch.released)
    }
}
