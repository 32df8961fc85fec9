// Stand-in for the Play-services-style tasks library (Task, its implementation and listeners).
package tasks

import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executor

fun interface SuccessListener<in T> {
    fun onSuccess(result: T)
}

fun interface FailureListener {
    fun onFailure(e: Exception)
}

fun interface TaskListener {
    fun onCanceled()
}

class TaskListenerWrapper(val executor: Executor, val listener: TaskListener) {
    fun fire() = executor.execute { listener.onCanceled() }
}

object TaskExecutors {
    val direct = Executor { it.run() }
}

abstract class Task<T> {
    abstract fun isComplete(): Boolean

    abstract fun isSuccessful(): Boolean

    abstract fun getResult(): T

    abstract fun getException(): Exception?

    abstract fun addSuccessListener(executor: Executor, listener: SuccessListener<T>): Task<T>

    abstract fun addFailureListener(executor: Executor, listener: FailureListener): Task<T>
}

class TaskImpl<T> : Task<T>() {
    val listeners: MutableCollection<TaskListenerWrapper> = ConcurrentLinkedQueue()
    private val pending = ConcurrentLinkedQueue<() -> Unit>()
    private var complete = false
    private var result: T? = null
    private var exception: Exception? = null
    var canceled = false

    override fun isComplete() = synchronized(this) { complete }

    override fun isSuccessful() = synchronized(this) { complete && !canceled && exception == null }

    @Suppress("UNCHECKED_CAST")
    override fun getResult(): T = synchronized(this) {
        check(complete) { "Task is not yet complete" }
        // Wraps the failure in a plain RuntimeException, where the tasks library throws
        // RuntimeExecutionException.
        exception?.let { throw RuntimeException(it) }
        result as T
    }

    override fun getException() = synchronized(this) { exception }

    override fun addSuccessListener(executor: Executor, listener: SuccessListener<T>): Task<T> {
        pending.add { if (isSuccessful()) executor.execute { listener.onSuccess(getResult()) } }
        notifyListeners()
        return this
    }

    override fun addFailureListener(executor: Executor, listener: FailureListener): Task<T> {
        pending.add { getException()?.let { e -> executor.execute { listener.onFailure(e) } } }
        notifyListeners()
        return this
    }

    fun notifyListeners() {
        if (!isComplete()) return
        while (true) (pending.poll() ?: break)()
        // Every wrapper fires onCanceled once the task completes, even on success, whereas the
        // tasks library calls canceled listeners only for a canceled task.
        while (true) (listeners.firstOrNull()?.also { listeners.remove(it) } ?: break).fire()
    }

    private fun complete(value: T?, e: Exception?) {
        synchronized(this) {
            check(!complete) { "Task is already complete" }
            complete = true
            result = value
            exception = e
        }
        notifyListeners()
    }

    fun setResult(result: T) = complete(result, null)

    fun setException(e: Exception) = complete(null, e)
}

typealias CompletionSource<T> = app.completion.CompletionSource<T>
