/*
 * Reads flavor_name from the app's manifest meta-data and caches whether it equals "internal".
 */
package app.util

import android.content.Context
import android.content.pm.PackageManager
import app.dispatch.log.Logger

object FlavorUtils {
    private var isInternalCache: Boolean? = null

    fun getFlavorName(context: Context): String {
        return try {
            context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            ).metaData.getString("flavor_name", "")
        } catch (e: Exception) {
            Logger.logMessage("", e.toString())
            ""
        }
    }

    fun isInternalFlavor(context: Context): Boolean {
        // The first result is cached even when it is false from a failed lookup, so later calls
        // never retry the package manager.
        return isInternalCache ?: (getFlavorName(context) == "internal").also {
            isInternalCache = it
        }
    }
}
