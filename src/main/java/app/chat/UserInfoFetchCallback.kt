/*
 * Adapts chat SDK value callbacks into channel replies. Fetched user infos become per-user maps
 * keyed by lowercased attribute names plus userId, an attribute update returns its string
 * unchanged, and each SDK error is rebuilt as a HyphenateException and sent as the error map.
 */
package app.chat

import com.hyphenate.EMValueCallBack
import com.hyphenate.chat.EMUserInfo
import com.hyphenate.exceptions.HyphenateException

/** Replies `{methodName: {userId: info}}`, or the error map. */
class UserInfoFetchCallback(
    @JvmField val handler: UserInfoHandler?,
    @JvmField val callback: t7.q_2?,
    @JvmField val methodName: String?,
    @JvmField val kind: Int
) : EMValueCallBack<Map<String, EMUserInfo>> {
    /**
     * Example: a user u1 whose values hold a key named NICKNAME becomes {nickname: value, userId:
     * u1}, kept under the original map key.
     */
    override fun onSuccess(value: Map<String, EMUserInfo>) = ResultHelper.returnResult(
        value.mapValues { (_, u) -> u.values.mapKeys { it.key.name.lowercase() } + ("userId" to u.userId) }, methodName, callback)

    override fun onError(code: Int, error: String?) = ResultHelper.returnError(callback, HyphenateException(code, error))
}

/** Replies `{methodName: value}` for an own-attribute update, or the error map. */
class UserAttributeCallback(@JvmField val callback: t7.q_2?, @JvmField val methodName: String?, @JvmField val kind: Int) :
    EMValueCallBack<String> {
    override fun onSuccess(value: String) = ResultHelper.returnResult(value, methodName, callback)

    override fun onError(code: Int, error: String?) = ResultHelper.returnError(callback, HyphenateException(code, error))
}
