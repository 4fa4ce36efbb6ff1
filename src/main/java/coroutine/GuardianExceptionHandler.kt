/*
 * Decides where uncaught coroutine exceptions go. It registers under the CoroutineExceptionHandler
 * key, so adding it to a context replaces any handler added earlier.
 */
package coroutine

import app.dispatch.log.Logger
import com.dorratro.tt.core.service.AlertException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * 协程异常回调：上下文中没有 ScopeContextElement 的 AlertException 只打印日志，
 * 其余异常交给当前线程的 UncaughtExceptionHandler 处理。
 */
object GuardianExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // The check reads the failing coroutine's own context, so the element must be in that
        // coroutine's context or inherited from its scope.
        if (context[ScopeContextElement] == null && exception is AlertException) {
            Logger.warn("CoroutineExceptionGuardian", "you should handle this exception!", exception)
        } else {
            with(Thread.currentThread()) {
                uncaughtExceptionHandler.uncaughtException(this, exception)
            }
        }
    }
}
