// Stand-in for the argument assertion helpers.
package util

object Assertions {
    fun checkArgument(expression: Boolean) = require(expression)
}
