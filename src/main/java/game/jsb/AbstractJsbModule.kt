/*
 * Turns each method name given to a module into a JSB function that forwards the call to the
 * Flutter side and waits for its answer. Each call blocks its thread in runBlocking and starts the
 * Flutter request in GameScope. It then suspends until the Flutter callback resumes it with a
 * RunClientFunctionResult. The method names of every constructed module are appended to a shared
 * registry, which FunctionListHolder reads to build the supported-function list.
 */
package game.jsb

import android.os.Handler
import android.util.Log
import app.dispatch.log.Logger
import game.bridge.GameScope
import jsb.bridge.JsbFunction
import jsb.bridge.JsbModule
import jsb.bridge.RunClientFunctionResult
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.runBlocking

abstract class AbstractJsbModule(
    flutterApi: FlutterApi,
    moduleName: String,
    secondModuleName: String,
    private val methods: List<String>,
    private val handler: Handler
) : JsbModule() {

    override val moduleName = moduleName
    override val secondModuleName = secondModuleName

    companion object {
        /**
         * This list is shared by all modules and is only appended to, so a name declared by two
         * modules appears twice.
         */
        val registry = mutableListOf<String>()
    }

    init {
        // Each name gets its own function object, stored in the inherited functions under that
        // name, so a repeated name in methods replaces the earlier entry.
        methods.forEach { method ->
            functions[method] = object : JsbFunction {
                override fun invoke(
                    param: String,
                    callbackId: Int,
                    jsbDelegateParam: String
                ): RunClientFunctionResult {
                    // This is nullable and mutable because it is assigned inside the runBlocking
                    // lambda. Once runBlocking returns, suspendCoroutine has already produced a
                    // value for it.
                    var result: RunClientFunctionResult? = null
                    // Blocks the calling thread until the Flutter side answers.
                    runBlocking {
                        // The continuation is resumed only from the Flutter callback below, so the
                        // calling thread stays blocked until that callback runs.
                        result = suspendCoroutine { continuation ->
                            GameScope.launch {
                                flutterApi.invokeMethod(
                                    method,
                                    this@AbstractJsbModule.moduleName,
                                    this@AbstractJsbModule.secondModuleName,
                                    callbackId.toLong(),
                                    param,
                                    jsbDelegateParam,
                                    object :
                                        JsbMessages.FlutterApiBase.Callback<JsbMessages.InvokedResult> {
                                        override fun handleResult(invokedResult: JsbMessages.InvokedResult?) {
                                            val runClientFunctionResult: RunClientFunctionResult
                                            if (invokedResult != null) {
                                                // This is converted with toInt() because
                                                // RunClientFunctionResult takes an Int code.
                                                val code = invokedResult.code.toInt()
                                                val errMsg = invokedResult.errMsg
                                                val resultParams = invokedResult.result
                                                runClientFunctionResult = RunClientFunctionResult(
                                                    code,
                                                    errMsg,
                                                    resultParams
                                                )
                                            } else {
                                                // A null reply from Flutter becomes code 0 with a
                                                // fixed message and empty params, so the caller
                                                // still receives a result object.
                                                runClientFunctionResult = RunClientFunctionResult(
                                                    code = 0,
                                                    errorMessage = "OPEN API DEFAULT RESULT",
                                                    resultParams = ""
                                                )
                                            }
                                            Log.d(
                                                "OpenApiJsbModule",
                                                "flutterApi.invokeMethod [$method] with result: $runClientFunctionResult"
                                            )
                                            // Resuming here unblocks the thread waiting in
                                            // runBlocking. The callback must resume only once,
                                            // since a second resume of the same continuation
                                            // throws IllegalStateException.
                                            continuation.resumeWith(
                                                Result.success(
                                                    runClientFunctionResult
                                                )
                                            )
                                        }

                                    }
                                )
                            }
                        }
                    }
                    Logger.debug(
                        "OpenApiJsbModule",
                        "runClientFunction() called with: " +
                                "param = $param, " +
                                "callbackId = $callbackId, " +
                                "jsbDelegateParam = $jsbDelegateParam"
                    )
                    Logger.debug("OpenApiJsbModule", "runClientFunction() called result: $result")
                    // This fallback exists only for the nullable type: code 0 with an empty
                    // message and empty params.
                    return result ?: RunClientFunctionResult(0, "", "")
                }
            }
        }
        // This runs after every function is registered, adding this module's names to the shared
        // registry.
        registry.addAll(methods)
    }

    override fun log(content: String) {
        Logger.info("OpenApiJsbModule", content)
    }
}
