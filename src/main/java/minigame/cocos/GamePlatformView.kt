/*
 * Hosts the game's root view inside Flutter as a platform view. It reports attach on construction
 * and dispose to MiniGameManager2, keyed by this object's hash code.
 */
package minigame.cocos

import android.view.View
import app.dispatch.log.Logger
import app.minigame.manager.MiniGameManager2
import io.flutter.plugin.platform.PlatformView
import minigame.factory.RootViewFactory

/**
 *
 * GamePlatformView
 * 通过getView提供RootViewFactory创建的FrameLayout（包含GLTextureView）
 */
class GamePlatformView(val rootViewFactory : RootViewFactory) : PlatformView {

    companion object {
        const val TAG = "mini_game_android_view"
    }

    init {
        Logger.info(TAG, "init GamePlatformView")
        // The same hash code is sent on dispose, so the manager can pair the two events for one
        // instance.
        MiniGameManager2.onPlatformViewAttached(this.hashCode())
    }

    override fun dispose() {
        Logger.info(TAG, "dispose GamePlatformView")
        MiniGameManager2.onPlatformViewDispose(this.hashCode())
    }

    /**
     * The factory caches its root, so every call returns the same view object.
     */
    override fun getView(): View {
        return this.rootViewFactory.getRootView()
    }

    override fun onFlutterViewAttached(flutterView: View) {
        Logger.info(TAG, "onFlutterViewAttached ${this.getView()}")
    }

    override fun onFlutterViewDetached() {
        Logger.info(TAG, "onFlutterViewDetached")
    }

}
