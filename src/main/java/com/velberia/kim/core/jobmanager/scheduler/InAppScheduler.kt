/*
 * Runs jobManager.wakeUp on a single daemon thread after delayMs; each call adds its own timed
 * task without replacing earlier ones.
 */
package com.velberia.kim.core.jobmanager.scheduler

import com.norvavio.woa.lib.jobmanager.JobManager
import com.norvavio.woa.lib.jobmanager.Scheduler
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** Wakes the job loop after the delay while the process lives. */
class InAppScheduler : Scheduler {
    /**
     * The thread is created on the first schedule call. As a daemon thread, it does not keep the
     * process alive.
     */
    private val timer by lazy {
        Executors.newSingleThreadScheduledExecutor { Thread(it, "kim-in-app-scheduler").apply { isDaemon = true } }
    }

    override fun schedule(jobManager: JobManager, delayMs: Long) {
        timer.schedule({ jobManager.wakeUp() }, delayMs, TimeUnit.MILLISECONDS)
    }
}
