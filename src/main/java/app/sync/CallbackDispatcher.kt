package app.sync

import app.handlers.ChannelHandler
import channels.Reply
import toolapi.FlutterToolApi

// Kind 20 runs as the flush of a ChannelHandler; kind 26 is the reply of removeStrongReference, passed to its callback.
class CallbackDispatcher(val kind: Int, val target: Any?) : Runnable, Reply {
    override fun run() = (target as ChannelHandler).flush()

    @Suppress("UNCHECKED_CAST")
    override fun reply(reply: Any?) {
        val name = "dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference"
        (target as (Result<Unit>) -> Unit)(FlutterToolApi.replyResult(reply, name))
    }
}
