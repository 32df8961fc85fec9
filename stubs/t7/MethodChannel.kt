// Stand-in for the Flutter method channel API (MethodChannel, MethodCall, handler and Result).
package t7

import channels.MessageHandler
import channels.Reply

typealias f_2 = messaging.BinaryMessenger

class o_2(@JvmField val a: String, @JvmField val b: Any?) {
    /**
     * A non-map argument value gives null here, whereas Flutter's MethodCall.argument throws
     * ClassCastException.
     */
    fun a(key: String): Any? = (b as? Map<*, *>)?.get(key)
}

fun interface p_2 {
    fun onMethodCall(call: o_2, result: q_2)
}

interface q_2 {
    fun success(result: Any?)

    fun error(code: String?, message: String?, details: Any?)

    fun notImplemented()
}

typealias h_2 = q_2

class r_2(val messenger: f_2, val name: String) {
    fun b(handler: p_2?) {
        // Handler exceptions propagate here, whereas Flutter's MethodChannel replies with an error
        // envelope.
        messenger.setMessageHandler(name, handler?.let { h ->
            MessageHandler { message, reply -> h.onMethodCall(message as o_2, s7.g(reply)) }
        })
    }

    fun a(arguments: Any?, method: String, callback: q_2?) {
        messenger.send(name, o_2(method, arguments), callback?.let { cb ->
            Reply {
                val envelope = it as List<*>?
                when (envelope?.size) {
                    null -> cb.notImplemented()
                    1 -> cb.success(envelope[0])
                    else -> cb.error(envelope[0] as String?, envelope[1] as String?, envelope[2])
                }
            }
        })
    }

    fun invokeMethod(arguments: Any?, method: String, callback: q_2?) = a(arguments, method, callback)

    fun send(arguments: Any?, method: String, callback: q_2?) = a(arguments, method, callback)
}
