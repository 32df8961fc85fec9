// Stand-in for the Flutter plug-in API (ActivityAware and its activity binding).
package q7

interface a_2 {
    fun onAttachedToActivity(binding: b_2)

    fun onDetachedFromActivityForConfigChanges()

    fun onReattachedToActivityForConfigChanges(binding: b_2)

    fun onDetachedFromActivity()
}

interface b_2
