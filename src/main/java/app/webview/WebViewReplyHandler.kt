package app.webview

import channels.Reply
import toolapi.FlutterToolApi

/** Turns a pigeon reply list into the callback's outcome: [code, message, details] is a failure. */
class WebViewReplyHandler(val kind: Int, val callback: WebViewCallback) : Reply {
    override fun reply(reply: Any?) = callback(FlutterToolApi.replyResult(reply, null))
}

typealias RequestErrorReplyHandler = WebViewReplyHandler
