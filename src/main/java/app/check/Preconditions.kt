/*
 * Rejects a null or empty string with IllegalArgumentException; otherwise returns it as non-null.
 */
package app.check

object Preconditions {
    fun checkNotEmpty(value: String?, message: Any?): String {
        if (value.isNullOrEmpty()) throw IllegalArgumentException(message.toString())
        return value
    }
}
