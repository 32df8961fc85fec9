package app.plugin

import android.content.Context
import app.bootstrap.AppOptions

/** The core plug-in; its short name M7.c_2 is a typealias of this class. */
open class PluginRegistry(val applicationContext: Context) {
    companion object {
        @JvmField
        val customAuthDomains: MutableMap<String?, String> = HashMap()

        /** The options as the Dart side reads them. */
        fun c(options: AppOptions): Map<String, Any?> = mapOf(
            "apiKey" to options.apiKey, "appId" to options.applicationId, "messagingSenderId" to options.messagingSenderId,
            "projectId" to options.projectId, "databaseURL" to options.databaseURL,
            "storageBucket" to options.storageBucket, "trackingId" to options.trackingId
        )
    }
}
