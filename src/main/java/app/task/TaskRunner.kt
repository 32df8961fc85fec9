package app.task

import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.HandlerThread
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import app.activity.ActivityDelegate
import app.activity.RunnableSlot
import app.calls.CallQueue
import app.channel.MethodResult
import app.chat.GroupEventListener
import app.chat.KeyedResult
import app.chat.SessionBridge
import app.concurrent.PendingFuture
import app.connectivity.NetworkCallbackState
import app.engine.FontPlugin
import app.errors.ErrorReporter
import app.events.EventAction
import app.events.EventCollector
import app.handlers.ChannelHandler
import app.launch.LaunchException
import app.launcher.ActivityLauncher
import app.messaging.IntentHandler
import app.messaging.PigeonCall
import app.messaging.TokenHolder
import app.operations.DefaultOperationOwner
import app.operations.OperationOwner
import app.pending.QueuedCall
import app.prefs.PreferenceQueue
import app.queue.TaskQueue
import app.refs.RefCounter
import app.selector.SelectorLauncher
import app.shared.EngineLoader
import app.shared.NetworkTypes
import app.shared.ScheduledWork
import app.sync.CallbackDispatcher
import app.sync.CountdownLatch
import app.view.ViewController
import app.webview.InstanceApi
import app.webview.RemoveCallback
import app.webview.WeakRefCleaner
import app.worker.WorkerSettings
import app.worker.WorkerState
import com.google.firebase.messaging.FirebaseMessaging
import com.huawei.hms.flutter.push.utils.Utils
import com.hyphenate.chat.EMClient
import io.flutter.plugin.platform.p_2
import java.lang.ref.WeakReference
import java.util.ArrayDeque

/** Runs one of several small tasks, chosen by [kind], on [target]. */
class TaskRunner(val kind: Int, val target: Any?) : Runnable {

    constructor(kind: Int, target: Any?, extra: Any?) : this(kind, target)

    /**
     * Each branch is picked only by kind and casts target to the type it expects, so a kind paired
     * with the wrong target fails with a ClassCastException. Any kind not matched below, such as
     * 29 or a negative value, falls to the final else branch.
     */
    override fun run() {
        when (kind) {
            0 ->
                (target as ScheduledWork).perform()
            1 -> {
                val pending = target as PendingFuture
                // A cancelled future is skipped. Otherwise get() waits for its outcome, and any
                // exception from it goes to ErrorReporter instead of escaping run.
                if (!pending.isCancelled()) {
                    try { pending.get() } catch (exc: Exception) { ErrorReporter.report(exc) }
                }
            }
            2 ->
                (target as () -> Unit).invoke()
            3 -> {
                val latch = target as CountdownLatch
                // The decrement happens under latch.lock and only while the latch is not
                // cancelled. Example: pendingCount 1 becomes 0 and calls complete(); 0 becomes -1
                // and records an IllegalStateException as failure without completing; 3 becomes 2
                // and nothing more happens.
                synchronized(latch.lock) {
                    if (!latch.cancelled) {
                        latch.pendingCount -= 1L
                        val count = latch.pendingCount
                        if (count <= 0L) {
                            if (count < 0L) {
                                val error = IllegalStateException()
                                // Locking latch.lock again while it is already held is allowed,
                                // because JVM monitors are reentrant.
                                synchronized(latch.lock) {
                                    latch.failure = error
                                }
                            } else {
                                latch.complete()
                            }
                        }
                    }
                }
            }
            // The event is sent with null arguments over the owner's channel.
            4 ->
                (target as GroupEventListener).owner.channel.send(null, "onReadAckForGroupMessageUpdated", null)
            5 ->
                SessionBridge.refreshState(target as SessionBridge)
            6 ->
                SessionBridge.resetState(target as SessionBridge)
            7 -> {
                val pending = target as KeyedResult
                val map = HashMap<Any?, Any?>()
                val value = pending.value
                // A null value leaves the map empty, so the result receives an empty map rather
                // than the key mapped to null.
                if (value != null) {
                    map[pending.key] = value
                }
                (pending.result as MethodResult).success(map)
            }
            8 ->
                (target as HandlerThread).quit()
            9 ->
                (target as ViewController).update()
            10 ->
                Utils.a(target as MethodResult)
            11 -> {
                val counter = target as RefCounter
                // The new count is stored before it is checked. Example: activeCount 1 becomes 0
                // and calls onIdle; 2 becomes 1 and returns quietly; 0 becomes -1, which is stored
                // and then thrown as an IllegalStateException whose message is "-1".
                val remaining = counter.activeCount - 1
                counter.activeCount = remaining
                if (remaining <= 0) {
                    if (remaining < 0) {
                        throw IllegalStateException(counter.activeCount.toString())
                    }
                    counter.listener.onIdle()
                }
            }
            // Kinds 12 and 15 report the same LaunchException, each through its own launcher's
            // callback.
            12 ->
                (target as SelectorLauncher).callback()
                    .onError(LaunchException("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context."))
            13 -> {
                val messaging = ((target as Map.Entry<*, *>).key as TokenHolder).messaging
                // The messaging client is touched only while messaging.isActive() is true.
                if (messaging.isActive()) {
                    FirebaseMessaging.l
                    (messaging.client as FirebaseMessaging).k()
                }
            }
            14 -> {
                val handler = target as ChannelHandler
                // The handler is not run here; it is wrapped in a CallbackDispatcher and posted to
                // the handler's own TaskQueue, which runs it later.
                val callback = CallbackDispatcher(20, handler)
                (handler.queue as TaskQueue).post(callback)
            }
            15 ->
                (target as ActivityLauncher).callback()
                    .onError(LaunchException("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context."))
            16 -> {
                val cleaner = target as WeakRefCleaner
                if (!cleaner.finalizationStopped) {
                    // Drains every reference currently on the queue, and poll returning null ends
                    // the loop. For each reference with a recorded id, the weak and strong entries
                    // for that id are dropped. The Dart side is then sent removeStrongReference
                    // with the id as the only argument. A reference with no recorded id is
                    // discarded without any message.
                    while (true) {
                        val reference = cleaner.referenceQueue.poll() as WeakReference<*>? ?: break
                        val identifier = cleaner.referenceIds.remove(reference) as Long?
                        if (identifier != null) {
                            cleaner.weakInstances.remove(identifier)
                            cleaner.strongInstances.remove(identifier)
                            val callback = RemoveCallback(identifier, 0)
                            val api = cleaner.finalizationListener.api as InstanceApi
                            val codec = InstanceApi.codec.value
                            val messenger = api.messenger
                            PigeonCall(
                                messenger,
                                "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference",
                                codec, null
                            ).send(listOf(identifier), CallbackDispatcher(26, callback))
                        }
                    }
                    // After draining, the same release runnable is scheduled again after
                    // cleanupInterval, so cleaning repeats until finalizationStopped is set. Once
                    // it is set, this branch neither drains nor reschedules.
                    cleaner.handler.postDelayed(cleaner.releaseRunnable, cleaner.cleanupInterval)
                }
            }
            17 -> {
                val owner = target as ProcessLifecycleOwner
                val resumed = owner.resumedCounter
                val registry = owner.registry
                // ON_PAUSE is sent only when no activity is resumed. ON_STOP also needs a started
                // count of zero and pauseSent already true, so a stop is never sent ahead of a
                // pause. pauseSent is set before the event is dispatched.
                if (resumed == 0) {
                    owner.pauseSent = true
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                if (owner.startedCounter == 0 && owner.pauseSent) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    owner.stopSent = true
                }
            }
            18 -> {
                val state = target as NetworkCallbackState
                val result = state.result
                val manager = state.connectivity.manager as ConnectivityManager
                // The result receives whatever NetworkTypes derives from the capabilities of the
                // network that ConnectivityManager reports as active at this moment.
                result.success(NetworkTypes.fromCapabilities(manager.getNetworkCapabilities(manager.activeNetwork)))
            }
            19 ->
                EMClient.b(target as EMClient)
            20 -> {
                val slot = target as RunnableSlot
                val pending = slot.pending
                // The stored runnable is cleared after it runs, so running this branch again does
                // nothing until a new runnable is placed in the slot.
                if (pending != null) {
                    pending.run()
                    slot.pending = null
                }
            }
            21 ->
                ActivityDelegate.detach(target as ActivityDelegate)
            22 -> {
                val owner: OperationOwner = target as DefaultOperationOwner
                owner.runOperation(null)
            }
            23 ->
                (target as p_2).e(false)
            24 -> {
                val queue = target as PreferenceQueue
                // Builds the string while holding the items deque's monitor, so other code that
                // locks the same deque cannot change it mid-loop. Every item is followed by the
                // separator, including the last. For example, items a and b with separator ","
                // give "a,b,". commit() writes the value synchronously.
                synchronized(queue.items as ArrayDeque<*>) {
                    val editor = (queue.preferences as SharedPreferences).edit()
                    val key = queue.key as String
                    val builder = StringBuilder()
                    for (item in queue.items as ArrayDeque<String>) {
                        builder.append(item)
                        builder.append(queue.separator as String)
                    }
                    editor.putString(key, builder.toString()).commit()
                }
            }
            25 -> {
                val handler = target as IntentHandler
                // Logs a warning, then finishes the handler's completion with null, which ends the
                // handling of that intent.
                Log.w("FirebaseMessaging", "Service took too long to process intent: " + handler.intent.action + " finishing.")
                handler.completion.finish(null)
            }
            26 ->
                ((target as EngineLoader).host as FontPlugin).flutterJni.prefetchDefaultFontManager()
            27 ->
                while (true) {
                    val queue = target as CallQueue
                    val calls = queue.pendingCalls
                    if (calls.isEmpty() || queue.activeCall != null) {
                        return
                    }
                    (calls.get(0) as QueuedCall).action.run()
                    calls.removeAt(0)
                }
            28 -> {
                val collector = target as EventCollector
                // The event is sent first, and the collector's listeners are released afterwards.
                collector.sendEvent(collector.currentEventTime(), 1028, EventAction(14))
                collector.listeners.release()
            }
            else -> {
                val state = target as WorkerState
                // An elapsedTime of at least 300000 flags a reset on the session's settings and
                // sets the count back to zero. For example, 300000 triggers this, while 299999
                // leaves both values untouched.
                if (state.elapsedTime >= 300000L) {
                    (state.session.settings as WorkerSettings).resetRequested = true
                    state.elapsedTime = 0L
                }
            }
        }
    }
}
