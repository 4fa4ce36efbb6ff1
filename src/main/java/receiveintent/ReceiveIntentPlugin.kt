/*
 * Captures the intents delivered to the host activity and makes them available to Dart. Launch
 * intents and later new intents both go through handleIntent, which sorts them by action into a
 * link, shared text, action text or push fields. It stores each value in a field and sends it to
 * whichever event sink is currently listening. Dart reads the stored values over the
 * "receive_intent/messages" method channel, where initial values are handed out once and then
 * cleared. Engine attach sets up the channels, and activity attach then feeds in the launch intent
 * and registers for later ones.
 */
package receiveintent

import android.content.Context
import android.content.Intent
import android.util.Log
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.PluginRegistry.NewIntentListener

class ReceiveIntentPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware, EventChannel.StreamHandler, NewIntentListener {
    /**
     * Each sink stays null until Dart listens with the matching argument string, so events that
     * arrive earlier are kept only in the stored fields and are not replayed.
     */
    private var uniLinkSink: EventChannel.EventSink? = null
    private var shareTextSink: EventChannel.EventSink? = null

    private var pushSink: EventChannel.EventSink? = null
    private var ttActionSink: EventChannel.EventSink? = null
    /**
     * initialLink holds the first VIEW link this instance sees, while latestLink is overwritten by
     * every VIEW intent.
     */
    private var initialLink: String? = null
    private var latestLink: String? = null
    private var initialShareText: String? = null
    private var latestShareText: String? = null

    private var ttActionText: String? = null

    private var applicationContext: Context? = null

    /**
     * One map is reused for every push: each push intent overwrites the same eight keys, and this
     * same instance is both sent to pushSink and returned by getPushMap.
     */
    private val pushMap: HashMap<String,String>  = HashMap<String,String>()
    /**
     * These flags are cleared by the first matching intent, so later intents never replace the
     * initial value, even after a get or reset call has nulled it.
     */
    private var initialLinkPending = true
    private var initialShareTextPending = true

    companion object {
        /**
         * All four channels share this instance as their handler, so onListen and onCancel tell
         * streams apart only by the argument string Dart passes, not by channel name.
         */
        private fun setUpChannels(messenger: BinaryMessenger, instance: ReceiveIntentPlugin) {
            MethodChannel(messenger,"receive_intent/messages").setMethodCallHandler(instance)
            EventChannel(messenger, "receive_intent/events-uni-link").setStreamHandler(instance)
            EventChannel(messenger, "receive_intent/events-share-text").setStreamHandler(instance)
            EventChannel(messenger, "receive_intent/tt-action").setStreamHandler(instance)
        }
    }


    private fun handleIntent(context: Context?, intent: Intent) {
        when(intent.action) {
            Intent.ACTION_VIEW ->{
                val dataStr = intent.dataString
                if (this.initialLinkPending) {
                    this.initialLink = dataStr
                    this.initialLinkPending = false
                }
                this.latestLink = dataStr
                Log.i("ReceiveIntentPlugin", "latestLink:${this.latestLink}")
                uniLinkSink?.success(latestLink)
            }
            Intent.ACTION_SEND -> {
                // A null MIME type or one such as "text/plain" passes, while "image/png" is
                // ignored without storing or emitting anything.
                if (intent.type == null || intent.type?.startsWith("text") == true) {
                    val value = intent.getStringExtra(Intent.EXTRA_TEXT)
                    if (this.initialShareTextPending) {
                        this.initialShareText = value
                        this.initialShareTextPending = false
                    }
                    this.latestShareText = value
                    shareTextSink?.success(value)
                }
            }
            "com.dorratro.ttchat.action" ->{
                this.ttActionText = intent.getStringExtra("action_arg")
                Log.i("ReceiveIntentPlugin","ttActionText${this.ttActionText}")
                this.ttActionSink?.success(this.ttActionText)
            }
            "com.dorratro.ttchat.push" ->{
                // Absent extras become "" so the map never holds nulls, except act_id, which
                // defaults to "-1".
                val url = intent.getStringExtra("url")?:"";
                val actId = intent.getStringExtra("act_id")?:"-1";
                val taskId= intent.getStringExtra("task_id")?:"";
                val pushType= intent.getStringExtra("push_type")?:"";
                val optUser= intent.getStringExtra("opt_user")?:"";
                val title= intent.getStringExtra("title")?:"";
                val body= intent.getStringExtra("body")?:"";
                val labels= intent.getStringExtra("labels")?:"";
                this.pushMap["url"] = url;
                this.pushMap["act_id"] = actId;
                this.pushMap["task_id"] = taskId;
                this.pushMap["push_type"] = pushType;
                this.pushMap["opt_user"] = optUser;
                this.pushMap["title"] = title;
                this.pushMap["body"] = body;
                this.pushMap["labels"] = labels;
                Log.i("ReceiveIntentPlugin","pushMap${this.pushMap}")
                this.pushSink?.success(this.pushMap)
            }
        }
    }

    override fun onDetachedFromActivityForConfigChanges() {
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        this.applicationContext = flutterPluginBinding.applicationContext
        setUpChannels(flutterPluginBinding.flutterEngine.dartExecutor, this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    }

    override fun onCancel(arguments: Any?) {
        // A null argument matches no stream, so no sink is cleared.
        if (arguments == null) return
        if (arguments is String) {
            when (arguments) {
                "uni_link" -> {
                    uniLinkSink = null
                }
                "share_text" -> {
                    shareTextSink = null
                }
                "tt_action" -> {
                    ttActionSink = null
                }
                "push"->{
                    pushSink = null
                }
            }
        }
    }

    /**
     * Unknown strings or non-string arguments leave every sink unchanged.
     */
    override fun onListen(arguments: Any, events: EventChannel.EventSink) {
        if (arguments is String) {
            when (arguments) {
                "uni_link" -> {
                    uniLinkSink = events
                }
                "share_text" -> {
                    shareTextSink = events
                }
                "tt_action" -> {
                    ttActionSink = events
                }
                "push"->{
                    pushSink = events
                }
            }
        }
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "getInitialShareText" -> {
                result.success(this.initialShareText)
                this.initialShareText = null
            }
            "getLatestShareText" -> {
                result.success(this.latestShareText)
            }
            "resetShareText" -> {
                this.initialShareText = null
                result.success(null)
            }
            "getInitialLink" -> {
                result.success(this.initialLink)
                this.initialLink = null
            }
            "getLatestLink" -> {
                result.success(this.latestLink)
            }
            "resetLinkText" -> {
                this.initialLink = null
                result.success(null)
            }
            "getPushMap" -> {
                result.success(this.pushMap)
            }
            "resetPushMap" -> {
                // This clears the keys, and the next push intent refills all eight.
                this.pushMap.clear()
                result.success(null)
            }
            else -> result.notImplemented()
        }
    }

    override fun onNewIntent(intent: Intent): Boolean {
        handleIntent(this.applicationContext,intent)
        // Returning false reports the intent as not consumed by this plugin.
        return false
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        binding.addOnNewIntentListener(this)
        // The launch intent is handled after the listener is registered, and for a VIEW launch it
        // sets initialLink because the pending flag is still true.
        handleIntent(this.applicationContext,binding.activity.intent)

    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        binding.addOnNewIntentListener(this)
        // Handling the activity's intent again after a configuration change updates the latest
        // values and re-emits them to listening sinks. The initial link and share text are left
        // alone because their pending flags are already cleared.
        handleIntent(this.applicationContext,binding.activity.intent)
    }

    override fun onDetachedFromActivity() {
    }
}
