/*
 * Builds a synthetic stack trace element whose class name is the coroutine tag plus a suffix.
 * Given the suffix "worker", it yields class "_COROUTINE.worker" and method "_", with the file and
 * line copied from the throwable's top frame.
 */
package app.debug

object CoroutineDebug {
    const val COROUTINE_TAG = "_COROUTINE"

    @JvmStatic
    fun createStackTraceElement(throwable: Throwable, coroutineName: String): StackTraceElement {
        return buildStackTraceElement(throwable, coroutineName)
    }

    @JvmStatic
    fun buildStackTraceElement(throwable: Throwable, suffix: String): StackTraceElement {
        // The throwable must carry at least one frame, because an empty stack trace makes this
        // index throw.
        val original = throwable.stackTrace[0]
        return StackTraceElement(
            "$COROUTINE_TAG.$suffix",
            "_",
            original.fileName,
            original.lineNumber,
        )
    }
}
