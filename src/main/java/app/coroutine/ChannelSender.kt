/*
 * Pushes call events to the Flutter side over one MethodChannel, each as a list led by the call id
 * and sent from a launched coroutine.
 */
package app.coroutine

import io.flutter.plugin.common.MethodChannel

object ChannelSender {
    /**
     * Assigned only by setup, which must run first; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var channel: MethodChannel

    private fun send(method: String, args: Any?) {
        CoroutineLauncher.launch {
            channel.invokeMethod(method, args)
        }
    }

    fun sendHeaders(callId: Int, headers: Map<String, String>) {
        send("didReceiveHeaders", listOf(callId, headers))
    }

    fun sendMessage(callId: Int, data: ByteArray) {
        send("didReceiveMessage", listOf(callId, data))
    }

    fun sendTrailers(callId: Int, trailers: Map<String, String>, statusCode: Int, errorMessage: String) {
        send("didReceiveTrailers", listOf(callId, trailers, statusCode, errorMessage))
    }

    fun setup(channel: MethodChannel) {
        this.channel = channel
    }
}
