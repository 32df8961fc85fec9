/*
 * Tests TaskRunner, which takes an integer kind and one target and runs the action for that kind
 * against the target. Each test builds small fakes, runs kinds directly on the test thread and
 * checks the target's state, captured logs, or calls recorded by EngineMessenger. Work a kind
 * posts to the main looper runs only after idle. Kind 2 shows that a target of the wrong type
 * fails with ClassCastException.
 */
package app.task

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
import android.net.NetworkCapabilities.TRANSPORT_CELLULAR
import android.net.NetworkCapabilities.TRANSPORT_VPN
import android.net.NetworkCapabilities.TRANSPORT_WIFI
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import androidx.lifecycle.Lifecycle.Event.ON_PAUSE
import androidx.lifecycle.Lifecycle.Event.ON_STOP
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner
import app.activity.ActivityDelegate
import app.activity.RunnableSlot
import app.calls.CallQueue
import app.chat.GroupEventListener
import app.chat.KeyedResult
import app.chat.ResultHelper
import app.chat.SessionBridge
import app.concurrent.PendingFuture
import app.connectivity.Connectivity
import app.connectivity.NetworkCallbackState
import app.engine.FontPlugin
import app.events.EventCollector
import app.handlers.ChannelHandler
import app.launcher.ActivityLauncher
import app.messaging.IntentHandler
import app.messaging.TokenHolder
import app.operations.DefaultOperationOwner
import app.pending.QueuedCall
import app.prefs.PreferenceQueue
import app.queue.TaskQueue
import app.refs.RefCounter
import app.selector.SelectorLauncher
import app.shared.EngineLoader
import app.shared.ScheduledWork
import app.sync.CountdownLatch
import app.view.ViewController
import app.webview.InstanceApi
import app.webview.WeakRefCleaner
import app.worker.WorkerSession
import app.worker.WorkerSettings
import app.worker.WorkerState
import com.google.firebase.messaging.FirebaseMessaging
import com.hyphenate.chat.EMClient
import embedding.EngineMessenger
import io.flutter.embedding.engine.FlutterJNI
import io.flutter.plugin.platform.p_2
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutionException

@RunWith(RobolectricTestRunner::class)
class TaskRunnerTest {
    /**
     * Runs one kind synchronously. The target is cast inside, so null or a wrong type fails only
     * when run is called.
     */
    private fun run(kind: Int, target: Any?) = TaskRunner(kind, target).run()
    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag)

    @Test fun delegatingKinds() {
        val log = mutableListOf<Any?>()
        // Kinds 0, 2, 9 and 22 just invoke the wrapped code, and kind 22 passes the owner's name
        // through.
        run(0, ScheduledWork { log.add(0) })
        run(2, fun() { log.add(2) })
        run(9, ViewController { log.add(9) })
        run(22, DefaultOperationOwner("default") { log.add(it) })
        assertEquals(listOf(0, 2, 9, "default"), log)
        assertThrows(ClassCastException::class.java) { run(2, Runnable {}) }
        assertThrows(NullPointerException::class.java) { run(2, null) }
        // Kinds 23, 26, 21 and 19 each change one piece of state, all checked on the next line.
        // The flag becomes false, fonts are prefetched, the host is cleared and the current user
        // is removed.
        val p = p_2().also { run(23, it) }
        val jni = FlutterJNI().also { run(26, EngineLoader(FontPlugin(it))) }
        val d = ActivityDelegate("host").also { run(21, it) }
        val em = EMClient().apply { currentUser = "u" }.also { run(19, it) }
        assertTrue(p.flag == false && jni.fontManagerPrefetched && d.host == null && em.currentUser == null)
        var n = 0
        val b = SessionBridge { ++n }
        // Kind 5 sets the bridge's state from its supplier, and kind 6 resets it to null.
        run(5, b)
        assertEquals(1, b.state)
        run(6, b)
        assertNull(b.state)
        val t = HandlerThread("t").apply { start() }
        // Kind 8 ends the handler thread, and join waits up to 5 s for it to stop.
        run(8, t)
        t.join(5000)
        assertFalse(t.isAlive)
    }

    @Test fun kind1ReportsFailedFutureOnly() {
        // Only the failed future is logged under ErrorReporter, wrapped in ExecutionException. The
        // successful and cancelled ones log nothing.
        run(1, PendingFuture { throw IOException() }.apply { run() })
        run(1, PendingFuture { 1 }.apply { run() })
        run(1, PendingFuture { 1 }.apply { cancel(false) })
        assertTrue(logs("ErrorReporter").single().throwable is ExecutionException)
    }

    @Test fun kind3CountsLatchDown() {
        val l = CountdownLatch(2)
        // Each run counts down by one, and at zero the latch is completed. Running past zero
        // leaves -1 and an IllegalStateException without completing. A cancelled latch keeps its
        // count.
        run(3, l)
        assertFalse(l.completed)
        run(3, l)
        assertTrue(l.completed)
        l.completed = false
        run(3, l)
        assertTrue(l.pendingCount == -1L && !l.completed && l.failure is IllegalStateException)
        val c = CountdownLatch(1).apply { cancelled = true }.also { run(3, it) }
        assertEquals(1L, c.pendingCount)
    }

    @Test fun kind4SendsReadAckUpdate() {
        val m = EngineMessenger()
        val got = mutableListOf<Any?>()
        m.onDart("chat") { got.add(it) }
        // Kind 4 sends onReadAckForGroupMessageUpdated with no arguments.
        run(4, GroupEventListener(ResultHelper(t7.r_2(m, "chat"))))
        val call = got.single() as t7.o_2
        assertEquals("onReadAckForGroupMessageUpdated", call.a)
        assertNull(call.b)
    }

    @Test fun kinds7And10AnswerResult() {
        val out = mutableListOf<Any?>()
        // Kind 7 answers a one-entry map, or an empty map when the value is null. Kind 10 answers
        // the string 0. Every reply arrives wrapped in a list.
        run(7, KeyedResult("k", "v", s7.g { out.add(it) }))
        run(7, KeyedResult("k", null, s7.g { out.add(it) }))
        run(10, s7.g { out.add(it) })
        assertEquals(listOf(listOf(mapOf("k" to "v")), listOf(mapOf<Any, Any>()), listOf("0")), out)
    }

    @Test fun kind11ReleasesReference() {
        var idle = 0
        // Starting from 2, two releases reach zero and call the idle callback once. A third
        // release throws with -1 as its message and does not call the callback again.
        val c = RefCounter(2) { idle++ }
        run(11, c)
        assertEquals(0, idle)
        run(11, c)
        assertEquals(1, idle)
        assertEquals("-1", assertThrows(IllegalStateException::class.java) { run(11, c) }.message)
        assertEquals(1, idle)
    }

    @Test fun kinds12And15ReportLaunchFailure() {
        val errs = mutableListOf<String?>()
        // Both launchers fail here and pass the same hint message to their error callbacks.
        run(12, SelectorLauncher { errs.add(it.message) })
        run(15, ActivityLauncher { errs.add(it.message) })
        val msg = "Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context."
        assertEquals(listOf(msg, msg), errs)
    }

    @Test fun kind13SyncsTokenOnlyWhenAutoInitIsOn() {
        val fm = FirebaseMessaging()
        // Kind 13 gets a map entry whose key wraps fm.e. A token is fetched only while e.enabled
        // is true.
        val entry = mapOf(TokenHolder(fm.e) to 0).entries.first()
        fm.e.enabled = false
        run(13, entry)
        assertNull(fm.token)
        fm.e.enabled = true
        run(13, entry)
        assertNotNull(fm.token)
    }

    @Test fun kind14PostsFlushToQueue() {
        var ran = 0
        val h = ChannelHandler(TaskQueue()).apply { pending.add { ran++ } }
        // Kind 14 posts the flush to the main looper rather than running it inline, so ran stays 0
        // until idle.
        run(14, h)
        assertEquals(0, ran)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, ran)
    }

    @Test fun kind16SweepsCollectedInstances() {
        val m = EngineMessenger()
        val handler = Handler(Looper.getMainLooper())
        val c = WeakRefCleaner(WeakRefCleaner.Listener(InstanceApi(m)), handler)
        // Simulates a collected object: the weak reference is registered under id in all three
        // maps and then enqueued.
        fun collect(id: Long) = WeakReference<Any>(Any(), c.referenceQueue).also {
            c.referenceIds[it] = id; c.weakInstances[id] = it; c.strongInstances[id] = "s"; it.enqueue()
        }
        // An enqueued reference with no registered id is skipped, as the single sent call for id 5
        // shows.
        WeakReference<Any>(Any(), c.referenceQueue).enqueue()
        collect(5)
        // Kind 16 drains the queue, removes each id from all three maps and sends a
        // removeStrongReference call. It logs a failure when no Dart handler replies and
        // reschedules releaseRunnable.
        run(16, c)
        val name = "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference"
        assertEquals(listOf(name to listOf(5L)), m.sent)
        assertTrue(c.referenceIds.isEmpty() && c.weakInstances.isEmpty() && c.strongInstances.isEmpty())
        assertEquals("Failed to remove Dart strong reference with identifier: 5", logs("PigeonProxyApiRegistrar").single().msg)
        assertTrue(handler.hasCallbacks(c.releaseRunnable))
        // Once a Dart handler replies, the removal for id 6 is sent and no new failure is logged.
        m.onDart(name) { listOf(null) }
        collect(6)
        run(16, c)
        assertEquals(listOf(6L), m.sent.last().second)
        assertEquals(1, logs("PigeonProxyApiRegistrar").size)
        handler.removeCallbacks(c.releaseRunnable)
        // With finalizationStopped set, the sweep leaves id 7's strong instance in place and does
        // not reschedule itself.
        c.finalizationStopped = true
        collect(7)
        run(16, c)
        assertTrue(c.strongInstances.size == 1 && !handler.hasCallbacks(c.releaseRunnable))
    }

    @Test fun kind17SendsPauseAndStop() {
        // Builds a process lifecycle owner with the given counters and pauseSent flag, runs kind
        // 17, and returns the events seen followed by the final state.
        fun events(resumed: Int, started: Int, pauseSent: Boolean) = mutableListOf<Any>().also { got ->
            val o = ProcessLifecycleOwner()
            o.resumedCounter = resumed
            o.startedCounter = started
            o.pauseSent = pauseSent
            o.registry.addObserver(LifecycleEventObserver { _, e -> got.add(e) })
            run(17, o)
            got.add(o.registry.currentState)
        }
        // Across the four cases, ON_PAUSE follows a resumed count of 0. ON_STOP needs both a
        // started count of 0 and pauseSent true, so with pauseSent false nothing is dispatched.
        assertEquals("[ON_PAUSE, ON_STOP, CREATED]", events(0, 0, true).toString())
        assertEquals("[INITIALIZED]", events(1, 0, false).toString())
        assertEquals("[ON_PAUSE, STARTED]", events(0, 1, true).toString())
        assertEquals("[ON_STOP, CREATED]", events(1, 0, true).toString())
    }

    @Test fun kind18ReportsNetworkTypes() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        val out = mutableListOf<Any?>()
        val state = NetworkCallbackState({ out.add(it) }, Connectivity(cm))
        // There are three inputs: cellular, wifi and VPN with internet; internet with no
        // transport; and no internet capability. These are reported as wifi, vpn, mobile in that
        // order, then other, then none.
        for (t in listOf(listOf(TRANSPORT_CELLULAR, TRANSPORT_WIFI, TRANSPORT_VPN), listOf(), null)) {
            val caps = ShadowNetworkCapabilities.newInstance()
            t?.forEach { shadowOf(caps).addTransportType(it) }
            if (t != null) shadowOf(caps).addCapability(NET_CAPABILITY_INTERNET)
            shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
            run(18, state)
        }
        assertEquals(listOf(listOf("wifi", "vpn", "mobile"), listOf("other"), listOf("none")), out)
    }

    @Test fun kind20RunsSlotOnce() {
        var n = 0
        val s = RunnableSlot { n++ }
        // The second run finds the slot already emptied, so the runnable runs only once.
        run(20, s)
        run(20, s)
        assertTrue(n == 1 && s.pending == null)
    }

    @Test fun kind24SavesQueue() {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("q", 0)
        val q = PreferenceQueue(prefs, "k", ",")
        // Kind 24 writes each item followed by the separator. An empty queue stores an empty
        // string, and a and b store a,b,.
        run(24, q)
        assertEquals("", prefs.getString("k", null))
        q.items.addAll(listOf("a", "b"))
        run(24, q)
        assertEquals("a,b,", prefs.getString("k", null))
    }

    @Test fun kind25FinishesTimedOutIntent() {
        val h = IntentHandler(Intent("act"))
        // The first log entry under FirebaseMessaging is the timeout message. After both runs, the
        // completion has succeeded with a null result.
        run(25, h)
        run(25, h)
        assertEquals("Service took too long to process intent: act finishing.", logs("FirebaseMessaging")[0].msg)
        assertTrue(h.completion.t.isSuccessful() && h.completion.t.getResult() == null)
    }

    @Test fun kind27DrainsUntilActive() {
        val q = CallQueue()
        val log = mutableListOf<Int>()
        q.pendingCalls.addAll(listOf(QueuedCall { log.add(1) }, QueuedCall { log.add(2); q.activeCall = 2 }, QueuedCall { log.add(3) }))
        // Kind 27 runs queued calls in order until one sets activeCall, leaving the rest queued.
        // Clearing activeCall lets the next run drain the remainder.
        run(27, q)
        assertTrue(log == listOf(1, 2) && q.pendingCalls.size == 1)
        q.activeCall = null
        run(27, q)
        assertTrue(log == listOf(1, 2, 3) && q.pendingCalls.isEmpty())
    }

    @Test fun kind28ReleasesListeners() {
        var n = 0
        val c = EventCollector().apply { listeners.add { n++ } }
        // Kind 28 invokes each listener and then empties the list.
        run(28, c)
        assertTrue(n == 1 && c.listeners.isEmpty())
    }

    @Test fun lastKindRequestsResetAtThreshold() {
        // At 299999, kind 29 leaves no reset requested. At 300000, default kind -1 requests a
        // reset and sets elapsed time back to 0.
        val s = WorkerState(WorkerSession(WorkerSettings())).apply { elapsedTime = 299999 }
        run(29, s)
        assertFalse(s.session.settings.resetRequested)
        s.elapsedTime = 300000
        run(-1, s)
        assertTrue(s.session.settings.resetRequested && s.elapsedTime == 0L)
    }
}
