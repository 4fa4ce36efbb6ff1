package jsb.bridge;

import java.util.ArrayList;

/** The calls the game engine makes into the client, and the client modules it can run functions of. */
public interface JsbBridge {
    ArrayList<JsbModule> getModules();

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
        return null;
    }

    String getJsbDelegateParam();

    String getVersion();

    void reset();

    void reloadPage();

    void setScrollEnabled(boolean canScroll);

    void setFullscreen(boolean isFullscreen);

    void setOrientation(int duration);

    String getSessionId();

    String getDeviceInfo();

    void finishPage();

    void clearCache();

    void hideLoading();

    void showLoading();

    void onPause();

    void onResume();

    void setUserAgent(String info);

    void setValue(String cpId, String gameId);

    String getUserInfo();

    void log(String content);

    void setKeepScreenOn(boolean isPresenter);

    void shareContent(String gameInfo);

    void setTheme(String modeInfo);

    void showDialog(String gameInfo);

    void saveValue(String cpId, String gameId);

    void isFollowUser(String openId);

    void isFollowUsers(String openIdList);

    void showUserInfoCard(String info);

    void setVoiceMode(String info);

    void setBackgroundChroma(int index);

    void endInvoking(String gameInfo);

    void goBack();

    void setSwipeBack(boolean isTransparent);

    void setTitle(String content);

    void closeWindow();

    void setProgress(int index);

    void setSuperPlayerUrl(String path);

    void hideTitleBar();

    void playVideo(String info);
}
