/*
 * Adapts a ViewGroup to RootWidget by switching the whole container between VISIBLE and GONE.
 */
package org.cocos2dx.lib

import android.view.View
import android.view.ViewGroup

internal class AndroidRootWidget(
    private val mBoxLayout: ViewGroup
): RootWidget {
    override fun hide() {
        mBoxLayout.visibility = View.GONE
    }

    override fun show() {
        mBoxLayout.visibility = View.VISIBLE
    }
}
