/*
 * Watches global layouts of the activity's decor view and tells one listener when the keyboard
 * state flips. register must come before any reports, and unregister removes this observer from
 * the tree.
 */
package shared.platform.base.widget.keyboard

import android.app.Activity
import android.graphics.Rect
import android.view.ViewTreeObserver

/** 通过窗口可见区域的变化判断软键盘的弹出与收起。 */
class KeyboardObserver(private val activity: Activity) : ViewTreeObserver.OnGlobalLayoutListener {
    interface KeyboardListener {
        fun onKeyboardVisibilityChanged(isShow: Boolean, keyboardHeight: Int)
    }

    private var listener: KeyboardListener? = null
    private var showing = false

    fun register(listener: KeyboardListener) {
        this.listener = listener
        activity.window.decorView.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    fun unregister() {
        activity.window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        listener = null
    }

    override fun onGlobalLayout() {
        val root = activity.window.decorView.rootView
        val visible = Rect()
        root.getWindowVisibleDisplayFrame(visible)
        // Height hidden below the visible frame. For example, a root of 2000 px with a visible
        // bottom of 1200 gives 800, which is above 2000/4 = 500, so the keyboard counts as shown
        // with height 800.
        val height = root.height - visible.bottom
        val show = height > root.height / 4
        if (show != showing) {
            showing = show
            // A hide always reports height 0.
            listener?.onKeyboardVisibilityChanged(show, if (show) height else 0)
        }
    }
}
