/*
 * A session wraps settings, and a state wraps a session and tracks elapsed time from zero.
 */
package app.worker

class WorkerSession(val settings: WorkerSettings)

class WorkerState(val session: WorkerSession) {
    var elapsedTime = 0L
}
