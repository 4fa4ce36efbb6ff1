/*
 * Drives the mini-game plugin the way Dart does: over GamePlugin.CHANNEL, the
 * flutter/platform_views channel and the JSB host and flutter channels. It checks what reaches the
 * Cocos engine and what comes back. ShadowCocosGameEngine.received is static and records each
 * engine message as "name payload", so it is cleared before every test. Calls the plugin makes
 * toward Dart land in fromGame and are answered from answers by method name. Most tests must run
 * startGame first, which creates the game's platform view before the startGame call. Download
 * tests also run a local HttpServer, which close stops along with the activity.
 */
package game.bridge

import android.os.Looper
import app.file.util.AppContext
import app.file.util.Md5Util
import app.minigame.CocosGameHelper
import app.minigame.MiniGameHelper
import app.minigame.ResultCode
import com.dorratro.gameplugin.GamePlugin
import com.dorratro.ttchat.MainActivity
import com.dorratro.tt.gamebaselib.GameJsbHelper
import com.sun.net.httpserver.HttpServer
import game.jsb.JsbMessages
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.cocos2dx.lib.ShadowCocosGameEngine
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class MiniGameTest {
    private val controller by lazy { Robolectric.buildActivity(MainActivity::class.java).setup() }
    private val dart by lazy { controller.get().flutterEngine.dartExecutor.dartSide }
    private val game by lazy { MethodChannel(dart, GamePlugin.CHANNEL) }
    private val fromGame = mutableListOf<MethodCall>()
    private val answers = mutableMapOf<String, Any?>()
    private var server: HttpServer? = null

    @Before
    fun listen() {
        ShadowCocosGameEngine.received.clear()
        // Each call from the plugin is recorded, then answered with answers[call.method], which is
        // null when a test set nothing for that method.
        game.setMethodCallHandler { call, result -> fromGame.add(call); result.success(answers[call.method]) }
    }

    @After
    fun close() {
        controller.pause().stop().destroy()
        server?.stop(0)
    }

    /**
     * Polls cond for up to 10 seconds. Between checks it idles the main looper and sleeps 5 ms, so
     * posted work and background threads both get to run; past the deadline check throws with
     * "timed out waiting for <what>".
     */
    private fun until(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    private fun call(method: String, args: Any? = null, channel: MethodChannel = game): Any? {
        // Unit marks "no answer yet", because null is a real reply. Unlike the other tests'
        // helpers, an error here is reported by its code, not its message.
        var reply: Any? = Unit
        channel.invokeMethod(method, args, object : MethodChannel.Result {
            override fun success(result: Any?) { reply = result }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = "error $errorCode" }
            override fun notImplemented() { reply = "notImplemented" }
        })
        until(method) { reply != Unit }
        return reply
    }

    /**
     * The trailing space keeps a name from matching longer names that start with it; callers strip
     * the name with substringAfter(' ') to get the JSON payload.
     */
    private fun engine(name: String) = ShadowCocosGameEngine.received.filter { it.startsWith("$name ") }

    private fun startGame(path: String = "/games/7/") {
        // Creates platform view id 1 of the game view type with the size 300 x 400. startGame is
        // only expected to answer ret 0 once this view exists.
        call("create", mapOf("id" to 1, "viewType" to GamePlugin.VIEW_TYPE, "params" to listOf(300.0, 400.0)),
            MethodChannel(dart, "flutter/platform_views"))
        assertEquals(mapOf("ret" to 0, "msg" to ""), call("startGame", path))
        // The engine starts after startGame has answered, so the test waits for the start message.
        until("engine start") { engine("start").isNotEmpty() }
    }

    private fun serve(path: String, body: ByteArray): String {
        // Port 0 lets the system pick a free port, and the server is kept so close can stop it.
        // Each request gets status 200 with the exact body length.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext(path) { it.sendResponseHeaders(200, body.size.toLong()); it.responseBody.use { o -> o.write(body) } }
            start()
        }
        return "http://127.0.0.1:${server!!.address.port}$path"
    }

    @Test
    fun startGameStartsTheEngineOnTheGamePathAndRegistersTheJsbDelegate() {
        // Before any game is started the version is 0; after startGame it is 13.
        assertEquals(0, call("getEngineVersion"))
        startGame("/games/7/")
        assertEquals(listOf("start /games/7/"), engine("start"))
        assertEquals(13, call("getEngineVersion"))
    }

    @Test
    fun closeGameDestroysTheSession() {
        startGame()
        assertEquals(mapOf("ret" to 0, "msg" to ""), call("closeGame"))
        assertEquals(0, call("getEngineVersion"))
        // A second close answers ret -1 with "has close" instead of closing again.
        assertEquals(mapOf("ret" to -1, "msg" to "has close"), call("closeGame"))
    }

    @Test
    fun setCallsChangeWhatTheEngineIsTold() {
        startGame()
        // The expected rect is each input times 2, the xhdpi density set by @Config: for example,
        // left 10 is reported as gameLeft 20.
        call("setRect", listOf(10, 20, 30, 40))
        call("setRoomType", 2)
        call("setLanguage", "fr")
        call("setClientVersion", "1.2.3")
        // A blank name is not passed on: getMyUserInfo reports the nickName "default".
        call("setName", " ")
        call("setProxyConfig", 5)
        val info = JSONObject(GameJsbHelper.getSystemInfoSync())
        assertEquals(listOf(20, 40, 60, 80), listOf("gameLeft", "gameTop", "gameRight", "gameBottom").map { info.getInt(it) })
        assertEquals("fr 1.2.3", info.getString("language") + " " + info.getString("clientVersion"))
        assertEquals(2, JSONObject(GameJsbHelper.getRoomInfo()).getInt("roomType"))
        GameJsbHelper.getMyUserInfo()
        assertEquals("default", JSONObject(engine("getMyUserInfoResult").single().substringAfter(' ')).getJSONObject("result").getString("nickName"))
        // The login result merges Dart's answer (openId u1) with the room type 2 and the proxy
        // config 5, which shows up as env.
        answers["login"] = mapOf("ret" to 0, "msg" to "ok", "result" to mapOf("openId" to "u1"))
        GameJsbHelper.login("10003", "3")
        until("login result") { engine("loginV2Result").isNotEmpty() }
        val login = JSONObject(engine("loginV2Result").single().substringAfter(' '))
        assertEquals("2 5 u1", "${login.getJSONObject("result").getInt("roomType")} ${login.getInt("env")} ${login.getJSONObject("result").getString("openId")}")
    }

    @Test
    fun loginAndUserCardWithMalformedIdsAnswerWithoutCrashing() {
        startGame()
        GameJsbHelper.login("", "3")
        // An empty first id is rejected at once with PARAM_ERROR, without asking Dart, so no wait
        // is needed.
        assertEquals(listOf("loginV2Result " + ResultCode.PARAM_ERROR.toJsonString()), engine("loginV2Result"))
        // A plain-text argument is dropped. Only the JSON form reaches Dart, as showCard with the
        // bare openId.
        GameJsbHelper.showUserInfoCard("openId u1")
        GameJsbHelper.showUserInfoCard("{\"openId\":\"u2\"}")
        until("showCard") { fromGame.any { it.method == "showCard" } }
        assertEquals(listOf("u2"), fromGame.filter { it.method == "showCard" }.map { it.arguments })
    }

    @Test
    fun aViewAttachedBeforeTheOldViewsDisposeRunsKeepsTheGameRunning() {
        startGame()
        val views = MethodChannel(dart, "flutter/platform_views")
        // Neither call waits for an answer, so view 2 is created while the dispose of view 1 may
        // still be pending; the game must still accept startGame.
        views.invokeMethod("dispose", mapOf("id" to 1))
        views.invokeMethod("create", mapOf("id" to 2, "viewType" to GamePlugin.VIEW_TYPE, "params" to listOf(300.0, 400.0)))
        assertEquals(mapOf("ret" to 0, "msg" to ""), call("startGame", "/games/7/"))
    }

    @Test
    fun engineCallsReachTheDartSideAndAnswersComeBack() {
        startGame()
        GameJsbHelper.showToast("hello")
        answers["isFollowUsers"] = mapOf("u1" to true)
        GameJsbHelper.isFollowUsers("[\"u1\"]")
        until("isFollowUsers result") { engine("isFollowUsersResult").isNotEmpty() }
        assertEquals("hello", fromGame.single { it.method == "showToast" }.arguments)
        // The JSON array sent by the engine reaches Dart as a list, and Dart's map comes back
        // wrapped as ret 0, msg "", result.
        assertEquals(listOf("u1"), fromGame.single { it.method == "isFollowUsers" }.arguments)
        assertEquals("isFollowUsersResult {\"ret\":0,\"msg\":\"\",\"result\":{\"u1\":true}}", engine("isFollowUsersResult").single())
    }

    @Test
    fun moduleCreatedThroughTheHostApiAnswersRunClientFunction() {
        startGame()
        val host = MethodChannel(dart, JsbMessages.HOST_CHANNEL)
        val flutterApi = MethodChannel(dart, JsbMessages.FLUTTER_CHANNEL)
        val invoked = mutableListOf<Any?>()
        flutterApi.setMethodCallHandler { call, result ->
            invoked.add(call.arguments)
            result.success(mapOf("code" to 0, "errMsg" to "", "result" to "room-42"))
        }
        call("create", listOf("Room", "", listOf("getRoomId")), host)
        var json: String? = null
        // runClientFunction blocks until Dart answers. It runs on its own thread, so this thread
        // can keep idling the main looper that delivers the answer.
        Thread { json = GameJsbHelper.runClientFunction("Room", "", "getRoomId", "{}", 7) }.start()
        until("runClientFunction") { json != null }
        assertEquals("{\"code\":0,\"errMsg\":\"\",\"result\":\"room-42\"}", json)
        // Dart receives the function name, the module, the second field, the callback id 7 as a
        // Long, the params and an empty string.
        assertEquals(listOf(listOf("getRoomId", "Room", "", 7L, "{}", "")), invoked)
        assertEquals("{\"code\":-2,\"errMsg\":\"can not find function nothing\",\"result\":\"\"}",
            GameJsbHelper.runClientFunction("Room", "", "nothing", "{}", 8))
    }

    @Test
    fun invokeMethodThroughTheHostApiRunsTheNamedFunction() {
        startGame()
        call("invokeMethod", listOf("UI", "", "setUserBubbleRes", "{}"), MethodChannel(dart, JsbMessages.HOST_CHANNEL))
        until("invokeJsbFunction") { engine("invokeJsbFunction").isNotEmpty() }
        // The empty second argument gives the double space between UI and setUserBubbleRes.
        assertEquals(listOf("invokeJsbFunction UI  setUserBubbleRes {}"), engine("invokeJsbFunction"))
    }

    @Test
    fun getGamePathDownloadsAndUnzipsThenStopsAtTheEngineFilesCheck() {
        // Touching controller builds the activity before the steps below run.
        controller
        val zip = ByteArrayOutputStream().also { b -> ZipOutputStream(b).use { it.putNextEntry(ZipEntry("main.js")); it.write("go()".toByteArray()) } }.toByteArray()
        val url = serve("/game.zip", zip)
        val md5 = Md5Util.md5Stream(zip.inputStream())
        // The md5 matches the served zip, so the download and unzip report success. The game is
        // still not counted as downloaded, because the expected engine files are not there.
        assertEquals("", call("getGamePath", listOf("7", "1.0", url, "", md5)))
        val event = fromGame.single { it.method == "onGameEventNotify" }.arguments as Map<*, *>
        assertEquals("true 7", "${event["unzip_result"]} ${event["download_game_id"]}")
        assertEquals(false, call("isGameDownLoaded", listOf("7", "1.0")))
    }

    @Test
    fun getInnterJsFetchesAndChecksTheInnerJs() {
        controller
        val js = "tt.inner = 1".toByteArray()
        val url = serve("/tt.js", js)
        // An md5 of 32 zeros does not match the body, so the file is rejected as "file not exist".
        assertEquals(mapOf("ret" to -1, "msg" to "file not exist"), call("getInnterJs", listOf("", url, "0".repeat(32))))
        assertEquals(mapOf("ret" to 0, "msg" to ""), call("getInnterJs", listOf("", url, Md5Util.md5Stream(js.inputStream()))))
        val saved = File(AppContext.getApplication().cacheDir, "tgame/ttJs")
        assertEquals("tt.inner = 1", saved.readText())
    }

    @Test
    fun gameVersionsKeepTheTwoNewestAndNameTheOneToRemove() {
        controller
        assertEquals("", MiniGameHelper.saveGameVersion("9", "1"))
        // Saving a version that is already kept answers null. A third new version makes room by
        // naming the oldest one, "1", for removal.
        assertEquals(null, MiniGameHelper.saveGameVersion("9", "1"))
        assertEquals("", MiniGameHelper.saveGameVersion("9", "2"))
        assertEquals("1", MiniGameHelper.saveGameVersion("9", "3"))
        File(CocosGameHelper.getGameDir("9", "3")).mkdirs()
        // Version 1 is no longer kept. Version 3 counts as downloaded once its game directory
        // exists.
        assertEquals(listOf(false, true), listOf("1", "3").map { call("isGameDownLoaded", listOf("9", it)) })
    }

    @Test
    fun versionInfoEditedWithoutAutoCommitIsKeptOnCommit() {
        controller
        val info = AppContext.getPreferences("tgame_info").apply { autoCommit = false }
        info.putString("game_local_info1_8", "4")
        info.remove("game_local_info2_8")
        // With autoCommit off, put and remove only reach the file through this explicit commit.
        // The removed slot then reads back as "".
        assertTrue(info.editor.commit())
        assertEquals(setOf("4", ""), MiniGameHelper.getLocalGameVersions("8"))
    }
}
