/*
 * Bridges a Flutter method channel to a foreground service. The engine binding registers this
 * object as the call handler, and the activity callbacks keep track of the current Activity. Each
 * incoming call either stores notification text and starts the service, or asks the service to
 * stop. While no Activity is attached, every call is answered with null and nothing runs.
 */
package foregroundservice

import android.app.Activity
import app.dispatch.log.Logger
import com.dorratro.fs.AppForegroundService
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class ForegroundServicePlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    private lateinit var channel: MethodChannel

    /**
     * Null between detach and reattach, including during configuration changes; onMethodCall
     * checks it before acting.
     */
    private var activity: Activity? = null

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "com.dorratro/foreground_service")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromActivity() {
        activity = null
    }

    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        Logger.log("ForegroundServicePlugin", "call ${call.method}, args ${call.arguments}")
        // Without an Activity the call still succeeds with null, so Dart sees no error even though
        // no service action happened.
        val currentActivity = activity ?: let {
            result.success(null)
            return
        }
        if (call.method == "startForegroundService") {
            // Arguments must be a string-to-string map; a call without arguments throws here.
            val args = call.arguments<Map<String, String>>()!!
            // Stored before starting, so any later buildNotification call reads this title, text
            // and action.
            NotificationHelper.notifyInfo = NotifyInfo(args)

            AppForegroundService.startKeepAlive(currentActivity)
            result.success(null)
        } else if (call.method == "stopForegroundService") {
            AppForegroundService.requestStop(currentActivity)
            result.success(null)
        } else {
            result.notImplemented()
        }
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
    }
}
