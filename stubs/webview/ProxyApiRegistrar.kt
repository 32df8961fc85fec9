// Stand-in for the WebView plug-in's proxy-API registrar (messenger, codec and instance manager of its host APIs).
package webview

import codecs.DefaultCodec
import messaging.BinaryMessenger

open class ProxyApiRegistrar(val messenger: BinaryMessenger) {
    @get:JvmName("codecValue")
    val codec = DefaultCodec()
    val instances = HashMap<Long, Any>()

    fun getCodec() = codec

    fun codec() = codec
}
