// Stand-in for an engine platform object with one boolean toggle.
package io.flutter.plugin.platform

class p_2 {
    var flag: Boolean? = null

    fun e(flag: Boolean) {
        this.flag = flag
    }
}
