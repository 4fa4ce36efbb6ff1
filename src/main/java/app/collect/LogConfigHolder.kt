/*
 * Keeps a settable log configuration, read through prefix and directory getters, plus a lazily
 * built sink.
 */
package app.collect

import app.dispatch.log.LogConfig
import app.dispatch.log.LogSink
import app.dispatch.log.Logger

internal object LogConfigHolder {
    private var logConfig: LogConfig? = null

    /**
     * Both getters read the current config on each access and yield empty strings until
     * setLogConfig is called.
     */
    val tag: String get() = logConfig?.namePrefix ?: ""
    val dir: String get() = logConfig?.logDir ?: ""

    // Sink that forwards every entry to the shared Logger.
    val logger = lazy {
        object : LogSink {
            override fun write(tag: String, msg: String, throwable: Throwable?) {
                Logger.log(tag, msg, throwable)
            }
        }
    }

    fun setLogConfig(logConfig: LogConfig) {
        this.logConfig = logConfig
    }
}
