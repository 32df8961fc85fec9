// Stand-in for the Firebase core plug-in registry, which gathers the constants of every registered plug-in.
package io.flutter.plugins.firebase.core

import tasks.TaskImpl

object FlutterFirebasePluginRegistry {
    @JvmField
    val registeredPlugins = LinkedHashMap<String, (P4.g?) -> Map<String, Any>>()

    @JvmStatic
    fun getPluginConstantsForFirebaseApp(app: P4.g?) =
        TaskImpl<Map<String, Any>>().apply { setResult(registeredPlugins.mapValues { it.value(app) }) }
}
