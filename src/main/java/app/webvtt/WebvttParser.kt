/*
 * Parses WebVTT cue settings and cue text. parseCueSettings splits the settings on whitespace and
 * reads each name:value pair into a copy of the builder's Cue. Unless a position setting was
 * given, it then derives the position and its anchor from the final alignment. parseCueText strips
 * tags, then decodes a fixed list of entities.
 */
package app.webvtt

object WebvttParser {
    /**
     * The ampersand entity is decoded last, so &amp;lt; becomes &lt; rather than <.
     */
    private val ENTITIES = listOf("&lt;" to "<", "&gt;" to ">", "&nbsp;" to "\u00A0", "&lrm;" to "\u200E", "&rlm;" to "\u200F", "&amp;" to "&")

    /** Reads WebVTT cue settings ("align:start line:10%,end ..."); unknown or malformed ones are ignored. */
    fun parseCueSettings(settings: String, builder: CueInfoBuilder) {
        var cue = builder.settings
        var position: Float? = null
        var positionAnchor: String? = null
        for (setting in settings.trim().split(Regex("\\s+"))) {
            // A setting without a colon gets an empty value, which every branch rejects, so that
            // setting is skipped.
            val value = setting.substringAfter(':', "")
            val main = value.substringBefore(',')
            // Text after the first comma is the anchor; for line:10%,end the main part is 10% and
            // the anchor is end.
            val anchor = anchorOf(value.substringAfter(',', ""))
            when (setting.substringBefore(':')) {
                "align" -> alignOf(value)?.let { cue = cue.copy(align = it) }
                "line" -> {
                    val fraction = main.endsWith("%")
                    // Unparseable values skip the setting; line:-2 gives -2 lines, line:50% gives
                    // fraction 0.5, and line:1.5 is ignored.
                    val line = (if (fraction) percent(main) else main.toIntOrNull()?.toFloat()) ?: continue
                    cue = cue.copy(line = line, lineType = if (fraction) "fraction" else "lines", lineAnchor = anchor ?: "start")
                }
                "position" -> percent(main)?.let {
                    // The position is set aside and applied after the loop, because its default
                    // depends on the final alignment.
                    position = it
                    positionAnchor = anchor
                }
                "size" -> percent(value)?.let { cue = cue.copy(size = it) }
                "vertical" -> if (value == "rl" || value == "lr") cue = cue.copy(vertical = value)
            }
        }
        // Without an explicit position, the position and its anchor follow the text alignment.
        val side = when (cue.align) { "start", "left" -> "start"; "end", "right" -> "end"; else -> "center" }
        // Example: align:end with no position gives position 1 and anchor end; align:left gives 0
        // and start.
        builder.settings = cue.copy(
            position = position ?: mapOf("start" to 0f, "end" to 1f)[side] ?: 0.5f,
            positionAnchor = positionAnchor ?: side
        )
    }

    /** The display text of cue markup: tags dropped, entities decoded, line breaks kept. */
    fun parseCueText(id: String?, markup: String, styles: List<Any?>): CharSequence =
        ENTITIES.fold(markup.replace(Regex("<[^>]*>"), "")) { text, (entity, char) -> text.replace(entity, char) }

    /**
     * Accepts only percentages from 0 to 100 and scales them to 0..1; 25% gives 0.25, while 120%
     * or 25 gives null.
     */
    private fun percent(s: String) =
        if (s.endsWith("%")) s.dropLast(1).toFloatOrNull()?.takeIf { it in 0f..100f }?.div(100) else null

    /**
     * Only middle is normalised, to center; left and right keep their spelling, separate from
     * start and end.
     */
    private fun alignOf(s: String) = when (s) {
        "start", "left", "center", "end", "right" -> s
        "middle" -> "center"
        else -> null
    }

    private fun anchorOf(s: String) = when (s) {
        "start", "line-left" -> "start"
        "center", "middle" -> "center"
        "end", "line-right" -> "end"
        else -> null
    }
}
