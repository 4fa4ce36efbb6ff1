/*
 * Maps the engine's input container show and hide calls straight onto MiniGameBridge.
 */
package minigame.cocos

import game.bridge.MiniGameBridge
import org.cocos2dx.lib.RootWidget

// implements cocos RootWidget
class RootWidgetBridge : RootWidget {

    override fun show() {
        MiniGameBridge.showInputContainer()
    }

    override fun hide() {
        MiniGameBridge.hideInputContainer()
    }

}
