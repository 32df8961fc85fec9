package app.cue

/**
 * A subtitle cue. line is null for auto; lineType is "lines" (a line number) or "fraction";
 * anchors are "start", "center" or "end"; vertical is "", "rl" or "lr".
 */
data class Cue(
    val text: CharSequence = "",
    val align: String = "center",
    val line: Float? = null,
    val lineType: String = "lines",
    val lineAnchor: String = "start",
    val position: Float = 0.5f,
    val positionAnchor: String = "center",
    val size: Float = 1f,
    val vertical: String = ""
)

class CueBuilder(private val settings: Cue) {
    var text: CharSequence? = null

    fun build() = settings.copy(text = text ?: "")
}
