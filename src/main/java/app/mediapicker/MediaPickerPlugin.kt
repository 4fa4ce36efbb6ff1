/*
 * Handles a Flutter method channel that reports the Android version and runs an audio scan,
 * returning the scan results as a JSON string. The channel is created and given this handler when
 * the plugin attaches to the engine, and the handler is cleared on detach. Attaching to an
 * activity hands its application to ScanCache, while the other activity callbacks only write log
 * lines.
 */
package app.mediapicker

import android.os.Build
import app.dispatch.log.Logger
import app.scan.MusicScanner
import com.google.gson.Gson
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MediaPickerPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {


    private lateinit var channel: MethodChannel


    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        ScanCache.attach(binding.activity.application)
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // This channel name must match the one the Dart side uses, or its calls never arrive here.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "com.dorratro/media_picker")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromActivity() {
        Logger.log(TAG, "onDetachedFromActivity")
    }

    override fun onDetachedFromActivityForConfigChanges() {
        Logger.log(TAG, "onDetachedFromActivityForConfigChanges")
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }


    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "getPlatformVersion" -> result.success("Android ${Build.VERSION.RELEASE}")
            "getAudioMedia" -> {
                // The callback receives the scanned list, serializes it with Gson and replies
                // once. Each call creates a new scanner, and a new coroutine scope for the reply.
                MusicScanner { list ->
                    val json =
                        Gson().toJson(list)
                    // Results must be delivered on the main thread
                    CoroutineScope(Dispatchers.Main).launch {
                        result.success(json)
                    }
                }.execute()

            }
            else -> result.notImplemented()
        }
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        Logger.log(
            TAG, "onReattachedToActivityForConfigChanges "
        )
    }

    companion object {
        private const val TAG = "media_picker_plugin"
    }
}
