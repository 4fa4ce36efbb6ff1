package jsb.bridge.sdk

import jsb.bridge.JsbModule
import jsb.bridge.RunClientFunctionResult

/** A client module of the SDK itself: answers every function of its module with invokeFunction. */
abstract class SdkModule : JsbModule() {
    override val moduleName = "SDK"
    override val secondModuleName = ""

    abstract fun invokeFunction(param: String, callbackId: Int, jsbDelegateParam: String): RunClientFunctionResult

    override fun invoke(methodName: String, param: String, callbackId: Int, jsbDelegateParam: String) =
        invokeFunction(param, callbackId, jsbDelegateParam)
}
