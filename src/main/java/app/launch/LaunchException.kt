/*
 * Defines the launch failure exception and the callback that receives it.
 */
package app.launch

class LaunchException(message: String) : Exception(message)

fun interface LaunchCallback {
    fun onError(e: LaunchException)
}
