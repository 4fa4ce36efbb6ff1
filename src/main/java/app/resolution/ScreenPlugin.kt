/*
 * Answers Flutter calls on the "ttchat_analytic" channel. Attaching keeps the application context
 * and registers this handler; detaching clears the handler. onMethodCall dispatches by name:
 * getPlatformVersion returns "Android " plus the release string, getResolution returns a width and
 * height map, and any other name is reported as not implemented.
 */
package app.resolution

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.annotation.NonNull
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class ScreenPlugin: FlutterPlugin, MethodChannel.MethodCallHandler {
  /**
   * Both are set in onAttachedToEngine; using them before that throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var channel : MethodChannel
  private lateinit var context: Context

  override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    context = flutterPluginBinding.applicationContext
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "ttchat_analytic")
    channel.setMethodCallHandler(this)
  }

  fun getResolution(call: MethodCall, result: MethodChannel.Result) {
    val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    val display = manager.defaultDisplay
    val metrics = DisplayMetrics()
    // getRealMetrics reports the full display, system bars included, for example 1080 wide by 2400
    // high, in pixels.
    display.getRealMetrics(metrics)
    val resolution = HashMap<String, Int>()
    resolution["width"] = metrics.widthPixels
    resolution["height"] = metrics.heightPixels
    result.success(resolution)
  }

  override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: MethodChannel.Result) {
    when (call.method) {
      "getPlatformVersion" -> {
        result.success("Android ${android.os.Build.VERSION.RELEASE}")
      }
      "getResolution" -> {
        getResolution(call, result)
      }
      else -> {
        result.notImplemented()
      }
    }
  }

  override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }
}
