// Stand-in for the WeChat SDK's log hook (served only inside an AAR).
package com.tencent.mm.opensdk.utils

interface ILog {
    fun d(tag: String?, msg: String?)

    fun e(tag: String?, msg: String?)

    fun i(tag: String?, msg: String?)

    fun v(tag: String?, msg: String?)

    fun w(tag: String?, msg: String?)
}
