// Stand-in for the chat SDK (in-memory store; no server).
package com.hyphenate

interface EMCallBack {
    fun onSuccess()
    fun onError(code: Int, error: String?)
}

interface EMValueCallBack<T> {
    fun onSuccess(value: T)
    fun onError(code: Int, error: String?)
}

object EMError {
    const val INVALID_PARAM = 1
    const val NOT_LOGGED_IN = 2
    const val CONFLICT = 3
    const val NOT_FOUND = 4
}
