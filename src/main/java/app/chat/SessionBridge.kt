package app.chat

// Caches a session state: refresh recomputes it from its source, reset returns it to the initial null.
class SessionBridge(private val source: () -> Any?) {
    var state: Any? = null
        private set

    companion object {
        fun refreshState(b: SessionBridge) {
            b.state = b.source()
        }

        fun resetState(b: SessionBridge) {
            b.state = null
        }
    }
}
