/*
 * Exposes coroutine dispatchers built from one AppExecutors pool set, each created lazily on first
 * read. Set executorsOverride before touching any dispatcher, because the pool set is fixed on
 * first use.
 */
package coroutine

import app.dispatch.pools.AppExecutors
import app.dispatch.DispatcherProvider
import app.dispatch.log.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher

object AppDispatchers {
    // 需在首次使用前设置，否则使用 DefaultExecutors
    var executorsOverride: AppExecutors? = null
    private val executors by lazy {
        executorsOverride ?: run {
            Logger.info("TDispatchers", "DefaultExecutors just for test!")
            AppExecutors()
        }
    }

    init {
        // Registers this object with the default provider once, on first access to the object.
        DispatcherProvider.DEFAULT.setDispatchers(this)
    }

    val diskIO by lazy { executors.getIoExecutor().asCoroutineDispatcher() }
    val compute by lazy { executors.getComputeExecutor().asCoroutineDispatcher() }
    val dbIO by lazy { executors.getCachedExecutor().asCoroutineDispatcher() }
    val Main by lazy { Dispatchers.Main }
}
