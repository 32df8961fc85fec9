// Stand-in for the decoder's output.
package decoding

open class DecodeResult
