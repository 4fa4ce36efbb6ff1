/*
 * The implementer supplies the module list, and registerModule appends to it. invokeModuleFunction
 * scans the list in order and runs the first module whose two names both equal the given ones. It
 * hands that module the method name, param, callback id and the current getJsbDelegateParam value.
 */
package jsb.bridge;

import java.util.ArrayList;

/** The calls the game engine makes into the client, and the client modules it can run functions of. */
public interface JsbBridge {
    ArrayList<JsbModule> getModules();

    /**
     * Names are not checked for duplicates. Because the scan stops at the first match, an earlier
     * module with the same pair shadows a later one.
     */
    default void registerModule(JsbModule module) {
        getModules().add(module);
    }

    default RunClientFunctionResult invokeModuleFunction(String moduleName, String secondModuleName, String methodName,
            String param, int callbackId) {
        for (JsbModule module : getModules()) {
            if (module.getModuleName().equals(moduleName) && module.getSecondModuleName().equals(secondModuleName)) {
                return module.invoke(methodName, param, callbackId, getJsbDelegateParam());
            }
        }
        // Returns null, not an exception, when no module has both names.
        return null;
    }

    String getJsbDelegateParam();

    /**
     * The String-returning methods hand their answer straight back to the caller; the void ones
     * return nothing.
     */
    String getNetworkType();

    void onGameAllReadyV2();

    void getMyUserInfo();

    void setTalkEnable(boolean canTalk);

    void setChattingBoxEnable(boolean canChat);

    void vibrate(int duration);

    String getRoomInfo();

    String getMyMicInfo();

    void prepareV2T();

    void keepTransform();

    void startTransform();

    void endTransform();

    void getMic();

    void getCurrentUserInfo();

    void setUserValidatedInfo(String info);

    void loginV2(String cpId, String gameId);

    String getSystemInfoSync();

    void log(String content);

    void setPresenterRole(boolean isPresenter);

    void onGameStart(String gameInfo);

    void setModeInfo(String modeInfo);

    void onJoinGame(String gameInfo);

    void login(String cpId, String gameId);

    void followUser(String openId);

    void isFollowUsers(String openIdList);

    void showUserInfoCard(String info);

    void setVoiceMode(String info);

    void onGameLoading(int progress);

    void onReadyGame(String gameInfo);

    void onGameAllReady();

    void showMicViews(boolean shouldShow);

    void showToast(String content);

    void onGameLoadSuccess();

    void onButtonClick(int buttonId);

    void savePathToAlbum(String path);

    void onGameLoadFail();

    void reportGameResult(String info);
}
