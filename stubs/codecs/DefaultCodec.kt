// Stand-in for the Flutter standard message codec; the stand-in engine carries objects as they are.
package codecs

open class DefaultCodec(val kind: Int = 0) {
    open fun encode(message: Any?): Any? = message

    open fun decode(message: Any?): Any? = message
}
