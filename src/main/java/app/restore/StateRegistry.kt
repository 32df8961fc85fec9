/*
 * Hands out restored state bundles by key and records whether recreation was requested.
 */
package app.restore

import android.os.Bundle

class StateRegistry(private val restored: Bundle? = null) {
    var recreationScheduled = false
        private set

    fun consumeRestoredState(key: String): Bundle? {
        val state = restored?.getBundle(key)
        // Removing the entry makes each key's state available only once; a second call returns
        // null.
        restored?.remove(key)
        return state
    }

    fun scheduleRecreation() {
        recreationScheduled = true
    }
}
