/*
 * Outcome of one check: a flag, plus an optional reason that defaults to null.
 */
package app.check

data class ResultData(
    val result: Boolean,
    val reason: String? = null,
)
