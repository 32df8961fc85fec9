// Stand-in for the push-messaging client: auto-init flag and a token issued by the push service.
package com.google.firebase.messaging

import java.util.UUID

class FirebaseMessaging {
    val e = AutoInit()
    var token: String? = null

    fun i(enabled: Boolean) {
        e.enabled = enabled
        if (enabled) k()
    }

    fun k() {
        if (token == null) token = UUID.randomUUID().toString()
    }

    inner class AutoInit {
        var enabled = true
        val client get() = this@FirebaseMessaging

        fun f() = enabled

        fun isActive() = f()
    }

    companion object {
        @JvmField
        var l: Any? = null
        private val instance by lazy { FirebaseMessaging() }

        fun c() = instance
    }
}
