/*
 * Carries JSB module calls between Dart and the client over two method channels. HostApi.setup
 * decodes incoming calls by method name, reading positional list arguments, and replies with a
 * Response map or null. FlutterApiBase sends invokeMethod on the Flutter channel and turns the map
 * reply into an InvokedResult. On that outgoing side, no messenger, a non-map reply, an error and
 * notImplemented all reach the callback as null.
 */
package game.jsb

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

/**
 * The host API (Dart side -> client) and Flutter API (client -> Dart side) of the game's JSB modules, as Pigeon
 * generates them; here over method channels, arguments as lists, results as maps.
 */
object JsbMessages {
    const val HOST_CHANNEL = "dev.flutter.pigeon.GameJsbHostApi"
    const val FLUTTER_CHANNEL = "dev.flutter.pigeon.GameJsbFlutterApi"

    class Response(val success: Boolean, val message: String) {
        fun toMap() = mapOf("success" to success, "message" to message)

        /**
         * Starts with success false and an empty message, so a bare build() gives a failed
         * response with no message.
         */
        class Builder {
            private var success = false
            private var message = ""
            fun setSuccess(success: Boolean) = apply { this.success = success }
            fun setMessage(message: String) = apply { this.message = message }
            fun build() = Response(success, message)
        }
    }

    class InvokedResult(val code: Long, val errMsg: String, val result: String)

    interface HostApi {
        fun invokeMethod(moduleName: String, secondModuleName: String, method: String, param: String): Response
        fun invokeCallback(id: Long, param: String): Response
        fun create(moduleName: String, secondModuleName: String, methods: MutableList<String>)
        fun dispose()

        companion object {
            @Suppress("UNCHECKED_CAST")
            fun setup(binaryMessenger: BinaryMessenger, api: HostApi?) {
                MethodChannel(binaryMessenger, HOST_CHANNEL).setMethodCallHandler(api?.let {
                    MethodChannel.MethodCallHandler { call, result ->
                        val args = call.arguments<List<Any?>>() ?: emptyList()
                        when (call.method) {
                            "invokeMethod" -> result.success(
                                api.invokeMethod(args[0] as String, args[1] as String, args[2] as String, args[3] as String).toMap()
                            )
                            "invokeCallback" -> result.success(api.invokeCallback((args[0] as Number).toLong(), args[1] as String).toMap())
                            "create" -> result.success(api.create(args[0] as String, args[1] as String, (args[2] as List<String>).toMutableList()).let { null })
                            "dispose" -> result.success(api.dispose().let { null })
                            else -> result.notImplemented()
                        }
                    }
                })
            }
        }
    }

    /**
     * The messenger may be null, in which case each call reports null at once without sending
     * anything.
     */
    open class FlutterApiBase(private val binaryMessenger: BinaryMessenger?) {
        interface Callback<T> {
            fun handleResult(result: T?)
        }

        fun invokeMethod(
            method: String, moduleName: String, secondModuleName: String, callbackId: Long, param: String,
            jsbDelegateParam: String, callback: Callback<InvokedResult>
        ) {
            // The method name comes first here, unlike HostApi.invokeMethod, where it is the third
            // argument.
            val args = listOf(method, moduleName, secondModuleName, callbackId, param, jsbDelegateParam)
            MethodChannel(binaryMessenger ?: return callback.handleResult(null), FLUTTER_CHANNEL)
                .invokeMethod("invokeMethod", args, object : MethodChannel.Result {
                    override fun success(result: Any?) {
                        // A reply of {code: 0, errMsg: null, result: "x"} becomes InvokedResult(0,
                        // "", "x"), since missing strings become empty.
                        val map = result as? Map<*, *> ?: return callback.handleResult(null)
                        callback.handleResult(
                            InvokedResult((map["code"] as Number).toLong(), map["errMsg"] as String? ?: "", map["result"] as String? ?: "")
                        )
                    }

                    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) = callback.handleResult(null)

                    override fun notImplemented() = callback.handleResult(null)
                })
        }
    }
}
