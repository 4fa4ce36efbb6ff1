// Stands for Cocos2d-x's org.cocos2dx.lib.Cocos2dxHelper (Java side of the engine): keeps the game's paths, the
// current GL view and activity version, and hands work for the GL thread to its listener.
package org.cocos2dx.lib;

import android.app.Activity;
import android.util.Log;

/**
 * Keeps the paths, GL listener and visibility in static fields; init here stores only the listener
 * and ignores the activity, while the engine's init also sets up its asset manager, file paths and
 * native side.
 */
public class Cocos2dxHelper {
    public static Cocos2dxGLTextureView sCocos2DxGLTextureView;
    public static int sActivityVersion = 0;
    static String sWritablePath = "";
    static String sGameRootPath = "";
    static String sGameId = "";
    private static Cocos2dxHelperListener sListener;
    private static boolean sLogOutput = true;
    private static boolean sVisible;

    public interface Cocos2dxHelperListener {
        void runOnGLThread(Runnable runnable);

        void setKeepScreenOn(Activity activity, boolean value);

        void showDialog(String title, String message);
    }

    public static void setWritablePath(String path) {
        sWritablePath = path;
    }

    public static void changeGameRootPath(String rootPath, String gameId, String levelDir) {
        sGameRootPath = rootPath;
        sGameId = gameId;
        log("game root " + rootPath + ", game " + gameId + ", level " + levelDir);
    }

    public static void init(Activity activity, Cocos2dxHelperListener listener) {
        sListener = listener;
    }

    public static void release(int activityVersion) {
        if (activityVersion >= sActivityVersion) sListener = null;
    }

    public static void onResume() {
        sVisible = true;
    }

    public static void onPause() {
        sVisible = false;
    }

    public static void runOnGLThread(Runnable runnable) {
        if (sListener != null) sListener.runOnGLThread(runnable);
    }

    /** This is the engine's release build. */
    public static boolean debuggable() {
        return false;
    }

    public static void setLogOutputEnable(boolean enable) {
        sLogOutput = enable;
    }

    static void log(String msg) {
        if (sLogOutput) Log.i("cocos2dx", msg);
    }
}
