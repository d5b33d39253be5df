package com.Renrivo.android.utils.thread

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Runs work off the calling thread on a shared pool.
 */
object TaskExecutor {
    private val executor: ExecutorService = Executors.newCachedThreadPool()

    @JvmStatic
    fun executeAsynchronous(task: Runnable) {
        executor.execute(task)
    }
}
