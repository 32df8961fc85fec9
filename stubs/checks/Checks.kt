// Stand-in for the tasks library's preconditions.
package checks

object Checks {
    fun checkThread() {}

    fun <T> checkNotNull(ref: T?, message: Any?): T = ref ?: throw NullPointerException(message.toString())
}
