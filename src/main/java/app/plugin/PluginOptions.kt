/*
 * Carries app configuration; apiKey and appId must be passed, while the other six default to null.
 */
package app.plugin

class PluginOptions(
    val apiKey: String?,
    val appId: String?,
    val databaseURL: String? = null,
    val trackingId: String? = null,
    val messagingSenderId: String? = null,
    val storageBucket: String? = null,
    val projectId: String? = null,
    val authDomain: String? = null
)
