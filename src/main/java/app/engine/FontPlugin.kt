/*
 * Holds the FlutterJNI instance it was constructed with.
 */
package app.engine

import io.flutter.embedding.engine.FlutterJNI

class FontPlugin(val flutterJni: FlutterJNI)
