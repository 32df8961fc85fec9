package app.logging

import android.util.Log

/** A log sink writing at one fixed priority. */
open class Logger2(@JvmField val priority: Int = Log.INFO) {
    companion object {
        @JvmStatic
        fun log(logger: Logger2, tag: String?, msg: String?) {
            Log.println(logger.priority, tag, msg.toString())
        }
    }
}
