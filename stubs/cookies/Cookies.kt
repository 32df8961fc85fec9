// Stand-in for the WebView plug-in's host CookieManager API and the message handler of each of its channels.
package cookies

import android.webkit.CookieManager
import android.webkit.WebView
import app.util.CommonUtils
import channels.MessageHandler
import channels.Reply
import webview.ProxyApiRegistrar

open class ChatMessageHandler(val registrar: ProxyApiRegistrar) {
    open fun instance(): CookieManager = CookieManager.getInstance()

    open fun setCookie(manager: CookieManager, url: String, value: String) = manager.setCookie(url, value)

    open fun removeAllCookies(manager: CookieManager, callback: (Boolean) -> Unit) = manager.removeAllCookies { callback(it) }

    open fun setAcceptThirdPartyCookies(manager: CookieManager, webView: WebView, accept: Boolean) =
        manager.setAcceptThirdPartyCookies(webView, accept)
}

class CookieMessageHandler(private val handler: ChatMessageHandler, private val index: Int) : MessageHandler {
    override fun onMessage(message: Any?, reply: Reply) {
        try {
            val args = message as List<*>
            when (index) {
                0 -> handler.registrar.instances[(args[0] as Number).toLong()] = handler.instance()
                1 -> handler.setCookie(args[0] as CookieManager, args[1] as String, args[2] as String)
                2 -> return handler.removeAllCookies(args[0] as CookieManager) { reply.reply(listOf(it)) }
                else -> handler.setAcceptThirdPartyCookies(args[0] as CookieManager, args[1] as WebView, args[2] as Boolean)
            }
            reply.reply(listOf(null))
        } catch (e: Throwable) {
            reply.reply(CommonUtils.getExceptionDetails(e))
        }
    }
}
