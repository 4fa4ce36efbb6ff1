/*
 * Tests three plugins over their method channels: push analytics, the Xiaomi push channel and the
 * app-store channel. Each test starts from a real MainActivity under Robolectric. The idle helper
 * advances the main looper in 10 ms steps for up to 20 seconds. Pushes go in through WorkerProxy,
 * and the test waits until WorkManager shows one more succeeded work. Push arrivals are checked at
 * a local HTTP server that decodes what the SensorsData SDK uploads. The channel test builds an
 * APK with a channel block in its signing block and points the app's package code path at it.
 */
package push.analytic

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import com.appsflyer.AppsFlyerLib
import com.dorratro.ttchat.MainActivity
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.sun.net.httpserver.HttpServer
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.util.ReflectionHelpers
import push.analytic.data.PushData
import push.analytic.data.WorkerProxy
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import java.util.Base64
import java.util.zip.GZIPInputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class PushAnalyticsTest {
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val app = controller.get().application
    private val dart = controller.get().flutterEngine.dartExecutor.dartSide

    /**
     * It returns quietly at the deadline instead of throwing. Callers see the timeout as a
     * "timeout" reply or as a failing assertion.
     */
    private fun idle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    private fun call(channel: String, method: String, args: Any? = null): Any? {
        var reply: Any? = "timeout"
        // A separate done flag is needed because null is a valid reply.
        var done = false
        MethodChannel(dart, channel).invokeMethod(method, args, object : MethodChannel.Result {
            override fun success(result: Any?) { reply = result; done = true }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = "error $errorMessage"; done = true }
            override fun notImplemented() { reply = "notImplemented"; done = true }
        })
        idle { done }
        return reply
    }

    private fun initShenceConfig(serverUrl: String) = call(PUSH, "Messaging#initShenceConfig", mapOf(
        "config" to """{"serverConfig":{"serverUrl":"$serverUrl"}}""", "uid" to "10000000001",
        "commonParams" to mapOf("app" to "ttchat"), "enableLog" to false))

    /** What push SDKs' receivers do; returns when BackgroundWorker has run it. */
    private fun push(messageId: String) {
        val done = WorkQuery.fromStates(WorkInfo.State.SUCCEEDED)
        // Counting succeeded work before the enqueue lets the wait below end only when this push's
        // work has finished, even after earlier pushes.
        val before = WorkManager.getInstance(app).getWorkInfos(done).get().size
        WorkerProxy.enqueue(PushData(mapOf("messageId" to messageId, "data" to mapOf("push_type" to 1, "seq" to messageId)), 1, 1, 1, 0))
        idle { WorkManager.getInstance(app).getWorkInfos(done).get().size > before }
    }

    @Test
    fun pushArrivalReachesTheServerOncePerMessageOnlyOnceSensorsDataHasAServerUrl() {
        // The grants and the Wi-Fi transport give the code under test a connected network, so it
        // can send events.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
        val arrived = mutableListOf<String>()
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        // Decodes the urlencoded form. data_list is Base64, and gzipped when gzip=1; from it the
        // handler keeps the push_id of each app_sys_push_arrival event. The lock is needed because
        // this runs on the server's thread while the test thread reads arrived.
        server.createContext("/sa") { exchange ->
            val form = exchange.requestBody.readBytes().decodeToString().split("&")
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
            val data = Base64.getDecoder().decode(form["data_list"])
            val events = JSONArray((if (form["gzip"] == "1") GZIPInputStream(data.inputStream()).readBytes() else data).decodeToString())
            synchronized(arrived) {
                for (i in 0 until events.length()) events.getJSONObject(i).takeIf { it.optString("event") == "app_sys_push_arrival" }
                    ?.let { arrived.add(it.getJSONObject("properties").getString("push_id")) }
            }
            // A length of -1 sends the 200 with no body.
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        server.start()
        // Init with an empty server URL still answers true, but push "a" sent now must never reach
        // the server.
        assertEquals(true, initShenceConfig(""))
        push("a")

        val url = "http://localhost:${server.address.port}/sa?project=test"
        assertEquals(true, initShenceConfig(url))
        assertEquals(url, SensorsDataAPI.sharedInstance().serverUrl)
        val prefs = app.getSharedPreferences("com.dorratro.android.push.message.analytic", Context.MODE_PRIVATE)
        // The new config is also persisted, so the URL can be read back from the plugin's
        // preferences.
        assertEquals(url, JSONObject(prefs.getString("track_shence_key_config", "")!!).getJSONObject("serverConfig")["serverUrl"])
        push("b")
        // A repeated message id is reported once, so "b" appears only once in the final list.
        push("b")
        push("c")
        // Flushing makes the SDK upload now instead of waiting for its own schedule.
        SensorsDataAPI.sharedInstance().flush()
        idle { synchronized(arrived) { "c" in arrived } }
        server.stop(0)
        assertEquals(listOf("b", "c"), arrived)
    }

    @Test
    fun xiaomiPushIntentReachesTheDartSide() {
        val calls = mutableListOf<MethodCall>()
        MethodChannel(dart, XM).setMethodCallHandler { call, result -> calls.add(call); result.success(null) }
        assertEquals(false, call(XM, "xm_is_push_enable"))
        // Under Robolectric neither Xiaomi check is true.
        assertEquals(false, call(XM, "xm_is_xiaomi_device"))

        // An intent without the Xiaomi push action is ignored even though it carries "msg". The
        // push action's extras reach Dart as one xm_on_resume map.
        controller.newIntent(Intent(Intent.ACTION_VIEW).putExtra("msg", "other"))
        controller.newIntent(Intent("com.dorratro.ttchat.xmpush.action").putExtra("msg", "hi").putExtra("seq", 7))
        idle { calls.isNotEmpty() }
        assertEquals("xm_on_resume", calls.single().method)
        assertEquals(mapOf("msg" to "hi", "seq" to 7), calls.single().arguments)
    }

    @Test
    fun attachAsksForTheStoragePermissionItChecks() {
        // Setting up the activity requests exactly this one permission.
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), shadowOf(controller.get()).lastRequestedPermission.requestedPermissions.toList())
    }

    /** An APK whose signing block holds Walle's channel block (id 0x71777777) with [json]. */
    private fun apkWithChannel(json: String): File {
        val zip = ByteArrayOutputStream().also { ZipOutputStream(it).use { z -> z.putNextEntry(ZipEntry("classes.dex")); z.write(0) } }.toByteArray()
        // The test zip has no comment, so the end-of-central-directory record is its last 22
        // bytes; offset 16 in it holds where the central directory starts.
        val cd = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN).getInt(zip.size - 22 + 16)
        val value = json.toByteArray()
        // The signing block size leaves out its own leading 8-byte field. It counts the pair (an
        // 8-byte length, a 4-byte id and the value) plus the 8-byte size copy and the 16-byte
        // magic at the end. For the 40-byte JSON used below, that is 12 + 40 + 24 = 76, so the
        // block takes 84 bytes.
        val size = 12L + value.size + 24
        val block = ByteBuffer.allocate(size.toInt() + 8).order(ByteOrder.LITTLE_ENDIAN).putLong(size)
            .putLong(4L + value.size).putInt(0x71777777).put(value).putLong(size).put("APK Sig Block 42".toByteArray())
        // The block goes just before the central directory, where the reader looks for it.
        val apk = zip.copyOfRange(0, cd) + block.array() + zip.copyOfRange(cd, zip.size)
        // The central directory has moved by the block's length, so its offset in the end record
        // is rewritten to keep the zip readable.
        ByteBuffer.wrap(apk).order(ByteOrder.LITTLE_ENDIAN).putInt(apk.size - 22 + 16, cd + block.capacity())
        return File.createTempFile("channel", ".apk").apply { writeBytes(apk) }
    }

    @Test
    fun appChannelIsReadFromTheInstalledApk() {
        // The installed APK has no channel block, so both lookups answer null.
        assertNull(call(STORE, "getAppChannel"))
        assertNull(call(STORE, "getAppChannelInfo"))

        val apk = apkWithChannel("""{"channel":"huawei","campaign":"spring"}""")
        // Points the context's package code path at the built APK, which WalleChannelReader then
        // opens.
        ReflectionHelpers.setField(ReflectionHelpers.getField<Any>(app.baseContext, "mPackageInfo"), "mAppDir", apk.path)
        assertEquals("huawei", call(STORE, "getAppChannel"))
        assertEquals(mapOf("channel" to "huawei", "campaign" to "spring"),
            JSONObject(call(STORE, "getAppChannelInfo") as String).let { o -> o.keys().asSequence().associateWith { o[it] } })
        // The channel is also passed to AppsFlyer as its out-of-store value, and returned.
        assertEquals("huawei", call(STORE, "setChannelForAppsflyer"))
        assertEquals("huawei", AppsFlyerLib.getInstance().getOutOfStore(app))
    }

    companion object {
        const val PUSH = "plugins.dorratro.com/push_message_analytic"
        const val XM = "plugins.dorratro.com/xm_push_channel"
        const val STORE = "app_store_channel"
    }
}
