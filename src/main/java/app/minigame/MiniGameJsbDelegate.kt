/*
 * Implements the JsbBridge callbacks that a mini game calls from its script side, and turns each
 * one into a log line, a host call on MiniGameBridge or MiniGameManager, or a reply. Replies go
 * back in two ways. Synchronous methods return a JSON string directly. Asynchronous ones, such as
 * getMic, login and isFollowUsers, pass a JSON string to GameJsbHelper once the host callback
 * fires. User and device data are read from GameConfig, MiniGameManager and Build on each call,
 * not kept here. Malformed JSON input is caught, then either only logged or answered with a
 * ResultCode error.
 */
package app.minigame

import android.app.Application
import android.content.res.Resources
import android.os.Build
import app.display.dpToPixel
import app.dispatch.log.Logger
import app.download.Vibrator
import app.file.util.BlankChecker
import app.file.util.FileUtils
import app.minigame.manager.GameConfig
import app.minigame.manager.MiniGameManager
import app.minigame.manager.MiniGameManager2
import app.cache.CacheDirectory
import com.dorratro.tt.gamebaselib.GameJsbHelper
import game.bridge.MiniGameBridge
import jsb.bridge.JsbBridge
import jsb.bridge.JsbModule
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import kotlin.math.abs

class MiniGameJsbDelegate(val application: Application) : JsbBridge {

    /**
     * getModules returns this list itself, so callers see and share the same instance; nothing in
     * this class adds entries to it.
     */
    val jsbModules: ArrayList<JsbModule> = ArrayList()
    /**
     * Reply returned unchanged by both getMyMicInfo and getJsbDelegateParam.
     */
    private val emptyInfo: String = ""

    override fun getModules(): ArrayList<JsbModule> {
        return jsbModules
    }

    override fun getNetworkType(): String {
        return MiniGameManager2.getNetworkType()
    }

    override fun onGameAllReadyV2() {
        Logger.debug(TAG, "onGameAllReadyV2")
        MiniGameBridge.gameAllReady()
    }

    /**
     * Replies through GameJsbHelper instead of returning, with the fields nested under result,
     * e.g. {"ret":0,"msg":"","result":{"nickName":...,"sex":...,"headerUrl":...}}.
     */
    override fun getMyUserInfo() {
        val map = hashMapOf<String, Any?>(
            "nickName" to GameConfig.nickName,
            "sex" to GameConfig.sex,
            "headerUrl" to GameConfig.avatar
        )
        val result = GameResult.ofResult(map).toJsonString()
        Logger.info(TAG, "getMyUserInfo $result")
        GameJsbHelper.getMyUserInfoResult(result)
    }

    override fun setTalkEnable(canTalk: Boolean) {
        Logger.info(TAG, "setTalkEnable canTalk:$canTalk")
        MiniGameBridge.setMyMicEnable(canTalk)
    }

    override fun setChattingBoxEnable(canChat: Boolean) {
        Logger.info(TAG, "setChattingBoxEnable canChat:$canChat")
    }

    /**
     * A zero duration does nothing, and a negative one is made positive, so -200 vibrates for 200
     * ms.
     */
    override fun vibrate(duration: Int) {
        Logger.info(TAG, "vibrate $duration ms")
        if (duration != 0) {
            Vibrator.vibrate(application, abs(duration))
        }
    }

    /**
     * The reply carries only roomType, e.g. {"roomType":<MiniGameManager.roomType>}.
     */
    override fun getRoomInfo(): String {
        Logger.info(TAG, "getRoomInfo")
        val jsonObject = JSONObject()
        jsonObject.put("roomType", MiniGameManager.roomType)
        return jsonObject.toString()
    }

    override fun getMyMicInfo(): String {
        Logger.info(TAG, "getMyMicInfo")
        return emptyInfo
    }

    override fun prepareV2T() {
        Logger.info(TAG, "prepareV2T")
    }

    override fun keepTransform() {
        Logger.info(TAG, "keepTransform")
    }

    override fun startTransform() {
        Logger.info(TAG, "startTransform")
    }

    override fun endTransform() {
        Logger.info(TAG, "endTransform")
    }

    /**
     * The host's reply is forwarded unchanged from inside the callback, so when the game receives
     * it depends on when MiniGameBridge invokes the lambda.
     */
    override fun getMic() {
        MiniGameBridge.getMic { info ->
            Logger.info(TAG, "getMic result $info")
            GameJsbHelper.getMicResult(info)
        }
    }

    override fun getJsbDelegateParam(): String {
        return emptyInfo
    }

    /**
     * Same reply shape as getMyUserInfo, with openId and permissionCode added.
     */
    override fun getCurrentUserInfo() {
        val map = hashMapOf<String, Any?>(
            "nickName" to GameConfig.nickName,
            "sex" to GameConfig.sex,
            "openId" to GameConfig.openId,
            "headerUrl" to GameConfig.avatar,
            "permissionCode" to GameConfig.permissionCode
        )
        val result = GameResult.ofResult(map).toJsonString()
        Logger.info(TAG, "getCurrentUserInfo: $result")
        GameJsbHelper.getCurrentUserInfoResult(result)
    }

    /**
     * Unparseable input is logged and dropped without a token error report. A missing ret keeps
     * the -10000 default and is reported as an error. The token is stored only when ret is 0 and
     * the token is not blank, so {"ret":0,"token":" "} is reported as error 0 and leaves
     * MiniGameManager.token untouched.
     */
    override fun setUserValidatedInfo(info: String) {
        Logger.info(TAG, "setUserValidatedInfo, info:$info")
        val jsonObject: JSONObject = try {
            JSONObject(info)
        } catch (e: Exception) {
            Logger.error(TAG, "setUserValidatedInfo failed", e)
            return
        }
        val token = jsonObject.optString("token")
        var ret = -10000
        if (jsonObject.has("ret")) {
            ret = jsonObject.optInt("ret", ret)
        }
        if (ret == 0 && token.isNotBlank()) {
            MiniGameManager.token = token
        } else {
            MiniGameBridge.reportTokenError(ret, "token error")
        }
    }

    override fun loginV2(cpId: String, gameId: String) {
        Logger.info(TAG, "old login $cpId, $gameId")
    }

    /**
     * Window sizes use the clamped values, not the raw screen sizes. system is the SDK level as a
     * string, e.g. "33". statusBarHeight is looked up on each call through getStatusBarHeight.
     */
    override fun getSystemInfoSync(): String {
        val jsonObject = JSONObject()
        jsonObject.put("screenWidth", MiniGameManager.screenWidth)
        jsonObject.put("screenHeight", MiniGameManager.screenHeight)
        jsonObject.put("windowWidth", MiniGameManager.clampedWindowWidth)
        jsonObject.put("windowHeight", MiniGameManager.clampedWindowHeight)
        jsonObject.put("gameTop", MiniGameManager.rectTop)
        jsonObject.put("gameBottom", MiniGameManager.rectBottom)
        jsonObject.put("gameLeft", MiniGameManager.rectLeft)
        jsonObject.put("gameRight", MiniGameManager.rectRight)
        jsonObject.put("language", MiniGameManager.language)
        jsonObject.put("platform", "Android")
        jsonObject.put("system", Build.VERSION.SDK_INT.toString())
        jsonObject.put("clientVersion", MiniGameManager.clientVersion)
        jsonObject.put("model", Build.MODEL)
        jsonObject.put("brand", Build.MANUFACTURER)
        jsonObject.put("pixelRatio", MiniGameManager.pixelRatio)
        jsonObject.put("appName", "kafu")
        jsonObject.put("statusBarHeight", getStatusBarHeight())
        val info = jsonObject.toString()
        Logger.info(TAG, "getSystemInfoSync $info")
        return info
    }

    override fun log(content: String) {
        Logger.info(TAG, "log content: $content")
    }

    override fun setPresenterRole(isPresenter: Boolean) {
        Logger.info(TAG, "setPresenterRole, isPresenter:$isPresenter")
    }

    override fun onGameStart(gameInfo: String) {
        Logger.info(TAG, "onGameStart, gameInfo:$gameInfo")
        MiniGameBridge.onGameStart()
    }

    override fun setModeInfo(modeInfo: String) {
        Logger.debug(TAG, "setModeInfo $modeInfo")
        MiniGameBridge.setExtRoomInfo(modeInfo)
    }

    override fun onJoinGame(gameInfo: String) {
        Logger.info(TAG, "onJoinGame gameInfo:$gameInfo")
    }

    /**
     * Both ids must parse as Int before the host login runs. For example, gameId "12a", or a value
     * beyond Int range, throws NumberFormatException, and the game gets PARAM_ERROR without
     * MiniGameBridge.login being called.
     */
    override fun login(cpId: String, gameId: String) {
        Logger.info(TAG, "login from native game $gameId, cp $cpId")
        try {
            MiniGameManager.initGameInfo(gameId.toInt(), cpId.toInt())
        } catch (e: NumberFormatException) {
            Logger.error(TAG, "login failed", e)
            GameJsbHelper.loginV2Result(ResultCode.PARAM_ERROR.toJsonString())
            return
        }
        // The host login receives the original strings, not the parsed integers passed to
        // initGameInfo.
        MiniGameBridge.login(cpId, gameId) { info ->
            Logger.debug(TAG, "set loginV2Result $info")
            GameJsbHelper.loginV2Result(info)
        }
    }

    override fun followUser(openId: String) {
        Logger.info(TAG, "followUser openId:$openId")
        MiniGameBridge.followUser(openId)
    }

    /**
     * Expects a JSON array of openIds. A parse failure in this synchronous part is answered with
     * PARAM_ERROR, and an empty host result is answered with GET_FOLLOW_USER_FAIL, so the game
     * always gets some reply string for those cases.
     */
    override fun isFollowUsers(openIdList: String) {
        Logger.info(TAG, "isFollowUsers openIdList:$openIdList")
        try {
            val array = JSONArray(openIdList)
            val idList = MutableList(array.length()) { array.getString(it) }
            MiniGameBridge.isFollowUsers(idList) { result ->
                if (result.isNotEmpty()) {
                    GameJsbHelper.isFollowUsersResult(result)
                } else {
                    GameJsbHelper.isFollowUsersResult(ResultCode.GET_FOLLOW_USER_FAIL.toJsonString())
                }
            }
        } catch (e: Exception) {
            Logger.error(TAG, "isFollowUser failed", e)
            GameJsbHelper.isFollowUsersResult(ResultCode.PARAM_ERROR.toJsonString())
        }
    }

    /**
     * Accepts either a bare openId or a JSON object holding openId. The substring check decides
     * which, so any input containing the text openId is parsed as JSON. A parse failure or missing
     * key is logged, and no card is shown.
     */
    override fun showUserInfoCard(info: String) {
        Logger.info(TAG, "showUserInfoCard info:$info")
        val openId = if (info.contains("openId")) {
            try {
                JSONObject(info).getString("openId")
            } catch (e: JSONException) {
                Logger.error(TAG, "showUserInfoCard failed", e)
                return
            }
        } else {
            info
        }
        MiniGameBridge.showCard(openId)
    }

    /**
     * Without a mode key, mode 0 is applied. With mode and openIdList, the mode is set for those
     * ids. With mode alone, it is set without a list. Failures are only logged, and the game gets
     * no reply.
     */
    override fun setVoiceMode(info: String) {
        Logger.info(TAG, "setVoiceMode info:$info")
        try {
            val jsonObject = JSONObject(info)
            if (jsonObject.has("mode")) {
                val mode = jsonObject.getInt("mode")
                if (jsonObject.has("openIdList")) {
                    val openIdList = jsonObject.getJSONArray("openIdList")
                    val idList = MutableList(openIdList.length()) { openIdList.getString(it) }
                    MiniGameBridge.setVoiceMode(mode, idList)
                } else {
                    MiniGameBridge.setVoiceMode(mode)
                }
            } else {
                MiniGameBridge.setVoiceMode(0)
            }
        } catch (e: Exception) {
            Logger.error(TAG, "setVoiceMode failed", e)
        }
    }

    /**
     * Progress is forwarded as a Double, e.g. 45 becomes 45.0.
     */
    override fun onGameLoading(progress: Int) {
        Logger.info(TAG, "onGameLoading, progress:$progress")
        MiniGameBridge.onGameLoading(progress.toDouble())
    }

    override fun onReadyGame(gameInfo: String) {
        Logger.info(TAG, "onReadyGame gameInfo:$gameInfo")
    }

    override fun onGameAllReady() {
        Logger.info(TAG, "onGameAllReady")
        MiniGameBridge.gameAllReady()
    }

    override fun showMicViews(shouldShow: Boolean) {
        Logger.info(TAG, "showMicViews shouldShow:$shouldShow")
    }

    override fun showToast(content: String) {
        Logger.info(TAG, "showToast, content:$content")
        MiniGameBridge.showToast(content)
    }

    override fun onGameLoadSuccess() {
        Logger.info(TAG, "onGameLoadSuccess")
        MiniGameBridge.onGameLoadSuccess()
    }

    override fun onButtonClick(buttonId: Int) {
        Logger.debug(TAG, "onButtonClick $buttonId")
        MiniGameBridge.sdkButtonClicked(buttonId)
    }

    /**
     * The suffix keeps its dot, so "/x/shot.png" gives ".png". A path with no dot is rejected
     * before any copy, and the copy outcome is only logged.
     */
    override fun savePathToAlbum(path: String) {
        Logger.info(TAG, "savePathToAlbum path:$path")
        val index = path.lastIndexOf('.')
        if (index < 0) {
            Logger.info(TAG, "savePathToAlbum fail")
            return
        }

        val suffix = path.substring(index)
        saveImageToAlbum(path, suffix) { isSuccess, _ ->
            Logger.info(TAG, "savePathToAlbum isSuccess:$isSuccess")
        }
    }

    override fun onGameLoadFail() {
        Logger.info(TAG, "onGameLoadFail")
        MiniGameBridge.onGameLoadFail()
    }

    override fun reportGameResult(info: String) {
        Logger.info(TAG, "reportGameResult, info:$info")
    }

    /**
     * A resource id of 0 means the platform dimen was not found, so 22 dp converted to pixels is
     * used instead.
     */
    fun getStatusBarHeight(): Int {
        val res: Resources = application.resources
        // 获得状态栏高度
        val resourceId = res.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            res.getDimensionPixelSize(resourceId)
        } else {
            application.dpToPixel(22)
        }
    }

    /**
     * Calls back on the calling thread before returning. A blank source fails straight away with
     * the original path. A successful copy reports the new path, and a failed copy reports the
     * original path.
     */
    fun saveImageToAlbum(
        fromPath: String,
        suffix: String,
        callback: (isSuccess: Boolean, finalPath: String) -> Unit
    ) {
        if (BlankChecker.INSTANCE.isBlank(fromPath)) {
            callback.invoke(false, fromPath)
            return
        }
        // The file name img_<milliseconds><suffix> is appended straight to path() with no
        // separator added, and two saves in the same millisecond with the same suffix produce the
        // same name.
        val toPath = "${CacheDirectory.directory().path()}img_${System.currentTimeMillis()}$suffix"
        val isSuccess = FileUtils.copyFile(fromPath, toPath)
        if (isSuccess) {
            callback.invoke(true, toPath)
        } else {
            callback.invoke(false, fromPath)
        }
    }

    companion object {
        private const val TAG = "mini_game_jsb_delegate"
    }
}
