/*
 * Cancellation-type exception carrying an error code, message and command, chaining an optional
 * cause through initCause.
 */
package com.dorratro.tt.core.service

import java.util.concurrent.CancellationException

class AlertException(
    val errorCode: Int,
    val msg: String,
    val command: Int = 0,
    cause: Throwable? = null
) : CancellationException(msg) {
    init {
        if (cause != null) this.initCause(cause)
    }
}
