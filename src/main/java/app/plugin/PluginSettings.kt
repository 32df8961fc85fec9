package app.plugin

/** The initialised app as sent to Dart: a = name, b = options, c = data collection enabled, d = plug-in constants. */
class PluginSettings {
    var a: String? = null
    var b: Map<String, Any?>? = null
    var c: Boolean? = null
    var d: Map<String, Any>? = null
}
