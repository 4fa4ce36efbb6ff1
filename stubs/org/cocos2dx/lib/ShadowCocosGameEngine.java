// Stands for the native engine (libcocos2djs) behind CocosGameEngineJsbDelegate's JNI methods under Robolectric: records
// each call that reaches it, in order, as "name arg...". It has no JS runtime, so the JSB functions it is asked to
// invoke find nothing to run (null). Installed through shadows= in robolectric.properties.
package org.cocos2dx.lib;

import com.dorratro.tt.cocoslib.CocosGameEngineJsbDelegate;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each shadowed native method only appends one line through record, its name then each argument
 * after a space as String.valueOf gives it, so onTransformFail(3, null) becomes "onTransformFail 3
 * null"; playMagicExpresion and invokeJsbFunction return fixed false and null in place of any
 * engine work.
 */
@Implements(CocosGameEngineJsbDelegate.class)
public class ShadowCocosGameEngine {
    /**
     * Static and shared by every test in the process, so lines from earlier tests stay until a
     * test clears the list; the copy-on-write list lets the GL thread record while a test iterates
     * it.
     */
    public static final List<String> received = new CopyOnWriteArrayList<>();

    static void record(String name, Object... args) {
        StringBuilder line = new StringBuilder(name);
        for (Object arg : args) line.append(' ').append(arg);
        received.add(line.toString());
    }

    @Implementation protected void onShow() { record("onShow"); }
    @Implementation protected void onHide() { record("onHide"); }
    @Implementation protected void loginResult(String info) { record("loginResult", info); }
    @Implementation protected void loginV2Result(String info) { record("loginV2Result", info); }
    @Implementation protected void prepareV2TResult() { record("prepareV2TResult"); }
    @Implementation protected void autoJoinGame() { record("autoJoinGame"); }
    @Implementation protected void selfReady() { record("selfReady"); }
    @Implementation protected void startGame() { record("startGame"); }
    @Implementation protected void goToReadyPage() { record("goToReadyPage"); }
    @Implementation protected void onMyMicStatusChange(String info) { record("onMyMicStatusChange", info); }
    @Implementation protected void showTips(int tipId) { record("showTips", tipId); }
    @Implementation protected void selfJoin() { record("selfJoin"); }
    @Implementation protected void isFollowUsersResult(String result) { record("isFollowUsersResult", result); }
    @Implementation protected void onTransformResult(String result) { record("onTransformResult", result); }
    @Implementation protected void onTransformFail(int errCode, String errMsg) { record("onTransformFail", errCode, errMsg); }
    @Implementation protected void roomInfoChange(String info) { record("roomInfoChange", info); }
    @Implementation protected void updateButtonState(int state) { record("updateButtonState", state); }
    @Implementation protected void getMyUserInfoResult(String info) { record("getMyUserInfoResult", info); }
    @Implementation protected void getCurrentUserInfoResult(String info) { record("getCurrentUserInfoResult", info); }
    @Implementation protected void showSwitchMode(boolean show) { record("showSwitchMode", show); }
    @Implementation protected void changePermissions(String info) { record("changePermissions", info); }
    @Implementation protected void userListChange(String info) { record("userListChange", info); }
    @Implementation protected void onUserTalkingChange(String info) { record("onUserTalkingChange", info); }
    @Implementation protected void networkChange(String info) { record("networkChange", info); }
    @Implementation protected void getMicResult(String result) { record("getMicResult", result); }

    @Implementation protected boolean playMagicExpresion(String openId, int magicId) {
        record("playMagicExpresion", openId, magicId);
        return false;
    }

    @Implementation protected String invokeJsbFunction(String moduleName, String secondModuleName, String methodName, String param) {
        record("invokeJsbFunction", moduleName, secondModuleName, methodName, param);
        return null;
    }
}
