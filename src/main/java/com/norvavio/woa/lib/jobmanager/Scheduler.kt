package com.norvavio.woa.lib.jobmanager

/** Wakes the job loop again after delayMs, to run jobs waiting for a retry. */
interface Scheduler {
    fun schedule(jobManager: JobManager, delayMs: Long)
}
