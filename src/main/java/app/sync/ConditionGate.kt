package app.sync

/** A gate that threads wait on until it is opened. */
class ConditionGate {
    @Volatile
    var isOpen = false
        private set

    @Synchronized
    fun open() {
        isOpen = true
        (this as Object).notifyAll()
    }

    @Synchronized
    fun block() {
        while (!isOpen) (this as Object).wait()
    }
}
