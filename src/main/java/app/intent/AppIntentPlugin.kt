/*
 * Exposes two Android calls to Flutter over a method channel: sending the app's task to the
 * background, and describing the intent that launched the current activity. The ActivityAware
 * callbacks set and clear the activity reference, and both calls read it, so they only do real
 * work while an activity is attached. The launch description turns the intent's action into a
 * short label, picks a data string based on that label, and flattens the extras into string pairs,
 * all returned as one map.
 */
package app.intent

import android.app.Activity
import android.content.Intent
import android.util.Log
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.HashMap

class AppIntentPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {
    private lateinit var channel: MethodChannel
    /**
     * Null whenever no activity is attached, including during configuration changes; both channel
     * calls treat null as nothing to do.
     */
    private var activity: Activity? = null

    override fun onAttachedToEngine(
        flutterPluginBinding: FlutterPlugin.FlutterPluginBinding
    ) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "com.dorratro/flutter_app_intent")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "moveTaskToBack" -> {
                // A null activity yields false rather than an error, so the Dart side always
                // receives a boolean.
                val ok = activity?.moveTaskToBack(true) == true
                result.success(ok)
            }

            "getAppLaunchIntent" -> {
                try {
                    result.success(buildLaunchIntentInfo())
                } catch (e: Exception) {
                    Log.e("AppIntentPlugin", "getLaunchIntent fail at $e", e)
                    result.success(emptyMap<String, Any>())
                }
            }

            else -> result.notImplemented()
        }
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
    }

    override fun onDetachedFromActivity() {
        activity = null
    }

    fun buildLaunchIntentInfo(): Map<String, Any> {
        val activity = activity ?: return emptyMap()
        val intent = activity.intent
        val action = intent.action.orEmpty()
        var intentData = ""
        val intentBundle = intent.extractExtras()
        // Known actions take priority, and only an unrecognised action falls through to the
        // click_action extra; a main intent that also carries click_action still reports main.
        val intentDesc = when (action) {
            Intent.ACTION_MAIN -> "main"
            Intent.ACTION_VIEW -> {
                intentData = intent.dataString.orEmpty()
                "deeplink"
            }

            "com.dorratro.ttchat.hwpush.action" -> "huawei_push"
            "com.dorratro.ttchat.xmpush.action" -> "xiaomi_push"
            "FLUTTER_NOTIFICATION_CLICK" -> "firebase_push"
            Intent.ACTION_SEND -> {
                intentData = intent.getStringExtra(Intent.EXTRA_TEXT).orEmpty()
                "share"
            }

            "com.dorratro.ttchat.action" -> "other"
            else -> when (intent.getStringExtra("click_action").orEmpty()) {
                "com.dorratro.ttchat.hwpush.action" -> "huawei_push"
                "com.dorratro.ttchat.xmpush.action" -> "xiaomi_push"
                "FLUTTER_NOTIFICATION_CLICK" -> "firebase_push"
                else -> "other"
            }
        }
        Log.i(
            "AppIntentPlugin",
            "action $action, data $intentData, desc $intentDesc, bundle ${intent.extras}"
        )
        // The data entry stays empty except for view intents, which carry the data URI string, and
        // send intents, which carry the shared text.
        return mapOf(
            "action" to action,
            "data" to intentData,
            "bundle" to intentBundle,
            "action_desc" to intentDesc
        )
    }

    @Suppress("DEPRECATION")
    fun Intent.extractExtras(): Map<String, String> {
        val result = HashMap<String, String>()
        val bundle = extras
        if (bundle == null) {
            return result
        }
        bundle.keySet().forEach {
            val value = bundle.get(it)
            if (value != null) {
                result[it] = value.toString()
            }
        }
        return result
    }
}
