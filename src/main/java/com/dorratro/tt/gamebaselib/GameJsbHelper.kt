/*
 * Routes calls between a game's script layer and the host app through one shared object.
 * Game-to-host requests such as vibrate, login or load progress go to gameOperateJsbDelegate, and
 * host-to-game events such as mic status, login results or show/hide go to gameEngineJsbDelegate.
 * Every forward is a null-safe call, so before the setters run or after removeGameJsbDelegate each
 * call does nothing, and value-returning calls fall back to "", "{}" or false. Generic calls go
 * out through invokeJsbFunction, which wraps them in a task with a JsbFuture, and come in through
 * runClientFunction, which answers with a JSON string.
 */
package com.dorratro.tt.gamebaselib

import jsb.bridge.ErrorResult
import jsb.bridge.GameEngineJsbDelegate
import jsb.bridge.InvokeJsbResult
import jsb.bridge.JsbBridge
import jsb.future.JsbFuture
import org.json.JSONObject

object GameJsbHelper {

    /**
     * Receives the host-to-game events; set by setGameEngineJsbDelegate and cleared by
     * removeGameJsbDelegate.
     */
    internal var gameEngineJsbDelegate: GameEngineJsbDelegate? = null
    /**
     * Receives the game-to-host requests and generic module calls; set by
     * setGameOperateJsbDelegate.
     */
    private var gameOperateJsbDelegate: JsbBridge? = null

    /**
     * Stored by setGameEngineJsbDelegate even when the delegate passed with it is null.
     */
    var engineType = 0
    var engineDebuggable = false
    /**
     * Receives each invoke task and decides where and when it runs; when null, invokeJsbFunction
     * runs the task on the calling thread before returning.
     */
    var createRunEnvironment: ((() -> Unit) -> Unit)? = null

    /**
     * Written by both setGameEngineJsbDelegate and setEngineApiLevel, so whichever runs last wins;
     * a null engine delegate resets it to 0.
     */
    var engineApiLevel: Int = 0

    var mGpApiLevel: Int = 0

    /**
     * Optional log sink; when null the safe call skips building the message string too.
     */
    var log: ((String) -> Unit)? = null

    /**
     * Stays "" until setJsbBuiltinFilePath runs, and getJsbBuiltinFilePath returns that empty
     * value until then.
     */
    private var jsbBuiltinFilePath: String = ""
    private var ttJSFilePath: String = ""

    @JvmStatic
    public fun vibrate(duration: Int) {
        // Like every forward below, a no-op while the delegate is null.
        gameOperateJsbDelegate?.vibrate(duration)
    }

    @JvmStatic
    public fun startTransform() {
        gameOperateJsbDelegate?.startTransform()
    }

    @JvmStatic
    public fun keepTransform() {
        gameOperateJsbDelegate?.keepTransform()
    }

    @JvmStatic
    public fun endTransform() {
        gameOperateJsbDelegate?.endTransform()
    }

    @JvmStatic
    public fun onGameLoading(progress: Int) {
        gameOperateJsbDelegate?.onGameLoading(progress)
    }

    @JvmStatic
    public fun onGameLoadFail() {
        gameOperateJsbDelegate?.onGameLoadFail()
    }

    @JvmStatic
    public fun onGameLoadSuccess() {
        gameOperateJsbDelegate?.onGameLoadSuccess()
    }

    @JvmStatic
    public fun onGameAllReady() {
        gameOperateJsbDelegate?.onGameAllReady()
    }

    @JvmStatic
    public fun onJoinGame(gameInfo: String) {
        gameOperateJsbDelegate?.onJoinGame(gameInfo)
    }

    @JvmStatic
    public fun onButtonClick(buttonId: Int) {
        gameOperateJsbDelegate?.onButtonClick(buttonId)
    }

    @JvmStatic
    public fun onReadyGame(gameInfo: String) {
        gameOperateJsbDelegate?.onReadyGame(gameInfo)
    }

    @JvmStatic
    public fun onGameStart(gameInfo: String) {
        gameOperateJsbDelegate?.onGameStart(gameInfo)
    }

    @JvmStatic
    public fun getMic() {
        gameOperateJsbDelegate?.getMic()
    }

    @JvmStatic
    public fun followUser(openId: String) {
        gameOperateJsbDelegate?.followUser(openId)
    }

    @JvmStatic
    public fun isFollowUsers(openIdList: String) {
        gameOperateJsbDelegate?.isFollowUsers(openIdList)
    }

    @JvmStatic
    public fun savePathToAlbum(path: String) {
        gameOperateJsbDelegate?.savePathToAlbum(path)
    }

    @JvmStatic
    public fun setUserValidatedInfo(info: String) {
        gameOperateJsbDelegate?.setUserValidatedInfo(info)
    }

    @JvmStatic
    public fun showUserInfoCard(info: String) {
        gameOperateJsbDelegate?.showUserInfoCard(info)
    }

    @JvmStatic
    public fun setModeInfo(modeInfo: String) {
        gameOperateJsbDelegate?.setModeInfo(modeInfo)
    }

    @JvmStatic
    public fun setVoiceMode(info: String) {
        gameOperateJsbDelegate?.setVoiceMode(info)
    }

    @JvmStatic
    public fun getNetworkType(): String {
        // Returns "" when no operate delegate is set or it returns null.
        return gameOperateJsbDelegate?.getNetworkType() ?: ""
    }

    @JvmStatic
    public fun onGameAllReadyV2() {
        gameOperateJsbDelegate?.onGameAllReadyV2()
    }

    @JvmStatic
    public fun loginV2(cpId: String, gameId: String) {
        gameOperateJsbDelegate?.loginV2(cpId, gameId)
    }

    @JvmStatic
    public fun getMyMicInfo(): String {
        return gameOperateJsbDelegate?.getMyMicInfo() ?: ""
    }

    @JvmStatic
    public fun getCurrentUserInfo() {
        gameOperateJsbDelegate?.getCurrentUserInfo()
    }

    @JvmStatic
    public fun getMyUserInfo() {
        gameOperateJsbDelegate?.getMyUserInfo()
    }

    @JvmStatic
    public fun reportGameResult(info: String) {
        gameOperateJsbDelegate?.reportGameResult(info)
    }

    @JvmStatic
    public fun getSystemInfoSync(): String {
        return gameOperateJsbDelegate?.getSystemInfoSync() ?: ""
    }

    @JvmStatic
    public fun setTalkEnable(canTalk: Boolean) {
        gameOperateJsbDelegate?.setTalkEnable(canTalk)
    }

    @JvmStatic
    public fun getRoomInfo(): String {
        // Falls back to "{}" rather than "", so a caller that parses the result as JSON still gets
        // an empty object.
        return gameOperateJsbDelegate?.getRoomInfo() ?: "{}"
    }

    @JvmStatic
    public fun setChattingBoxEnable(canChat: Boolean) {
        gameOperateJsbDelegate?.setChattingBoxEnable(canChat)
    }

    @JvmStatic
    public fun showToast(content: String) {
        gameOperateJsbDelegate?.showToast(content)
    }

    @JvmStatic
    public fun showMicViews(shouldShow: Boolean) {
        gameOperateJsbDelegate?.showMicViews(shouldShow)
    }

    @JvmStatic
    public fun login(cpId: String, gameId: String) {
        gameOperateJsbDelegate?.login(cpId, gameId)
    }

    @JvmStatic
    public fun getApiLevel(): Int {
        return engineApiLevel
    }

    @JvmStatic
    public fun getGpApiLevel(): Int {
        return mGpApiLevel
    }

    /**
     * Replaces any earlier delegate; passing null disconnects game-to-host calls.
     */
    fun setGameOperateJsbDelegate(gameOperateJsbDelegate: JsbBridge?) {
        this.gameOperateJsbDelegate = gameOperateJsbDelegate
    }

    /**
     * The debug flag and both API levels are read from the new delegate, so a null delegate resets
     * them to false, 0 and 0.
     */
    fun setGameEngineJsbDelegate(engineType: Int, gameEngineJsbDelegate: GameEngineJsbDelegate?) {
        GameJsbHelper.engineType = engineType
        GameJsbHelper.gameEngineJsbDelegate = gameEngineJsbDelegate
        GameJsbHelper.engineDebuggable = gameEngineJsbDelegate?.engineDebuggable ?: false
        GameJsbHelper.engineApiLevel = gameEngineJsbDelegate?.apiLevel ?: 0
        GameJsbHelper.mGpApiLevel = gameEngineJsbDelegate?.gpApiLevel ?: 0
    }

    /**
     * Clears only the two delegates; engineType, API levels, file paths, log and
     * createRunEnvironment keep their values.
     */
    fun removeGameJsbDelegate() {
        gameOperateJsbDelegate = null
        gameEngineJsbDelegate = null
    }

    fun onUserTalkingChange(talkingInfo: String) {
        gameEngineJsbDelegate?.onUserTalkingChange(talkingInfo)
    }

    fun onMyMicStatusChange(misStatusInfo: String) {
        gameEngineJsbDelegate?.onMyMicStatusChange(misStatusInfo)
    }

    fun networkChange(info: String) {
        gameEngineJsbDelegate?.networkChange(info)
    }

    fun getCurrentUserInfoResult(info: String) {
        gameEngineJsbDelegate?.getCurrentUserInfoResult(info)
    }

    fun getMyUserInfoResult(info: String) {
        gameEngineJsbDelegate?.getMyUserInfoResult(info)
    }

    fun getMicResult(result: String) {
        gameEngineJsbDelegate?.getMicResult(result)
    }

    fun loginResult(info: String) {
        gameEngineJsbDelegate?.loginResult(info)
    }

    fun loginV2Result(info: String) {
        gameEngineJsbDelegate?.loginV2Result(info)
    }

    fun isFollowUsersResult(result: String) {
        gameEngineJsbDelegate?.isFollowUsersResult(result)
    }

    fun autoJoinGame() {
        gameEngineJsbDelegate?.autoJoinGame()
    }

    /**
     * Sends the result to the engine delegate, while the matching request prepareV2T goes out
     * through the operate delegate.
     */
    fun prepareV2TResult() {
        gameEngineJsbDelegate?.prepareV2TResult()
    }

    fun changePermissions(info: String) {
        gameEngineJsbDelegate?.changePermissions(info)
    }

    fun goToReadyPage() {
        gameEngineJsbDelegate?.goToReadyPage()
    }

    fun selfReady() {
        gameEngineJsbDelegate?.selfReady()
    }

    fun selfJoin() {
        gameEngineJsbDelegate?.selfJoin()
    }

    fun startGame() {
        gameEngineJsbDelegate?.startGame()
    }

    fun userListChange(info: String) {
        gameEngineJsbDelegate?.userListChange(info)
    }

    fun updateButtonState(state: Int) {
        gameEngineJsbDelegate?.updateButtonState(state)
    }

    fun roomInfoChange(info: String) {
        gameEngineJsbDelegate?.roomInfoChange(info)
    }

    fun onTransformResult(result: String) {
        gameEngineJsbDelegate?.onTransformResult(result)
    }

    fun onTransformFail(errCode: Int, errMsg: String) {
        gameEngineJsbDelegate?.onTransformFail(errCode, errMsg)
    }

    fun onHide() {
        gameEngineJsbDelegate?.onHide()
    }

    fun onShow() {
        gameEngineJsbDelegate?.onShow()
    }

    @JvmStatic
    fun prepareV2T() {
        gameOperateJsbDelegate?.prepareV2T()
    }

    fun playMagicExpresion(openId: String, magicId: Int): Boolean {
        // Returns false when no engine delegate is set or it returns null.
        return gameEngineJsbDelegate?.playMagicExpresion(openId, magicId) ?: false
    }

    fun showSwitchMode(isShow: Boolean) {
        gameEngineJsbDelegate?.showSwitchMode(isShow)
    }

    @JvmStatic
    fun setPresenterRole(isPresenter: Boolean) {
        gameOperateJsbDelegate?.setPresenterRole(isPresenter)
    }

    fun showTips(tipId: Int) {
        gameEngineJsbDelegate?.showTips(tipId)
    }

    @JvmStatic
    fun getTTJSFilePath(): String {
        return this.ttJSFilePath
    }

    @JvmStatic
    fun getJsbBuiltinFilePath(): String {
        return this.jsbBuiltinFilePath
    }

    /**
     * Overwrites the levels taken from the engine delegate; calling setGameEngineJsbDelegate
     * afterwards overwrites them again.
     */
    fun setEngineApiLevel(engineApiLevel: Int, gpApiLevel: Int) {
        this.engineApiLevel = engineApiLevel
        this.mGpApiLevel = gpApiLevel
    }

    fun setTTJSFilePath(ttJSFilePath: String) {
        this.ttJSFilePath = ttJSFilePath
    }

    fun setJsbBuiltinFilePath(jsbBuiltinFilePath: String) {
        this.jsbBuiltinFilePath = jsbBuiltinFilePath
    }

    /**
     * Returns the future at once; the result arrives when the task, which holds the future,
     * completes it. With createRunEnvironment set, that can happen after this method returns.
     */
    public fun invokeJsbFunction(moduleName: String,
            secondModuleName: String,
            methodName: String,
            param: String): JsbFuture<InvokeJsbResult> {
        log?.invoke("ready invokeJsbFunction moduleName:" +
                "$moduleName, secondModuleName:$secondModuleName, methodName:$methodName, param:$param")
        val future = JsbFuture<InvokeJsbResult>()
        // The task is handed over as a () -> Unit, so it runs by being invoked.
        val task = JsbInvokeTask(moduleName, secondModuleName, methodName, param, future)
        // 设置了运行环境时交给它执行，否则直接执行
        createRunEnvironment?.let { it(task) } ?: task.invoke()
        return future
    }

    /**
     * Answers a client call synchronously as JSON; the callbackId is passed through so the
     * delegate can reply later, for example through invokeCallback.
     */
    @JvmStatic
    public fun runClientFunction(moduleName: String, secondModuleName: String, methodName: String, param: String, callbackId: Int): String? {
        // 没有代理或代理未返回结果时，返回错误结果
        val result = gameOperateJsbDelegate?.invokeModuleFunction(moduleName, secondModuleName, methodName, param, callbackId) ?:
                ErrorResult(-3, "can not find jsb delegate")
        // Both real results and the fallback error are serialized the same way, so callers always
        // parse one format.
        val jsonStr = result.toJson()
        log?.invoke("runClientFunctionResult: $jsonStr")
        return jsonStr
    }

    /**
     * Builds {"callbackId":n,"param":"..."} and sends it to CallbackModule.runCallback with an
     * empty second module name.
     */
    public fun invokeCallback(callbackId: Int, param: String) {
        val json = JSONObject()
        json.put("callbackId", callbackId)
        // param is put as a string, so JSON text inside it is escaped, not nested; callbackId 7
        // with param {"a":1} gives {"callbackId":7,"param":"{\"a\":1}"}.
        json.put("param", param)
        // The returned future is discarded, so the caller does not wait for the callback to run.
        invokeJsbFunction("CallbackModule", "", "runCallback", json.toString())
    }
}
