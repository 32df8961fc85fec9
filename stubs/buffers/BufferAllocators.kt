// Stand-in for the buffer allocator registry.
package buffers

import java.nio.ByteBuffer

object BufferAllocators {
    val DEFAULT: (Int) -> ByteBuffer = ByteBuffer::allocate
}
