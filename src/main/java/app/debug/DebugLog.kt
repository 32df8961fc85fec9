/*
 * Writes a name and value pair to the debug log under the tag DebugLog.
 */
package app.debug

import android.util.Log

object DebugLog {
    fun trace(name: String, value: Any?) {
        Log.d("DebugLog", "$name: $value")
    }
}
