/*
 * Supplies executors backed by the shared ExecutorPools; main is the injected executor or, if
 * none, a lazily built CoroutineExecutor.
 */
package app.dispatch.pools

import java.util.concurrent.Executor

class AppExecutors(
    private val customExecutor: MainExecutor? = null
) : ExecutorProvider {
    val main: MainExecutor by lazy {
        customExecutor ?: CoroutineExecutor()
    }

    override fun getCachedExecutor(): Executor = ExecutorPools.cachedPool
    override fun getIoExecutor(): Executor = ExecutorPools.ioPool
    /**
     * Shares cachedPool with getCachedExecutor.
     */
    override fun getComputeExecutor(): Executor = ExecutorPools.cachedPool
}
