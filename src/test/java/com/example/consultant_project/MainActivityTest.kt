/*
 * Launches MainActivity under Robolectric and checks what reaches the Dart side through the
 * engine's messenger: order events from push payloads, phone-state events from broadcasts, and
 * traffic on the captcha method channel. launch builds and sets up the activity, optionally from a
 * saved Bundle, and on() reads the messenger's sent log for one channel. A content provider
 * registered under the launcher authority records badge calls. The captcha test steers the client
 * through its static nextOutcome before each call.
 */
package com.example.consultant_project

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.telephony.TelephonyManager
import com.alicom.gtcaptcha4.AlicomCaptcha4Client
import com.heytap.msp.push.HeytapPushManager
import com.xiaomi.mipush.sdk.MiPushMessage
import embedding.EngineMessenger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Order events are expected on this channel, each as a list holding the type as a Long and the
     * order number.
     */
    private val orderChannel = "dev.flutter.pigeon.consultant_project.FlutterToolApi.onOrderEvent"
    private val captcha = "com.psyc.app/alicom_captcha"

    /**
     * setup() takes the activity through create, start and resume; the variant with a Bundle also
     * hands it over as restored state.
     */
    private fun launch(intent: Intent = Intent(), saved: Bundle? = null) =
        Robolectric.buildActivity(MainActivity::class.java, intent).run { if (saved == null) setup() else setup(saved) }

    private fun MainActivity.dart() = flutterEngine!!.messenger

    /**
     * sent holds channel and message pairs in the order they were sent; only the messages for the
     * given channel are kept.
     */
    private fun EngineMessenger.on(channel: String) = sent.filter { it.first == channel }.map { it.second }

    @Test
    fun pushPayloadsReachDartAsOrderEvents() {
        // Here order is itself a JSON string inside the e extra and must also be parsed, giving
        // type 3 and order number B7.
        val bundle = Intent().putExtra("e", """{"order":"{\"type\":3,\"orderNo\":\"B7\"}"}""")
        assertEquals(listOf(listOf(3L, "B7")), launch(bundle).get().dart().on(orderChannel))
        // In the MiPush form, content carries e as a string holding order as an object; type 2 and
        // A1 are expected as the only event of this launch.
        val mi = MiPushMessage().apply { content = """{"e":"{\"order\":{\"type\":2,\"orderNo\":\"A1\"}}"}""" }
        val controller = launch(Intent().putExtra("key_message", mi))
        val activity = controller.get()
        assertEquals(listOf(listOf(2L, "A1")), activity.dart().on(orderChannel))
        // The launch is also expected to give the application context to HeytapPushManager.
        assertEquals(RuntimeEnvironment.getApplication(), HeytapPushManager.context)
        // newIntent with the B7 payload must replace activity.intent and send that order event.
        controller.newIntent(bundle)
        assertEquals(bundle, activity.intent)
        // Type 0, an empty order number, an empty object and invalid JSON must each send nothing,
        // so the log ends with A1 then B7.
        for (e in listOf("""{"order":{"type":0,"orderNo":"C"}}""", """{"order":{"type":1,"orderNo":""}}""", "{}", "bad"))
            controller.newIntent(Intent().putExtra("e", e))
        assertEquals(listOf(listOf(2L, "A1"), listOf(3L, "B7")), activity.dart().on(orderChannel))
    }

    /**
     * Records each call as the method name plus the badgenumber extra so the exact request can be
     * asserted; every other member does nothing.
     */
    class Badge : ContentProvider() {
        override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
            calls.add("$method ${extras?.getInt("badgenumber")}")
            return null
        }
        override fun onCreate() = true
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        /**
         * Kept in the companion so the test can read what the provider instance created by
         * Robolectric recorded.
         */
        companion object { val calls = mutableListOf<String>() }
    }

    @Test
    fun savedStateRestartsAndResumeClearsBadge() {
        // Registers the recorder under the launcher authority so that a badge call from the
        // activity reaches it.
        Robolectric.setupContentProvider(Badge::class.java, "com.huawei.android.launcher.settings")
        val activity = launch(saved = Bundle()).get()
        // Starting from saved state is expected to launch MainActivity again, matched by class
        // name.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Resuming is expected to clear the badge with exactly one change_badge call carrying 0.
        assertEquals(listOf("change_badge 0"), Badge.calls)
    }

    @Test
    fun phoneStatesReachDart() {
        val dart = launch().get().dart()
        val app = RuntimeEnvironment.getApplication()
        // Ringing, off-hook and idle should arrive as 1, 2 and 3; the unknown state OTHER should
        // send nothing.
        for (state in listOf(TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE, "OTHER"))
            app.sendBroadcast(Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, state))
        // Broadcasts are delivered on the main looper, so it must run before the log is read.
        shadowOf(Looper.getMainLooper()).idle()
        val name = "dev.flutter.pigeon.consultant_project.FlutterToolApi.onPhoneStateChanged"
        assertEquals(listOf(listOf(1L), listOf(2L), listOf(3L)), dart.on(name))
    }

    @Test
    fun captchaRunsThroughTheMethodChannel() {
        val controller = launch()
        val dart = controller.get().dart()
        val replies = mutableListOf<Any?>()
        // Makes the next captcha attempt succeed with the token.
        AlicomCaptcha4Client.nextOutcome = true to "token"
        dart.dartInvoke(captcha, "initSDK", mapOf("appKey" to "k1")) { replies.add(it) }
        dart.dartInvoke(captcha, "startCaptcha", null) { replies.add(it) }
        dart.dartInvoke(captcha, "other", null) { replies.add(it) }
        // initSDK and startCaptcha are expected to reply at once with a single null, and an
        // unknown method with a bare null.
        assertEquals(listOf(listOf(null), listOf(null), null), replies)
        AlicomCaptcha4Client.nextOutcome = null
        // With no outcome set, the attempt is expected to end in a failure.
        dart.dartInvoke(captcha, "startCaptcha", null)
        shadowOf(Looper.getMainLooper()).idle()
        // Outcomes come back as messages sent on the captcha channel once the looper runs: the
        // first should carry code 0 and the token, the last code -1 and an error message.
        val results = dart.on(captcha).map { (it as t7.o_2).a to it.b }
        assertEquals(mapOf("code" to 0, "result" to "token"), results[0].second)
        assertEquals(mapOf("code" to -1, "errorMsg" to "no captcha outcome"), results.last().second)
        // After destroy the channel handler is expected to be gone, so the call gets a null reply,
        // recorded as none.
        controller.pause().stop().destroy()
        dart.dartInvoke(captcha, "initSDK", null) { replies.add(it ?: "none") }
        assertEquals("none", replies.last())
    }
}
