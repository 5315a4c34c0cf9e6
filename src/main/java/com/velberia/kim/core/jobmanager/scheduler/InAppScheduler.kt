package com.velberia.kim.core.jobmanager.scheduler

import android.os.Handler
import android.os.HandlerThread
import com.norvavio.woa.lib.jobmanager.JobManager
import com.norvavio.woa.lib.jobmanager.Scheduler

/** Wakes the job loop after the delay while the process lives. */
class InAppScheduler : Scheduler {
    private val handler by lazy { Handler(HandlerThread("kim-in-app-scheduler").apply { start() }.looper) }

    override fun schedule(jobManager: JobManager, delayMs: Long) {
        handler.postDelayed({ jobManager.wakeUp() }, delayMs)
    }
}
