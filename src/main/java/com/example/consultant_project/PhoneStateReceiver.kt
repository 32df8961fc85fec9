/*
 * Forwards phone call state changes from the PHONE_STATE broadcast to Dart through
 * ToolApiHolder.flutterToolApi, which MainActivity.configureFlutterEngine sets. Ringing is sent as
 * 1, off-hook as 2 and idle as 3. A missing state or any other value sends nothing.
 */
package com.example.consultant_project

import toolapi.ToolApiHolder
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import android.util.Log
import replies.ExifCopier

class PhoneStateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // Null intents, null actions and actions other than PHONE_STATE are ignored.
        if (intent == null || intent.action == null) return
        if (intent.action == "android.intent.action.PHONE_STATE") {
            val state = intent.getStringExtra(TelephonyManager.EXTRA_STATE) ?: return
            // A fresh ExifCopier is passed as the reply callback for each broadcast.
            val callback = ExifCopier()
            when {
                state == TelephonyManager.EXTRA_STATE_RINGING -> {
                    // Incoming call
                    Log.d("PhoneStateReceiver", "Incoming call from: ")

                        ToolApiHolder.flutterToolApi.onPhoneStateChanged(
                            1,
                            callback
                        )
                }
                state == TelephonyManager.EXTRA_STATE_OFFHOOK -> {
                    Log.d("PhoneStateReceiver", "Call Answered")
                    ToolApiHolder.flutterToolApi.onPhoneStateChanged(
                        2,
                        callback
                    )
                }
                state == TelephonyManager.EXTRA_STATE_IDLE -> {
                    Log.d("PhoneStateReceiver", "Call Ended")
                    ToolApiHolder.flutterToolApi.onPhoneStateChanged(
                        3,
                        callback
                    )
                    }
            }
        }
    }
}
