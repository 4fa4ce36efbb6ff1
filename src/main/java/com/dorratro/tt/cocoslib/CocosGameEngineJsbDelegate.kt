/*
 * Connects the engine's JSB interface to native code: each callback is an external function backed
 * by the cocos2djs library, which the companion loads once when the class is first used.
 * Constructing an instance also installs the given RenderHandler as the global MainThreadPoster
 * handler, so the newest instance replaces any earlier one's handler.
 */
package com.dorratro.tt.cocoslib

import app.util.RomInfo
import jsb.bridge.GameEngineJsbDelegate
import app.render.MainThreadPoster
import app.render.RenderHandler
import com.dorratro.tt.websockets.TWebSocketNative
import org.cocos2dx.lib.Cocos2dxHelper

class CocosGameEngineJsbDelegate(postToMainDelegate: RenderHandler) :
    GameEngineJsbDelegate {
    /**
     * Read once at construction; later changes to the engine's debug state are not seen.
     */
    override val engineDebuggable: Boolean = Cocos2dxHelper.debuggable()

    init {
        MainThreadPoster.setHandler(postToMainDelegate)
    }

    /**
     * A fixed value on every read, with no backing field.
     */
    override val apiLevel: Int
        get() = 13

    override val gpApiLevel: Int
        get() = 7

    override external fun onShow()

    override external fun onHide()

    override external fun loginResult(info: String)

    override external fun loginV2Result(info: String)

    override external fun prepareV2TResult()

    override external fun autoJoinGame()

    override external fun selfReady()

    override external fun startGame()

    override external fun playMagicExpresion(openId: String, magicId: Int): Boolean

    override external fun goToReadyPage()

    override external fun onMyMicStatusChange(misStatusInfo: String)

    override external fun showTips(tipId: Int)

    override external fun selfJoin()

    override external fun isFollowUsersResult(result: String)

    override external fun onTransformResult(result: String)

    override external fun onTransformFail(errCode: Int, errMsg: String)

    override external fun roomInfoChange(info: String)

    override external fun updateButtonState(state: Int)

    override external fun getMyUserInfoResult(info: String)

    override external fun getCurrentUserInfoResult(info: String)

    override external fun showSwitchMode(show: Boolean)

    override external fun changePermissions(info: String)

    override external fun userListChange(info: String)

    override external fun onUserTalkingChange(talkingInfo: String)

    override external fun networkChange(info: String)

    override external fun getMicResult(result: String)

    /**
     * A generic entry point for calls named by module, submodule and method, with the parameter
     * passed as a string; the native side may return null.
     */
    override external fun invokeJsbFunction(
        moduleName: String,
        secondModuleName: String,
        methodName: String,
        param: String,
    ): String?

    companion object {
        init {
            // Merely referencing the object forces its initializer to run, so TWebSocketNative is
            // set up before cocos2djs loads, as the comment requires.
            TWebSocketNative // 先初始化TWebSocketNative，再加载cocos2djs
            System.loadLibrary("cocos2djs")
            // Engine log output is turned off whenever the x86 check is true.
            Cocos2dxHelper.setLogOutputEnable(!RomInfo.RomChecks.isX86())
        }
    }

}
