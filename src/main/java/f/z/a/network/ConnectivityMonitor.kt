/*
 * Defines the contract for reading network type and reachability and for subscribing to changes.
 * create returns the callback-based proxy monitor when ProxySwitch is enabled and the
 * broadcast-based legacy monitor otherwise.
 */
package f.z.a.network

import android.app.Application
import app.platform.common.util.ProxySwitch

interface ConnectivityMonitor {

    fun getNetworkType(): String

    val isConnected: Boolean

    fun addListener(callback: (Boolean) -> Unit)

    fun removeListener(callback: (Boolean) -> Unit)

    companion object {
        fun create(application: Application): ConnectivityMonitor {
            return if (ProxySwitch.isEnabled()) {
                ProxyConnectivityMonitor(application)
            } else {
                LegacyConnectivityMonitor(application)
            }
        }
    }

}
