/*
 * Holds an application Context for the whole process; it is stored through a setter that logs the
 * call and read through the static getter.
 */
package push.analytic.plugin;

import android.content.Context;

import app.dispatch.log.Logger;

/**
 * 应用Context持有类
 */
public class AppContext {
    /**
     * Null until setApplicationContext is called.
     */
    public static Context applicationContext;


    /**
     * 获取Application Context
     */
    public static Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * 设置应用程序Context
     * @param applicationContext 上下文
     */
    public static void setApplicationContext(Context applicationContext) {
        Logger.log("PMA-ContextHolder","setApplicationContext");
        AppContext.applicationContext = applicationContext;
    }
}
