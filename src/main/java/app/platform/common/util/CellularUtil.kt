/*
 * Tells whether the active connection is a mobile one whose subtype is outside the listed 2G
 * network types.
 */
package app.platform.common.util

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager

object CellularUtil {
    private val twoG = setOf(
        TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
        TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN
    )

    /** Whether the active mobile network is faster than 2G. */
    fun isThreeG(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network gives false, and so does Wi-Fi, because only TYPE_MOBILE passes; for
        // example, LTE passes and EDGE fails.
        val info = manager.activeNetworkInfo ?: return false
        return info.type == ConnectivityManager.TYPE_MOBILE && info.subtype !in twoG
    }
}
