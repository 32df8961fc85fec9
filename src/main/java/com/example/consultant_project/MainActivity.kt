/*
 * Hosts the Flutter UI and forwards order notifications from push intents to Dart. Intents from
 * onCreate and onNewIntent go through handleIntent, which reads an order type and number from
 * either a push message object or a plain "e" extra. It passes them to triggerOrderEvent, which
 * sends them on a pigeon channel using the messenger held in ToolApiHolder. configureFlutterEngine
 * stores that tool API, and a failed send is caught and logged. onResume resets the launcher badge
 * count.
 */
package com.example.consultant_project

import callbacks.ConfigHolder
import orders.OrderEvent
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.heytap.msp.push.HeytapPushManager
import embedding.BaseFlutterActivity
import embedding.FlutterEngine
import app.captcha.AlicomCaptchaPlugin
import toolapi.FlutterToolApi
import java.util.ArrayList
import java.util.Arrays
import channels.PigeonCall
import messaging.ToolApiCodec
import toolapi.ToolApiHolder

class MainActivity : BaseFlutterActivity() {


    companion object {

        @JvmStatic
        fun handleIntent(intent: Intent?) {
            if (intent == null) {
                Log.i("MainActivity", "Intent is null")
                return
            }

            // 检查小米推送消息
            val miPushMessage =
                intent.extras?.get("key_message") as? com.xiaomi.mipush.sdk.MiPushMessage
            if (miPushMessage != null) {
                try {
                    val contentStr = miPushMessage.content
                    Log.d("MainActivity", "MiPush content: $contentStr")

                    // The push content is JSON whose "e" field is parsed again as its own JSON, so
                    // the order sits two levels down.
                    val contentObj = org.json.JSONObject(contentStr)
                    val eStr = contentObj.optString("e")
                    if (eStr.isNotEmpty()) {
                        val eObj = org.json.JSONObject(eStr)
                        val orderObj = eObj.optJSONObject("order")  // 使用 optJSONObject 避免空指针
                        if (orderObj != null) {
                            val type = orderObj.optInt("type", -1)  // 提供默认值
                            val orderNo = orderObj.optString("orderNo", "")
                            Log.d("MainActivity", "MiPush parsed -> type: $type, orderNo: $orderNo")
                            triggerOrderEvent(type, orderNo)
                        } else {
                            Log.w("MainActivity", "No 'order' field found in MiPush message")
                        }
                    } else {
                        Log.w("MainActivity", "Empty 'e' field in MiPush message")
                    }
                } catch (e: org.json.JSONException) {
                    Log.e("MainActivity", "Failed to parse MiPush JSON: ${e.message}", e)
                } catch (e: Exception) {
                    Log.e("MainActivity", "Unexpected error in MiPush handling: ${e.message}", e)
                }
                return
            } else {
                Log.d("MainActivity", "No MiPushMessage found")
            }

            val bundle: Bundle? = intent.extras
            if (bundle == null) {
                Log.i("MainActivity", "No bundle data found")
                return
            }

            Log.d("MainActivity", "Bundle found with ${bundle.size()} keys")

            // 打印bundle中所有key-value用于调试
            val debugInfo = StringBuilder("Bundle contents:\n")
            // Logs every extra for debugging. The when only adds labelled log lines and does not
            // affect parsing.
            for (key in bundle.keySet()) {
                val value = bundle[key]
                debugInfo.append("  $key = $value\n")
                when (key) {
                    "t" -> Log.d("MainActivity", "To: $value")
                    "f" -> Log.d("MainActivity", "From: $value")
                    "m" -> Log.d("MainActivity", "Message ID: $value")
                    "g" -> Log.d("MainActivity", "Group ID: $value")
                    "e" -> Log.d("MainActivity", "Extra: $value")
                }
            }
            Log.d("MainActivity", debugInfo.toString())

            // 检查bundle中的e字段
            val extraStr: String? = bundle.getString("e")
            if (extraStr.isNullOrEmpty()) {
                Log.w("MainActivity", "No 'e' field found in bundle")
                return
            }

            try {
                Log.d("MainActivity", "Extra raw: $extraStr")
                val jsonObj = org.json.JSONObject(extraStr)
                // optString returns a nested object as its JSON text, so order may be an object or
                // a string holding one. A missing order defaults to "{}", and both that default
                // and a literal empty object stop here.
                val orderStr = jsonObj.optString("order", "{}")  // 提供默认空JSON

                if (orderStr == "{}") {
                    Log.w("MainActivity", "Empty order field in extra")
                    return
                }

                val orderObj = org.json.JSONObject(orderStr)
                // Missing fields default to -1 and "", which triggerOrderEvent rejects.
                val typeInt = orderObj.optInt("type", -1)  // 提供默认值
                val orderNoStr = orderObj.optString("orderNo", "")

                Log.d("MainActivity", "Bundle parsed -> type: $typeInt, orderNo: $orderNoStr")
                triggerOrderEvent(typeInt, orderNoStr)

            } catch (e: org.json.JSONException) {
                Log.e("MainActivity", "Failed to parse bundle JSON: ${e.message}", e)
            } catch (e: Exception) {
                Log.e("MainActivity", "Unexpected error in bundle handling: ${e.message}", e)
            }
        }

        @JvmStatic
        fun triggerOrderEvent(type: Int, orderNo: String) {
            // Sends only when type is positive and orderNo is non-empty. For example, (3, "B7")
            // sends the list [3L, "B7"] with a ConfigHolder wrapping the event. Errors from
            // reading ToolApiHolder or from sending are caught and logged.
            if (type > 0 && orderNo.isNotEmpty()) {
                val orderInfo = OrderEvent(type, orderNo)
                try {
                    val toolApi = ToolApiHolder.flutterToolApi
                    val codec = ToolApiCodec()
                    val channel = PigeonCall(
                        toolApi.binaryMessenger,
                        "dev.flutter.pigeon.consultant_project.FlutterToolApi.onOrderEvent",
                        codec,
                        null
                    )
                    channel.send(ArrayList(Arrays.asList(type.toLong(), orderNo)), ConfigHolder(2, orderInfo))
                    Log.i("MainActivity", "Order event triggered - type: $type, orderNo: $orderNo")
                } catch (e: Exception) {
                    Log.e("MainActivity", "Failed to trigger order event: ${e.message}", e)
                }
            } else {
                Log.w("MainActivity", "Invalid order data - type: $type, orderNo: $orderNo")
            }
        }
    }

    override fun configureFlutterEngine(engine: FlutterEngine) {
        super.configureFlutterEngine(engine)
        engine.plugins.add(AlicomCaptchaPlugin())
        // Stores a tool API bound to this engine's messenger; triggerOrderEvent and
        // PhoneStateReceiver both read it from ToolApiHolder.
        ToolApiHolder.flutterToolApi = FlutterToolApi(engine.messenger)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the activity is recreated from saved state, a new MainActivity is started. This
        // instance still goes on to handle its intent and start push.
        if (savedInstanceState != null) {
            // 重新创建Activity而非从savedInstanceState恢复
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
        }
        handleIntent(intent)
        // 初始化 Heytap 推送
        HeytapPushManager.init(applicationContext, true)

    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the newest intent before that intent is handled.
        setIntent(intent)
        handleIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        // Resets the app badge to 0 through a launcher content-provider call. Any failure, such as
        // on a launcher without that provider, is caught and printed.
        try {
            val extra = Bundle().apply {
                putString("package", packageName)
                putString("class", MainActivity::class.java.name)
                putInt("badgenumber", 0)
            }
            this.contentResolver.call(
                Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                "change_badge",
                null,
                extra
            )
        } catch (e: Exception) {
            print("set huawei badge num error: $e")
        }
    }
}
