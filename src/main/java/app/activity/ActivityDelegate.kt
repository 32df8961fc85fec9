/*
 * Holds a nullable host reference, which the companion's detach clears to null.
 */
package app.activity

class ActivityDelegate(var host: Any?) {
    companion object {
        fun detach(delegate: ActivityDelegate) {
            delegate.host = null
        }
    }
}
