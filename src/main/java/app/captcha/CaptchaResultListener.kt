/*
 * Turns captcha SDK outcomes into maps sent through the plugin's channel as onCaptchaResult, with
 * code 0 for a passed check and -1 otherwise.
 */
package app.captcha

import com.alicom.gtcaptcha4.AlicomCaptcha4Client

class CaptchaResultListener(val plugin: AlicomCaptchaPlugin) : AlicomCaptcha4Client.OnSuccessListener, AlicomCaptcha4Client.OnFailureListener {

    override fun onFailure(error: String?) {
        print("captcha verify error: $error")
        val errorMap = mapOf(
            "code" to -1,
            "errorMsg" to error
        )
        plugin.channel.a(errorMap, "onCaptchaResult", null)
    }

    override fun onSuccess(status: Boolean, response: String?) {
        print("captcha verify status: $status, response: $response")
        // A success callback with status false still sends code -1, but it carries the response
        // under result rather than errorMsg.
        val resultMap = mapOf(
            "code" to if (status) 0 else -1,
            "result" to response
        )
        plugin.channel.a(resultMap, "onCaptchaResult", null)
    }
}
