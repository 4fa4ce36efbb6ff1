/*
 * Builds a main-thread scope context from the exception handler, a SupervisorJob and the
 * dispatcher on first read.
 */
package coroutine

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.SupervisorJob

class ManagedScopeImpl(dispatcher: MainCoroutineDispatcher = Dispatchers.Main) :
    ManagedScope {

    private var job: Job? = null

    private val contextLazy = lazy() {
        // SupervisorJob stops one child's failure from cancelling its siblings; job stays null
        // until this runs, so earlier cancel() calls do nothing.
        GuardianExceptionHandler + (job ?: SupervisorJob().apply {
            job = this
        }) + dispatcher
    }

    override val coroutineContext: CoroutineContext
        get() = contextLazy.value

    override fun cancel() {
        job?.cancel()
    }
}
