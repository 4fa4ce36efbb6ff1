/*
 * Hands out three executors: cached, I/O and compute.
 */
package app.dispatch.pools

import java.util.concurrent.Executor

interface ExecutorProvider {
    fun getCachedExecutor(): Executor
    fun getIoExecutor(): Executor
    fun getComputeExecutor(): Executor
}
