/*
 * Lets an owner cancel its scope through a default cancelScope that calls the scope's cancel.
 */
package shared.platform.kit.core.coroutine

import coroutine.ManagedScope

/** 持有一个 ManagedScope，cancelScope 取消其中所有协程。 */
interface ScopeOwner {
    fun getScope(): ManagedScope

    fun cancelScope() {
        getScope().cancel()
    }
}
