/*
 * Runnable that, while holding the scheduler's lock, appends the target paired with the decorated
 * event to the scheduler's persisted list.
 */
package app.work

import app.scheduling.EventScheduler
import app.transport.TransportTarget

class ScheduleTask(val scheduler: EventScheduler, val target: TransportTarget, val decorated: Any?, val kind: Int) : Runnable {
    override fun run() {
        synchronized(scheduler) { scheduler.persisted.add(target to decorated) }
    }
}
