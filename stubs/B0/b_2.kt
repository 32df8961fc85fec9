// Stand-in for a loader of the media player that a registry key releases and a URI starts.
package B0

import android.net.Uri

class b_2 {
    @JvmField var i = true
    @JvmField var released = false
    @JvmField var uri: Uri? = null

    fun c(flag: Boolean) {
        released = flag
    }

    fun d(uri: Uri) {
        this.uri = uri
    }
}
