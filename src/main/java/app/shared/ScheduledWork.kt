/*
 * One-method interface for a unit of work that takes no arguments and returns nothing.
 */
package app.shared

fun interface ScheduledWork {
    fun perform()
}
