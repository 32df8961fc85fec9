// Stand-in for the HMS push plug-in's result helpers.
package com.huawei.hms.flutter.push.utils

import t7.q_2

object Utils {
    @JvmStatic
    fun a(result: q_2) = result.success("0")

    @JvmStatic
    fun b(result: q_2?, code: String?, message: String?, details: String?) = result?.error(code, message, details ?: "")
}
