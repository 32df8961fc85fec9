package callbacks

import android.util.Log
import channels.Reply
import toolapi.FlutterToolApi

// Reply callback; kind 2 is the reply to onOrderEvent, whose target is the OrderEvent sent.
class ConfigHolder(val kind: Int, val target: Any?) : Reply {
    override fun reply(reply: Any?) {
        val name = "dev.flutter.pigeon.consultant_project.FlutterToolApi.onOrderEvent"
        FlutterToolApi.replyResult(reply, name).onFailure { Log.e("ConfigHolder", "onOrderEvent failed: ${it.message}") }
    }
}
