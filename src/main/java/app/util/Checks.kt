/*
 * Throws IllegalArgumentException with the given message when the condition is false.
 */
package app.util

object Checks {
    fun checkInput(message: String, condition: Boolean) = require(condition) { message }
}
