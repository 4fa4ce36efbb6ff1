/*
 * Answers the supportFunctions call with every supported JSB function name as a JSON array string,
 * ignoring all its parameters.
 */
package game.jsb

import app.dispatch.log.Logger
import jsb.bridge.RunClientFunctionResult
import jsb.bridge.SuccessResult
import jsb.bridge.sdk.SdkModule
import org.json.JSONArray

class SupportFunctionsJsbModule : SdkModule() {

    companion object {
        private val TAG: String = javaClass.name
        val supportFunctions: List<String> = arrayListOf("supportFunctions")
    }

    override fun log(content: String) {
        Logger.info(TAG, content)
    }

    override fun invokeFunction(
        param: String,
        callbackId: Int,
        jsbDelegateParam: String
    ): RunClientFunctionResult {
        // For example, with registry [a, b] the result is ["a","b","supportFunctions"]; the list
        // is fixed at its first access.
        return SuccessResult(JSONArray(FunctionListHolder.functionList).toString())
    }
}
