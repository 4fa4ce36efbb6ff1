/*
 * Implements f.e0.a.h.c_2.b_2 by sending each call to one Logger level: a is verbose, c info, d
 * debug, f warn, and e and b error. Every tag is prefixed with TAG. Arguments are applied with
 * String.format only when some are given, so a message containing % with no arguments passes
 * unchanged.
 */
package app.crashlog

import android.util.Log
import app.dispatch.log.Logger

object CrashLogger {
    const val TAG = "KafuCrashLog"

    /**
     * One shared instance, returned by getLogger.
     */
    private val logger = object : f.e0.a.h.c_2.b_2 {
        override fun a(tag: String?, message: String, vararg args: Any?) {
            // A tag "Net" becomes "KafuCrashLog Net"; a null tag becomes "KafuCrashLog null".
            Logger.verbose("$TAG $tag", if (args.isEmpty()) message else message.format(*args))
        }

        override fun b(tag: String?, throwable: Throwable?, message: String?, vararg args: Any?) {
            // A null message logs as empty, followed by two spaces and the trace, which is empty
            // for a null throwable. Then it flushes at once.
            Logger.error("$TAG $tag","${(if (args.isEmpty()) message else message!!.format(*args)) ?: ""}  ${Log.getStackTraceString(throwable)}")
            Logger.flush()
        }

        override fun c(tag: String?, message: String, vararg args: Any?) {
            Logger.info("$TAG $tag", if (args.isEmpty()) message else message.format(*args))

        }

        override fun d(tag: String?, message: String, vararg args: Any?) {
            Logger.debug("$TAG $tag", if (args.isEmpty()) message else message.format(*args))
        }

        override fun e(tag: String?, message: String, vararg args: Any?) {
            Logger.error("$TAG $tag", if (args.isEmpty()) message else message.format(*args))
        }

        override fun f(tag: String?, message: String, vararg args: Any?) {
            Logger.warn("$TAG $tag", if (args.isEmpty()) message else message.format(*args))
        }

    }

    fun getLogger(): f.e0.a.h.c_2.b_2 {
        return logger
    }
}
