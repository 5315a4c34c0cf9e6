/*
 * Sets a wakeup alarm on elapsed realtime that fires RetryReceiver. The receiver wakes the shared
 * job loop from KIMDependencies rather than the jobManager passed to schedule.
 */
package com.velberia.kim.core.jobs.scheduler

import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import com.velberia.kim.core.KIMDependencies
import com.norvavio.woa.lib.jobmanager.JobManager
import com.norvavio.woa.lib.jobmanager.Scheduler

/** Below API 26: an alarm wakes the job loop after the delay. */
class AlarmManagerScheduler(private val application: Application) : Scheduler {
    override fun schedule(jobManager: JobManager, delayMs: Long) {
        // The request code and intent are the same on every call, so the PendingIntent is the same
        // one. Setting it again replaces the earlier alarm, and only the latest delay stands.
        val intent = PendingIntent.getBroadcast(application, 0, Intent(application, RetryReceiver::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        (application.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
            .set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayMs, intent)
    }

    class RetryReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Runs on the receiver's main-thread callback and only wakes the loop; no job is run
            // here.
            KIMDependencies.getJobLoop().wakeUp()
        }
    }
}
