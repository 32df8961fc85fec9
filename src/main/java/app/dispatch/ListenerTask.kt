package app.dispatch

import app.audio.AudioTrackConfig
import app.media.LatchCallback

/** Tells an audio-sink listener, on its own thread, that the track was released (kind 28). */
class ListenerTask(@JvmField val kind: Int, @JvmField val listener: LatchCallback, @JvmField val config: AudioTrackConfig?) : Runnable {
    override fun run() {
        if (kind == 28) listener.onAudioTrackReleased(config)
    }
}
