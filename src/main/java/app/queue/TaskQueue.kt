/*
 * Posts runnables to a Handler, by default one on the main looper, to run later.
 */
package app.queue

import android.os.Handler
import android.os.Looper

class TaskQueue(private val handler: Handler = Handler(Looper.getMainLooper())) {
    fun post(task: Runnable) {
        handler.post(task)
    }
}
