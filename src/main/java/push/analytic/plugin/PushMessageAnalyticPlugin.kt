/*
 * Flutter plugin that links Dart with Android for push analytics. On engine attach it stores the
 * application context, initialises WorkerProxy and registers itself as the handler on three method
 * channels. Channel calls save background callback handles, set up ShenceReporter storage from a
 * JSON config, or pass two xm_ queries to PushMessage.handlers, and the other xm_ methods answer
 * notImplemented. While attached to an activity it keeps the activity and its launch intent, sends
 * matching new intents' extras to Dart over the xm channel, and asks for external storage
 * permission.
 */
package push.analytic.plugin

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.dispatch.log.Logger
import com.google.gson.Gson
import com.dorratro.core.plugin.push_message_analytic.worker.BylinkConfig
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import push.analytic.data.CallbackHandleStore
import push.analytic.data.ShenceReporter
import push.analytic.data.WorkerProxy
import push.analytics.message.PushMessage
import push.analytic.message.toMap

class PushMessageAnalyticPlugin : FlutterPlugin, MethodChannel.MethodCallHandler,
    PluginRegistry.NewIntentListener, ActivityAware,
    PluginRegistry.RequestPermissionsResultListener {
    companion object {
        private const val TAG = "PMA-PushMessageAnalyticPlugin"

        /**
         * The channels are static, so each engine attach replaces them and other code reaches only
         * the most recently attached engine's channels.
         */
        @JvmField
        public var pushAnalyticChannel: MethodChannel? = null
        @JvmField
        public var hwPushChannel: MethodChannel? = null
        @JvmField
        public var xmPushChannel: MethodChannel? = null
    }

    private var activity: Activity? = null
    private var launchIntent: Intent? = null

    /**
     * Initialize the platform channels
     */
    private fun setupChannels(messenger: BinaryMessenger) {
        pushAnalyticChannel = MethodChannel(messenger, "plugins.dorratro.com/push_message_analytic")
        pushAnalyticChannel?.setMethodCallHandler(this)

        hwPushChannel = MethodChannel(messenger, "plugins.dorratro.com/hw_push")
        hwPushChannel?.setMethodCallHandler(this)

        xmPushChannel = MethodChannel(messenger, "plugins.dorratro.com/xm_push_channel")
        xmPushChannel?.setMethodCallHandler(this)
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // The context is set first because WorkerProxy and the callback handle store both depend
        // on a stored context.
        AppContext.setApplicationContext(flutterPluginBinding.applicationContext)
        WorkerProxy.initialize(flutterPluginBinding.applicationContext)

        setupChannels(flutterPluginBinding.binaryMessenger)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        Logger.debug(TAG, "onDetachedFromEngine")
        // Only the handlers are cleared; the static channel fields keep their MethodChannel
        // objects after detachment.
        pushAnalyticChannel?.setMethodCallHandler(null)
        hwPushChannel?.setMethodCallHandler(null)
        xmPushChannel?.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "Messaging#startBackgroundIsolate" -> {
                // record callback handles
                var callbackHandle = 0L
                var userCallbackHandle = 0L
                // Unlike CallbackHandleStore, a failure here is only logged: both handles are
                // still saved, as 0, and Dart receives success(true).
                try {
                    val arguments = call.arguments as Map<String, Long>
                    callbackHandle = arguments["pluginCallbackHandle"] ?: 0
                    userCallbackHandle = arguments["userCallbackHandle"] ?: 0
                } catch (e: Exception) {
                    Logger.error(
                        TAG,
                        "There was an exception when getting callback handle from Dart side",
                        e
                    )
                }
                CallbackHandleStore.saveCallbackHandle(callbackHandle)
                CallbackHandleStore.saveUserCallbackHandle(userCallbackHandle)
                result.success(true)
            }
            "Messaging#initShenceConfig" -> {
                // The config string is parsed into BylinkConfig; "commonParams" must be a map and
                // "enableLog" a Boolean, since both casts are unguarded.
                val arguments = call.arguments as Map<String, String>
                Logger.info(TAG, "initShenceConfig ${arguments["config"]} ${arguments["uid"]}")
                val config = Gson().fromJson(
                    arguments["config"],
                    BylinkConfig::class.java
                )
                val uid = arguments["uid"]
                val commonParams = arguments["commonParams"] as Map<String, Any>
                val enable = arguments["enableLog"] as Boolean
                Logger.info(TAG, "initShenceConfig $config $uid")
                // The config, user id and common params are saved before initSensors, so
                // initialisation can see them.
                val storage = ShenceReporter.storage
                storage.saveConfig(config)
                storage.saveUserId(uid)
                storage.saveCommonParams(commonParams)
                storage.initSensors(enable)
                result.success(true)
            }
            "xm_init" -> {
                // notImplemented reaches Dart as a MissingPluginException.
                result.notImplemented()
            }
            "xm_is_push_enable" -> {
                // The handler receives the result and must reply to Dart itself.
                PushMessage.handlers.isPushEnable(result)
            }
            "xm_is_xiaomi_device" -> {
                PushMessage.handlers.isXiaomiDevice(result)
            }
            "xm_get_reg_id" -> {
                result.notImplemented()
            }
            "xm_get_all_alias" -> {
                result.notImplemented()
            }
            "xm_subscribe" -> {
                result.notImplemented()
            }
            "xm_unsubscribe" -> {
                result.notImplemented()
            }
            "xm_set_alias" -> {
                result.notImplemented()
            }
            "xm_unset_alias" -> {
                result.notImplemented()
            }
            "xm_get_all_topic" -> {
                result.notImplemented()
            }
            "xm_set_user_account" -> {
                result.notImplemented()
            }
            "xm_get_all_user_account" -> {
                result.notImplemented()
            }
            "xm_unset_user_account" -> {
                result.notImplemented()
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    /**
     * Returns true only when the intent's action or its "click_action" extra equals the xm push
     * action and the intent carries extras; the extras then go to Dart under the given method
     * name.
     */
    private fun sendXmMessageFromIntent(method: String, intent: Intent): Boolean {
        Logger.info(TAG, "sendXmMessageFromIntent action: ${intent.action}")
        Logger.info(TAG, "sendXmMessageFromIntent click_action: ${intent.getStringExtra("click_action")}")
        if ("com.dorratro.ttchat.xmpush.action" != intent.action &&
            "com.dorratro.ttchat.xmpush.action" != intent.getStringExtra("click_action")
        ) {
            return false
        }
        val extras = intent.extras ?: return false

        val map = extras.toMap()

        // If the xm channel was never set up, nothing is sent, but the intent still counts as
        // handled.
        xmPushChannel?.invokeMethod(method, map)
        return true
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        Logger.debug(TAG, "onAttachedToActivity")
        // Listeners are registered before the activity is bound, so intents and permission results
        // reach this plugin from then on.
        binding.addOnNewIntentListener(this)
        binding.addRequestPermissionsResultListener(this)
        bindActivity(binding.activity)

        val activity = binding.activity
        // SDK_INT above LOLLIPOP means API 22 and up. The request uses code 1, and
        // onRequestPermissionsResult reacts only to 257, so answering it does not track an
        // install.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP &&
            ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // this.activity was set by bindActivity just above.
            this.activity?.let {
                ActivityCompat.requestPermissions(
                    it,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    1
                )
            }
        }
    }

    override fun onDetachedFromActivityForConfigChanges() {
        // Both references stay null until onReattachedToActivityForConfigChanges binds the new
        // activity.
        activity = null
        launchIntent = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        // Only the new-intent listener is added again here; the permission listener is not.
        binding.addOnNewIntentListener(this)
        bindActivity(binding.activity)
    }

    override fun onDetachedFromActivity() {
        Logger.debug(TAG, "onDetachedFromActivity")
        activity = null
        launchIntent = null
    }

    /**
     * Returning true tells Flutter the intent was consumed, and only a handled intent replaces
     * launchIntent.
     */
    override fun onNewIntent(intent: Intent): Boolean {
        Logger.info(TAG, "onNewIntent intent: $intent")
        val handled = sendXmMessageFromIntent("xm_on_resume", intent)
        if (handled) {
            launchIntent = intent
        }
        return handled
    }

    private fun bindActivity(activity: Activity?) {
        // launchIntent starts as the activity's own intent, and the activity's application context
        // is stored only if AppContext has none yet.
        launchIntent = activity?.intent
        this.activity = activity
        if (AppContext.getApplicationContext() == null) {
            AppContext.setApplicationContext(activity?.applicationContext)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ): Boolean {
        // Only request code 257 triggers install tracking, yet true is returned for every code, so
        // each result counts as handled.
        when (requestCode) {
            257 -> {
                ShenceReporter.storage.trackInstall()
            }
        }
        return true
    }
}
