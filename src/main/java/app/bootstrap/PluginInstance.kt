package app.bootstrap

import android.content.Context
import java.util.function.Supplier

/**
 * A named app made from [AppOptions] (P4.g is its short name). The short members are what callers
 * use: b = name, c = options, g = the data-collection storage, a() = check not deleted, b() = delete.
 */
class PluginInstance private constructor(@JvmField val b: String?, @JvmField val c: AppOptions, val context: Context) {
    private val storage = j5.a_2()

    @JvmField
    val g = Supplier<Any?> { storage }

    @Volatile
    private var deleted = false

    fun a() = check(!deleted) { "App $b was deleted" }

    fun b() {
        a()
        deleted = true
        synchronized(apps) { apps.remove(b) }
    }

    companion object {
        private val apps = HashMap<String?, PluginInstance>()

        fun initializeApp(options: AppOptions, context: Context, name: String?): PluginInstance = synchronized(apps) {
            check(name !in apps) { "App $name already exists" }
            PluginInstance(name, options, context).also { apps[name] = it }
        }

        fun e(name: String): PluginInstance = synchronized(apps) { apps[name] } ?: throw IllegalStateException("App $name does not exist")
    }
}
