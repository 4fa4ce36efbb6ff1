/*
 * Wraps another LogWriter and splits long messages into numbered pieces before passing them on.
 * Control codes pass straight through to the wrapped writer.
 */
package app.logging

import app.dispatch.log.LogLevel
import app.dispatch.log.LogWriter

class ChunkingLogger(private val logger: LogWriter) : LogWriter {

    override fun log(
        logLevel: LogLevel,
        tag: String,
        msg: String,
        pid: Int,
        tid: Long,
    ) {
        if (msg.length <= MAX_MSG_LENGTH) {
            logger.log(logLevel, tag, msg, pid, tid)
            return
        }

        // A 5000-character message becomes three calls: split-0 and split-1 with 2048 characters
        // each, and split-2 with 904. Each piece is longer than the limit because of its prefix.
        msg.chunked(MAX_MSG_LENGTH).forEachIndexed { index, chunked ->
            logger.log(logLevel, tag, "split-$index $chunked", pid, tid)
        }
    }


    override fun logThrowable(
        tag: String,
        msg: String,
        tr: Throwable,
        pid: Int,
        tid: Long,
    ) {
        if (msg.length <= MAX_MSG_LENGTH) {
            logger.logThrowable(tag, msg, tr, pid, tid)
        } else {
            // The long text is chunked at Error level, then the throwable is sent with an empty
            // message so its stack trace is written only once.
            log(LogLevel.Error, tag, msg, pid, tid)
            logger.logThrowable(tag, "", tr, pid, tid)

        }
    }


    override fun control(code: Int, arg: Any?) {
        logger.control(code, arg)
    }

    companion object {
        // Longer messages are passed on in numbered pieces of this size
        private const val MAX_MSG_LENGTH = 2048
    }
}
