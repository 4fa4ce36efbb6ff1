package app.collect

import app.core.dispatch.common.log.LogConfig
import app.core.dispatch.common.log.LogSink
import app.dispatch.log.Logger

internal object LogConfigHolder {
    private var logConfig: LogConfig? = null

    val tag: String get() = logConfig?.tag ?: ""
    val dir: String get() = logConfig?.dir ?: ""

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
