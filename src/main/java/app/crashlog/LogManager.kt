package app.crashlog

/**
 * Forwards each log call to primary when set, else to fallback; with neither set, calls are
 * dropped.
 */
object LogManager : LogWriter {
    var primary: LogWriter? = null
    var fallback: LogWriter? = null

    fun getActiveLogger(): LogWriter? = primary ?: fallback

    override fun log(tag: String, msg: String, e: Throwable?) {
        getActiveLogger()?.log(tag, msg, e)
    }
}
