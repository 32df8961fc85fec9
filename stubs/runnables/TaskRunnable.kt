// Stand-in for the tasks library's runnable that completes a task with a callable's outcome.
package runnables

import java.util.concurrent.Callable
import tasks.TaskImpl

class TaskRunnable(val task: TaskImpl<Any?>, val callable: Callable<*>, val flag: Boolean, val kind: Int) : Runnable {
    override fun run() {
        try {
            task.setResult(callable.call())
        } catch (e: Exception) {
            task.setException(e)
        } catch (t: Throwable) {
            task.setException(RuntimeException(t))
        }
    }
}
