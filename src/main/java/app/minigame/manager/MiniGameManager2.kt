/*
 * Manages the lifecycle of one embedded game view and passes host events to the game through
 * GameJsbHelper. init stores the view factory, resolves the script asset paths and subscribes to
 * connectivity changes, which are forwarded as JSON. startGame creates the session when needed,
 * but only launches it once a platform view is attached; until then gameState waits at 1. Closing
 * destroys the session and sets state 3, and disposing the owning view drops a running game back
 * to 1.
 */
package app.minigame.manager

import android.app.Application
import app.dispatch.log.Logger
import game.bridge.GameScope
import minigame.cocos.GameEngineDelegate
import minigame.factory.GameEnvironment
import f.z.a.network.ConnectivityMonitor
import com.dorratro.tt.gamebaselib.GameJsbHelper
import io.flutter.embedding.engine.plugins.FlutterPlugin
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object MiniGameManager2 {

    var gamePath: String = ""
    var gameState: Int = 0 // 1: waiting to resume, 2: running, 3: closed

    /**
     * This default applies until initAssetPaths replaces it; the other three paths stay empty
     * until then.
     */
    var cocos2dJsPath: String = "flutter_assets/packages/gameplugin/assets/js/cocos2d-jsb.js"
    var builtinJsPath: String = ""
    var jsbEnginePath: String = ""
    var ttInnerJsPath: String = ""

    /**
     * Kept in a val so that the same lambda instance can be removed in unregisterNetworkListener.
     */
    val networkCallback: (Boolean) -> Unit = { isConnected -> notifyNetworkChange(isConnected) }

    var attached = false

    var sessionFactory: GameEnvironment? = null
    var gameSession: GameEngineDelegate? = null
    var networkMonitor: ConnectivityMonitor? = null

    /**
     * Marks the view that currently owns the game; disposals from any other view are ignored.
     */
    var platformViewOwner: Any? = null

    fun initAssetPaths(flutterAssets: FlutterPlugin.FlutterAssets) {
        cocos2dJsPath = flutterAssets.getAssetFilePathBySubpath("assets/js/cocos2d-jsb.js", "gameplugin")
        builtinJsPath = flutterAssets.getAssetFilePathBySubpath("assets/js/jsb-builtin.js", "gameplugin")
        jsbEnginePath = flutterAssets.getAssetFilePathBySubpath("assets/js/jsb-engine.js", "gameplugin")
        ttInnerJsPath = flutterAssets.getAssetFilePathBySubpath("assets/js/tt-inner.js", "gameplugin")
        Logger.info(
            "mini_game_manager",
            "init asset $cocos2dJsPath, $builtinJsPath, $jsbEnginePath, $ttInnerJsPath"
        )
    }

    val builtinJsPathWithPrefix: String get() {
        val p = "@assets/$builtinJsPath"
        Logger.info("mini_game_manager", "builtin path $p")
        return p
    }

    val ttInnerJsPathWithPrefix: String get() {
        val p = "@assets/$ttInnerJsPath"
        Logger.info("mini_game_manager", "inner js path $p")
        return p
    }

    fun isGameResumable() = gameState == 1
    fun isGameRunning() = gameState == 2

    /**
     * Must run before startGame, because ensureGameSession cannot create a view without the
     * factory.
     */
    fun init(application: Application, factory: GameEnvironment, flutterAssets: FlutterPlugin.FlutterAssets) {
        Logger.info("mini_game_manager", "init")
        sessionFactory = factory
        initAssetPaths(flutterAssets)
        networkMonitor = ConnectivityMonitor.create(application).also { it.addListener(networkCallback) }
    }

    /**
     * Creates the view only once and returns false if there is no factory or it yields null, so a
     * later call can retry.
     */
    fun ensureGameSession(): Boolean {
        if(gameSession == null) {
            gameSession = sessionFactory?.createGameView()
            if (gameSession == null) return false
        }
        return true
    }

    fun destroyGameSession(): Boolean {
        // Pauses the session, destroys its view and then the session itself, and clears the
        // reference; returns false if there was no session.
        return gameSession?.run {
            onPause()
            destroyView()
            onDestroy()
            gameSession = null
            true
        } ?: false
    }

    private fun unregisterNetworkListener() {
        networkMonitor?.removeListener(networkCallback)
        networkMonitor = null
    }

    /**
     * Falls back to none once onDetached has unregistered the monitor.
     */
    fun getNetworkType(): String = networkMonitor?.getNetworkType() ?: "none"

    fun tapActionButton() {
        gameSession?.triggerActionButton()
    }

    fun updateButtonState(type: Int) { GameJsbHelper.updateButtonState(type) }

    fun setInputText(text: String) { gameSession?.updateEditText(text) }

    fun notifyRoomInfoChange(info: String) {
        GameJsbHelper.roomInfoChange(info)
    }

    fun showSwitchMode(switch: Boolean) { GameJsbHelper.showSwitchMode(switch) }

    fun showTips(type: Int) { GameJsbHelper.showTips(type) }

    /**
     * Example: if this is called before any view attaches, it creates the session, sets state 1
     * and returns false; onPlatformViewAttached then starts the game through tryResumeGame.
     */
    suspend fun startGame(gamePath: String): Boolean {
        Logger.info("mini_game_manager", "startGame $gamePath; attached = $attached")
        this.gamePath = gamePath
        notifyNetworkChange()
        if (!ensureGameSession()) return false
        if (!attached) {
            // Started later from tryResumeGame once the platform view is attached
            gameState = 1
            return false
        }
        sendInitialUserInfo()
        return true
    }

    /**
     * Uses the stored gamePath, with the ids from MiniGameManager.gameInfo converted to strings.
     */
    private suspend fun sendInitialUserInfo() {
        val gameInfo = MiniGameManager.gameInfo

        withContext(Dispatchers.Main) {
            gameState = 2
            this@MiniGameManager2.gameSession?.startGame(
                gamePath,
                gameInfo.gameId.toString(),
                gameInfo.cpId.toString()
            )
        }
    }

    fun tryResumeGame() {
        Logger.info("mini_game_manager", "tryResumeGame state $gameState")
        // Only state 1 restarts, so a running or closed game is left alone.
        if (isGameResumable()) {
            GameScope.launch {
                sendInitialUserInfo()
            }
        }
    }

    fun notifyUserListChange(info: String) {
        GameJsbHelper.userListChange(info)
    }

    fun changePermissions(info: String) {
        GameJsbHelper.changePermissions(info)
    }

    /**
     * Switches to the main dispatcher because closeGame tears down views.
     */
    suspend fun closeGameAsync(): Boolean = withContext(Dispatchers.Main) {
        closeGame()
    }

    fun closeGame(): Boolean {
        Logger.info("mini_game_manager", "closeGame")
        gamePath = ""
        // State 3 keeps a later attach from restarting the game.
        gameState = 3
        val r = destroyGameSession()
        // The delegate is cleared even when there was no session to destroy.
        GameJsbHelper.setGameEngineJsbDelegate(0, null)
        Logger.info("mini_game_manager", "closeGame result $r")
        return r
    }

    /**
     * The default is read at call time and is false when no monitor is registered.
     */
    private fun notifyNetworkChange(isConnected: Boolean = networkMonitor?.isConnected ?: false) {
        val networkInfoJson = JSONObject()
        networkInfoJson.put("isConnected", isConnected)
        networkInfoJson.put("networkType", getNetworkType())
        GameJsbHelper.networkChange(networkInfoJson.toString())
    }

    fun onDetached() {
        Logger.info("mini_game_manager", "onDetachedFromActivity")
        closeGame()
        // Without the factory, ensureGameSession fails until init is called again.
        sessionFactory = null
        unregisterNetworkListener()
    }

    fun onPlatformViewAttached(view: Any) {
        Logger.info("mini_game_manager", "onPlatformViewAttached $view")
        platformViewOwner = view
        attached = true
        tryResumeGame()
    }

    fun onPlatformViewDispose(view: Any) {
        Logger.info("mini_game_manager", "onPlatformViewDispose $view")
        if (platformViewOwner == view) {
            GameScope.launch {
                // Checked again because another view may have attached between scheduling and
                // running this block.
                if (platformViewOwner != view) return@launch
                platformViewOwner = null
                attached = false
                // Only a running game drops back to state 1, so the next attach resumes it; a
                // closed game stays at 3.
                if (isGameRunning()) {
                    gameState = 1
                }
            }
        }
    }
}
