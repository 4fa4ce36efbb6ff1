/*
 * Forwards each record to logcat, picking the Log call from the level. The pid and tid values are
 * accepted but never written, and control codes are ignored.
 */
package app.logging

import android.util.Log
import app.dispatch.log.LogLevel
import app.dispatch.log.LogWriter

class AndroidLogger : LogWriter {

    override fun log(
        logLevel: LogLevel,
        tag: String,
        msg: String,
        pid: Int,
        tid: Long,
    ) {
        // Any level other than the five listed falls into the empty branch and is dropped.
        when (logLevel) {
            LogLevel.Verbose -> Log.v(tag, msg)
            LogLevel.Debug -> Log.d(tag, msg)
            LogLevel.Info -> Log.i(tag, msg)
            LogLevel.Warn -> Log.w(tag, msg)
            LogLevel.Error -> Log.e(tag, msg)
            else -> {
            }
        }
    }


    override fun logThrowable(
        tag: String,
        msg: String,
        tr: Throwable,
        pid: Int,
        tid: Long,
    ) {
        Log.e(tag, msg, tr)
    }

    override fun control(code: Int, arg: Any?) {
        //no-op
    }

}
