/*
 * Connects the mini game to Flutter. On engine attach it routes the game method channel to
 * MiniGameJsbHandler, builds the two JSB delegates and registers the host API. On activity attach
 * it registers the platform view factory and initialises MiniGameManager2 with an environment
 * built from those same delegates. Engine attach must come first, because the activity step reads
 * the lateinit binding and delegates. A config-change reattach repeats the activity step, and both
 * kinds of activity detach go to MiniGameManager2.onDetached.
 */
package com.dorratro.gameplugin

import android.app.Application
import android.os.Handler
import android.os.Looper
import app.minigame.MiniGameJsbDelegate
import app.minigame.manager.MiniGameManager2
import app.render.RenderHandler
import com.dorratro.tt.cocoslib.CocosGameEngineJsbDelegate
import game.bridge.MiniGameBridge
import game.bridge.MiniGameJsbHandler
import game.jsb.FlutterApi
import game.jsb.GameJsbHostApi
import game.jsb.JsbMessages
import game.jsb.JsbModuleFactory
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodChannel
import minigame.factory.GameEnvironment
import minigame.factory.MiniGameViewFactory
import minigame.factory.RootViewFactory

/** The mini game plug-in: its method channel, platform view and JSB host API. */
class GamePlugin : FlutterPlugin, ActivityAware {
    /**
     * Kept from engine attach for the activity step, which needs its platform view registry,
     * assets and application context.
     */
    private lateinit var binding: FlutterPlugin.FlutterPluginBinding
    private lateinit var engineJsbDelegate: CocosGameEngineJsbDelegate
    private lateinit var operateJsbDelegate: MiniGameJsbDelegate

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        this.binding = binding
        // onDetachedFromEngine clears the handler through a new MethodChannel object with this
        // same name, which works because handlers are registered on the messenger by name.
        val channel = MethodChannel(binding.binaryMessenger, CHANNEL)
        channel.setMethodCallHandler(MiniGameJsbHandler)
        MiniGameBridge.init(channel)
        engineJsbDelegate = CocosGameEngineJsbDelegate(RenderHandler())
        operateJsbDelegate = MiniGameJsbDelegate(binding.applicationContext as Application)
        // The host API gets the same delegate objects that the activity step later passes into
        // GameEnvironment.
        val hostApi = GameJsbHostApi(JsbModuleFactory(), FlutterApi(binding.binaryMessenger), Handler(Looper.getMainLooper()),
            engineJsbDelegate, operateJsbDelegate)
        JsbMessages.HostApi.setup(binding.binaryMessenger, hostApi)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        MethodChannel(binding.binaryMessenger, CHANNEL).setMethodCallHandler(null)
        // Passing null installs a null handler, which detaches the host channel.
        JsbMessages.HostApi.setup(binding.binaryMessenger, null)
    }

    override fun onAttachedToActivity(activityBinding: ActivityPluginBinding) {
        val rootViewFactory = RootViewFactory(activityBinding.activity)
        binding.platformViewRegistry.registerViewFactory(VIEW_TYPE, MiniGameViewFactory(activityBinding.activity, rootViewFactory))
        val environment = GameEnvironment(activityBinding.activity, rootViewFactory, engineJsbDelegate, operateJsbDelegate)
        // Runs again on every activity attach, including a reattach after a config change.
        MiniGameManager2.init(binding.applicationContext as Application, environment, binding.flutterAssets)
    }

    override fun onDetachedFromActivity() = MiniGameManager2.onDetached()

    override fun onReattachedToActivityForConfigChanges(activityBinding: ActivityPluginBinding) = onAttachedToActivity(activityBinding)

    override fun onDetachedFromActivityForConfigChanges() = onDetachedFromActivity()

    companion object {
        // The Dart side must use these same strings for the channel and for the platform view
        // type.
        const val CHANNEL = "com.dorratro/gameplugin"
        const val VIEW_TYPE = "com.dorratro/mini_game_view"
    }
}
