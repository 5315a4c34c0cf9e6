/*
 * Passes each schedule request to every wrapped scheduler, in the order they were given.
 */
package com.norvavio.woa.lib.jobmanager

class CompositeScheduler(private vararg val schedulers: Scheduler) : Scheduler {
    override fun schedule(jobManager: JobManager, delayMs: Long) {
        schedulers.forEach { it.schedule(jobManager, delayMs) }
    }
}
