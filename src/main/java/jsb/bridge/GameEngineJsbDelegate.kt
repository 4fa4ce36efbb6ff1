/*
 * Lists what the client can call on the game engine: three read-only values, the onShow and onHide
 * notices, result and change callbacks that pass string info, and invokeJsbFunction.
 * invokeJsbFunction is the one generic call; it takes module names, a method name and a param, and
 * may return null.
 */
package jsb.bridge

/** The calls the client makes into the game engine. */
interface GameEngineJsbDelegate {
    val engineDebuggable: Boolean
    val apiLevel: Int
    val gpApiLevel: Int
    fun onShow()
    fun onHide()
    fun loginResult(info: String)
    fun loginV2Result(info: String)
    fun prepareV2TResult()
    fun autoJoinGame()
    fun selfReady()
    fun startGame()
    fun playMagicExpresion(openId: String, magicId: Int): Boolean
    fun goToReadyPage()
    fun onMyMicStatusChange(misStatusInfo: String)
    fun showTips(tipId: Int)
    fun selfJoin()
    fun isFollowUsersResult(result: String)
    fun onTransformResult(result: String)
    fun onTransformFail(errCode: Int, errMsg: String)
    fun roomInfoChange(info: String)
    fun updateButtonState(state: Int)
    fun getMyUserInfoResult(info: String)
    fun getCurrentUserInfoResult(info: String)
    fun showSwitchMode(show: Boolean)
    fun changePermissions(info: String)
    fun userListChange(info: String)
    fun onUserTalkingChange(talkingInfo: String)
    fun networkChange(info: String)
    fun getMicResult(result: String)
    fun invokeJsbFunction(moduleName: String, secondModuleName: String, methodName: String, param: String): String?
}
