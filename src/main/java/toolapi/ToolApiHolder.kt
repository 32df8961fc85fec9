/*
 * Process-wide slot for the FlutterToolApi; reading it before assignment throws
 * UninitializedPropertyAccessException.
 */
package toolapi

object ToolApiHolder {
    lateinit var flutterToolApi: FlutterToolApi
}
