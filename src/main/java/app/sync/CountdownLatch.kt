package app.sync

// Counts pending items down; complete() marks the latch done.
class CountdownLatch(var pendingCount: Long) {
    val lock = Any()
    var cancelled = false
    var failure: Throwable? = null
    var completed = false

    fun complete() {
        completed = true
    }
}
