/*
 * Handles the result of removing a Dart strong reference: a failure is logged with the instance
 * identifier, and success does nothing.
 */
package app.webview

import android.util.Log

class RemoveCallback(val identifier: Long, val kind: Int) : (Result<Unit>) -> Unit {
    override fun invoke(result: Result<Unit>) {
        if (result.isFailure) {
            Log.e("PigeonProxyApiRegistrar", "Failed to remove Dart strong reference with identifier: $identifier")
        }
    }
}
