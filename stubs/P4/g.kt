// Stand-in for the app handle under its short name; the app's own app.bootstrap.PluginInstance is the class.
package P4

typealias g = app.bootstrap.PluginInstance
