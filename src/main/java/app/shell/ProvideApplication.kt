/*
 * Every process of the app starts the same way in onCreate. onMainProcessReady then runs only in
 * the process whose name equals the package name. Subclasses may override both that hook and
 * isMainProcess.
 */
package app.shell

import android.app.ActivityManager
import android.app.Application
import android.os.Build
import android.os.Process
import app.collect.LogConfigHolder
import app.crashlog.CrashHandler
import app.dispatch.log.LogConfig
import app.dispatch.log.Logger
import app.file.util.AppContext
import app.logging.AndroidLogger
import app.logging.ChunkingLogger
import app.logging.XlogLogger
import com.tencent.mmkv.MMKV
import java.io.File

/** The app's Application base: the app context and the logger (files under filesDir/log), then the main process's start. */
open class ProvideApplication : Application() {
    /**
     * From Android P the name comes from getProcessName; before that, from the running-process
     * entry with this pid. When no name is found it compares unequal, giving false.
     */
    open fun isMainProcess() = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) getProcessName()
        else (getSystemService(ACTIVITY_SERVICE) as ActivityManager?)?.runningAppProcesses?.find { it.pid == Process.myPid() }?.processName) == packageName

    open fun onMainProcessReady() {
    }

    override fun onCreate() {
        super.onCreate()
        AppContext.application = this
        val config = LogConfig(File(filesDir, "log").path, File(cacheDir, "xlog").path, "main", isDebug = false)
        LogConfigHolder.setLogConfig(config)
        Logger.configure(config.level, ChunkingLogger(XlogLogger(config)), AndroidLogger())
        MMKV.initialize(this)
        // The crash handler receives the previous default handler.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(this, Thread.getDefaultUncaughtExceptionHandler()))
        CrashHandler.initCrashSdk(this)
        if (isMainProcess()) onMainProcessReady()
    }
}
