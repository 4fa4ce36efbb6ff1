/*
 * Drives the engine's on-screen text input. show stores the hold flag, maps the confirm type to
 * IME flags and a button title, reveals the container and field, and stops the GL view from
 * handling touch and key events. hide reverses this and reports completion to Cocos2dxEditBox.
 * init must run first, so the box starts hidden and the button and text listeners are wired.
 */
package org.cocos2dx.lib

import android.app.Activity
import android.text.TextUtils
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button

import app.dispatch.log.Logger

import com.dorratro.tt.cocoslib.R

private const val myTag = "CocosEditTextAction"

internal class InputActionDelegate(
    private val mActivity: Activity,
    private val mRoot: RootWidget,
    private val mEditText: EditTextWidget,
    private val mButton: ActionButtonWidget
): InputDelegate {

    /**
     * Confirm button title
     */
    private var mButtonTitle: String = ""
    /**
     * If hold keyboard after confirmed
     */
    private var mConfirmHold: Boolean = true

    /**
     * Each known type pairs its IME action with IME_FLAG_NO_EXTRACT_UI. Unknown types leave the
     * IME options unchanged and clear the title, which later hides the button.
     */
    private fun setConfirmType(confirmType: String) {
        when {
            confirmType.contentEquals(InputDelegate.ACTION_DONE) -> {
                mEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_ACTION_DONE)
                mButtonTitle = mActivity.resources.getString(R.string.done)
            }
            confirmType.contentEquals(InputDelegate.ACTION_NEXT) -> {
                mEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_ACTION_NEXT)
                mButtonTitle = mActivity.resources.getString(R.string.next)
            }
            confirmType.contentEquals(InputDelegate.ACTION_SEARCH) -> {
                mEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_ACTION_SEARCH)
                mButtonTitle = mActivity.resources.getString(R.string.search)
            }
            confirmType.contentEquals(InputDelegate.ACTION_GO) -> {
                mEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_ACTION_GO)
                mButtonTitle = mActivity.resources.getString(R.string.go)
            }
            confirmType.contentEquals(InputDelegate.ACTION_SEND) -> {
                mEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_ACTION_SEND)
                mButtonTitle = mActivity.resources.getString(R.string.send)
            }
            else -> {
                mButtonTitle = ""

                Logger.warn(myTag, "unknown confirm type $confirmType")
            }
        }
    }

    override fun init() {
        mRoot.hide()

        // Confirm reports the text, then hides the box only when hold is off. In that case hide
        // also reports completion.
        mButton.setOnClickListener {
            Cocos2dxEditBox.onKeyboardConfirm(mEditText.getText())
            if (!mConfirmHold) {
                hide()
            }
        }
        mEditText.setTextChangeListener {
            Cocos2dxEditBox.onKeyboardInput(it)
        }
    }

    /**
     * Completion is reported after the widgets are hidden, and the field's text is still read at
     * that point. The GL view then regains focus and resumes the event handling that show turned
     * off.
     */
    override fun hide() {
        mEditText.hide()
        mRoot.hide()

        Cocos2dxEditBox.onKeyboardComplete(mEditText.getText())

        val view = Cocos2dxHelper.sCocos2DxGLTextureView
        if (view != null) {
            view.requestFocus()
            view.setStopHandleTouchAndKeyEvents(false)
        }
    }

    override fun show(
        defaultValue: String, maxLength: Int, isMultiline: Boolean,
        confirmHold: Boolean, confirmType: String, inputType: String) {

        // Both steps run before the title check, because setConfirmType writes mButtonTitle.
        mConfirmHold = confirmHold
        setConfirmType(confirmType)

        if (TextUtils.isEmpty(mButtonTitle)) {
            mButton.hide()
        } else {
            mButton.show()
        }
        // The text is set even when the button is hidden, so an empty title clears the label from
        // a previous show.
        mButton.setText(mButtonTitle)

        mRoot.show()

        // Example: "search" with hold false gives IME_ACTION_SEARCH, a visible titled button, and
        // a box that closes on confirm.
        mEditText.show(defaultValue, maxLength, isMultiline, confirmHold, inputType)

        val view = Cocos2dxHelper.sCocos2DxGLTextureView
        if (view != null) {
            view.setStopHandleTouchAndKeyEvents(true)
        }
    }

    companion object {
        /**
         * Wraps the Android views in the adapters, so the delegate depends only on the widget
         * interfaces.
         */
        fun buildAndroidDelegate(
            activity: Activity,
            editText: Cocos2dxEditText,
            button: Button,
            root: ViewGroup
        ): InputActionDelegate {
            return InputActionDelegate(
                activity, AndroidRootWidget(root), AndroidEditText(activity, editText), AndroidActionButton(button)
            )
        }
    }
}
