/*
 * Saves the two callback handles that Dart sends with "Messaging#startBackgroundIsolate" into
 * private shared preferences. The companion functions are Java-static and get their context from
 * AppContext, so AppContext must already hold the application context before either one runs. Each
 * save uses apply(), which updates memory at once and writes to disk asynchronously.
 */
package push.analytic.data

import android.content.Context
import app.dispatch.log.Logger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import push.analytic.plugin.AppContext

class CallbackHandleStore : MethodChannel.MethodCallHandler {
    companion object {
        @JvmStatic
        fun saveCallbackHandle(handle: Long) {
            AppContext.getApplicationContext()
                .getSharedPreferences("com.dorratro.android.push.message.analytic", Context.MODE_PRIVATE)
                .edit()
                .putLong("callback_handle", handle)
                .apply()
        }

        @JvmStatic
        fun saveUserCallbackHandle(handle: Long) {
            AppContext.getApplicationContext()
                .getSharedPreferences("com.dorratro.android.push.message.analytic", Context.MODE_PRIVATE)
                .edit()
                .putLong("user_callback_handle", handle)
                .apply()
        }
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "Messaging#startBackgroundIsolate" -> {
                // record callback handles
                try {
                    // The unchecked cast throws if the arguments are not a map, and the catch
                    // below then reports the failure to Dart instead of success.
                    val arguments = call.arguments as Map<String, Long?>
                    // A missing or null key is stored as 0L.
                    val callbackHandle = arguments["pluginCallbackHandle"] ?: 0L
                    val userCallbackHandle = arguments["userCallbackHandle"] ?: 0L
                    saveCallbackHandle(callbackHandle)
                    saveUserCallbackHandle(userCallbackHandle)
                    result.success(true)
                } catch (e: Exception) {
                    Logger.error(
                        "PMA-PushMessageAnalyticPlugin",
                        "There was an exception when getting callback handle from Dart side",
                        e
                    )
                    // Dart receives error code "-1" with the exception message, and neither handle
                    // is saved if the cast failed.
                    result.error("-1", e.message, null)
                }
            }
            else -> result.notImplemented()
        }
    }
}
