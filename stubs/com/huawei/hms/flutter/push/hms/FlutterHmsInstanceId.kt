// Stand-in for the HMS push plug-in's instance-id handler: the push service's token is what it was given.
package com.huawei.hms.flutter.push.hms

class FlutterHmsInstanceId(@JvmField var token: String?) {
    companion object {
        fun e(instance: FlutterHmsInstanceId, result: t7.q_2) =
            instance.token?.let { result.success(it) } ?: result.error("907122030", "No push token", null)
    }
}
