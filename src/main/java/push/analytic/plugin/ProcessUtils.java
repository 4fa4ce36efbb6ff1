/*
 * Queries the system about whether a package is installed, which tasks are running and whether
 * this app is in the foreground. isPackageActivityRunning chains two checks: getPackageUid must
 * return a positive uid, meaning the package is installed, before isActivityRunning scans the
 * running tasks. isAppInForeground checks the importance of this app's own process instead and
 * never looks at tasks.
 */
package push.analytic.plugin;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;

import app.dispatch.log.Logger;

import java.util.List;

/**
 * 进程应用程序帮助类
 */
public class ProcessUtils {
    /**
     * Handler bound to the main looper and created when the class loads, used to post work to the
     * UI thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 判断应用程序是否在运行
     */
    public static boolean isPackageActivityRunning(Context context,String packageName,String activityName) {
        int uid = getPackageUid(context,  packageName);
        if (uid > 0) {
            return isActivityRunning(context, packageName, activityName);
        }
        return false;
    }

    /**
     *
     * @param packageName packageName应用程序的的名字.
     * @return 返回">0" 该应用程序安装成功, "=-1",应用程序未安装.
     */
    public static int getPackageUid(Context context, String packageName) {
        // Flag 0 asks for no extra metadata; for a package that is not installed,
        // getApplicationInfo throws NameNotFoundException, which the catch turns into -1.
        try {
            Logger.log("PMA-getPackageUid", "packageName:" + packageName);
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            if (applicationInfo != null) {
                return applicationInfo.uid;
            }
        } catch (Exception e) {
            Logger.log("PMA-getPackageUid", e.getMessage());
            return -1;
        }
        return -1;
    }

    /**
     * App是否启动
     */
    public static boolean isActivityRunning(Context context, String packageName,String activityName) {
        boolean isAppRunning = false;
        // Caps the list at 100 tasks; on newer Android versions the platform may also return only
        // the caller's own tasks.
        final int MAX_NUM = 100;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        @SuppressWarnings("deprecation")
        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(MAX_NUM);
        if(list.size() <= 0) {
            Logger.log("PMA-isAppRunning","list.size() <= 0");
            return false;
        }

        for (ActivityManager.RunningTaskInfo info : list) {
            Logger.log("PMA-isAppRunning","baseActivity:"+info.baseActivity.getClassName()+",activity_packageName:"+info.baseActivity.getPackageName());
            // The package must match exactly, but activityName only has to be a substring of the
            // base activity's class name, so "Main" matches a class ending in MainActivity.
            if (info.baseActivity.getPackageName().equals(packageName) && info.baseActivity.getClassName().contains(activityName)) {
                isAppRunning = true;
                break;
            }
        }
        return isAppRunning;
    }

    /**
     * 判断App是否运行在前台
     */
    public static boolean isAppInForeground(Context context) {
        // 屏幕锁定时直接返回false
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // A locked screen counts as background even when a process reports foreground importance.
        if (keyguardManager != null && keyguardManager.isKeyguardLocked()) {
            return false;
        }

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }

        // 获取运行中的进程
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }

        String packageName = context.getPackageName();
        // Only a process whose name equals the package name matches, so secondary processes named
        // like "pkg:remote" never count.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // 前台进程的重要性固定为IMPORTANCE_FOREGROUND
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                    appProcess.processName.equals(packageName)) {
                return true;
            }
        }

        return false;
    }
}
