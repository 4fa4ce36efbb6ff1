/*
 * Tracks connectivity through the NetworkInfo API and the CONNECTIVITY_ACTION broadcast.
 * Construction reads the current state once, then registers a receiver whose callback re-reads
 * networkState and pushes the result to listeners. Because of this, reachability callbacks fire on
 * every broadcast, not only when the state changes. getNetworkType and isConnected ask the
 * ConnectivityManager directly on each call and do not use the cached state.
 */
package f.z.a.network

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import app.platform.common.util.CellularUtil
import app.dispatch.log.Logger

class LegacyConnectivityMonitor(private val application: Application) : ConnectivityMonitor {

    private val manager by lazy {
        application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    /**
     * Created on the first addListener call; until then it is null and notifications are skipped.
     */
    private var connectionListeners: MutableList<(Boolean) -> Unit>? = null
    private var networkStateListeners: MutableList<(Int) -> Unit>? = null
    // 0 = unavailable, 1 = wifi, 2 = mobile, 3 = other
    private var networkState: Int = 0

    /**
     * The state is read before the receiver is registered, so networkState holds a real value even
     * if no broadcast ever arrives.
     */
    init {
        checkNetworkState()  // update networkState
        val filter = IntentFilter().apply { addAction(ConnectivityManager.CONNECTIVITY_ACTION) }
        val receiver = NetworkChangeReceiver {
            checkNetworkState()
            // Any state but 0 counts as reachable, including 3 for other types. For example, an
            // ethernet link gives state 3, and listeners receive true.
            val reachable = networkState != 0
            notifyConnectionListeners(reachable)
            notifyNetworkStateListeners(networkState)
        }
        application.registerReceiver(receiver, filter)
    }

    override fun addListener(callback: (Boolean) -> Unit) {
        // The list is created lazily and stored in the field before the lock is taken on it.
        val connectionListeners = connectionListeners ?: mutableListOf<(Boolean) -> Unit>().also {
            connectionListeners = it
        }
        synchronized(connectionListeners) { connectionListeners.add(callback) }
    }

    override fun getNetworkType(): String {
        val networkInfo = manager.activeNetworkInfo
        return if (networkInfo != null && networkInfo.isConnected) {
            when (networkInfo.type) {
                // Mobile is split into "3g" or "2g" by CellularUtil. Any other connected type
                // yields "other", and no active or connected network yields "unavailable".
                ConnectivityManager.TYPE_MOBILE -> if (CellularUtil.isThreeG(application)) "3g" else "2g"
                ConnectivityManager.TYPE_WIFI -> "wifi"
                else -> "other"
            }
        } else {
            "unavailable"
        }
    }

    override val isConnected: Boolean
        get() = hasAvailableNetwork()

    override fun removeListener(callback: (Boolean) -> Unit) {
        connectionListeners?.run { synchronized(this) { remove(callback) } }
    }

    /**
     * Maps the active network to a value from 0 to 3, stores it in the field and returns it. A
     * null or unconnected NetworkInfo gives 0.
     */
    private fun checkNetworkState(): Int {
        val networkInfo = manager.activeNetworkInfo
        val networkState = if (networkInfo != null && networkInfo.isConnected) {
            when (networkInfo.type) {
                ConnectivityManager.TYPE_WIFI -> 1
                ConnectivityManager.TYPE_MOBILE -> 2
                else -> 3
            }
        } else {
            0
        }
        this.networkState = networkState
        Logger.debug("CompatibleConnectivity", "checkNetworkState: ${this.networkState}")
        return this.networkState
    }

    /**
     * Checks only the wifi and mobile slots, so a link of another type makes isConnected false
     * even though the receiver reports it to listeners as reachable.
     */
    private fun hasAvailableNetwork(): Boolean {
        val isWifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)?.isConnected == true
        val isMobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)?.isConnected == true
        Logger.debug("CompatibleConnectivity", "isWifiAvailable $isWifi, isMobileAvailable $isMobile")
        return isWifi || isMobile
    }

    /**
     * Listeners run on the thread that delivers the broadcast, while the lock on the list is held.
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

    /**
     * Forwards every broadcast it receives to the callback without reading the intent.
     */
    class NetworkChangeReceiver(
        private val callback: () -> Unit
    ) : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Logger.info("CompatibleConnectivity", "receive network changed")
            callback()
        }
    }
}
