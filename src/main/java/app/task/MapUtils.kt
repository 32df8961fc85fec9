/*
 * Builds a mutable one-entry HashMap from a key and value; mapWith delegates to eventMap.
 */
package app.task

object MapUtils {
    @JvmStatic
    fun eventMap(listener: Any?, key: String, value: Any?) = hashMapOf(key to value)

    @JvmStatic
    fun mapWith(listener: Any?, key: String, value: Any?) = eventMap(listener, key, value)
}
