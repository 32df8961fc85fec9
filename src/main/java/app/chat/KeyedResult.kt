/*
 * Pairs a nullable key and value with a MethodResult to answer.
 */
package app.chat

import app.channel.MethodResult

class KeyedResult(val key: String?, val value: Any?, val result: MethodResult)
