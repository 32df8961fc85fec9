// Stand-in for the media player's assertion and utility helpers.
package q0

import java.util.Locale
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

object a_2 {
    fun e(condition: Boolean) = require(condition)

    @OptIn(ExperimentalContracts::class)
    fun <T> h(value: T?): T {
        contract { returns() implies (value != null) }
        if (value == null) throw NullPointerException()
        return value
    }
}

object t_2 {
    fun o(format: String, vararg args: Any?) = String.format(Locale.US, format, *args)
}
