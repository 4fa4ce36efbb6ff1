/*
 * Runs each runnable in a coroutine on Dispatchers.Main and tracks its job in pendingTasks until
 * the body starts.
 */
package app.dispatch.pools

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch

class CoroutineExecutor : MainExecutor {
    private val dispatcher: MainCoroutineDispatcher = Dispatchers.Main
    private val scope = CoroutineScope(dispatcher)
    private val pendingTasks = ConcurrentHashMap<Runnable, Job>()

    override fun execute(runnable: Runnable) {
        // The job starts lazily so it is stored in pendingTasks before its body can remove it; the
        // same runnable submitted twice overwrites one entry.
        val job = scope.launch(start = CoroutineStart.LAZY) {
            pendingTasks.remove(runnable)
            runnable.run()
        }
        pendingTasks[runnable] = job
        job.start()
    }

}
