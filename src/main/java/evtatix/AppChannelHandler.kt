/*
 * Serves the "app_store_channel" calls by mapping each method name to a handler and answering
 * unknown names with notImplemented. The handlers read the install channel through
 * WalleChannelReader, format it, or pass it to the AppsFlyer SDK. Each handler replies exactly
 * once on the given Result and reads through the application context rather than the context
 * passed in.
 */
package evtatix

import android.content.Context
import com.appsflyer.AppsFlyerLib
import com.meituan.android.walle.WalleChannelReader
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel.Result

/**
 * AppStorePlugin中涉及到与Android平台交互的具体逻辑可以在此类中进行添加
 */
internal object AppChannelHandler {
    /**
     * This is the api methods map channel.
     *
     * @param call
     * @param result
     */
    fun handleCall(call: MethodCall, result: Result, context: Context) {
        if ( call.method == "getAppChannelInfo") {
            handleGetAppChannelInfo(call, result, context)
        } else if (call.method == "getAppChannel") {
            handleGetAppChannel(call, result, context)
        } else if (call.method == "setChannelForAppsflyer") {
            handleSetChannelForAppsflyer(call, result, context)
        } else {
            result.notImplemented()
        }
    }

    fun handleGetAppChannel(call: MethodCall, result: Result, context: Context) {
        val applicationContext = context.applicationContext
        val channel = WalleChannelReader.getChannel(applicationContext)
        if (channel != null) {
            result.success(channel)
        } else {
            result.success(null)
        }
    }

    fun handleGetAppChannelInfo(call: MethodCall, result: Result, context: Context) {
        val applicationContext = context.applicationContext
        val channelInfo = WalleChannelReader.getChannelInfo(applicationContext)
        if (channelInfo != null) {
            // Builds the JSON text by hand, quoting every value as a string. For example, channel
            // "store" with extra info {k=v} yields {"channel":"store","k":"v"}.
            val sb = StringBuffer()
            sb.append("{")
            sb.append("\"channel\":")
            sb.append("\"" + channelInfo.channel+ "\"")
            if (channelInfo.extraInfo.isNotEmpty()) {
                channelInfo.extraInfo.entries.forEach {
                    sb.append(",")
                    sb.append("\"" + it.key + "\":")
                    sb.append("\"" + it.value+ "\"")
                }
            }
            sb.append("}")
            result.success(sb.toString())
        } else {
            result.success(null)
        }
    }

    fun handleSetChannelForAppsflyer(call: MethodCall, result: Result, context: Context) {
        val applicationContext = context.applicationContext
        // A String argument from Dart overrides the channel read from the package, and any other
        // argument, including none, falls back to that channel. A null channel is still passed to
        // setOutOfStore and then returned to Dart as null.
        val channel= if(call.arguments is String) call.arguments as String else WalleChannelReader.getChannel(applicationContext)
        AppsFlyerLib.getInstance().setOutOfStore(channel)
        if (channel != null) {
            result.success(channel)
        } else {
            result.success(null)
        }
    }

}
