/*
 * Holds a launch callback and hands it back through callback().
 */
package app.selector

import app.launch.LaunchCallback

class SelectorLauncher(private val cb: LaunchCallback) {
    fun callback() = cb
}
