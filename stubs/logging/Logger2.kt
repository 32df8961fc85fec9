// Stand-in for the app's logging facade over android.util.Log.
package logging

import android.util.Log

object Logger2 {
    fun log(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun e(tag: String, msg: String, t: Throwable) {
        Log.e(tag, msg, t)
    }
}
