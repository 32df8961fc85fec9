// Stand-in for the Xiaomi push message.
package com.xiaomi.mipush.sdk

class MiPushMessage : java.io.Serializable {
    var content: String? = null
}
