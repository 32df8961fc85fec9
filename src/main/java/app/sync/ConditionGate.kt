package app.sync

/** A gate that is opened once the last pending audio-track release has finished. */
class ConditionGate {
    @Volatile
    var isOpen = false
        private set

    fun open() {
        isOpen = true
    }
}
