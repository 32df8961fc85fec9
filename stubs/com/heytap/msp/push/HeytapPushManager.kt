// Stand-in for the Heytap push client: it keeps what it is given (no network).
package com.heytap.msp.push

import android.content.Context

object HeytapPushManager {
    var context: Context? = null
    var debug = false

    fun init(context: Context, debug: Boolean) {
        this.context = context
        this.debug = debug
    }
}
