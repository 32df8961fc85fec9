// Stand-in for the media player's assertion and utility helpers.
package q0

import android.os.Build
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
    @JvmField val a = Build.VERSION.SDK_INT

    fun o(format: String, vararg args: Any?) = String.format(Locale.US, format, *args)
}
