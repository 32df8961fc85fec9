package app.task

interface ScheduleCallback {
    /** Called once scheduling ends: null when the event was queued, else the failure. */
    fun onSchedule(error: Exception?)
}
