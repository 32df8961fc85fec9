/*
 * Holds one mutable reset-requested flag, which starts false.
 */
package app.worker

class WorkerSettings {
    var resetRequested = false
}
