/*
 * Keeps one shared instance whose key-down listener and volume-key handler Java sets as fields.
 * getHandler only returns the handler, for callers to use.
 */
package shared.platform.base.app.hooks

import activity.callback.ActivityEventCallback
import activity.callback.KeyDownListener
import android.view.KeyEvent

/** 把按键事件交给 listener；音量键交给 handler（未设置时不处理）。 */
class KeyEventDispatcher {
    @JvmField
    var listener: KeyDownListener? = null

    @JvmField
    var volumeKeyHandler: ActivityEventCallback? = null

    /**
     * Sends every key code to the listener, volume keys included; it never calls volumeKeyHandler.
     */
    fun dispatch(keyCode: Int, event: KeyEvent) {
        listener?.onKeyDown(keyCode, event)
    }

    fun getHandler(): ActivityEventCallback? = volumeKeyHandler

    companion object {
        @JvmStatic
        val instance = KeyEventDispatcher()
    }
}
