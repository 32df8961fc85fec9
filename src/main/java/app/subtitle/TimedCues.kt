package app.subtitle

import app.cue.Cue
import app.util.CommonUtils
import app.util.ResultConsumer

data class TimedCues(val cues: List<Cue>, val startTimeUs: Long, val durationUs: Long)

/** Where output starts (TIME_UNSET: from the start) and whether the earlier part follows. */
class ParseOptions(val startTime: Long = CommonUtils.TIME_UNSET, val outputAll: Boolean = false)

interface SubtitleParser {
    fun parse(data: ByteArray, offset: Int, length: Int, options: ParseOptions, consumer: ResultConsumer<TimedCues>)

    fun version(): Int
}
