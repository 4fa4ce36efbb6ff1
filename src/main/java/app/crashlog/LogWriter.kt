package app.crashlog

/**
 * A single log call carries a tag, a message and an optional throwable.
 */
interface LogWriter {
    fun log(tag: String, msg: String, e: Throwable?)
}
