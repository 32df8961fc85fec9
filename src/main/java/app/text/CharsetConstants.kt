/*
 * Names UTF-8 as the charset for encoding and decoding text.
 */
package app.text

import java.nio.charset.Charset

object CharsetConstants {
    @JvmField
    val TEXT: Charset = Charsets.UTF_8
}
