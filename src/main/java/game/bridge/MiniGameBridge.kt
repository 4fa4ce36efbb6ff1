/*
 * Forwards requests from the mini-game side to the Flutter host over a single MethodChannel, and
 * hands back any replies. MiniGameBridge.init must store the channel before any other call,
 * because every call reads the lateinit field. Each public method picks a Flutter method name and
 * packs its arguments, then goes through callFlutterMethod. callFlutterMethod logs the call and
 * invokes the channel inside GameScope.launch. On success, the optional callback gets the raw
 * reply. On error or notImplemented the failure is only logged, so the callback never runs.
 */
package game.bridge

import app.dispatch.log.Logger
import app.minigame.GameResult
import app.minigame.manager.MiniGameManager
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject

object MiniGameBridge {

    /**
     * Set once by init. If it is read before then, Kotlin throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var methodChannel: MethodChannel

    fun init(methodChannel: MethodChannel) {
        this.methodChannel = methodChannel
    }

    fun showToast(content: String) {
        callFlutterMethod("showToast", content)
    }

    fun showCard(openId: String) {
        callFlutterMethod("showCard", openId)
    }

    fun followUser(openId: String) {
        callFlutterMethod("followUser", openId)
    }

    fun getMic(cb: (String) -> Unit) {
        callFlutterMethod("getMic", null) {
            // The reply must be a Map, or this cast throws. The map is turned into a JSON object
            // string for the game.
            cb(JSONObject(it as Map<*, *>).toString())
        }
    }

    fun setMyMicEnable(enable: Boolean) {
        callFlutterMethod("setMyMicEnable", enable)
    }

    fun setVoiceMode(mode: Int, openIds: List<Any> = emptyList()) {
        // The voice mode and the target ids go as one map. The ids default to an empty list.
        callFlutterMethod("setVoiceMode", mapOf("mode" to mode, "openIdList" to openIds))
    }

    fun showInputContainer() {
        callFlutterMethod("showInputContainer")
    }

    fun hideInputContainer() {
        callFlutterMethod("hideInputContainer")
    }

    fun showInputMethod() {
        callFlutterMethod("showInputMethod")
    }

    fun hideInputMethod() {
        callFlutterMethod("hideInputMethod")
    }

    fun setInputContent(
        defaultValue: String,
        maxLen: Int,
        isMultiline: Boolean,
        confirmHold: Boolean,
        inputType: String
    ) {
        // maxLen goes under the key "maxLength", so the Kotlin parameter name and the wire key
        // differ.
        callFlutterMethod(
            "setInputContent",
            mapOf(
                "defaultValue" to defaultValue,
                "maxLength" to maxLen,
                "isMultiline" to isMultiline,
                "confirmHold" to confirmHold,
                "inputType" to inputType
            )
        )
    }

    fun setActionButtonText(text: String) {
        callFlutterMethod("setActionButtonText", text)
    }

    fun showInputActionButton() {
        callFlutterMethod("showInputActionButton")
    }

    fun hideInputActionButton() {
        callFlutterMethod("hideInputActionButton")
    }

    fun gameAllReady() {
        callFlutterMethod("gameAllReady")
    }

    fun isFollowUsers(openIdList: List<String>, cb: (String) -> Unit) {
        callFlutterMethod("isFollowUsers", openIdList) {
            // This is an unchecked cast to a string-keyed map. An empty reply gives the callback
            // an empty string instead of a GameResult JSON.
            val result = it as Map<String, Any>
            Logger.debug("mini_game_a2f", "isFollowUsers result $result")
            if (result.isEmpty()) {
                cb("")
            } else {
                cb(GameResult.ofResult(result).toJsonString())
            }
        }
    }

    fun login(cpId: String, gameId: String, cb: (String) -> Unit) {
        // Both ids are parsed with toInt, so a non-numeric string throws NumberFormatException
        // before anything is sent. They travel as a two-element list in the order [cpId, gameId].
        callFlutterMethod("login", listOf(cpId.toInt(), gameId.toInt())) {
            // Rebuild the reply as JSON, adding room type and environment to the result
            (it as Map<*, *>).run {
                // The reply must hold a Map under "result", and its keys must be Strings. Example:
                // {ret:0, msg:"ok", result:{a:1}} becomes
                // {"ret":0,"msg":"ok","result":{"a":1,"roomType":…},"env":…}.
                val miniGameInfo = this["result"] as Map<*, *>
                val result = JSONObject()
                miniGameInfo.entries.forEach { entry ->
                    result.put(entry.key as String, entry.value)
                }
                // This put runs after the copy, so it replaces any "roomType" entry that came from
                // Flutter.
                result.put("roomType", MiniGameManager.roomType)
                val map = JSONObject()
                map.put("ret", this["ret"])
                map.put("msg", this["msg"])
                map.put("result", result)
                map.put("env", MiniGameManager.env)
                cb(map.toString())
            }
        }
    }

    fun onGameLoading(progress: Double) {
        callFlutterMethod("onGameLoading", progress)
    }

    fun onGameLoadFail() {
        callFlutterMethod("onGameLoadFail")
    }

    fun reportTokenError(code: Int, msg: String) {
        // Sent under the Flutter name "tokenError" as the list [code, msg].
        callFlutterMethod("tokenError", listOf(code, msg))
    }

    fun onGameLoadSuccess() {
        callFlutterMethod("onGameLoadSuccess")
    }

    fun onGameStart() {
        callFlutterMethod("onGameStart")
    }

    fun sdkButtonClicked(actionType: Int) {
        callFlutterMethod("sdkButtonClicked", actionType)
    }

    fun setGameLoadProgress(progress: Float) {
        callFlutterMethod("setGameLoadProgress", progress)
    }

    fun onGameEventNotify(map: Map<String, Any>) {
        callFlutterMethod("onGameEventNotify", map)
    }

    fun setExtRoomInfo(info: String) {
        callFlutterMethod("setExtRoomInfo", info)
    }

    fun callFlutterMethod(method: String, args: Any? = null, callback: ((Any?) -> Unit)? = null) {
        Logger.debug("mini_game_a2f", "call flutter method $method, $args")
        GameScope.launch {
            // methodChannel is first read here, inside the launched block.
            methodChannel.invokeMethod(
                method,
                args,
                object : ResultCallback(method) {
                    override fun success(result: Any?) {
                        Logger.info("mini_game_a2f", "call flutter method $method result $result")
                        callback?.invoke(result)
                    }
                })
        }
    }

    /**
     * error and notImplemented only log. Callers that pass a callback get no reply when the
     * Flutter side fails.
     */
    private abstract class ResultCallback(val method: String) : MethodChannel.Result {
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            Logger.error(
                "mini_game_a2f",
                "$method call error $errorCode, $errorMessage, $errorDetails"
            )
        }

        override fun notImplemented() {
            Logger.error("mini_game_a2f", "method notImplemented")
        }
    }
}
