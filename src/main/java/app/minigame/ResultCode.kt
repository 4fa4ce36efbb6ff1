/*
 * Lists the result codes a mini game request can end with, each a numeric code and message that
 * can be sent as JSON text.
 */
package app.minigame

import org.json.JSONObject

enum class ResultCode(val code: Int, val message: String) {
    SUCCESS(0, "成功"),
    PARAM_ERROR(-20001, "参数错误"),
    GAME_IS_HIDE(-20002, "游戏被收起，无法请求"),
    NOT_THIS_GAME(-20003, "当前打开的不是该款游戏"),
    GET_OPEN_ID_FAIL(-20004, "获取openId失败"),
    NOT_ENOUGH_MIC(-20005, "房间暂时无空麦位可上"),
    REQUESTING_PERMISSION(-20006, "正在请求麦克风权限"),
    GET_MIC_FAIL(-20007, "获取麦位失败"),
    GET_FOLLOW_USER_FAIL(-20008, "获取关注用户失败"),
    NOT_IN_ROOM_FAIL(-20009, "不在房间内或roomid错误");

    /**
     * Builds the reply with keys ret and msg, so PARAM_ERROR gives ret -20001.
     */
    fun toJSONObject(): JSONObject {
        return JSONObject().apply {
            put("ret", code)
            put("msg", message)
        }
    }

    fun toJsonString(): String {
        return toJSONObject().toString()
    }
}
