/*
 * Receives log lines and throwables tagged with process and thread ids, plus numeric control
 * codes.
 */
package app.dispatch.log

interface LogWriter {
    fun log(logLevel: LogLevel, tag: String, msg: String, pid: Int, tid: Long)

    fun logThrowable(tag: String, msg: String, tr: Throwable, pid: Int, tid: Long)

    // 1: flush (arg: synchronously), 2: close
    fun control(code: Int, arg: Any?)
}
