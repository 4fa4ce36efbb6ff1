/*
 * Runs as a WorkManager coroutine job that rebuilds PushData from its input and passes it to
 * WorkerProxy.handleWork. Input that PushData.fromWorkData cannot parse is logged and ends as a
 * failure, which WorkManager does not retry.
 */
package com.dorratro.core.plugin.push_message_analytic.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.dispatch.log.Logger
import push.analytic.data.PushData
import push.analytic.data.WorkerProxy

class BackgroundWorker(ctx: Context, params: WorkerParameters) :
    CoroutineWorker(ctx, params) {

    companion object {
        private const val TAG = "PMA-BackgroundWorker"
    }

    override suspend fun doWork(): Result {
        val pushData = PushData.fromWorkData(inputData)
        if (pushData == null) {
            Logger.log(TAG, "doWork failed at $inputData")
            return Result.failure()
        }
        WorkerProxy.handleWork(pushData)
        return Result.success()
    }
}
