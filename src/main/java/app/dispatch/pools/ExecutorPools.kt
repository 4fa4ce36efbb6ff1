/*
 * Holds process-wide thread pools plus a lazily created single-thread scheduler. Each pool uses an
 * unbounded LinkedBlockingQueue. With such a queue, ThreadPoolExecutor stays at its core thread
 * count and queues extra tasks instead of growing toward the maximum.
 */
package app.dispatch.pools

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object ExecutorPools {
    val cachedPool: ExecutorService = ThreadPoolExecutor(
        1,                          // 最小线程数
        2,                          // 最大线程数
        180L,
        TimeUnit.SECONDS,
        LinkedBlockingQueue()
    )

    val ioPool: ExecutorService = ThreadPoolExecutor(
        2,                          // 最小线程数
        4,                          // 最大线程数
        60L,
        TimeUnit.SECONDS,
        LinkedBlockingQueue()
    )

    val backgroundPool: ExecutorService = ThreadPoolExecutor(
        1,                          // 最小线程数
        4,                          // 最大线程数
        60L,
        TimeUnit.SECONDS,
        LinkedBlockingQueue()
    )

    val timebaseScheduler by lazy { Executors.newSingleThreadScheduledExecutor() }
}
