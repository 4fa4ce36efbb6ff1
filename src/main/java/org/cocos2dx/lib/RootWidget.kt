/*
 * Abstracts a container that can only be shown or hidden.
 */
package org.cocos2dx.lib

internal interface RootWidget {
    fun hide()
    fun show()
}
