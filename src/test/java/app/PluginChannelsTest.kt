/*
 * Launches MainActivity under Robolectric and drives its Flutter plug-ins from the Dart end of the
 * engine's messenger, checking each reply and every activity the plug-ins start. Each test first
 * calls launch, which has to come before call or listen, because both reach the engine through the
 * controller that launch sets. call turns any reply, error or missing handler into one comparable
 * value. listen collects the events pushed back on a stream channel into the shared events list,
 * and started pops, in order, the activities the plug-ins asked the shadow application to start.
 */
package app

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.WindowManager
import com.dorratro.ttchat.MainActivity
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.util.Locale

/** The app-intent, memory, share, resolution, locale, open-app and receive-intent plug-ins, each through the channels of a launched MainActivity, as the Dart side reaches them. */
@RunWith(RobolectricTestRunner::class)
class PluginChannelsTest {
    /**
     * Set by launch; newIntent on it hands a fresh intent to the live activity, and the intent
     * plug-ins then report that intent.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Holds the first element of each event message that arrives on any channel passed to listen,
     * in arrival order.
     */
    private val events = mutableListOf<Any?>()

    /**
     * setup runs the activity through create, start and resume, so the Flutter engine and its
     * plug-ins are attached before any call.
     */
    private fun launch(intent: Intent = Intent(Intent.ACTION_MAIN)) {
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        shadowOf(app).clearNextStartedActivities() // the push plug-in's permission request on attach
    }

    /**
     * Answers a success value as it is, an error as "error <code> <message>" and a missing method
     * as "notImplemented", so one assertEquals covers all three cases; for example, an empty
     * package name on openapp gives "error -1 the package name err.".
     */
    private fun call(channel: String, method: String, args: Any? = null): Any? {
        // Stays "no reply" if the handler never answers, which keeps that case apart from a null
        // success.
        var reply: Any? = "no reply"
        MethodChannel(controller.get().flutterEngine.dartExecutor.dartSide, channel).invokeMethod(method, args, object : MethodChannel.Result {
            override fun success(result: Any?) { reply = result }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = "error $errorCode $errorMessage" }
            override fun notImplemented() { reply = "notImplemented" }
        })
        // The reply is delivered through the main looper, so the looper has to be idled before
        // reply is read.
        shadowOf(Looper.getMainLooper()).idle()
        return reply
    }

    /**
     * Registers the Dart-side handler before sending listen, so an event sent right after the
     * subscription is not missed; each event message arrives as an array whose first element is
     * the event value.
     */
    private fun listen(channel: String, args: Any) {
        controller.get().flutterEngine.dartExecutor.dartSide.setMessageHandler(channel) { m, _ -> events.add((m as Array<*>)[0]) }
        call(channel, "listen", args)
    }

    /**
     * Returns the started activities one at a time, oldest first, and null once none is left, so
     * each assertion consumes its intent.
     */
    private fun started(): Intent? = shadowOf(app).nextStartedActivity

    @Test
    fun appIntentDescribesTheHeldIntent() {
        // A VIEW intent with a URI is reported with its extras as a nested map and the "deeplink"
        // description.
        launch(Intent(Intent.ACTION_VIEW, Uri.parse("ttchat://room/7")).putExtra("from", "mail"))
        assertEquals(mapOf("action" to Intent.ACTION_VIEW, "data" to "ttchat://room/7", "bundle" to mapOf("from" to "mail"), "action_desc" to "deeplink"),
            call("com.dorratro/flutter_app_intent", "getAppLaunchIntent"))
        // An intent whose click_action extra holds the push action is described by that extra
        // rather than by its own action.
        controller.newIntent(Intent("some.action").putExtra("click_action", "com.dorratro.ttchat.xmpush.action"))
        assertEquals("xiaomi_push", (call("com.dorratro/flutter_app_intent", "getAppLaunchIntent") as Map<*, *>)["action_desc"])
        // A SEND intent is reported as "share", with the shared text in the data field.
        controller.newIntent(Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "hi"))
        assertEquals(listOf("share", "hi"), (call("com.dorratro/flutter_app_intent", "getAppLaunchIntent") as Map<*, *>).let { listOf(it["action_desc"], it["data"]) })
        assertEquals(true, call("com.dorratro/flutter_app_intent", "moveTaskToBack"))
    }

    @Test
    fun memoryIsAnsweredInKilobytes() {
        launch()
        // The values are in bytes: 4 GiB total, 1.5 GiB available and a 128 MiB threshold.
        shadowOf(app.getSystemService(ActivityManager::class.java)!!).setMemoryInfo(ActivityManager.MemoryInfo().apply {
            totalMem = 4L shl 30; availMem = 3L shl 29; threshold = 1L shl 27
        })
        // Every figure is divided by 1024: 4294967296 bytes become 4194304, 1610612736 become
        // 1572864 and 134217728 become 131072, and the runtime's max heap is divided the same way.
        val info = call("apm", "getMemoryInfo") as Map<*, *>
        assertEquals(listOf(4194304L, 1572864L, 131072L, Runtime.getRuntime().maxMemory() / 1024),
            listOf(info["totalMem"], info["availMem"], info["threshold"], info["max"]))
    }

    @Test
    fun shareBuildsTheChooserWhatsAppAndProviderIntents() {
        launch()
        // The text goes out wrapped in a chooser, and the chooser's EXTRA_INTENT carries it.
        assertEquals(true, call("oauthplugin", "share_text_to_more", mapOf("argument_share_text" to "look")))
        val chooser = started()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("look", (chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java))!!.getStringExtra(Intent.EXTRA_TEXT))
        // Without the text argument, the plug-in answers false and starts nothing.
        assertEquals(false, call("oauthplugin", "share_text_to_more", emptyMap<String, Any>()))
        assertEquals(null, started())

        val image = File(app.filesDir, "a.png").apply { writeText("png") }
        // The image is shared by content URI, built from the provider authority, then "root", then
        // the file's absolute path.
        assertEquals(true, call("oauthplugin", "share_text_and_image_to_whats_app", mapOf("argument_share_text" to "t", "argument_share_image" to image.path)))
        val send = started()!!
        assertEquals(listOf("com.whatsapp", "image/*", "t", "content://com.dorratro.ttchat.provider/root" + image.path),
            listOf(send.`package`, send.type, send.getStringExtra(Intent.EXTRA_TEXT), send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java).toString()))

        // WhatsApp missing: the store page opens instead
        shadowOf(app).checkActivities(true)
        val store = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp"))
        shadowOf(app.packageManager).addResolveInfoForIntent(store, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.android.vending"; name = "Store" }
        })
        // The plug-in answers false when it had to fall back to the store page.
        assertEquals(false, call("oauthplugin", "share_text_to_whats_app", mapOf("argument_share_text" to "t")))
        assertEquals(store.data, started()!!.data)
        assertEquals(false, call("oauthplugin", "isAbleToSIWA"))
    }

    @Test
    fun resolutionComesFromTheRealMetrics() {
        launch()
        // The display's real size is set here, and the plug-in reports those real pixels.
        val display = app.getSystemService(WindowManager::class.java)!!.defaultDisplay
        shadowOf(display).setRealWidth(1080)
        shadowOf(display).setRealHeight(2400)
        assertEquals(mapOf("width" to 1080, "height" to 2400), call("ttchat_analytic", "getResolution"))
        assertEquals("Android 15", call("ttchat_analytic", "getPlatformVersion"))
    }

    @Test
    fun localeCodeFollowsTheDefault() {
        launch()
        // Only the language part of the default locale is returned: Brazilian Portuguese gives
        // "pt", and Japan gives "ja".
        Locale.setDefault(Locale("pt", "BR"))
        assertEquals("pt", call("com.dorratro/sys_locale", "getDefaultLocaleCode"))
        Locale.setDefault(Locale.JAPAN)
        assertEquals("ja", call("com.dorratro/sys_locale", "getDefaultLocaleCode"))
        assertEquals(true, call("com.dorratro/sys_locale", "printLocale"))
        // The second log line under the plug-in's tag holds both the language and the full locale.
        assertEquals("default locale: ja; ja_JP", ShadowLog.getLogsForTag("SysLocalePlugin")[1].msg)
    }

    @Test
    fun openAppChecksLaunchesOrFallsBackToTheMarket() {
        launch()
        val pm = shadowOf(app.packageManager)
        // Installs a package with one launcher activity, so the package manager can both find the
        // package and resolve its launch intent.
        pm.installPackage(PackageInfo().apply { packageName = "com.game"; applicationInfo = ApplicationInfo().apply { packageName = "com.game" } })
        pm.addActivityIfNotPresent(ComponentName("com.game", "com.game.Main"))
        pm.addIntentFilterForActivity(ComponentName("com.game", "com.game.Main"),
            android.content.IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        assertEquals(true, call("openapp", "check_app_exit", mapOf("argument_package_name" to "com.game")))
        assertEquals(false, call("openapp", "check_app_exit", mapOf("argument_package_name" to "com.other")))
        // An empty package name is rejected with error code -1 instead of a boolean.
        assertEquals("error -1 the package name err.", call("openapp", "check_app_exit", mapOf("argument_package_name" to "")))

        call("openapp", "open_app", mapOf("argument_package_name" to "com.game"))
        assertEquals(ComponentName("com.game", "com.game.Main"), started()!!.component)
        // An uninstalled package opens its store page instead, and that intent is aimed at the
        // store package.
        call("openapp", "open_app", mapOf("argument_package_name" to "com.other"))
        assertEquals(listOf("com.android.vending", "market://details?id=com.other"), started()!!.let { listOf(it.`package`, it.dataString) })

        // By default, the auto-start setting opens this app's details page in the system settings.
        assertEquals(true, call("openapp", "auto_start_setting"))
        assertEquals(listOf(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "package:" + app.packageName), started()!!.let { listOf(it.action, it.dataString) })
        // With this manufacturer set, the same call opens a component of that vendor's
        // security-center package instead.
        ShadowBuild.setManufacturer("Xiaomi")
        call("openapp", "auto_start_setting")
        assertEquals("com.miui.securitycenter", started()!!.component!!.packageName)
    }

    @Test
    fun openAppAndTheResetsAnswer() {
        // Launched with a push intent, so the resets have push data to clear.
        launch(Intent("com.dorratro.ttchat.push").putExtra("url", "ttchat://p"))
        // open_app replies null for an uninstalled package.
        assertEquals(null, call("openapp", "open_app", mapOf("argument_package_name" to "com.other")))
        val m = "receive_intent/messages"
        // Every reset replies null, and the push map reads back empty after resetPushMap.
        assertEquals(listOf(null, null, null, emptyMap<String, String>()),
            listOf(call(m, "resetShareText"), call(m, "resetLinkText"), call(m, "resetPushMap"), call(m, "getPushMap")))
    }

    @Test
    fun receiveIntentKeepsInitialAndLatestAndSendsEvents() {
        // The text of the launch intent becomes the initial share text.
        launch(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "first"))
        // Subscribes to the link and action event streams before the new intents arrive.
        listen("receive_intent/events-uni-link", "uni_link")
        listen("receive_intent/tt-action", "tt_action")
        controller.newIntent(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "second"))
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("ttchat://a")))
        controller.newIntent(Intent("com.dorratro.ttchat.action").putExtra("action_arg", "open_room"))
        controller.newIntent(Intent("com.dorratro.ttchat.push").putExtra("url", "ttchat://p").putExtra("title", "T"))
        // Lets the events posted for the new intents reach the handlers.
        shadowOf(Looper.getMainLooper()).idle()
        // Only the link and the action argument are streamed; the later share text and the push
        // intent send nothing on these two channels.
        assertEquals(listOf("ttchat://a", "open_room"), events)
        val m = "receive_intent/messages"
        // The initial share text can be read once and is null afterwards, while the latest share
        // text holds the newest one; the first link also counts as initial, since the launch
        // intent carried no link.
        assertEquals(listOf("first", null, "second", "ttchat://a", "ttchat://a"),
            listOf(call(m, "getInitialShareText"), call(m, "getInitialShareText"), call(m, "getLatestShareText"), call(m, "getInitialLink"), call(m, "getLatestLink")))
        val push = call(m, "getPushMap") as Map<*, *>
        // Fields missing from the push intent come back with defaults: "-1" for act_id and an
        // empty body.
        assertEquals(listOf("ttchat://p", "T", "-1", ""), listOf(push["url"], push["title"], push["act_id"], push["body"]))
    }
}
