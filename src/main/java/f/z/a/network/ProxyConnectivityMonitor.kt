/*
 * Tracks connectivity through NetworkCapabilities and a default-network callback. Construction
 * reads networkState once and then registers the callback. From then on, the callback keeps
 * networkState and the volatile connected flag current and pushes changes to listeners.
 * getNetworkType queries the active network's capabilities on each call. isConnected trusts the
 * cached flag once it is true and queries the system again only while the flag is false.
 */
package f.z.a.network

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import app.platform.common.util.CellularUtil
import app.dispatch.log.Logger

class ProxyConnectivityMonitor(private val application: Application) : ConnectivityMonitor {

    private val manager by lazy {
        application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    /**
     * Created on the first addListener call; until then, notifications have no receivers.
     */
    private var connectionListeners: MutableList<(Boolean) -> Unit>? = null
    private var networkStateListeners: MutableList<(Int) -> Unit>? = null
    // 0 = unavailable, 1 = wifi, 2 = cellular, 3 = other
    private var networkState: Int = 0

    /**
     * Written by the network callback and read by isConnected on other threads, which is why it is
     * volatile. A true value is trusted as it stands; a false value triggers a fresh check.
     */
    @Volatile
    private var connected = false

    init {
        // The state is read first so networkState holds a value before any callback arrives.
        checkNetworkState()  // update networkState
        registerNetworkCallback()
    }

    override fun addListener(callback: (Boolean) -> Unit) {
        val connectionListeners = connectionListeners ?: mutableListOf<(Boolean) -> Unit>().also {
            connectionListeners = it
        }
        synchronized(connectionListeners) { connectionListeners.add(callback) }
    }

    override fun getNetworkType(): String {
        val network = manager.activeNetwork
        val capabilities = manager.getNetworkCapabilities(network)
        return when {
            capabilities == null -> "unavailable"
            capabilities.hasWifiTransport() -> "wifi"
            // Wifi is checked before cellular, so a network with both transports reports "wifi".
            // Null capabilities give "unavailable".
            capabilities.hasCellularTransport() -> if (CellularUtil.isThreeG(application)) "3g" else "2g"
            else -> "other"
        }
    }

    override val isConnected: Boolean
        get() = isConnectedCached()

    override fun removeListener(callback: (Boolean) -> Unit) {
        connectionListeners?.run { synchronized(this) { remove(callback) } }
    }

    private fun checkNetworkState(): Int {
        val network = manager.activeNetwork
        val capabilities = manager.getNetworkCapabilities(network)
        // Ethernet and VPN map to 3, and any other transport maps to 0. This differs from
        // onCapabilitiesChanged, which maps every network that is neither wifi nor cellular to 3.
        networkState = when {
            capabilities == null -> 0
            capabilities.hasWifiTransport() -> 1
            capabilities.hasCellularTransport() -> 2
            capabilities.hasEthernetOrVpnTransport() -> 3
            else -> 0
        }
        Logger.info("ConnectivityProxy", "checkNetworkInfo: ${networkState}; $capabilities")
        return networkState
    }

    /**
     * Only a false value is checked again, so once connected turns true it stays true until onLost
     * clears it. For example, after onAvailable sets true, the value is returned without any
     * system query.
     */
    private fun isConnectedCached(): Boolean {
        if (connected.not()) {
            connected = checkConnected()
        }
        return connected
    }

    /**
     * Uses the same transport order as checkNetworkState. Wifi, cellular, ethernet or VPN counts
     * as connected; null capabilities or any other transport give false.
     */
    private fun checkConnected(): Boolean {
        val network = manager.activeNetwork
        val capabilities = manager.getNetworkCapabilities(network)
        Logger.debug("ConnectivityProxy", "isConnected $capabilities")
        return when {
            capabilities == null -> false
            capabilities.hasWifiTransport() -> true
            capabilities.hasCellularTransport() -> true
            capabilities.hasEthernetOrVpnTransport() -> true
            else -> false
        }
    }

    private fun NetworkCapabilities.hasWifiTransport(): Boolean {
        return hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }

    private fun NetworkCapabilities.hasCellularTransport(): Boolean {
        return hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
    }

    private fun NetworkCapabilities.hasEthernetOrVpnTransport(): Boolean {
        return hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                || hasTransport(NetworkCapabilities.TRANSPORT_VPN)
    }

    /**
     * Listeners run on the network callback's thread while the lock on the list is held.
     */
    private fun notifyConnectionListeners(value: Boolean) {
        connectionListeners?.run {
            synchronized(this) {
                for (listener in this) {
                    listener(value)
                }
            }
        }
    }

    private fun notifyNetworkStateListeners(newState: Int) {
        networkStateListeners?.run {
            synchronized(this) {
                for (listener in this) {
                    listener(newState)
                }
            }
        }
    }

    private fun registerNetworkCallback() {
        // The default-network callback follows whichever network the system currently uses by
        // default, so each event describes that network only.
        manager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                Logger.debug("ConnectivityProxy", "onAvailable $network")
                // The flag is set before listeners are notified, so a listener that reads
                // isConnected sees true.
                connected = true
                notifyConnectionListeners(true)
            }

            // Only logged; a blocked network leaves connected and networkState unchanged.
            override fun onBlockedStatusChanged(network: Network, blocked: Boolean) {
                super.onBlockedStatusChanged(network, blocked)
                Logger.debug("ConnectivityProxy", "onBlockedStatusChanged $network $blocked")
            }

            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities
            ) {
                super.onCapabilitiesChanged(network, networkCapabilities)
                // The old state decides only whether to log. Listeners are notified on every
                // capabilities change, even when the state stays the same. For example, a wifi
                // network that reports new bandwidth still calls every state listener with 1.
                val oldNetworkState = networkState
                networkState = when {
                    networkCapabilities.hasWifiTransport() -> 1
                    networkCapabilities.hasCellularTransport() -> 2
                    else -> 3
                }
                notifyNetworkStateListeners(networkState)
                if (oldNetworkState != networkState) {
                    Logger.debug(
                        "ConnectivityProxy",
                        "onCapabilitiesChanged $network, networkState $networkState, $networkCapabilities"
                    )
                }
            }

            // Only logged; the state changes only when onLost arrives.
            override fun onLosing(network: Network, maxMsToLive: Int) {
                super.onLosing(network, maxMsToLive)
                Logger.debug("ConnectivityProxy", "onLosing $network")
            }

            override fun onLost(network: Network) {
                super.onLost(network)
                Logger.debug("ConnectivityProxy", "onLost $network")
                // Both cached values are cleared before listeners are notified, so a listener that
                // queries isConnected gets a fresh check instead of a stale true.
                connected = false
                networkState = 0
                notifyNetworkStateListeners(networkState)
                notifyConnectionListeners(false)
            }

            // Only logged; connected and networkState keep their current values.
            override fun onUnavailable() {
                super.onUnavailable()
                Logger.debug("ConnectivityProxy", "onUnavailable")
            }
        })
    }

}
