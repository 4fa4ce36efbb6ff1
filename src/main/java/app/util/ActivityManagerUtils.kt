/*
 * Reads the running app processes from the activity service, turning a missing service, a null
 * result or a thrown exception into an empty list, so getRunningProcesses always returns a
 * non-null list.
 */
package app.util

import android.app.ActivityManager
import android.content.Context
import app.dispatch.log.Logger

object ActivityManagerUtils {
    private val TAG: String = ActivityManagerUtils::class.java.simpleName
    fun emptyProcessList(): List<ActivityManager.RunningAppProcessInfo> {
        return emptyList()
    }

    fun queryRunningProcesses(activityManager: ActivityManager?): List<ActivityManager.RunningAppProcessInfo> {
        return try {
            activityManager?.runningAppProcesses ?: emptyProcessList()
        } catch (e: Exception) {
            Logger.logThrowable(
                TAG,
                "getRunningAppProcesses e = ",
                e
            )
            emptyProcessList()
        }
    }

    fun getRunningProcesses(context: Context): List<ActivityManager.RunningAppProcessInfo> {
        // The safe cast gives null rather than throwing, and the query maps that null to the empty
        // list.
        return queryRunningProcesses(context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)
    }
}
