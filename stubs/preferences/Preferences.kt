// Stand-in for the preferences store's key and values.
package preferences

data class Key(val name: String)

class PreferenceValues(private val values: Map<Key, Any?>) {
    fun get(key: Key): Any? = values[key]
}
