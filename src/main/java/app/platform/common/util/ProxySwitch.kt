package app.platform.common.util

import android.os.Build

/** Whether network state is watched through ConnectivityManager's network callbacks (API 24+) instead of broadcasts. */
object ProxySwitch {
    fun isEnabled() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
}
