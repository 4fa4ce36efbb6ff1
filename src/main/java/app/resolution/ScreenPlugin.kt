package app.resolution

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.annotation.NonNull
import io.flutter.embedding.engine.plugins.FlutterPlugin
import l.b.e.a.h_2
import l.b.e.a.i_2

class ScreenPlugin: FlutterPlugin, i_2.c_2 {
  private lateinit var channel : i_2
  private lateinit var context: Context

  override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    context = flutterPluginBinding.applicationContext
    channel = i_2(flutterPluginBinding.binaryMessenger, "ttchat_analytic")
    channel.e(this)
  }

  fun getResolution(call: h_2, result: i_2.d_2) {
    val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    manager.defaultDisplay

    val defaultDisplay1 = manager.defaultDisplay
    val metrics = DisplayMetrics()
    defaultDisplay1.getRealMetrics(metrics)
    val resolution = HashMap<String, Int>()
    resolution["width"] = metrics.widthPixels
    resolution["height"] = metrics.heightPixels
    result.success(resolution)
  }

  override fun onMethodCall(@NonNull call: h_2, @NonNull result: i_2.d_2) {
    when (call.a) {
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
    channel.e(null)
  }
}
