// Stand-in for the WebView plug-in's proxy-API host objects that forward WebView callbacks to Dart.
package webview

open class ProxyApi(val registrar: ProxyApiRegistrar)

class DownloadListenerHost(val proxyApi: ProxyApi)

class WebViewClientHost(proxyApi: ProxyApi) : app.webview.WebViewClientHost(proxyApi) {
    val proxyApi get() = api
}

typealias WebViewCallback = app.webview.WebViewCallback
typealias ReplyHandler = app.webview.WebViewReplyHandler
typealias ClientReplyHandler = app.webview.WebViewReplyHandler
