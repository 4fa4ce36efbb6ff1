/*
 * Adapts the engine's action button to MiniGameBridge: text, show and hide go straight to the
 * bridge, while clicks come in through performClick and reach the single stored listener.
 */
package minigame.cocos

import game.bridge.MiniGameBridge
import org.cocos2dx.lib.ActionButtonWidget

// implements cocos ActionButtonWidget
class ButtonWidget : ActionButtonWidget {

    private var clickListener: (() -> Unit)? = null

    /**
     * Does nothing until setOnClickListener has run; a later listener replaces the earlier one.
     */
    fun performClick() {
        clickListener?.invoke()
    }

    override fun setOnClickListener(listener: () -> Unit) {
        clickListener = listener
    }

    override fun setText(text: String) {
        MiniGameBridge.setActionButtonText(text)
    }

    override fun show() {
        MiniGameBridge.showInputActionButton()
    }

    override fun hide() {
        MiniGameBridge.hideInputActionButton()
    }

}
