// Stand-in for the Flutter engine's concrete method-call Result, which answers the Dart side once.
package s7

import channels.Reply
import t7.q_2

class g(private val reply: Reply) : q_2 {
    private var answered = false

    private fun answer(envelope: Any?) {
        check(!answered) { "Reply already submitted" }
        answered = true
        reply.reply(envelope)
    }

    override fun success(result: Any?) = answer(listOf(result))

    override fun error(code: String?, message: String?, details: Any?) = answer(listOf(code, message, details))

    override fun notImplemented() = answer(null)
}
