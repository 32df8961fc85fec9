// Stand-in for the captcha service client: it reports the outcome a test sets, or a failure when none is set.
package com.alicom.gtcaptcha4

import android.content.Context
import android.os.Handler
import android.os.Looper

class AlicomCaptcha4Config {
    class Builder {
        fun build() = AlicomCaptcha4Config()
    }
}

class AlicomCaptcha4Client private constructor(val context: Context) {
    interface OnSuccessListener {
        fun onSuccess(status: Boolean, response: String?)
    }

    interface OnFailureListener {
        fun onFailure(error: String?)
    }

    var appKey: String? = null
    var config: AlicomCaptcha4Config? = null
    private val successListeners = mutableListOf<OnSuccessListener>()
    private val failureListeners = mutableListOf<OnFailureListener>()

    fun init(appKey: String, config: AlicomCaptcha4Config) {
        this.appKey = appKey
        this.config = config
    }

    fun addOnSuccessListener(l: OnSuccessListener) = apply { successListeners.add(l) }

    fun addOnFailureListener(l: OnFailureListener) = apply { failureListeners.add(l) }

    fun verifyWithCaptcha() {
        val outcome = nextOutcome
        Handler(Looper.getMainLooper()).post {
            if (outcome == null) failureListeners.toList().forEach { it.onFailure("no captcha outcome") }
            else successListeners.toList().forEach { it.onSuccess(outcome.first, outcome.second) }
        }
    }

    fun destroy() {
        successListeners.clear()
        failureListeners.clear()
    }

    companion object {
        // The verification outcome (status, response) the service will report; null reports a failure.
        var nextOutcome: Pair<Boolean, String?>? = null

        fun getClient(context: Context?): AlicomCaptcha4Client? = context?.let { AlicomCaptcha4Client(it) }
    }
}
