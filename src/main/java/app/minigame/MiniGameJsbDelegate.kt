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

    val callbacks: ArrayList<JsbModule> = ArrayList()
    private val emptyInfo: String = ""

    override fun getModules(): ArrayList<JsbModule> {
        return callbacks
    }

    override fun getVersion(): String {
        return MiniGameManager2.getNetworkType()
    }

    override fun reset() {
        Logger.debug(TAG, "onGameAllReadyV2")
        MiniGameBridge.gameAllReady()
    }

    override fun reloadPage() {
        val map = hashMapOf<String, Any?>(
            "nickName" to GameConfig.launchUrl,
            "sex" to GameConfig.sessionType,
            "headerUrl" to GameConfig.userToken
        )
        val result = GameResult.ofResult(map).toJsonString()
        Logger.info(TAG, "getMyUserInfo $result")
        GameJsbHelper.getMyUserInfoResult(result)
    }

    override fun setScrollEnabled(canScroll: Boolean) {
        Logger.info(TAG, "setTalkEnable canTalk:$canScroll")
        MiniGameBridge.setMyMicEnable(canScroll)
    }

    override fun setFullscreen(isFullscreen: Boolean) {
        Logger.info(TAG, "setChattingBoxEnable canChat:$isFullscreen")
    }

    override fun setOrientation(duration: Int) {
        Logger.info(TAG, "vibrate $duration ms")
        if (duration != 0) {
            Vibrator.vibrate(application, abs(duration))
        }
    }

    override fun getSessionId(): String {
        Logger.info(TAG, "getRoomInfo")
        val jsonObject = JSONObject()
        jsonObject.put("roomType", MiniGameManager.orientation)
        return jsonObject.toString()
    }

    override fun getDeviceInfo(): String {
        Logger.info(TAG, "getMyMicInfo")
        return emptyInfo
    }

    override fun finishPage() {
        Logger.info(TAG, "prepareV2T")
    }

    override fun clearCache() {
        Logger.info(TAG, "keepTransform")
    }

    override fun hideLoading() {
        Logger.info(TAG, "startTransform")
    }

    override fun showLoading() {
        Logger.info(TAG, "endTransform")
    }

    override fun onPause() {
        MiniGameBridge.getMic { info ->
            Logger.info(TAG, "getMic result $info")
            GameJsbHelper.getMicResult(info)
        }
    }

    override fun getJsbDelegateParam(): String {
        return emptyInfo
    }

    override fun onResume() {
        val map = hashMapOf<String, Any?>(
            "nickName" to GameConfig.launchUrl,
            "sex" to GameConfig.sessionType,
            "openId" to GameConfig.gameId,
            "headerUrl" to GameConfig.userToken,
            "permissionCode" to GameConfig.heartbeatInterval
        )
        val result = GameResult.ofResult(map).toJsonString()
        Logger.info(TAG, "getCurrentUserInfo: $result")
        GameJsbHelper.getCurrentUserInfoResult(result)
    }

    override fun setUserAgent(info: String) {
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
            MiniGameManager.appKey = token
        } else {
            MiniGameBridge.reportTokenError(ret, "token error")
        }
    }

    override fun setValue(cpId: String, gameId: String) {
        Logger.info(TAG, "old login $cpId, $gameId")
    }

    override fun getUserInfo(): String {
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
        jsonObject.put("clientVersion", MiniGameManager.gameName)
        jsonObject.put("model", Build.MODEL)
        jsonObject.put("brand", Build.MANUFACTURER)
        jsonObject.put("pixelRatio", MiniGameManager.deviceDimension)
        jsonObject.put("appName", "kafu")
        jsonObject.put("statusBarHeight", getStatusBarHeight())
        val info = jsonObject.toString()
        Logger.info(TAG, "getSystemInfoSync $info")
        return info
    }

    override fun log(content: String) {
        Logger.info(TAG, "log content: $content")
    }

    override fun setKeepScreenOn(isPresenter: Boolean) {
        Logger.info(TAG, "setPresenterRole, isPresenter:$isPresenter")
    }

    override fun shareContent(gameInfo: String) {
        Logger.info(TAG, "onGameStart, gameInfo:$gameInfo")
        MiniGameBridge.onGameStart()
    }

    override fun setTheme(modeInfo: String) {
        Logger.debug(TAG, "setModeInfo $modeInfo")
        MiniGameBridge.setExtRoomInfo(modeInfo)
    }

    override fun showDialog(gameInfo: String) {
        Logger.info(TAG, "onJoinGame gameInfo:$gameInfo")
    }

    override fun saveValue(cpId: String, gameId: String) {
        Logger.info(TAG, "login from native game $gameId, cp $cpId")
        try {
            MiniGameManager.initGameInfo(gameId.toInt(), cpId.toInt())
        } catch (e: NumberFormatException) {
            Logger.error(TAG, "login failed", e)
            GameJsbHelper.loginV2Result(ResultCode.PARAM_ERROR.toJsonString())
            return
        }
        MiniGameBridge.login(cpId, gameId) { info ->
            Logger.debug(TAG, "set loginV2Result $info")
            GameJsbHelper.loginV2Result(info)
        }
    }

    override fun isFollowUser(openId: String) {
        Logger.info(TAG, "followUser openId:$openId")
        MiniGameBridge.followUser(openId)
    }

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

    override fun setBackgroundChroma(index: Int) {
        Logger.info(TAG, "onGameLoading, progress:$index")
        MiniGameBridge.onGameLoading(index.toDouble())
    }

    override fun endInvoking(gameInfo: String) {
        Logger.info(TAG, "onReadyGame gameInfo:$gameInfo")
    }

    override fun goBack() {
        Logger.info(TAG, "onGameAllReady")
        MiniGameBridge.gameAllReady()
    }

    override fun setSwipeBack(isTransparent: Boolean) {
        Logger.info(TAG, "showMicViews shouldShow:$isTransparent")
    }

    override fun setTitle(content: String) {
        Logger.info(TAG, "showToast, content:$content")
        MiniGameBridge.showToast(content)
    }

    override fun closeWindow() {
        Logger.info(TAG, "onGameLoadSuccess")
        MiniGameBridge.onGameLoadSuccess()
    }

    override fun setProgress(index: Int) {
        Logger.debug(TAG, "onButtonClick $index")
        MiniGameBridge.sdkButtonClicked(index)
    }

    override fun setSuperPlayerUrl(path: String) {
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

    override fun hideTitleBar() {
        Logger.info(TAG, "onGameLoadFail")
        MiniGameBridge.onGameLoadFail()
    }

    override fun playVideo(info: String) {
        Logger.info(TAG, "reportGameResult, info:$info")
    }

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

    fun saveImageToAlbum(
        fromPath: String,
        suffix: String,
        callback: (isSuccess: Boolean, finalPath: String) -> Unit
    ) {
        if (BlankChecker.INSTANCE.isBlank(fromPath)) {
            callback.invoke(false, fromPath)
            return
        }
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
