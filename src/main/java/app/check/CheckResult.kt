/*
 * Holds an integer result, defaulting to zero, with an optional string value.
 */
package app.check

data class CheckResult(val result: Int = 0, val value: String? = null)
