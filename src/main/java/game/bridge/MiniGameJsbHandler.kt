/*
 * Routes Flutter method-channel calls for the mini game to the game managers, the JSB helper and
 * the download helper. onMethodCall logs the call and launches a coroutine on GameScope, where
 * dispatchCall matches the method name and casts the arguments. It then writes the GameConfig or
 * MiniGameManager fields, or forwards the call to MiniGameManager2, GameJsbHelper or
 * MiniGameHelper. The answer goes back through replyResult on the main dispatcher. Most setters
 * answer with GameResult.emptyMapValue, and unknown method names get notImplemented.
 */
package game.bridge

import app.file.util.FileUtils
import app.file.util.JsonUtil
import app.minigame.CocosGameHelper
import app.minigame.GameResult
import app.minigame.MiniGameHelper
import app.minigame.manager.GameConfig
import app.minigame.manager.MiniGameManager
import app.minigame.manager.MiniGameManager2
import app.dispatch.log.Logger
import com.dorratro.tt.gamebaselib.GameJsbHelper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Holds no state of its own; every setter writes into the shared GameConfig, MiniGameManager or
 * MiniGameManager2 objects, so later calls on those objects see the latest values.
 */
object MiniGameJsbHandler : MethodChannel.MethodCallHandler {

    private const val TAG = "mini_game_f2a"

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Every method is logged except setMicVolumeChange.
        if (call.method != "setMicVolumeChange") {
            Logger.debug(TAG, "onMethodCall call ${call.method}; ${call.arguments}")
        }
        // Work runs in a coroutine, so onMethodCall returns at once and the Flutter side waits
        // until dispatchCall replies.
        GameScope.launch(GameScope.context) {
            dispatchCall(call, result)
        }
    }

    /**
     * Each branch must answer result exactly once. A null argument hit by !! or a wrong cast
     * throws before replyResult, so that call gets no reply.
     */
    private suspend fun dispatchCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "closeGame" -> {
                val closed = closeGame()
                // closeGameAsync returning false is reported as a GameResult error map instead of
                // success.
                replyResult(result, if (closed) GameResult.success().toMap() else GameResult.create("has close").toMap())
            }

            "isGameDownLoaded" -> {
                val args = call.arguments<List<String>>()!!
                replyResult(result, isGameDownloaded(args))
            }

            "getGamePath" -> {
                val args = call.arguments<List<String>>()!!
                // Replies on its own through the prepareGame callback, not through replyResult.
                queryGamePath(args, result)
            }

            "startGame" -> {
                val gamePath = call.arguments<String>()!!
                val flag = startGame(gamePath)
                val r = if (flag) GameResult.success() else GameResult.create("has close")
                Logger.info("GamePluginController", "$r +  $flag")
                replyResult(result, r.toMap())
            }

            "getInnterJs" -> {
                // args[0] is not read here; index 1 is the script URL and index 2 its MD5.
                val args = call.arguments<List<String>>()!!
                val jsUrl = args[1]
                val jsMd5 = args[2]
                checkInnerJs(jsUrl, jsMd5, result)
            }

            "tapSendButton" -> {
                tapSendButton()
                replyResult(result, GameResult.emptyMapValue)
            }

            "setClientVersion" -> {
                MiniGameManager.clientVersion = call.arguments<String>()!!
                replyResult(result, GameResult.emptyMapValue)
            }

            "setSex" -> {
                // Any Number is accepted and truncated by toInt, so 1.9 is stored as 1.
                GameConfig.sex = call.arguments<Number>()!!.toInt()
                replyResult(result, GameResult.emptyMapValue)
            }

            "setVisible" -> {
                replyResult(result, GameResult.emptyMapValue)
            }

            "setRoomType" -> {
                MiniGameManager.roomType = call.arguments<Number>()!!.toInt()
                replyResult(result, GameResult.emptyMapValue)
            }

            "setName" -> {
                // A null argument gives "default", and the blank check also maps "" or "   " to
                // "default", so nickName is never blank.
                val s = call.argOrDefault("default")
                if (s.isBlank()) {
                    GameConfig.nickName = "default"
                } else {
                    GameConfig.nickName = s
                }

                replyResult(result, GameResult.emptyMapValue)
            }

            "setGameInfo" -> {
                // Elements are cast one by one, so a non-Number at index 0 or 1 throws before
                // initGameInfo runs.
                val args = call.arguments<List<*>>()!!
                val gameId = (args[0] as Number).toInt()
                val cpId = (args[1] as Number).toInt()
                MiniGameManager.initGameInfo(gameId, cpId)
                replyResult(result, GameResult.emptyMapValue)
            }

            "setPermission" -> {
                val permission = call.arguments<Number>()!!.toInt()
                GameConfig.permissionCode = permission
                // The permission is kept as an Int in GameConfig but passed to MiniGameManager2 as
                // its decimal string.
                MiniGameManager2.changePermissions(permission.toString())
                replyResult(result, GameResult.emptyMapValue)
            }

            "setUserBubbleRes" -> {
                val param = call.arguments<String>()!!
                GameJsbHelper.invokeJsbFunction("UI", "", "setUserBubbleRes", param)
                replyResult(result, GameResult.emptyMapValue)
            }

            "setDefaultBubbleRes" -> {
                val param = call.arguments<String>()!!
                GameJsbHelper.invokeJsbFunction("UI", "", "setDefaultBubbleRes", param)
                replyResult(result, GameResult.emptyMapValue)
            }


            "setRect" -> {
                // Values come in logical units and are scaled to pixels. For example, x = 10 with
                // density 2.75 gives 27.5, which toInt truncates to 27.
                val args = call.arguments<List<*>>()!!
                val x = (args[0] as Number).toDouble()
                val y = (args[1] as Number).toDouble()
                val r = (args[2] as Number).toDouble()
                val b = (args[3] as Number).toDouble()

                val density = MiniGameManager.displayDensity
                MiniGameManager.updateRect(
                    (x * density).toInt(),
                    (y * density).toInt(),
                    (r * density).toInt(),
                    (b * density).toInt()
                )

                replyResult(result, GameResult.emptyMapValue)
            }

            "goToReadyPage" -> {
                goToReadyPage()
                replyResult(result, GameResult.emptyMapValue)
            }

            "sendBubbleMessage" -> {
                val args = call.arguments<String>()!!
                GameJsbHelper.invokeJsbFunction("UI", "", "sendBubbleMessage", args)
                replyResult(result, GameResult.emptyMapValue)
            }

            "setInputText" -> {
                // Any argument that is not a String is ignored silently, but the call is still
                // answered.
                call.arguments.let {
                    if (it is String) {
                        setInputText(it)
                    }
                }
                replyResult(result, GameResult.emptyMapValue)
            }

            "setModeInfo" -> {
                call.arguments.let {
                    if (it is String) {
                        setModeInfo(it)
                    }
                }
                replyResult(result, GameResult.emptyMapValue)
            }

            "setUserList" -> {
                setUserList(call.arguments<List<Map<String, *>>>()!!)
                replyResult(result, GameResult.emptyMapValue)
            }

            "getEngineType" -> {
                replyResult(result, 1)
            }

            "setGameVolume" -> {
                replyResult(result, GameResult.emptyMapValue)
            }

            "setProxyConfig" -> {
                // A null argument falls back to env 3. argOrDefault does not check the type, so a
                // non-Number argument fails at toInt.
                val arg = call.argOrDefault(3)
                MiniGameManager.env = arg.toInt()
                replyResult(result, GameResult.emptyMapValue)
            }

            "setExtRoomInfoCallback" -> {
                // Unlike setModeInfo, a null argument here is answered with an error map. The
                // string "null" still reaches setModeInfo, which ignores it and returns success.
                val mode = call.arguments<String>()
                if (mode == null) {
                    replyResult(result, GameResult.create("info is null").toMap())
                } else {
                    setModeInfo(mode)
                    replyResult(result, GameResult.emptyMapValue)
                }
            }

            "setGameSDKState" -> {
                val arg = call.arguments<Number>()!!.toInt()
                // This reply can arrive up to 800 ms late, because setGameSdkState suspends the
                // coroutine before returning.
                setGameSdkState(arg)
                replyResult(result, GameResult.emptyMapValue)
            }

            "setMicVolumeChange" -> {
                // Any parse failure is caught inside notifyUserTalkingChange, so this call is
                // always answered.
                notifyUserTalkingChange(call.arguments<Map<*, *>>()!!)
                replyResult(result, GameResult.emptyMapValue)
            }

            "setShowSwitchMode" -> {
                setShowSwitchMode(call.arguments<Boolean>()!!)
                replyResult(result, GameResult.emptyMapValue)
            }

            "showTips" -> {
                MiniGameManager2.showTips(call.argOrDefault(0))
                replyResult(result, GameResult.emptyMapValue)
            }

            "setLanguage" -> {
                MiniGameManager.language = call.argOrDefault("en")
                replyResult(result, GameResult.emptyMapValue)
            }

            "setOpenId" -> {
                GameConfig.openId = call.arguments<String>()!!
                replyResult(result, GameResult.emptyMapValue)
            }

            "setAvatar" -> {
                GameConfig.avatar = call.arguments<String>()!!
                replyResult(result, GameResult.emptyMapValue)
            }

            "getGameVolume" -> {
                replyResult(result, 50)
            }

            "getEngineVersion" -> {
                val engineVersion = GameJsbHelper.getApiLevel()
                Logger.debug(TAG, "getEngineVersion $engineVersion")
                replyResult(result, engineVersion)
            }

            else -> result.notImplemented()
        }
    }

    /**
     * Flutter requires MethodChannel.Result to be answered on the platform main thread, so every
     * reply switches to Dispatchers.Main whatever thread dispatchCall runs on.
     */
    private suspend fun replyResult(result: MethodChannel.Result, v: Any?) {
        withContext(Dispatchers.Main) {
            result.success(v)
        }
    }

    // 参数为空时返回默认值
    private fun <T> MethodCall.argOrDefault(default: T): T =
        arguments<T>() ?: default

    /**
     * Expects [gameId, version]. A game counts as downloaded only when its local version list
     * contains the version and the unpacked directory for that id and version exists, so a listed
     * version with a deleted folder reports false.
     */
    private fun isGameDownloaded(args: List<String>): Boolean {
        val gameId = args[0]
        val version = args[1]
        val localGameVersions = MiniGameHelper.getLocalGameVersions(gameId)

        val gameDir = CocosGameHelper.getGameDir(gameId, version)
        return localGameVersions.contains(version) && FileUtils.isDirectoryPath(gameDir)
    }

    fun goToReadyPage() {
        Logger.debug(TAG, "gotoReadyPage")
        GameJsbHelper.goToReadyPage()
    }

    private suspend fun setGameSdkState(state: Int) {
        Logger.debug(TAG, "setGameSdkState $state")
        val gameInfo = MiniGameManager.gameInfo
        // 游戏 6 在状态 0/1 时延迟 800ms 再更新
        if (gameInfo.gameId == 6 && (state == 0 || state == 1)) {
            Logger.debug(TAG, "delay $gameInfo $state 800 ms")
            delay(800)
        }

        MiniGameManager2.updateButtonState(state)
    }

    private suspend fun startGame(gamePath: String): Boolean {
        return MiniGameManager2.startGame(gamePath)
    }

    private fun notifyUserTalkingChange(args: Map<*, *>) {
        try {
            // JSONObject(Map) converts the map's entries, and a value it cannot wrap throws; the
            // exception is logged here and not rethrown.
            val jsonObject = JSONObject(args)
            GameJsbHelper.onUserTalkingChange(jsonObject.toString())
        } catch (e: Exception) {
            Logger.error(TAG, "onUserTalkingChange failed", e)
        }
    }

    private suspend fun tapSendButton() {
        // Runs on the main thread.
        withContext(Dispatchers.Main) {
            MiniGameManager2.tapActionButton()
        }
    }

    private suspend fun checkInnerJs(jsUrl: String, jsMd5: String, result: MethodChannel.Result) {
        Logger.info(TAG, "will checkInnerJs  with $jsUrl, $jsMd5")
        // Returns true when checkOrUpdateTTJSFile reports a usable script for this URL and MD5.
        // False is answered as an error map with "file not exist".
        val checkJsInner = MiniGameHelper.checkOrUpdateTTJSFile(jsUrl, jsMd5)
        Logger.info(TAG, "checkInnerJs result $checkJsInner")
        val r = if (checkJsInner) GameResult.success() else GameResult.create("file not exist")
        replyResult(result, r.toMap())
    }

    private fun setModeInfo(info: String) {
        Logger.debug(TAG, "setModeInfo $info")
        // Both an empty or blank string and the literal text "null" are dropped, so
        // MiniGameManager2 never gets them.
        if (info.isBlank() || info == "null") {
            Logger.debug(TAG, "return for info == null")
            return
        }
        MiniGameManager2.notifyRoomInfoChange(info)
    }

    /**
     * Expects at least five entries: id, version, URL at index 2 and MD5 at index 4. Index 3 is
     * not read, and a shorter list throws IndexOutOfBounds with no reply sent.
     */
    private fun queryGamePath(args: List<String>, result: MethodChannel.Result) {
        val gameId = args[0]
        val gameVersion = args[1]
        val gameUrl = args[2]
        val gameMd5 = args[4]
        Logger.debug(TAG, "queryGamePath $args")
        MiniGameHelper.prepareGame(
            gameId,
            gameVersion,
            gameUrl,
            gameMd5
        ) { path, _ -> result.success(path) }
    }

    private fun setUserList(param: List<Map<String, *>>) {
        // Each user map is serialized to one JSON string before it is forwarded.
        val s = JsonUtil.toJson(param)
        Logger.debug(TAG, "setUserList $s")
        MiniGameManager2.notifyUserListChange(s)
    }

    private suspend fun setInputText(text: String) {
        // Runs on the main thread.
        withContext(Dispatchers.Main) {
            MiniGameManager2.setInputText(text)
        }
    }

    private suspend fun closeGame(): Boolean {
        // The Boolean decides whether the closeGame branch answers with success or with the error
        // map.
        return MiniGameManager2.closeGameAsync()
    }

    private fun setShowSwitchMode(show: Boolean) {
        Logger.debug(TAG, "setShowSwitchMode $show")
        MiniGameManager2.showSwitchMode(show)
    }
}
