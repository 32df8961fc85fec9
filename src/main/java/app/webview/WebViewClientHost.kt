/*
 * An open base class holding the ProxyApi it was created with.
 */
package app.webview

import webview.ProxyApi

open class WebViewClientHost(val api: ProxyApi)
