/*
 * Holds one process-wide WorkManager and a message dispatcher wired to a ShenceReporter, both set
 * up once by initialize. Push data is enqueued as one-time BackgroundWorker requests, and
 * handleWork passes data to the dispatcher.
 */
package push.analytic.data

import android.content.Context
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.dispatch.log.Logger
import com.dorratro.core.plugin.push_message_analytic.worker.BackgroundWorker
import push.analytic.listener.MessageDispatcher

object WorkerProxy {

    private var workManager: WorkManager? = null

    private var messageRouter: MessageDispatcher? = null

    /**
     * Does nothing until initialize has set workManager.
     */
    fun enqueue(data: PushData) {
        workManager?.enqueue(
            OneTimeWorkRequest.Builder(BackgroundWorker::class.java).setInputData(data.toWorkData()).build()
        )
    }

    fun handleWork(data: PushData): Boolean {
        Logger.info("PMA-WorkerProxy", "onHandleWork")
        messageRouter?.onMessage(data)
        // Returns true even when the dispatcher is not set up and the message is dropped.
        return true
    }

    @Synchronized
    fun initialize(context: Context) {

        if (workManager != null) {
            return
        }

        Logger.info("PMA-WorkerProxy", "WorkManager.initialize...")

        if (workManager == null) {
            // getInstance throws IllegalStateException when WorkManager has not been initialized,
            // so this falls back to initializing it with a default configuration.
            workManager = try {
                WorkManager.getInstance(context)
            } catch (e: IllegalStateException) {
                WorkManager.initialize(context, Configuration.Builder().build())
                WorkManager.getInstance(context)
            }
        }

        if (messageRouter == null) {
            messageRouter = MessageDispatcher().apply {
                addListener(ShenceReporter())
            }
        }

        Logger.info("PMA-WorkerProxy", "WorkManager.initialize...success")
    }

}
