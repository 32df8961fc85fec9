/*
 * Carries seven nullable configuration strings, which PluginRegistry.c turns into the map Dart
 * reads.
 */
package app.bootstrap

class AppOptions(
    val applicationId: String?,
    val apiKey: String?,
    val databaseURL: String?,
    val trackingId: String?,
    val messagingSenderId: String?,
    val storageBucket: String?,
    val projectId: String?
)
