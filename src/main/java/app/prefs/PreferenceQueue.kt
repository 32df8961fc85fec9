/*
 * Holds a deque of strings alongside the preferences, key and separator it was given.
 */
package app.prefs

import android.content.SharedPreferences
import java.util.ArrayDeque

class PreferenceQueue(val preferences: SharedPreferences, val key: String, val separator: String) {
    val items = ArrayDeque<String>()
}
