package app.events

// One listener event, chosen by kind; 14 is "player released".
class EventAction(val kind: Int) {
    fun apply(listener: PlayerListener) {
        if (kind == 14) listener.onPlayerReleased()
    }
}
