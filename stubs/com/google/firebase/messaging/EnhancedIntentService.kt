// Stand-in for the messaging SDK's intent service base.
package com.google.firebase.messaging

import android.content.Intent
import android.os.IBinder

abstract class EnhancedIntentService : android.app.Service() {
    abstract fun handleIntent(intent: Intent?)

    fun c(intent: Intent?) = handleIntent(intent)

    override fun onBind(intent: Intent?): IBinder? = null
}
