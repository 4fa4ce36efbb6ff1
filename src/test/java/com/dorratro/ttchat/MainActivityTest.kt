/*
 * Checks MainActivity under Robolectric through its Flutter engine's Dart side. call() invokes a
 * method on a channel and pumps the main looper until the result arrives. It returns "success",
 * "error …", "notImplemented", or "timeout" after ten seconds. The first test expects success from
 * each listed plug-in, an onCrash call from reportCrash, and new-intent listeners that see the new
 * intent already set on the activity. The second follows the placeholder image through stop and
 * restart.
 */
package com.dorratro.ttchat

import android.content.Intent
import android.os.Looper
import android.widget.FrameLayout
import android.widget.ImageView
import app.shell.BaseActivity
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /** A method each registered plug-in answers with success: (channel, method, arguments). */
    private val plugins = listOf<Triple<String, String, Any?>>(
        Triple("com.dorratro/flutter_app_intent", "getAppLaunchIntent", null),
        Triple("apm", "getMemoryInfo", null),
        Triple("oauthplugin", "isAbleToSIWA", null),
        Triple("ttchat_analytic", "getPlatformVersion", null),
        Triple("com.dorratro/sys_locale", "getDefaultLocaleCode", null),
        Triple("openapp", "check_app_exit", mapOf("argument_package_name" to "com.dorratro.ttchat")),
        Triple("receive_intent/messages", "getPushMap", null),
        Triple("com.dorratro/media_picker", "getPlatformVersion", null),
        Triple("multi_open_check", "isRoot", null),
        Triple("grpc_plugin", "closeCall", 0),
        Triple("com.dorratro/gameplugin", "getEngineType", null),
        Triple("plugins.dorratro.com/push_message_analytic", "Messaging#startBackgroundIsolate", mapOf("pluginCallbackHandle" to 1L)),
        Triple("app_store_channel", "getAppChannel", null),
        Triple("com.dorratro/foreground_service", "stopForegroundService", null),
    )

    private fun call(dart: BinaryMessenger, channel: String, method: String, args: Any?): String {
        var reply: String? = null
        MethodChannel(dart, channel).invokeMethod(method, args, object : MethodChannel.Result {
            override fun success(result: Any?) { reply = "success" }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = "error $errorCode $errorMessage" }
            override fun notImplemented() { reply = "notImplemented" }
        })
        val end = System.currentTimeMillis() + 10_000
        while (reply == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return reply ?: "timeout"
    }

    @Test
    fun launchedActivityReachesPluginsAndTheDartSide() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val dart = activity.flutterEngine.dartExecutor.dartSide
        // The assertion message names the failing channel and method.
        for ((channel, method, args) in plugins) assertEquals("$channel $method", "success", call(dart, channel, method, args))

        val calls = mutableListOf<MethodCall>()
        // Stands in for the Dart handler of BaseActivity.CHANNEL and answers each call with null.
        MethodChannel(dart, BaseActivity.CHANNEL).setMethodCallHandler { call, result -> calls.add(call); result.success(null) }
        // The call reaches Dart only after the main looper runs, hence the idle before the checks.
        MainActivity.reportCrash("boom", "cause")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("onCrash", calls.single().method)
        assertEquals(mapOf("message" to "boom", "cause" to "cause"), calls.single().arguments)

        val seen = mutableListOf<Intent>()
        // A plug-in added after launch registers for new intents when it is attached to the
        // activity.
        activity.flutterEngine.plugins.add(object : FlutterPlugin, ActivityAware, PluginRegistry.NewIntentListener {
            override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {}
            override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {}
            override fun onAttachedToActivity(binding: ActivityPluginBinding) = binding.addOnNewIntentListener(this)
            override fun onDetachedFromActivityForConfigChanges() {}
            override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {}
            override fun onDetachedFromActivity() {}
            override fun onNewIntent(intent: Intent): Boolean {
                // Records activity.intent rather than the argument, so the check shows the
                // activity's intent is replaced before listeners run.
                seen.add(activity.intent)
                return false
            }
        })
        val intent = Intent(Intent.ACTION_VIEW)
        controller.newIntent(intent)
        assertSame(intent, seen.single())
    }

    @Test
    fun placeholderSnapshotsTheSurfaceAndClearsHalfASecondAfterTheUiIsBack() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The first child of the content view is the frame whose first child is the placeholder
        // ImageView.
        val root = controller.get().findViewById<FrameLayout>(android.R.id.content)!!.getChildAt(0) as FrameLayout
        val placeholder = root.getChildAt(0) as ImageView
        assertNull(placeholder.drawable)

        // Stopping fills the placeholder with a snapshot of the surface.
        controller.pause().stop()
        assertNotNull(placeholder.drawable)

        controller.restart().resume()
        // 499 ms after resume the snapshot is still there; one more millisecond, 500 in all,
        // clears it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499))
        assertNotNull(placeholder.drawable)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertNull(placeholder.drawable)
    }
}
