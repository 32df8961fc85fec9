/*
 * Declares the byte-reading operations a parser needs, plus an IOException for input that ends too
 * early.
 */
package app.reader

import java.io.IOException

interface DataReader {
    fun readFully(bytes: ByteArray, length: Int): Int

    fun readByte(): Short

    fun readUInt16(): Int

    fun skip(n: Long): Long
}

class EndOfStreamException : IOException("Unexpectedly reached end of a file")
