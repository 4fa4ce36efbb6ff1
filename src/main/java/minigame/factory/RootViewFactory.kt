/*
 * Lazily builds one FrameLayout sized from MiniGameManager's clamped window size and returns that
 * same view on every later call.
 */
package minigame.factory

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout
import app.minigame.manager.MiniGameManager

/*
 * 提供游戏外层根view
 *
 */
class RootViewFactory(private val activity: Activity) {

    // frame root view
    private var rootView: ViewGroup? = null

    fun getRootView(): ViewGroup {
        if (rootView == null) {
            val frameLayout = FrameLayout(this.activity)
            // The size is read only when the layout is first created; later window size changes do
            // not resize it.
            frameLayout.layoutParams = FrameLayout.LayoutParams(MiniGameManager.clampedWindowWidth,
                    MiniGameManager.clampedWindowHeight)
            this.rootView = frameLayout
        }

        return this.rootView!!
    }

}
