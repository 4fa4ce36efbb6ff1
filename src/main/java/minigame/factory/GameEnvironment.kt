/*
 * Builds a GameEngineDelegate on the factory's shared root view. Along the way it installs the
 * operate JSB delegate globally and registers a support-functions module on it.
 */
package minigame.factory

import android.app.Activity
import com.dorratro.tt.cocoslib.CocosGameEngineJsbDelegate
import com.dorratro.tt.gamebaselib.GameJsbHelper
import game.jsb.SupportFunctionsJsbModule
import jsb.bridge.JsbBridge
import minigame.cocos.GameEngineDelegate

/**
 *
 * 管理模块相关
 * 1.梳理module启动顺序，暴露给上层的最小接口
 * 2.构造参数：Activity、RootViewFactory、engineJsbDelegate、operateJsbDelegate
 */
class GameEnvironment(val activity: Activity, val rootViewFactory: RootViewFactory, val engineJsbDelegate: CocosGameEngineJsbDelegate,
                      val operateJsbDelegate: JsbBridge) {

    fun createGameView(): GameEngineDelegate {
        val d = GameEngineDelegate(this.activity, this.rootViewFactory.getRootView(), this.engineJsbDelegate)
        GameJsbHelper.setGameOperateJsbDelegate(this.operateJsbDelegate)
        // Each call registers another SupportFunctionsJsbModule on the same bridge object.
        operateJsbDelegate.registerModule(SupportFunctionsJsbModule())
        return d
    }

}
