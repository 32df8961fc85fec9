// Stand-in for the media library's legacy subtitle track and its output types.
package subtitles

import app.cue.Cue

typealias CueSegment = app.subtitle.TimedCues

typealias OutputSettings = app.subtitle.ParseOptions

interface TimedTextTrack {
    fun timeAt(index: Int): Long

    fun cuesAt(timeUs: Long): List<Cue>

    fun eventCount(): Int

    fun indexAfter(timeUs: Long): Int
}
