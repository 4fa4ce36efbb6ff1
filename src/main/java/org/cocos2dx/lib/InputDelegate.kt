package org.cocos2dx.lib

internal interface InputDelegate {
    companion object {
        /**
         * setConfirmType matches these values exactly. Any other string shows no confirm button.
         */
        const val ACTION_DONE = "done"
        const val ACTION_GO = "go"
        const val ACTION_NEXT = "next"
        const val ACTION_SEARCH = "search"
        const val ACTION_SEND = "send"
    }
    fun init()
    /**
     * @param defaultValue Default value of EditText
     * @param maxLength Maximum input length
     * @param isMultiline If edit text if multiline
     * @param confirmHold If edit box hold after confirm button pressed
     * @param confirmType Type of the confirm button, relevant to InputDelegate.ACTION_XXX
     * @param inputType Input type of EditText
     */
    fun show(
        defaultValue: String, maxLength: Int, isMultiline: Boolean, confirmHold: Boolean, confirmType: String, inputType: String)
    fun hide()
}
