/*
 * Queues runnables for the render thread, which drain runs in order. drain polls until the queue
 * is empty, so tasks added mid-drain run in the same pass.
 */
package app.render.gl

import java.util.concurrent.ConcurrentLinkedQueue

internal class RunOnDrawQueue {
    private val tasks: ConcurrentLinkedQueue<RunOnDrawTask> = ConcurrentLinkedQueue()

    fun enqueue(runnable: Runnable, oneShot: Boolean = false) {
        tasks.offer(RunOnDrawTask(runnable, oneShot))
    }

    /**
     * Drops every pending task not marked oneShot.
     */
    fun removeFinished() {
        synchronized(tasks) {
            val it = tasks.iterator()
            while (it.hasNext()) {
                if (!it.next().oneShot) {
                    it.remove()
                }
            }
        }
    }

    fun drain() {
        while (tasks.isNotEmpty()) {
            tasks.poll()?.runnable?.run()
        }
    }
}
