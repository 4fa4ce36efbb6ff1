/*
 * Adapts a Cocos2dxEditText to EditTextWidget. Showing and hiding the field also opens and closes
 * the soft keyboard through InputMethodManager and notifies the field's optional listener.
 */
package org.cocos2dx.lib

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

internal class AndroidEditText(
    private val mActivity: Activity,
    private val mEditText: Cocos2dxEditText
): EditTextWidget {

    private fun closeKeyboard() {
        val imm = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(mEditText.windowToken, 0)
    }

    private fun openKeyboard() {
        val imm = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * The listener is discarded, so no per-keystroke text reaches callers through this adapter.
     */
    override fun setTextChangeListener(listener: (String) -> Unit) {
        // No-op on Android
    }

    override fun hide() {
        mEditText.listener?.onHide()
        closeKeyboard()
    }

    override fun show(defaultValue: String?, maxLength: Int, isMultiline: Boolean, confirmHold: Boolean,
        inputType: String?) {
        // The field is configured before the keyboard is requested, and the listener hears onShow
        // only after both steps.
        mEditText.show(defaultValue, maxLength, isMultiline, confirmHold, inputType)
        openKeyboard()

        mEditText.listener?.onShow()
    }

    override fun getText(): String {
        // Null text becomes an empty string.
        return mEditText.text?.toString() ?: ""
    }

    override fun setImeOptions(options: Int) {
        mEditText.imeOptions = options
    }
}
