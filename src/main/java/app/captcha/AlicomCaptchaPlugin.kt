/*
 * Connects a captcha SDK client to a channel opened in onAttachedToEngine. Incoming calls are
 * handled in onMethodCall: initSDK builds and initialises the client from the activity currently
 * attached and an app key, and startCaptcha starts verification. The verification outcome arrives
 * later, when CaptchaResultListener pushes onCaptchaResult back over the same channel. The
 * activity lifecycle callbacks set and clear the activity field, and startCaptcha is refused until
 * initSDK has produced a client.
 */
package app.captcha

import com.alicom.gtcaptcha4.AlicomCaptcha4Client
import com.alicom.gtcaptcha4.AlicomCaptcha4Config
import j7.c_2
import o.s0_2
import p7.b_2
import p7.a_2
import t7.o_2
import t7.p_2
import t7.q_2
import t7.r_2

// 通过方法通道把阿里云验证码的初始化与校验结果转给 Flutter 端
class AlicomCaptchaPlugin : b_2, p_2, q7.a_2 {
    /**
     * Lateinit and set in onAttachedToEngine; CaptchaResultListener sends results through it, so
     * the engine must be attached before any captcha callback fires.
     */
    lateinit var channel: r_2
    var captchaClient: AlicomCaptcha4Client? = null
    var activity: c_2? = null

    override fun onAttachedToEngine(flutterPluginBinding: a_2) {
        channel = r_2(flutterPluginBinding.c, "com.psyc.app/alicom_captcha")
        channel.b(this)
    }

    override fun onMethodCall(call: o_2, result: q_2) {
        when (call.a) {
            "initSDK" -> {
                // A missing appKey becomes an empty string, while a value that is not a String
                // makes the cast throw.
                val appKey = call.a("appKey") as String? ?: ""
                val config = AlicomCaptcha4Config.Builder()
                    .build()
                // captchaClient stays null when getClient returns null. startCaptcha then reports
                // an error.
                captchaClient = AlicomCaptcha4Client.getClient(activity)?.let {
                    it.init(appKey, config)
                    it
                }
                result.success(null)
            }

            "startCaptcha" -> {
                if (captchaClient == null) {
                    result.error("NOT_INITIALIZED", "captcha client is not initialized", null)
                    return
                }
                captchaClient?.addOnSuccessListener(CaptchaResultListener(this))
                    ?.addOnFailureListener(CaptchaResultListener(this))
                    ?.verifyWithCaptcha()
                // This reply only confirms that verification started; the pass or fail result
                // comes separately as onCaptchaResult.
                result.success(null)
            }

            else -> {
                result.notImplemented()
            }
        }
    }

    // region 生命周期相关方法

    override fun onDetachedFromEngine(binding: a_2) {
        channel.b(null)
        captchaClient?.destroy()
        activity=null
    }

    override fun onAttachedToActivity(binding: q7.b_2) {
        activity = (binding as s0_2).b as c_2?
    }

    /**
     * Every detach path clears activity, so a later initSDK uses whatever activity is attached at
     * that time rather than an earlier one.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        activity=null
    }

    override fun onReattachedToActivityForConfigChanges(binding: q7.b_2) {
        onAttachedToActivity(binding)
    }

    override fun onDetachedFromActivity() {
        activity = null
    }
    // endregion
}
