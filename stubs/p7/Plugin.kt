// Stand-in for the Flutter plug-in API (FlutterPlugin and its binding).
package p7

import android.content.Context

class a_2(@JvmField val a: Context?, @JvmField val c: t7.f_2)

interface b_2 {
    fun onAttachedToEngine(flutterPluginBinding: a_2)

    fun onDetachedFromEngine(binding: a_2)
}
