/*
 * Wraps a return code, message and optional payload map that the mini-game bridge hands back to a
 * game. It can be serialized as a JSON string with the keys ret, msg and result, or returned as a
 * plain map. The companion builds the common shapes: code 0 with an empty message for success, or
 * a caller-chosen code that defaults to -1 for failures.
 */
package app.minigame

import org.json.JSONObject

data class GameResult(val ret: Int, val msg: String, val result: Map<String, Any?>? = null) {

    fun toJsonString(): String {
        val jsonObject = JSONObject()
        jsonObject.put("ret", ret)
        jsonObject.put("msg", msg)
        // The result key is left out entirely when there is no payload, rather than written as
        // null.
        if (result != null) {
            val resultJson = JSONObject()
            for (entry in result) {
                resultJson.put(entry.key, entry.value)
            }
            jsonObject.put("result", resultJson)
        }
        return jsonObject.toString()
    }

    fun toMap(): Map<String, Any?> {
        val map = mutableMapOf<String, Any?>(
            "ret" to ret,
            "msg" to msg
        )
        if (result != null) {
            map["result"] = result
        }
        return map
    }

    companion object {

        /**
         * Built once when the companion is initialized, and holds only ret 0 and an empty msg,
         * because ofResult() defaults to a null payload.
         */
        val emptyMapValue = ofResult().toMap()

        fun success() = ofResult()

        fun create(msg: String, ret: Int = -1): GameResult {
            return GameResult(ret, msg)
        }

        fun ofResult(result: Map<String, Any?>? = null): GameResult {
            return GameResult(0, "", result)
        }
    }
}
