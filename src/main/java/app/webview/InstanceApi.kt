/*
 * Holds a binary messenger and one lazily created codec shared by all instances.
 */
package app.webview

import codecs.DefaultCodec
import messaging.BinaryMessenger

class InstanceApi(val messenger: BinaryMessenger) {
    companion object {
        val codec: Lazy<DefaultCodec> = lazy { DefaultCodec() }
    }
}
