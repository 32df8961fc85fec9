package app.media

import tasks.FailureListener
import tasks.SuccessListener
import tasks.TaskListener
import java.util.concurrent.CountDownLatch

/** Opens its latch on any outcome of a task, or when the audio track it waits for is released. */
class LatchCallback(kind: Int) : TaskListener, SuccessListener<Any?>, FailureListener {
    val latch = CountDownLatch(1)

    @Volatile
    var released: Any? = null

    override fun onSuccess(result: Any?) = latch.countDown()

    override fun onFailure(e: Exception) = latch.countDown()

    override fun onCanceled() = latch.countDown()

    fun onAudioTrackReleased(config: Any?) {
        released = config
        latch.countDown()
    }
}
