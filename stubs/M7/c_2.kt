// Stand-in for the core plug-in under its short name; the app's own app.plugin.PluginRegistry is the class.
package M7

typealias c_2 = app.plugin.PluginRegistry
