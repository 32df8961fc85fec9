/*
 * Logs only failed onPhoneStateChanged replies, with their message, under the tag ExifCopier;
 * successful replies are ignored.
 */
package replies

import android.util.Log

// Reply callback of onPhoneStateChanged.
class ExifCopier : (Result<Unit>) -> Unit {
    override fun invoke(result: Result<Unit>) {
        result.onFailure { Log.e("ExifCopier", "onPhoneStateChanged failed: ${it.message}") }
    }
}
