/*
 * Logs a failed background operation with its stack trace at error level.
 */
package app.errors

import android.util.Log

object ErrorReporter {
    fun report(e: Throwable) {
        Log.e("ErrorReporter", "Background work failed", e)
    }
}
