package app.webview

import android.os.Handler
import android.os.Looper
import app.task.TaskRunner
import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference

// Instance manager of the webview pigeon APIs; its periodic sweep (TaskRunner 16) tells Dart of collected instances.
class WeakRefCleaner(
    val finalizationListener: Listener,
    val handler: Handler = Handler(Looper.getMainLooper()),
    val cleanupInterval: Long = 3000L,
) {
    var finalizationStopped = false
    val referenceQueue = ReferenceQueue<Any>()
    val referenceIds = HashMap<WeakReference<Any>, Long>()
    val weakInstances = HashMap<Long, WeakReference<Any>>()
    val strongInstances = HashMap<Long, Any>()
    val releaseRunnable = TaskRunner(16, this)

    class Listener(val api: InstanceApi)
}
