package jsb.bridge

import org.json.JSONObject

/** What a client function answers the engine, as the JSON the engine reads. */
open class RunClientFunctionResult(val code: Int, val errorMessage: String, val resultParams: String) {
    fun toJson(): String = JSONObject().put("code", code).put("errMsg", errorMessage).put("result", resultParams).toString()

    override fun toString() = toJson()
}

class SuccessResult(result: String) : RunClientFunctionResult(0, "", result)

class ErrorResult(code: Int, errorMessage: String) : RunClientFunctionResult(code, errorMessage, "")

/** The engine's answer to a JSB function the client invoked. */
data class InvokeJsbResult(val success: Boolean, val result: String)
