/*
 * Registers with Flutter: on attach it opens the "grpc_plugin" method channel, routes incoming
 * calls to MethodCallDispatcher, gives ChannelSender the channel for replies and builds the Cronet
 * engine; detach only removes the handler.
 */
package app.coroutine

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodChannel

/**
 * Flutter gRPC Plugin - Handles plugin registration
 */
class GrpcPlugin : FlutterPlugin {
    private lateinit var channel: MethodChannel

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "grpc_plugin")
        channel.setMethodCallHandler(MethodCallDispatcher)
        ChannelSender.setup(channel)
        GrpcCallManager.initEngine(flutterPluginBinding.applicationContext)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }
}
