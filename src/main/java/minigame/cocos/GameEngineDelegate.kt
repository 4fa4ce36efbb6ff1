/*
 * Sets up and drives one cocos game instance inside the given root view. startGame chooses the JS
 * file paths and installs a one-shot listener that registers the game's JSB delegate once the
 * renderer reports that the engine is initialized. It then calls initEngine and onResume.
 * initEngine takes a new global activity version, initialises the cocos helpers, adds a GL texture
 * view with its renderer to rootView, and wires up the input widgets. During teardown the stored
 * version is compared with the global one, so only the newest instance releases the shared engine
 * state.
 */
package minigame.cocos

import android.app.Activity
import android.content.Context
import android.os.Message
import android.view.View
import android.view.ViewGroup
import com.dorratro.tt.cocoslib.R
import com.dorratro.tt.cocoslib.support.anim.gl.texture.ShareGLThreadTextureView
import com.dorratro.tt.gamebaselib.GameJsbHelper
import app.dispatch.log.Logger
import app.minigame.CocosGameHelper
import app.minigame.manager.MiniGameManager2
import jsb.bridge.GameEngineJsbDelegate
import java.io.File
import org.cocos2dx.lib.CanvasRenderingContext2DImpl
import org.cocos2dx.lib.Cocos2dxEditBox
import org.cocos2dx.lib.Cocos2dxGLTextureView
import org.cocos2dx.lib.Cocos2dxHandler
import org.cocos2dx.lib.Cocos2dxHelper
import org.cocos2dx.lib.Cocos2dxRenderer
import org.cocos2dx.lib.InputActionDelegate

/**
 *
 * 1.创建GLTextureView
 * 2.初始化各种绑定对象
 * 3.注册jsb
 */
class GameEngineDelegate(val activity: Activity, val rootView: ViewGroup, val jsbDelegate: GameEngineJsbDelegate): Cocos2dxHelper.Cocos2dxHelperListener {

    // gl view
    var glTextureView: Cocos2dxGLTextureView? = null
    // cocos lifecycle handler
    var handler: Cocos2dxHandler? = null

    // game state
    // 引擎初始化完成
    var engineReady = false
    // resume/pause flag
    var paused: Boolean = true

    // engine initialized listener
    var initListener : Cocos2dxRenderer.OnGameEngineInitializedListener? = null


    /**
     * A copy of the global version, taken in initEngine; it stays 0 if initEngine never ran.
     */
    private var activityVersion = 0
    private var editTextWidget: EditTextBridge? = null
    /**
     * Guards onDestroy so that its teardown runs at most once per instance.
     */
    private var destroyed = false
    private var actionButtonWidget: ButtonWidget? = null

    /**
     * Reads initListener once and hands it to the new renderer. startGame therefore assigns the
     * listener before calling initEngine, and a listener set afterwards does not reach this
     * renderer.
     */
    private fun createRenderer(context: Context): Cocos2dxRenderer {

        // remove a texture view left from a previous run so it is not added twice
        val  gtview = rootView.findViewById<View>(R.id.cocos_gl_texture_view)
        if (gtview != null) {
            this.rootView.removeView(gtview)
        }

        this.glTextureView = createGLTextureView(context)

        // Published globally for cocos helper code; a newer instance overwrites it with its own
        // view.
        Cocos2dxHelper.sCocos2DxGLTextureView = this.glTextureView

        val cocos2dxRenderer = Cocos2dxRenderer()
        cocos2dxRenderer.setOnGameEngineInitializedListener(this.initListener)
        this.glTextureView?.setCocos2dxRenderer(cocos2dxRenderer)

        rootView.addView(this.glTextureView)

        return cocos2dxRenderer
    }

    /**
     * jsb环境准备就绪后, 初始化引擎
     *
     *
     */
    fun initEngine(gamePath: String, gameId: String, cpId: String) {
        Logger.debug(TAG, "onCreate: $this")
        // Each init takes the next higher version. For example, a global version of 2 becomes 3,
        // and this instance keeps 3, which marks it as the newest engine owner.
        ++Cocos2dxHelper.sActivityVersion
        this.activityVersion = Cocos2dxHelper.sActivityVersion

        Cocos2dxHelper.changeGameRootPath(gamePath, gameId, cpId)
        // Registers this object as the helper listener, so runOnGLThread, setKeepScreenOn and
        // showDialog calls from the engine arrive here.
        Cocos2dxHelper.init(activity, this)
        this.handler = Cocos2dxHandler(activity)
        CanvasRenderingContext2DImpl.init(activity)

        this.createRenderer(activity)

        initInputWidgets(activity)
    }

    fun onDestroy() {
        if (this.destroyed) {
            return
        }
        destroyed = true

        Logger.debug(TAG, "onDestroy: $this, mActivityVersion:$activityVersion, sActivityVersion:${Cocos2dxHelper.sActivityVersion}")

        // Only the newest instance tears down shared engine state. If this instance holds version
        // 2 and the global is 3, a newer instance has started: the release is skipped, but the
        // view reference is still dropped below.
        if (activityVersion >= Cocos2dxHelper.sActivityVersion) {
            CanvasRenderingContext2DImpl.destroy()
            Cocos2dxHelper.release(activityVersion)

            this.glTextureView?.apply {
                this.onDestroy(activityVersion, true)
                val parent = this.parent
                (parent as? ViewGroup)?.removeView(this)
            }
        }

        this.glTextureView = null
    }

    /**
     * Unlike onDestroy, this always detaches the view and releases only its surface, not the
     * helpers. It has no destroyed guard, but once glTextureView is null, later calls do nothing.
     */
    fun destroyView() {
        Logger.info(TAG, "destroyView: $this, mActivityVersion:$activityVersion, sActivityVersion:${Cocos2dxHelper.sActivityVersion}")
        this.glTextureView?.apply {
            val parent = this.parent
            (parent as? ViewGroup)?.removeView(this)

            if (activityVersion >= Cocos2dxHelper.sActivityVersion) {
                CanvasRenderingContext2DImpl.destroy()
                this.releaseSurface()
            }
        }

        this.glTextureView = null
    }

    /**
     * Keeps references to both widgets so that updateEditText and triggerActionButton can feed
     * host-side text and clicks into the engine.
     */
    private fun initInputWidgets(activity: Activity) {
        val editTextWidget = EditTextBridge()
        this.editTextWidget = editTextWidget
        val buttonWidget = ButtonWidget()
        this.actionButtonWidget = buttonWidget
        val inputActionDelegate = InputActionDelegate(activity, RootWidgetBridge(), editTextWidget, buttonWidget)
        Cocos2dxEditBox(activity, inputActionDelegate)
    }

    private fun createGLTextureView(context: Context): Cocos2dxGLTextureView {
        val textureView = Cocos2dxGLTextureView(context)
        // The fixed id lets createRenderer find and remove a view left in the same root by an
        // earlier run.
        textureView.id = R.id.cocos_gl_texture_view
        return textureView
    }

    fun triggerActionButton() {
        this.actionButtonWidget?.performClick()
    }

    fun onPause() {
        Logger.debug(TAG, "onPause()")
        this.paused = true
        Cocos2dxHelper.onPause()
        this.glTextureView?.onPause()
    }

    fun onResume() {
        Logger.debug(TAG, "onResume()")
        // paused is cleared before resumeEngine runs, because resumeEngine checks it.
        this.paused = false
        this.resumeEngine()
        this.glTextureView?.onResume()
    }

    private fun resumeEngine() {
        // engineReady is never set inside this class. Until other code sets it, onResume resumes
        // only the view and not the helper.
        if (this.engineReady && !this.paused) {
            Cocos2dxHelper.onResume()
        }
    }

    fun updateEditText(text: String) {
        this.editTextWidget?.updateText(text)
    }

    override fun runOnGLThread(runnable: Runnable?) {
        // A null runnable is dropped; any other runnable runs on the shared texture GL thread.
        runnable?.let {
            ShareGLThreadTextureView.runOnShareThread(it)
        }
    }


    /**
     * 更新屏幕常亮状态
     *
     */
    override fun setKeepScreenOn(activity: Activity, value: Boolean) {
        postKeepScreenOn(activity, value)
    }
    fun postKeepScreenOn(activity: Activity, value: Boolean) {
        // The activity is used only to reach the UI thread; the flag is applied to this delegate's
        // own view.
        activity.runOnUiThread { applyKeepScreenOn(this, value) }
    }


    override fun showDialog(pTitle: String?, pMessage: String?) {
        // Sent as message type 1 carrying a DialogMessage. If initEngine has not run yet, the
        // handler is null and the dialog is dropped.
        val msg = Message()
        msg.what = 1
        msg.obj = Cocos2dxHandler.DialogMessage(pTitle, pMessage)
        this.handler?.sendMessage(msg)
    }


    /**
     * 设置js文件路径并启动引擎
     *
     */
    fun startGame(gamePath: String, gameId: String, cpId: String) {
        // for ttminiGame
        GameJsbHelper.setJsbBuiltinFilePath(MiniGameManager2.builtinJsPath)

        // js文件存在时使用该文件，否则使用asset内置js
        if (File(CocosGameHelper.getTtJsDir()).exists()) {
            // A JS directory on disk takes precedence over the JS bundled in the assets.
            GameJsbHelper.setTTJSFilePath(CocosGameHelper.getTtJsDir())
        } else {
            val assetJsPath = MiniGameManager2.ttInnerJsPathWithPrefix
            Logger.info(TAG, "use asset inner js $assetJsPath")
            GameJsbHelper.setTTJSFilePath(assetJsPath)
        }

        // 引擎初始化完成后注册游戏jsb
        this.initListener = Cocos2dxRenderer.OnGameEngineInitializedListener { registerGameJsb(this@GameEngineDelegate)}

        Logger.info("jswrapper", "----------------- startGame gameId: $gameId -----------------")

        // Once the engine is set up, onResume clears paused and resumes the view, so startGame
        // leaves the game running.
        this.initEngine(gamePath, gameId, cpId)

        // run
        this.onResume()
    }

    companion object {
        const val TAG = "mini_game_cocos2dx_delegate"

        @JvmStatic
        fun applyKeepScreenOn(engine: GameEngineDelegate, value: Boolean) {
            // Does nothing if the delegate has no view, for example before initEngine or after
            // teardown.
            engine.glTextureView?.keepScreenOn = value

        }


        /**
         * Runs once the engine is initialized. It also clears initListener, so the one-shot
         * listener is not kept after registration.
         */
        fun registerGameJsb(engine: GameEngineDelegate) {
            // 1.set runOnGLThread
            GameJsbHelper.createRunEnvironment = GLThreadRunner::runOnGLThread
            // 2.register app jsb delegate
            GameJsbHelper.setGameEngineJsbDelegate(1, engine.jsbDelegate)
            // 3.update state
            engine.initListener = null
        }
    }

    /*
     * 在cocos GL线程执行任务
     */
    object GLThreadRunner {
        /**
         * Wraps a Kotlin function in a Runnable for Cocos2dxHelper.runOnGLThread. This path is
         * separate from the runOnGLThread override above, which posts to the shared texture
         * thread.
         */
        fun runOnGLThread(runnable: Function0<Unit>) {
            val r = Runnable {
                runnable()
            }
            Cocos2dxHelper.runOnGLThread(r)
        }
    }
}
