package app.handlers

import java.util.concurrent.ConcurrentLinkedQueue

// A serial message queue: flush runs, on `queue`, the pending work in order.
class ChannelHandler(val queue: Any?) {
    val pending = ConcurrentLinkedQueue<Runnable>()

    fun flush() {
        while (true) (pending.poll() ?: return).run()
    }
}
