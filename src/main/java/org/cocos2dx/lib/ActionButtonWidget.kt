/*
 * Abstracts a button's visibility, label and click handler away from platform views.
 */
package org.cocos2dx.lib

internal interface ActionButtonWidget {
    fun hide()
    fun setOnClickListener(listener: () -> Unit)
    fun setText(text: String)
    fun show()
}
