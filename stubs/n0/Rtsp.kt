// Stand-in for media-player value types of the short package n0 (parser exception, video size, format).
package n0

import java.io.IOException

class F_2(message: String?, cause: Throwable?) : IOException(message, cause) {
    companion object {
        fun c(message: String?, cause: Throwable?) = F_2(message, cause)
    }
}

class b0_2

class o_2
