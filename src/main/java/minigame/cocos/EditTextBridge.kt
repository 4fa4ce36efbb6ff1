/*
 * Adapts the engine's text input widget to MiniGameBridge. show passes the input settings to the
 * bridge before opening the input method. Text typed on the host side comes back through
 * updateText, which caches it and notifies the listener.
 */
package minigame.cocos

import game.bridge.MiniGameBridge
import org.cocos2dx.lib.EditTextWidget

/**
 * cocos EditTextWidget 的桥接实现
 */
class EditTextBridge : EditTextWidget {

    private var textValue: String = ""
    private var textChangeListener: ((String) -> Unit)? = null

    /**
     * The value is stored before the listener runs, so a listener that calls getText already sees
     * the new text.
     */
    fun updateText(value: String) {
        this.textValue = value
        this.textChangeListener?.invoke(value)
    }

    override fun getText(): String {
        return this.textValue
    }

    override fun hide() {
        MiniGameBridge.hideInputMethod()
    }

    override fun setTextChangeListener(listener: (String) -> Unit) {
        this.textChangeListener = listener
    }

    override fun setImeOptions(options: Int) {
    }

    override fun show(defaultValue: String?, maxLength: Int, isMultiline: Boolean, confirmHold: Boolean, inputType: String?) {
        // A null default value or input type is sent as an empty string; the other settings are
        // passed through unchanged.
        MiniGameBridge.setInputContent(
            defaultValue ?: "", // content
            maxLength, // inputCount
            isMultiline, // multiLine
            confirmHold,
            inputType ?: ""
        )
        MiniGameBridge.showInputMethod()
    }

}
