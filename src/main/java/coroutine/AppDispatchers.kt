package coroutine

import com.app.base.core.concurrents.AppExecutors
import com.app.base.core.concurrents.DefaultExecutors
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
            DefaultExecutors()
        }
    }

    init {
        DispatcherProvider.setDispatchers(this)
    }

    val diskIO by lazy { executors.diskIO().asCoroutineDispatcher() }
    val compute by lazy { executors.compute().asCoroutineDispatcher() }
    val dbIO by lazy { executors.dbIO().asCoroutineDispatcher() }
    val Main by lazy { Dispatchers.Main }
}
