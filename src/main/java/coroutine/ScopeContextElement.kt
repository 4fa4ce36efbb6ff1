/*
 * Declares an abstract marker element with its own key; GuardianExceptionHandler checks only
 * whether it is present, not its subclass or state.
 */
package coroutine

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * 上下文中存在该元素时，GuardianExceptionHandler 不再只打印 AlertException，而是交给线程的异常处理器。
 */
abstract class ScopeContextElement : AbstractCoroutineContextElement(ScopeContextElement) {

    companion object Key : CoroutineContext.Key<ScopeContextElement>

}
