/*
 * Opens the xlog file appender once at construction, then writes each record to it; outside debug
 * mode, Error records are also copied to logcat. The constructor loads the native libraries and
 * opens the appender with the configured level, cache path, directory and name prefix. It then
 * registers the Xlog instance with xlog's Log facade. Control code 1 flushes the appender and code
 * 2 closes it.
 */
package app.logging

import android.os.Looper
import app.dispatch.log.LogConfig
import app.dispatch.log.LogLevel
import app.dispatch.log.LogWriter
import com.tencent.mars.xlog.Log
import com.tencent.mars.xlog.Xlog

class XlogLogger(private val config: LogConfig) : LogWriter {

    companion object {
        // Maps a log level to the xlog level number; anything not listed maps to 0
        private fun convertLevel(level: LogLevel) = when (level) {
            LogLevel.Info -> 2
            LogLevel.Error -> 4
            LogLevel.Warn -> 3
            LogLevel.Debug -> 1
            else -> 0
        }
    }

    private val xlog: Xlog


    init {
        // Both native libraries are loaded before the first Xlog call, since those calls run in
        // native code.
        System.loadLibrary("c++_shared")

        System.loadLibrary("marsxlog")

        // A null publicKey falls back to the built-in key, and the resulting key is passed to
        // appenderOpen in both branches.
        val key = config.publicKey
            ?: "f11ed7afc85b30c2af229f536a91721eeef4d7219d925f0bb842e386fdf84ce0c786fa5898007556305d9b52b52c6b1700094fe8ac07205c5d509989b88eedfd"

        if (config.isDebug) {
            Xlog.appenderOpen(
                convertLevel(config.level),
                0,
                config.cachePath,
                config.logDir,
                config.namePrefix,
                0,
                key
            )
            Xlog.setConsoleLogOpen(true)
        } else {
            // Outside debug mode, a blank key stops construction with an error before the appender
            // is opened.
            if (key.isBlank()) {
                throw IllegalAccessError("public key cannot be blank!")
            }
            Xlog.appenderOpen(
                convertLevel(config.level),
                0,
                config.cachePath,
                config.logDir,
                config.namePrefix,
                0,
                key
            )
            Xlog.setConsoleLogOpen(false)
        }



        xlog = Xlog()

        // Registering the instance makes calls through xlog's Log class reach this same appender.
        Log.setLogImp(xlog)
    }

    override fun log(
        logLevel: LogLevel,
        tag: String,
        msg: String,
        pid: Int,
        tid: Long,
    ) {
        // The main thread id is read on every call and passed along with the caller's pid and tid.
        val mainTid = Looper.getMainLooper().thread.id
        when (logLevel) {
            LogLevel.Verbose -> xlog.logV(tag, "", "", 0, pid, tid, mainTid, msg)
            LogLevel.Debug -> xlog.logD(tag, "", "", 0, pid, tid, mainTid, msg)
            LogLevel.Info -> xlog.logI(tag, "", "", 0, pid, tid, mainTid, msg)
            LogLevel.Warn -> xlog.logW(tag, "", "", 0, pid, tid, mainTid, msg)
            LogLevel.Error -> {
                xlog.logE(tag, "", "", 0, pid, tid, mainTid, msg)

                // In debug mode console output is already on, so Error records are echoed to
                // logcat only when it is off.
                if (!config.isDebug) {
                    android.util.Log.e(tag, msg)
                }
            }
            else -> {
            }
        }
    }

    override fun control(code: Int, arg: Any?) {
        // Code 1 expects a Boolean arg; any other type throws ClassCastException.
        when (code) {
            // 1: flush, 2: close
            1 -> xlog.appenderFlush(arg as Boolean)
            2 -> xlog.appenderClose()
            else -> {
            }
        }
    }


    override fun logThrowable(tag: String, msg: String, tr: Throwable, pid: Int, tid: Long) {
        val message = "$msg\n${android.util.Log.getStackTraceString(tr)}"
        log(LogLevel.Error, tag, message, pid, tid)
    }


}
