// Stand-in for the WebView plug-in's WebViewClient proxy under its short names.
package X7

typealias e_2 = app.webview.WebViewCallback

typealias l0_2 = app.webview.WebViewReplyHandler

class ClientRegistrar(messenger: messaging.BinaryMessenger) : webview.ProxyApiRegistrar(messenger) {
    @JvmField
    val a: Any? = messenger

    fun j() = codec()
}

class ClientApi(@JvmField val a: ClientRegistrar) : webview.ProxyApi(a)

class K0_2(@JvmField val a: ClientApi) : app.webview.WebViewClientHost(a)
