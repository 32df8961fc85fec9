// Stand-in for the Flutter engine and its Dart side: the host program, not rebuilt; it carries messages as objects.
package embedding

import android.content.Context
import channels.MessageHandler
import channels.Reply
import messaging.BinaryMessenger

class EngineMessenger : BinaryMessenger {
    val sent = mutableListOf<Pair<String, Any?>>()
    private val platform = HashMap<String, MessageHandler>()
    private val dart = HashMap<String, (Any?) -> Any?>()

    /**
     * Unlike the engine, which posts the message to Dart and replies later on the platform thread,
     * this messenger runs the handler set by onDart at once and replies before send returns.
     */
    override fun send(channel: String, message: Any?, callback: Reply?) {
        sent.add(channel to message)
        dart[channel]?.invoke(message).also { callback?.reply(it) }
    }

    override fun setMessageHandler(channel: String, handler: MessageHandler?) {
        if (handler == null) platform.remove(channel) else platform[channel] = handler
    }

    fun onDart(channel: String, handler: (Any?) -> Any?) {
        dart[channel] = handler
    }

    fun dartSend(channel: String, message: Any?, reply: Reply? = null) {
        val handler = platform[channel]
        if (handler == null) reply?.reply(null) else handler.onMessage(message) { reply?.reply(it) }
    }

    fun dartInvoke(channel: String, method: String, args: Any?, reply: Reply? = null) =
        dartSend(channel, t7.o_2(method, args), reply)
}

class FlutterEngine(val context: Context) {
    val messenger = EngineMessenger()
    val plugins = Plugins()

    inner class Plugins {
        private val added = mutableListOf<p7.b_2>()
        private val binding = p7.a_2(context, messenger)
        private var activity: o.s0_2? = null

        fun add(plugin: p7.b_2) {
            added.add(plugin)
            plugin.onAttachedToEngine(binding)
            activity?.let { (plugin as? q7.a_2)?.onAttachedToActivity(it) }
        }

        fun attach(host: j7.c_2) {
            val b = o.s0_2(host)
            activity = b
            added.forEach { (it as? q7.a_2)?.onAttachedToActivity(b) }
        }

        fun detach() {
            activity = null
            added.forEach { (it as? q7.a_2)?.onDetachedFromActivity() }
        }

        fun destroy() = added.forEach { it.onDetachedFromEngine(binding) }
    }
}

open class BaseFlutterActivity : j7.c_2() {
    var flutterEngine: FlutterEngine? = null

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        val engine = FlutterEngine(applicationContext)
        flutterEngine = engine
        configureFlutterEngine(engine)
        engine.plugins.attach(this)
    }

    open fun configureFlutterEngine(engine: FlutterEngine) {}

    override fun onDestroy() {
        flutterEngine?.plugins?.detach()
        flutterEngine?.plugins?.destroy()
        flutterEngine = null
        super.onDestroy()
    }
}
