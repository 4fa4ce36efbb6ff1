/*
 * Abstracts the text field that the input delegate shows, hides, reads, configures and listens to.
 */
package org.cocos2dx.lib

internal interface EditTextWidget {
    fun hide()
    fun show(defaultValue: String?, maxLength: Int, isMultiline: Boolean, confirmHold: Boolean, inputType: String?)
    fun getText(): String
    fun setImeOptions(options: Int)
    fun setTextChangeListener(listener: (text: String) -> Unit)
}
