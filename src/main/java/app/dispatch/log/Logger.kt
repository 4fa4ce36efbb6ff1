/*
 * Every logging call, aliases included, ends in write, which drops calls ranked below the
 * configured level and passes the rest to each writer with the process and thread ids. configure
 * replaces the level and the writer list together. Until it runs the list is empty, so calls write
 * nothing. flush and prepare reach the writers through control.
 */
package app.dispatch.log

import android.os.Process

/** The app's one logger: each line goes to every configured [LogWriter] at or above the level. */
class Logger private constructor() {
    companion object {
        /**
         * Volatile so that a list set by configure on one thread is seen by logging threads.
         * configure stores a new list copied from the vararg array.
         */
        @Volatile
        private var writers: List<LogWriter> = emptyList()

        @Volatile
        private var level = LogLevel.Verbose

        @JvmStatic
        fun configure(level: LogLevel, vararg writers: LogWriter) {
            this.level = level
            this.writers = writers.toList()
        }

        @JvmStatic
        @JvmOverloads
        fun verbose(tag: String, msg: String?, tr: Throwable? = null) = write(LogLevel.Verbose, tag, msg, tr)

        @JvmStatic
        @JvmOverloads
        fun debug(tag: String, msg: String?, tr: Throwable? = null) = write(LogLevel.Debug, tag, msg, tr)

        @JvmStatic
        @JvmOverloads
        fun info(tag: String, msg: String?, tr: Throwable? = null) = write(LogLevel.Info, tag, msg, tr)

        @JvmStatic
        @JvmOverloads
        fun warn(tag: String, msg: String?, tr: Throwable? = null) = write(LogLevel.Warn, tag, msg, tr)

        @JvmStatic
        @JvmOverloads
        fun error(tag: String, msg: String?, tr: Throwable? = null) = write(LogLevel.Error, tag, msg, tr)

        @JvmStatic
        @JvmOverloads
        fun log(tag: String, msg: String?, tr: Throwable? = null) = info(tag, msg, tr)

        /**
         * The text is formatted before the level check, always at info level, using
         * String.format's default locale.
         */
        @JvmStatic
        fun format(tag: String, format: String, vararg args: Any?) = info(tag, String.format(format, *args))

        /**
         * Logs at error level with an empty message.
         */
        @JvmStatic
        fun exception(tag: String, tr: Throwable) = error(tag, "", tr)

        @JvmStatic
        fun logThrowable(tag: String, msg: String, tr: Throwable) = error(tag, msg, tr)

        // the other names the callers use
        @JvmStatic @JvmOverloads fun d(tag: String, msg: String?, tr: Throwable? = null) = debug(tag, msg, tr)
        @JvmStatic @JvmOverloads fun w(tag: String, msg: String?, tr: Throwable? = null) = warn(tag, msg, tr)
        @JvmStatic fun logi(tag: String, msg: String) = info(tag, msg)
        @JvmStatic fun logd(tag: String, msg: String) = debug(tag, msg)
        @JvmStatic fun trace(tag: String, msg: String) = verbose(tag, msg)
        @JvmStatic fun print(tag: String, msg: String) = info(tag, msg)
        @JvmStatic fun logMessage(tag: String, msg: String) = info(tag, msg)
        @JvmStatic fun logError(tag: String, tr: Throwable) = exception(tag, tr)
        @JvmStatic fun logFormat(tag: String, format: String, vararg args: Any?) = format(tag, format, *args)

        /** Writes out what the writers hold, synchronously. */
        @JvmStatic
        fun flush() = writers.forEach { it.control(1, true) }

        /** Makes the log files complete before they are read. */
        @JvmStatic
        fun prepare() = flush()

        private fun write(logLevel: LogLevel, tag: String, msg: String?, tr: Throwable?) {
            // Levels compare by LogLevel's natural order. A dropped call returns before any id is
            // read.
            if (logLevel < level) return
            val pid = Process.myPid()
            val tid = Thread.currentThread().id
            // writers is read once for this loop, so a configure during it leaves this call on the
            // old list. A null message is written as the text null. With a throwable, the writer
            // gets logThrowable, which takes no level.
            for (writer in writers) {
                if (tr == null) writer.log(logLevel, tag, msg ?: "null", pid, tid) else writer.logThrowable(tag, msg ?: "null", tr, pid, tid)
            }
        }
    }
}
