package com.example.consultant_project

import android.content.Intent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

// Starts the app with Robolectric as the host: the push payload comes from -Dpayload (the bundle's "e" extra),
// and every message that reached the Dart side is printed.
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val payload = System.getProperty("payload") ?: """{"order":{"type":2,"orderNo":"A1"}}"""
        val activity = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("e", payload)).setup().get()
        activity.flutterEngine!!.messenger.sent.forEach { println("to Dart: ${it.first} ${it.second}") }
    }
}
