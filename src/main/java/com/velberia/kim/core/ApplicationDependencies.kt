/*
 * Supplies the core dependencies the KIM layer asks for: a database reset, a configured job
 * manager and the chat and message repositories. Every database-backed piece gets
 * CoreDatabase.getInstance(application), so job storage and both repositories work on the same
 * database. createJobManager picks a scheduler by API level and fills a JobManager configuration
 * with factories, storage and a migrator.
 */
package com.velberia.kim.core

import android.app.Application
import android.os.Build
import com.velberia.kim.core.db.CoreDatabase
import com.velberia.kim.core.jobmanager.FastJobStorage
import com.velberia.kim.core.jobmanager.JobDatabase
import com.velberia.kim.core.jobmanager.scheduler.InAppScheduler
import com.velberia.kim.core.jobs.JobManagerFactories
import com.velberia.kim.core.jobs.scheduler.AlarmManagerScheduler
import com.velberia.kim.core.jobs.scheduler.JobSchedulerScheduler
import com.velberia.kim.core.repository.ChatRepository
import com.velberia.kim.core.repository.MsgRepository
import com.velberia.kim.core.utils.KIMThreadManager
import com.norvavio.woa.lib.jobmanager.CompositeScheduler
import com.norvavio.woa.lib.jobmanager.JobManager
import com.norvavio.woa.lib.jobmanager.JobMigrator
import com.norvavio.woa.lib.jobmanager.Scheduler
import com.norvavio.woa.lib.jobmanager.impl.FactoryJobPredicate
import com.norvavio.woa.lib.jobmanager.impl.JsonDataSerializer
import com.norvavio.woa.lib.jobmanager.utils.TextSecurePreferences

/**
 * The Application is kept as the context for every factory, scheduler and database call below.
 */
class ApplicationDependencies(@JvmField val application: Application) : KIMDependencies.DependencyProvider {
    override fun resetDatabase() {
        // The second argument is passed as true; its effect lives in CoreDatabase.
        CoreDatabase.reset(application, true)
    }

    override fun createJobManager(): JobManager {
        val scheduler: Scheduler
        // Below API 26 only alarms schedule jobs; from 26 on, an in-app scheduler and JobScheduler
        // are combined.
        if (Build.VERSION.SDK_INT < 26) {
            scheduler = AlarmManagerScheduler(application)
        } else {
            scheduler = CompositeScheduler(InAppScheduler(), JobSchedulerScheduler(application))
        }
        // Job data is serialized as JSON, jobs are stored in the core database's job tables
        // through an executor named "kim-fast-job", and the migrator gets the stored job manager
        // version (1 when none is stored), 1 as the current version, and the factory migrations.
        // Jobs matched by the "PushTextSendJob" factory predicate get a reserved runner.
        return JobManager(
            application,
            JobManager.Configuration.Builder()
                .setDataSerializer(JsonDataSerializer())
                .setJobFactories(
                    JobManagerFactories.getJobFactories(
                        application
                    )
                )
                .setConstraintFactories(
                    JobManagerFactories.getConstraintFactories(
                        application
                    )
                )
                .setConstraintObservers(
                    JobManagerFactories.getConstraintObservers(
                        application
                    )
                )
                .setJobStorage(
                    FastJobStorage(
                        JobDatabase(CoreDatabase.getInstance(application)),
                        KIMThreadManager.getInstance().getExecutor("kim-fast-job")
                    )
                )
                .setJobMigrator(
                    JobMigrator(
                        TextSecurePreferences.getJobManagerVersion(application, 1),
                        1,
                        JobManagerFactories.getJobMigrations(application)
                    )
                )
                .addReservedJobRunner(FactoryJobPredicate("PushTextSendJob"))
                .build(), scheduler
        )
    }

    override fun getChatRepository(): ChatRepository {
        // Each call goes through getInstance with the shared database, so the repository instance
        // comes from ChatRepository itself.
        return ChatRepository.getInstance(CoreDatabase.getInstance(application))
    }

    override fun getMsgRepository(): MsgRepository {
        // Same pattern as the chat repository, backed by the same database instance.
        return MsgRepository.getInstance(CoreDatabase.getInstance(application))
    }
}
