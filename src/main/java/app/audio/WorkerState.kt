package app.audio

import java.util.concurrent.ExecutorService

/** The shared executor that releases audio tracks, shut down when no release is pending. */
object WorkerState {
    @JvmField
    val lock = Any()

    @JvmField
    var pendingCount = 0

    @JvmField
    var executor: ExecutorService? = null
}

/** The settings of a released audio track, handed back to its listener. */
class AudioTrackConfig
