/*
 * Asks JobScheduler for one job, under a fixed id, that needs any network and starts no sooner
 * than delayMs. When it starts, SystemService wakes the shared job loop and ends at once.
 */
package com.velberia.kim.core.jobs.scheduler

import android.app.Application
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import com.velberia.kim.core.KIMDependencies
import com.norvavio.woa.lib.jobmanager.JobManager
import com.norvavio.woa.lib.jobmanager.Scheduler

/** Asks the system to start the app after the delay, so retries happen even if the process went. */
class JobSchedulerScheduler(private val application: Application) : Scheduler {
    override fun schedule(jobManager: JobManager, delayMs: Long) {
        // Because the id is fixed, scheduling again replaces a pending job, so only the latest
        // delay applies.
        val info = JobInfo.Builder(JOB_ID, ComponentName(application, SystemService::class.java))
            .setMinimumLatency(delayMs)
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .build()
        (application.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).schedule(info)
    }

    class SystemService : JobService() {
        override fun onStartJob(params: JobParameters?): Boolean {
            KIMDependencies.getJobLoop().wakeUp()
            // Returning false marks the system job finished at once; the job loop does the real
            // work.
            return false
        }

        /**
         * Returning false asks for no reschedule when the system stops the job.
         */
        override fun onStopJob(params: JobParameters?): Boolean = false
    }

    companion object {
        private const val JOB_ID = 0x4b494d
    }
}
