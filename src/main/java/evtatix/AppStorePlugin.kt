/*
 * Registers the "app_store_channel" method channel when attached to the engine. It forwards every
 * call to AppChannelHandler along with the application context captured at attach time. Detaching
 * removes the handler, so later calls no longer reach this plugin.
 */
package evtatix

import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/**
 * 此类用来实现flutter与android进行交互，获取android包渠道信息
 */
class AppStorePlugin : FlutterPlugin, MethodCallHandler {
    private lateinit var channel: MethodChannel
    /**
     * Filled in onAttachedToEngine, which has to run before any call is dispatched through
     * onMethodCall.
     */
    private lateinit var applicationContext:Context

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
        applicationContext= flutterPluginBinding.applicationContext
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "app_store_channel")
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        AppChannelHandler.handleCall(call, result,this.applicationContext)
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }
}
