package app.dispatch.log

/** Where a module's log entries go (LogConfigHolder's sink forwards them to [Logger]). */
interface LogSink {
    fun write(tag: String, msg: String, throwable: Throwable?)
}
