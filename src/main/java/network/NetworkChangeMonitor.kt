/*
 * Connectivity callback that logs network changes under the "network-changed" tag when
 * WLogType.Network is enabled. onCapabilitiesChanged ignores networks without validated internet
 * access, then classifies by transport in the order wifi, cellular, VPN, anything else. It appends
 * bandwidth figures, or the full capabilities string for the last case. Cellular entries add a
 * generation label from getNetworkGeneration, and wifi entries are throttled through
 * lastWifiCheckTime.
 */
package network

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.norvavio.woa.lib.wlog.WLog
import com.norvavio.woa.lib.wlog.bean.WLogType
import com.norvavio.woa.lib.wlog.util.AppUtil

object NetworkChangeMonitor : ConnectivityManager.NetworkCallback() {
    /**
     * Volatile, so a read on any thread sees the most recent callback's timestamp.
     */
    @Volatile
    @JvmField
    var lastWifiCheckTime = 0L
    override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
        //判断是否有外网，无外网直接return
        if (!capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) return
        when {
            // A network carrying both wifi and VPN transports is logged as wifi because of this
            // branch order.
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> {
                val currentTime = System.currentTimeMillis()
                // The timestamp is updated even when logging is skipped, so with callbacks at
                // 1000, 1200, 1400 and 1800 ms only 1000 and 1800 log, because each gap is
                // measured from the previous callback.
                if (currentTime - lastWifiCheckTime >= 300) {
                    logNetwork("wifi", describeBandwidth(capabilities))
                }
                lastWifiCheckTime = System.currentTimeMillis()
            }
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> {
                logNetwork(
                    "mobile",
                    getNetworkGeneration() + " " + describeBandwidth(capabilities)
                )
            }
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> {
                logNetwork("vpn", describeBandwidth(capabilities))
            }
            else -> {
                logNetwork("ethernet", capabilities.toString())
            }
        }
    }

    override fun onLost(network: Network) {
        // A lost network is logged with an empty value.
        logNetwork("lost", "")
    }

    fun describeBandwidth(networkCapabilities: NetworkCapabilities): String {
        return "LinkUpBandwidth:${networkCapabilities.linkUpstreamBandwidthKbps}Kbps ; LinkDownBandwidth:${networkCapabilities.linkDownstreamBandwidthKbps}Kbps"
    }

    fun logNetwork(type: String, value: String) {
        if (WLogType.Network.enabled) {
            WLog.d("network-changed", "Network Capabilities Change -> $type $value")
        }
    }

    fun getNetworkGeneration(): String {
        // Uses the active network's info rather than the network given to the callback; a null
        // manager or info maps to -1 and falls through to the else branch.
        val activeNetworkInfo = AppUtil.getConnectivityManager()?.activeNetworkInfo
        when (activeNetworkInfo?.subtype ?: -1) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> {
                return "2G"
            }
            TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_TD_SCDMA -> {
                return "3G"
            }
            TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN -> {
                return "4G"
            }
            TelephonyManager.NETWORK_TYPE_NR -> {
                return "5G"
            }
            else -> {
                // Unlisted subtypes fall back to matching typeName; anything else, including a
                // null typeName, ends with an empty result.
                val networkType = if (!TextUtils.isEmpty(activeNetworkInfo?.typeName)) activeNetworkInfo?.typeName else ""
                if (networkType.equals("TD-SCDMA", ignoreCase = true) || networkType.equals("WCDMA", ignoreCase = true) || networkType.equals("CDMA2000", ignoreCase = true)) {
                    return "3G"
                }
            }
        }
        return ""
    }
}
