/*
 * Answers a single channel method, getMemoryInfo, with a map of memory figures from three sources:
 * system-wide totals from ActivityManager, this process's proportional set sizes from Debug, and
 * VM heap figures from Runtime. onAttachedToEngine must run first, because it creates the channel
 * and stores the context that the ActivityManager lookup needs.
 */
package app.memory

import android.app.ActivityManager
import android.content.Context
import android.os.Debug
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class MemoryPlugin : FlutterPlugin, MethodCallHandler {

    private lateinit var channel: MethodChannel
    private lateinit var appContext: Context

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "apm")
        // The application context is stored rather than an activity, so the lookup works even when
        // no activity is attached.
        appContext = flutterPluginBinding.applicationContext
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    private fun getActivityMemoryInfo(): ActivityManager.MemoryInfo {
        val memoryInfo = ActivityManager.MemoryInfo()
        val am =
            appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        am.getMemoryInfo(memoryInfo)
        return memoryInfo
    }

    private fun getDebugMemoryInfo(): Debug.MemoryInfo {
        val debugMemoryInfo = Debug.MemoryInfo()
        Debug.getMemoryInfo(debugMemoryInfo)
        return debugMemoryInfo
    }

    private fun getRuntime(): Runtime {
        return Runtime.getRuntime()
    }

    /**
     * Integer division truncates, so 1,536 bytes gives 1 and 1,023 gives 0.
     */
    private fun bytesToKb(bytes: Long): Long {
        return bytes / 1024
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        if (call.method == "getMemoryInfo") {
            try {
                val act = getActivityMemoryInfo()
                val debug = getDebugMemoryInfo()
                val runtime = getRuntime()
                // Byte figures go through bytesToKb, while the Debug PSS fields are already in
                // kilobytes and are only widened to Long, so every value in the map is in KB.
                result.success(
                    mapOf(
                        "totalMem" to bytesToKb(act.totalMem),
                        "availMem" to bytesToKb(act.availMem),
                        "threshold" to bytesToKb(act.threshold),
                        "totalPss" to debug.totalPss.toLong(),
                        "native" to debug.nativePss.toLong(),
                        "total" to bytesToKb(runtime.totalMemory()),
                        "max" to bytesToKb(runtime.maxMemory()),
                        "free" to bytesToKb(runtime.freeMemory()),
                    )
                )
            } catch (e: Throwable) {
                // Any Throwable, including a failed cast of the system service, becomes a channel
                // error that carries the exception text.
                result.error("getMemory error", e.toString(), null)
            }
        } else {
            result.notImplemented()
        }
    }


}
