/*
 * Reads big-endian ints from a reusable byte array through a bounds-checked cursor.
 */
package app.util

import java.nio.ByteBuffer

/** A byte array read big-endian from a position up to a limit. */
class ParsableBytes {
    var data = ByteArray(0)
        private set
    var position = 0
        private set
    private var limit = 0

    fun reset(data: ByteArray, limit: Int) {
        this.data = data
        this.limit = limit
        position = 0
    }

    fun setPosition(position: Int) {
        // The position may equal the limit, meaning nothing is left, but it may not pass it.
        require(position in 0..limit) { "Position $position outside 0..$limit" }
        this.position = position
    }

    fun bytesLeft() = limit - position

    fun readInt(): Int {
        val start = position
        // Skipping first checks that all 4 bytes fit; for example, position 6 with limit 8 throws
        // before the buffer is read.
        skipBytes(4)
        return ByteBuffer.wrap(data, start, 4).int
    }

    fun skipBytes(n: Int) = setPosition(position + n)
}
