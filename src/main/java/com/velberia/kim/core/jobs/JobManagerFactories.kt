/*
 * Maps job keys to job factories and a single constraint name to a check of the long connection.
 * The observer reports each authorisation of the connection, so jobs waiting on that constraint
 * are checked again. No stored-job migrations are defined.
 */
package com.velberia.kim.core.jobs

import android.app.Application
import com.velberia.kim.core.event.EventSyncManager
import com.velberia.kim.core.send.job.CustomizeSendJob
import com.velberia.kim.core.send.job.PushTextSendJob
import com.norvavio.woa.lib.jobmanager.Constraint
import com.norvavio.woa.lib.jobmanager.Job
import com.norvavio.woa.lib.jobmanager.JobMigrator

/** The job kinds, constraints and stored-job migrations of the IM core. */
object JobManagerFactories {
    private const val WS_CONNECTED = "RetryWhenWsConnectedConstraint"

    @JvmStatic
    fun getJobFactories(application: Application): Map<String, Job.Factory<*>> =
        mapOf(PushTextSendJob.KEY to PushTextSendJob.Factory(), "CustomizeSendJob" to CustomizeSendJob.JobFactory())

    /** "RetryWhenWsConnectedConstraint": the long connection is authorised. */
    @JvmStatic
    fun getConstraintFactories(application: Application): Map<String, Constraint.Factory> = mapOf(
        WS_CONNECTED to object : Constraint.Factory {
            override fun create(): Constraint = object : Constraint {
                // isConnected reads isAuthed, which is true from a successful auth reply until the
                // socket closes or stops.
                override fun isMet(): Boolean = EventSyncManager.getInstance().isConnected()
            }
        }
    )

    @JvmStatic
    fun getConstraintObservers(application: Application): List<Constraint.Observer> = listOf(
        object : Constraint.Observer {
            override fun register(notifier: () -> Unit) {
                // Registered without a lifecycle owner; notifier runs each time the connection
                // becomes authorised.
                EventSyncManager.getInstance().addConnectionListener { notifier() }
            }
        }
    )

    /**
     * An empty list, so stored jobs are read back unchanged.
     */
    @JvmStatic
    fun getJobMigrations(application: Application): List<JobMigrator.Migration> = emptyList()
}
