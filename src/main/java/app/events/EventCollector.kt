/*
 * Fans player events out to registered listeners. sendEvent applies the event to each listener in
 * a copy-on-write set, so adding or removing listeners during dispatch cannot break the loop.
 * Event times come from elapsed realtime, which keeps counting through deep sleep.
 */
package app.events

import android.os.SystemClock
import java.util.concurrent.CopyOnWriteArraySet

fun interface PlayerListener {
    fun onPlayerReleased()
}

class ListenerSet : CopyOnWriteArraySet<PlayerListener>() {
    fun release() = clear()
}

class EventCollector {
    val listeners = ListenerSet()

    fun currentEventTime() = SystemClock.elapsedRealtime()

    fun sendEvent(eventTime: Long, eventFlag: Int, event: EventAction) = listeners.forEach(event::apply)
}
