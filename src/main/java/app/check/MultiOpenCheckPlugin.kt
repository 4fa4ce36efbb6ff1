/*
 * Exposes four device checks to Flutter over the "multi_open_check" method channel: root,
 * emulator, whether the app's files directory lies outside the primary user's data path, and
 * whether a device id saved under a fixed key has changed since it was first stored. onMethodCall
 * picks the check by method name and replies with a map of "result" and "reason" taken from the
 * returned ResultData. The current activity is kept in a field that the ActivityAware callbacks
 * set and clear. The two checks that need that activity answer false while none is attached.
 */
package app.check

import android.content.Context
import android.util.Log
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.io.File
import java.io.IOException

/** MultiOpenCheckPlugin */
class MultiOpenCheckPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    private lateinit var channel: MethodChannel
    /**
     * Set on attach and reattach and cleared on either detach; checks read it at call time, so a
     * call between a config-change detach and the reattach sees null.
     */
    private var activity: Context? = null

    /**
     * Returns true only when a saved id exists, is non-empty and differs from deviceId. The first
     * call with no stored file saves deviceId and returns false, so a change can only be reported
     * from a later call on. Example: stored "A" and argument "B" give true with reason
     * "local_devicesid:A new_devicesid:B".
     */
    @Throws(IOException::class)
    fun checkCommonDir(deviceId: String?): ResultData {
        if (deviceId == null || deviceId.isEmpty()) {
            return ResultData(false)
        }
        val ctx = activity ?: return ResultData(false)
        // A URI whose path no longer names an existing file is treated like no URI, so a deleted
        // file leads to a fresh save below.
        var uri = CommonDirHelper.getUri(ctx, "System-512")
        if(uri!=null){
            val file=File(uri.path)
            if(!file.exists()){
                uri=null
            }
        }
        if (uri == null) {
            CommonDirHelper.save(ctx, "System-512", deviceId)
            return ResultData(false)
        }

        // 读取文件内容
        val res = CommonDirHelper.readDeviceId(ctx, uri)

        Log.i("MultiOpenCheckPlugin", "checkCommonDir: res:" + res + ", deviceId:" + deviceId)
        // An empty read counts as no evidence rather than as a change.
        if (res.isEmpty()) {
            return ResultData(false)
        }
        // 判断res是否改变
        if (res != deviceId) {
            return ResultData(true, "local_devicesid:" + res + " new_devicesid:" + deviceId)
        }else{
            return ResultData(false)
        }
    }

    /**
     * Expects the files directory under "/data/user/0/" plus the package name. Package p with
     * filesDir /data/user/10/p/files gives true with that path as reason, and /data/user/0/p/files
     * gives false. A null filesDir also gives false.
     */
    fun checkDoubleOpen(): ResultData {
        val ctx = activity ?: return ResultData(false)
        val pkgName = ctx.applicationInfo?.packageName
        val fileDir = activity?.filesDir?.path

        if (fileDir != null && !fileDir.startsWith("/data/user/0/" + pkgName)) {
            Log.i("MultiOpenCheckPlugin", "doubleOpen true fileDir: $fileDir,pkgName:${pkgName}")
            return ResultData(true, fileDir)
        }
        Log.i("MultiOpenCheckPlugin", "doubleOpen false fileDir: $fileDir,pkgName:${pkgName}")
        return ResultData(false, fileDir)
    }

    /**
     * Passes the activity through even when it is null, and logs each info string the checker
     * reports at debug level.
     */
    fun checkEmulator(): ResultData {
        return EmulatorChecker.check(
            activity,
            onLogInfo = { Log.d("MultiOpenCheckPlugin", "Emulator Info: $it") }
        )
    }


    fun checkRoot(): ResultData {
        return RootChecker.check()
    }


    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(
            flutterPluginBinding.binaryMessenger,
            "multi_open_check"
        )
        channel.setMethodCallHandler(this)
    }


    @Throws(IOException::class)
    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "isRoot" -> {
                val res = checkRoot()
                result.success(
                    mapOf(
                        "result" to res.result,
                        "reason" to res.reason,
                    )
                )
            }
            "isEmulator" -> {
                val res = checkEmulator()
                result.success(
                    mapOf(
                        "result" to res.result,
                        "reason" to res.reason,
                    )
                )
            }

            "doubleOpenByFileDir" -> {
                val res = checkDoubleOpen()
                result.success(
                    mapOf(
                        "result" to res.result,
                        "reason" to res.reason,
                    )
                )
            }

            "checkCommonDir" -> {
                // Expects the arguments to be a list whose first element is the device id.
                val deviceId = (call.arguments as List<String>)[0]
                Log.i("MultiOpenCheckPlugin", "onMethodCall: " + call.arguments)
                val res = checkCommonDir(deviceId)
                result.success(
                    mapOf(
                        "result" to res.result,
                        "reason" to res.reason,
                    )
                )
            }


            else -> {
                result.notImplemented()
            }
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onDetachedFromActivityForConfigChanges() {
        this.activity = null
    }

    override fun onDetachedFromActivity() {
        this.activity = null
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        this.activity = binding.activity
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        this.activity = binding.activity
    }
}
