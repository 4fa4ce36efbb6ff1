/*
 * Handles method calls from the Flutter channel off the main thread. onMethodCall launches a
 * coroutine on CoroutineLauncher.dispatcher, and handleCall picks a GrpcCallManager operation by
 * method name and unpacks its arguments. The return value, or the exception text, goes back on the
 * main dispatcher. Unknown method names succeed with null.
 */
package app.coroutine

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object MethodCallDispatcher : MethodChannel.MethodCallHandler {

    private suspend fun handleCall(call: MethodCall, result: MethodChannel.Result) {
        val value: Any? = when (call.method) {
            "startCall" -> {
                // Arguments come as a list whose first two elements are destructured; a null list,
                // too few elements or a failed cast throws and is reported by onMethodCall.
                val (arguments, callType) = call.arguments<List<Any>>()!!
                GrpcCallManager.startCall(arguments as Map<*, *>, callType as Int)
            }

            "writeData" -> {
                val (callId, data) = call.arguments<List<Any>>()!!
                GrpcCallManager.writeData(callId as Int, data as ByteArray)
                null
            }

            "createChannel" -> {
                val arg = call.arguments<Map<String, Any?>>()!!
                GrpcCallManager.createChannel(arg)
            }

            "shutdownChannel" -> {
                val arg = call.arguments<Map<String, Any?>>()!!
                GrpcCallManager.shutdownChannel(arg)
                null
            }

            "closeCall" -> {
                val arg = call.arguments<Int>()!!
                GrpcCallManager.closeCall(arg)
                null
            }

            "terminateChannel" -> {
                val arg = call.arguments<Map<String, Any?>>()!!
                GrpcCallManager.terminateChannel(arg)
                null
            }

            "cancelCall" -> {
                val arg = call.arguments<Int>()!!
                GrpcCallManager.cancelCall(arg)
                null
            }

            else -> null
        }
        // Replies are sent on the main dispatcher, the thread Flutter expects channel results on.
        withContext(Dispatchers.Main) {
            result.success(value)
        }
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        CoroutineLauncher.launch(CoroutineLauncher.dispatcher) {
            try {
                handleCall(call, result)
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    result.error("GrpcCall", e.toString(), null)
                }
            }
        }
    }
}
