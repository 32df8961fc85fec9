// Stand-in for the decoder input buffer.
package decoder

import java.nio.ByteBuffer

class InputBuffer(val data: ByteBuffer)
