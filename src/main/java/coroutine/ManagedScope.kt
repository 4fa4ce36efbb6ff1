/*
 * Adds a cancel method to a CoroutineScope.
 */
package coroutine

import kotlinx.coroutines.CoroutineScope

interface ManagedScope : CoroutineScope {
    fun cancel()
}
