package jsb.bridge

/** A named group of functions the game engine can run on the client. */
abstract class JsbModule {
    abstract val moduleName: String
    abstract val secondModuleName: String
    val functions = HashMap<String, JsbFunction>()

    abstract fun log(content: String)

    open fun invoke(methodName: String, param: String, callbackId: Int, jsbDelegateParam: String): RunClientFunctionResult {
        val function = functions[methodName] ?: return ErrorResult(-2, "can not find function $methodName")
        return function.invoke(param, callbackId, jsbDelegateParam)
    }
}
