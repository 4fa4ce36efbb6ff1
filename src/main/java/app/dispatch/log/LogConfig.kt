/*
 * Holds log settings; only the directory, cache path and name prefix have no defaults.
 */
package app.dispatch.log

data class LogConfig(
    val logDir: String,
    val cachePath: String,
    val namePrefix: String,
    val level: LogLevel = LogLevel.Debug,
    val isDebug: Boolean = true,
    val publicKey: String? = null,
)
