/*
 * Exposes a Flutter method channel named openapp that lets Dart launch another app, check whether
 * an app is installed, or open an auto-start settings screen. onAttachedToEngine must run first:
 * it creates the channel, stores the application context and registers this object as the handler.
 * onMethodCall dispatches by method name to private helpers, which all work through the stored
 * context. Launching falls back to the store listing when the package is missing. The settings
 * intent is chosen by device manufacturer. The activity-lifecycle callbacks only log or do
 * nothing.
 */
package plugin.openapp

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import app.dispatch.log.Logger
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.Locale

/**
 * openapp
 */
class OpenAppPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    /**
     * Set in onAttachedToEngine; reading it earlier throws, since it is lateinit.
     */
    private lateinit var channel: MethodChannel
    /**
     * Application context from the engine binding; while it is null, every helper does nothing or
     * returns false.
     */
    private var context: Context? = null

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        Logger.info("OpenappPlugin", "onAttachedToActivity:" + binding.activity)
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, "openapp")
        context = binding.applicationContext
        channel.setMethodCallHandler(this)

        Logger.info("OpenappPlugin", "onAttachedToEngine:" + binding.applicationContext)
    }

    /**
     * Every branch answers result exactly once; unknown method names get notImplemented.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "open_app" -> {
                val packageName = call.argument<String>("argument_package_name")
                Logger.info("OpenappPlugin", "packageName:$packageName")
                // A missing package argument is skipped silently, and success(null) is sent once
                // openApp returns, with no report of whether anything was started.
                packageName?.let { openApp(it) }
                result.success(null)
            }
            "auto_start_setting" -> {
                result.success(openAutoStartSetting())
            }

            "check_app_exit" -> {
                // Null and empty names are both rejected with error code -1 before any package
                // lookup.
                val packageName = call.argument<String>("argument_package_name") ?: ""
                if (packageName.isNotEmpty()) {
                    result.success(isAppInstalled(packageName))
                } else {
                    result.error("-1", "the package name err.", null)
                }
            }

            else -> {
                result.notImplemented()
            }
        }
    }

    /**
     * Reports true only when the package manager returns package info carrying application info;
     * any lookup exception, including an unknown package, yields false.
     */
    private fun isAppInstalled(packageName: String): Boolean {
        var packageInfo: PackageInfo? = null
        var applicationInfo: ApplicationInfo? = null
        try {
            packageInfo = context?.packageManager?.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            applicationInfo = packageInfo?.applicationInfo
        } catch (e: Exception) {
            Logger.warn("OpenappPlugin", "get app info throw exception")
            e.printStackTrace()
            return false
        }
        return applicationInfo != null
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    }

    override fun onDetachedFromActivityForConfigChanges() {
    }

    override fun onDetachedFromActivity() {
    }

    private fun openApp(packageName: String) {
        val packageManager: PackageManager? = context?.packageManager
        try {
            // Called only for its exception: an unknown package throws NameNotFoundException,
            // which diverts to openMarket before any launch intent is built.
            packageManager?.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            val intent = context?.packageManager?.getLaunchIntentForPackage(packageName)
            // Needed because the context is the application context, not an activity; a package
            // without a launcher entry gets a null intent, and nothing starts.
            intent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            Logger.info("OpenappPlugin", "intent:$intent,context:$context")
            intent?.let { context?.startActivity(it) }
        } catch (e: PackageManager.NameNotFoundException) {
            openMarket(packageName)
        }
    }

    /**
     * Returns true once startActivity accepts the intent; a null context or any thrown exception,
     * such as no activity matching the component, gives false.
     */
    private fun openAutoStartSetting(): Boolean {
        val currentContext = context ?: return false
        return try {
            currentContext.startActivity(buildAutoStartIntent(currentContext))
            true
        } catch (error: Exception) {
            Logger.error("OpenappPlugin", "startAutoStartSetting failed", error)
            false
        }
    }

    /**
     * Picks an explicit settings activity by the lowercased Build.MANUFACTURER; brands without an
     * entry, and the letv branch, instead get the app-details settings screen for this app's own
     * package.
     */
    private fun buildAutoStartIntent(context: Context): Intent {
        val manufacturer = Build.MANUFACTURER
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Each branch yields either a ComponentName or null; null means the action and data set
        // inside the branch define the target instead.
        val component = when (manufacturer.lowercase(Locale.getDefault())) {
            "xiaomi" -> ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")
            "huawei" -> ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity")
            "samsung" -> ComponentName("com.samsung.android.sm", "com.samsung.android.sm.app.dashboard.SmartManagerDashBoardActivity")
            "oppo" -> ComponentName("com.coloros.oppoguardelf", "com.coloros.powermanager.fuelgaue.PowerUsageModelActivity")
            "vivo" -> ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity")
            "meizu" -> ComponentName("com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity")
            "oneplus" -> ComponentName("com.oneplus.security", "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity")
            "letv" -> {
                intent.action = "com.letv.android.permissionautoboot"
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.data = Uri.fromParts("package", context.packageName, null)
                null
            }
            "yulong", "360" -> ComponentName("com.yulong.android.coolsafe", "com.yulong.android.coolsafe.ui.activity.autorun.AutoRunListActivity")
            else -> {
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.data = Uri.fromParts("package", context.packageName, null)
                null
            }
        }

        // Only a non-null component is applied, so the fallback intents stay implicit and resolve
        // by action and package URI.
        component?.let { intent.component = it }
        Logger.info("OpenappPlugin", "component = $component")
        return intent
    }

    /**
     * 调到 Google Play
     * @param packageName 包名
     */
    private fun openMarket(packageName: String) {
        // Tries the store app first by pinning the intent's package; if that app is absent,
        // startActivity throws ActivityNotFoundException and the same listing opens as a web URL
        // instead.
        try {
            val uri = Uri.parse("market://details?id=$packageName")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            //验证是否安装有市场
            intent.setPackage("com.android.vending")
            context?.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            val uri = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context?.startActivity(intent)
        }
    }

}
