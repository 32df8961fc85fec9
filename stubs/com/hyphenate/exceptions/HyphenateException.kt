// Stand-in for the chat SDK (in-memory store; no server).
package com.hyphenate.exceptions

class HyphenateException(private val errorCode: Int, private val description: String?) : Exception(description) {
    fun getErrorCode(): Int = errorCode
    fun getDescription(): String? = description
}
