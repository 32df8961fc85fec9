// Stand-in for the init response message under its short name; the app's own app.plugin.PluginSettings is the class.
package M7

typealias g = app.plugin.PluginSettings
