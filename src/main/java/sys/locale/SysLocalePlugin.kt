/*
 * Exposes the device's default locale to Flutter over a method channel and can log locale details.
 * Attaching to the engine creates the channel and registers this object as its handler, and
 * detaching from the engine clears the handler. The activity callbacks keep an optional activity
 * reference, and printLocale uses it as the context for logging. Locale details are logged only
 * while an activity is attached.
 */
package sys.locale

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.LocaleList
import app.dispatch.log.Logger
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import java.util.Locale

class SysLocalePlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    private lateinit var channel: MethodChannel

    private var activity: Activity? = null

    /**
     * On API 24 and above, this logs each configured locale, the JVM default and the default
     * locale list. Older releases expose only a single configuration locale.
     */
    fun logLocales(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val locales = context.resources.configuration.locales

            for (i in 0 until locales.size()) {
                val locale = locales.get(i)
                Logger.print(TAG, "$i.locale: ${locale.language}; $locale")
            }

            val defaultLocale = Locale.getDefault()
            Logger.print(TAG, "default locale: ${defaultLocale.language}; $defaultLocale")
            val defaultLocales = LocaleList.getDefault()
            Logger.print(TAG, "default locale list: ${defaultLocales[0].language}; $defaultLocales")
        } else {
            val locale = context.resources.configuration.locale
            Logger.print(TAG, "locale: ${locale.language}; $locale")
        }
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "com.dorratro/sys_locale")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromActivity() {
        activity = null
    }

    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // The channel field stays set after detaching; only its handler is removed.
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "getDefaultLocaleCode" -> {
                // Returns the language of the first default locale, for example "en" for en_US, or
                // null when the list is empty.
                val code = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val locales = LocaleList.getDefault()
                    if (locales.size() > 0) locales[0].language else null
                } else {
                    Locale.getDefault().language
                }
                result.success(code)
            }
            "printLocale" -> {
                // With no attached activity nothing is logged, yet the call still reports true.
                activity?.let { logLocales(it) }
                result.success(true)
            }
            else -> {
                // Unknown method names are reported back so the Dart side gets a not-implemented
                // error.
                result.notImplemented()
            }
        }
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    companion object {
        private const val TAG = "SysLocalePlugin"
    }
}
