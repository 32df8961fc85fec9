package app.webview

import channels.Reply
import errors.DetailedException

/** Turns a pigeon reply list into the callback's outcome: [code, message, details] is a failure. */
class WebViewReplyHandler(val kind: Int, val callback: WebViewCallback) : Reply {
    override fun reply(reply: Any?) = callback(
        when {
            reply !is List<*> -> Result.failure(DetailedException("channel-error", "Unable to establish connection on channel.", ""))
            reply.size > 1 -> Result.failure(DetailedException(reply[0] as String, reply[1] as String?, reply[2]))
            else -> Result.success(Unit)
        }
    )
}

typealias RequestErrorReplyHandler = WebViewReplyHandler
