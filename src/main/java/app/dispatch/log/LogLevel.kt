/*
 * Lists six log levels in declaration order, from Verbose first to None last.
 */
package app.dispatch.log

enum class LogLevel {
    Verbose,
    Debug,
    Info,
    Warn,
    Error,
    None,
}
