/*
 * Maps a network's capabilities to the list of connection type names, in the fixed order wifi,
 * ethernet, vpn, mobile, bluetooth.
 */
package app.shared

import android.net.NetworkCapabilities
import android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET
import android.net.NetworkCapabilities.TRANSPORT_BLUETOOTH
import android.net.NetworkCapabilities.TRANSPORT_CELLULAR
import android.net.NetworkCapabilities.TRANSPORT_ETHERNET
import android.net.NetworkCapabilities.TRANSPORT_VPN
import android.net.NetworkCapabilities.TRANSPORT_WIFI
import android.net.NetworkCapabilities.TRANSPORT_WIFI_AWARE

object NetworkTypes {
    fun fromCapabilities(caps: NetworkCapabilities?): List<String> {
        // Without capabilities, or without the internet capability, the answer is only none,
        // whatever transports are present.
        if (caps == null || !caps.hasCapability(NET_CAPABILITY_INTERNET)) return listOf("none")
        val types = listOfNotNull(
            "wifi".takeIf { caps.hasTransport(TRANSPORT_WIFI) || caps.hasTransport(TRANSPORT_WIFI_AWARE) },
            "ethernet".takeIf { caps.hasTransport(TRANSPORT_ETHERNET) },
            "vpn".takeIf { caps.hasTransport(TRANSPORT_VPN) },
            "mobile".takeIf { caps.hasTransport(TRANSPORT_CELLULAR) },
            "bluetooth".takeIf { caps.hasTransport(TRANSPORT_BLUETOOTH) },
        )
        // Example: a VPN over cellular gives [vpn, mobile]; an internet network with none of these
        // transports gives [other].
        return types.ifEmpty { listOf("other") }
    }
}
