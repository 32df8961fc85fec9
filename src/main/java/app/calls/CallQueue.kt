/*
 * Holds the list of queued calls and the currently active call, if any.
 */
package app.calls

import app.pending.QueuedCall

class CallQueue {
    val pendingCalls = ArrayList<QueuedCall>()
    var activeCall: Any? = null
}
