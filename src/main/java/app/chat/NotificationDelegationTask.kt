/*
 * Runs once and, only on Android 10 or later, sets the proxy_notification_initialized flag, then
 * either makes the Play services package the notification delegate or removes it if it is the
 * current delegate. The completion source is set in finally, so it completes even when a step
 * throws, and completes with no other work below Android 10.
 */
package app.chat

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.bumptech.glide.c_2
import tasks.CompletionSource

/** Kind 4: hands notification posting to the Play services package (API 29+), marks it done, completes the source. */
class NotificationDelegationTask(
    private val context: Context,
    private val enabled: Boolean,
    private val source: CompletionSource<Void>,
    kind: Int
) : Runnable {
    override fun run() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                c_2.l(context).edit().putBoolean("proxy_notification_initialized", true).apply()
                val manager = context.getSystemService(NotificationManager::class.java)!!
                if (enabled) {
                    manager.setNotificationDelegate(DELEGATE)
                } else if (manager.notificationDelegate == DELEGATE) {
                    manager.setNotificationDelegate(null)
                }
            }
        } finally {
            source.setResult(null)
        }
    }

    private companion object {
        const val DELEGATE = "com.google.android.gms"
    }
}
