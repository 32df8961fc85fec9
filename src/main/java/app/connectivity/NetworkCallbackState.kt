/*
 * Groups an event sink with the ConnectivityManager wrapper that network callback state reports
 * through.
 */
package app.connectivity

import android.net.ConnectivityManager

fun interface EventSink {
    fun success(event: Any?)
}

class Connectivity(val manager: ConnectivityManager)

class NetworkCallbackState(val result: EventSink, val connectivity: Connectivity)
