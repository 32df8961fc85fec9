/*
 * Collects cue text and settings, then copies them into a new CueBuilder.
 */
package app.webvtt

import app.cue.Cue
import app.cue.CueBuilder

class CueInfoBuilder {
    var text: CharSequence? = null
    var settings = Cue()

    fun toCueBuilder() = CueBuilder(settings).also { it.text = text }
}
