/*
 * A single dispatcher thread owns the bookkeeping: it stores added jobs, loads stored specs and
 * picks runnable jobs. runJob executes on a runner thread and reports back through finish. Jobs
 * and their specs sit in two maps keyed by parameters id, and the running set keeps an id from
 * being handed out twice. A retry writes the new attempt count and next run time to storage and
 * passes the delay to the scheduler.
 */
package com.norvavio.woa.lib.jobmanager

import android.app.Application
import com.norvavio.woa.lib.jobmanager.impl.JsonDataSerializer
import com.norvavio.woa.lib.jobmanager.utils.TextSecurePreferences
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors

/**
 * Runs jobs once the job loop has begun and their constraints hold, one at a time per runner
 * (jobs a reserved runner's predicate matches run on that runner). A job asking for a retry runs
 * again after a growing delay, until it has used its attempts or outlived its lifespan. Jobs are
 * kept in the job storage until they end, so those left over from a previous run are picked up
 * by beginJobLoop.
 */
class JobManager(
    private val application: Application,
    private val configuration: Configuration,
    private val scheduler: Scheduler,
) {
    /**
     * Every bookkeeping step is a task on this one thread, so add, beginJobLoop and dispatch never
     * interleave, and the storage setup queued by init runs before all of them.
     */
    private val dispatcher = Executors.newSingleThreadExecutor { Thread(it, "job-dispatcher").apply { isDaemon = true } }
    private val runner = Executors.newSingleThreadExecutor { Thread(it, "job-runner").apply { isDaemon = true } }
    /**
     * There is one thread per reserved predicate, kept in the order the predicates were added;
     * dispatch uses the first one whose predicate matches.
     */
    private val reservedRunners = configuration.reservedRunners.map {
        it to Executors.newSingleThreadExecutor { r -> Thread(r, "job-runner-reserved").apply { isDaemon = true } }
    }
    private val jobs = ConcurrentHashMap<String, Job>()
    private val specs = ConcurrentHashMap<String, JobStorage.JobSpec>()
    /**
     * Holds the ids handed to an executor and not yet finished or rescheduled, so dispatch cannot
     * queue the same job twice while it waits or runs.
     */
    private val running = ConcurrentHashMap.newKeySet<String>()

    @Volatile
    private var loopStarted = false

    init {
        dispatcher.execute {
            configuration.jobStorage.init()
            // The migrator returns its target version, which is saved to preferences; with no
            // migrator, nothing is written.
            val version = configuration.jobMigrator?.migrate(configuration.jobStorage)
            if (version != null) {
                TextSecurePreferences.setJobManagerVersion(application, version)
            }
        }
        // Each observer gets a callback that re-dispatches on the dispatcher thread.
        configuration.constraintObservers.forEach { it.register { wakeUp() } }
    }

    fun add(job: Job) {
        dispatcher.execute {
            // runAttempt and nextRunTime start at 0, so a new job is due at once after the loop
            // has begun.
            val spec = JobStorage.JobSpec(job.parameters, job.getFactoryKey(), 0, 0,
                configuration.dataSerializer.serialize(job.serialize()))
            configuration.jobStorage.insert(spec)
            specs[job.parameters.id] = spec
            jobs[job.parameters.id] = job
            job.onAdded()
            dispatch()
        }
    }

    /** Starts running jobs, those stored by an earlier run of the app first. */
    fun beginJobLoop() {
        dispatcher.execute {
            for (spec in configuration.jobStorage.getAll()) {
                // A job added through add before the loop began is already in memory as a live
                // instance, so its stored copy is skipped.
                if (jobs.containsKey(spec.parameters.id)) {
                    continue
                }
                val factory = configuration.jobFactories[spec.factoryKey]
                // A stored job whose factory key is not configured is deleted from storage without
                // onFailure, since no instance can be built for it.
                if (factory == null) {
                    configuration.jobStorage.delete(spec.parameters.id)
                    continue
                }
                val job = factory.create(spec.parameters, configuration.dataSerializer.deserialize(spec.data))
                // Restoring the attempt count keeps the retry limit and back-off where they stood
                // before the restart.
                job.runAttempt = spec.runAttempt
                jobs[spec.parameters.id] = job
                specs[spec.parameters.id] = spec
            }
            loopStarted = true
            dispatch()
        }
    }

    /** Looks again for jobs that may run now. */
    fun wakeUp() {
        dispatcher.execute { dispatch() }
    }

    /**
     * A constraint name with no factory counts as met, and an empty list passes; a fresh
     * constraint is created for each check.
     */
    private fun constraintsMet(job: Job): Boolean = job.parameters.constraints.all { name ->
        configuration.constraintFactories[name]?.create()?.isMet() ?: true
    }

    private fun dispatch() {
        if (!loopStarted) {
            return
        }
        val now = System.currentTimeMillis()
        for (job in jobs.values) {
            val spec = specs[job.parameters.id] ?: continue
            // A job is skipped while it is in running, before its nextRunTime, or while a
            // constraint fails; a canceled job skips the constraint check so that runJob can end
            // it.
            if (running.contains(job.parameters.id) || spec.nextRunTime > now || !(job.canceled || constraintsMet(job))) {
                continue
            }
            running.add(job.parameters.id)
            val executor = reservedRunners.firstOrNull { it.first(job) }?.second ?: runner
            executor.execute { runJob(job, spec) }
        }
    }

    /**
     * Removes the job from both maps and from storage, then reports the error through onFailure;
     * success passes null, so onFailure is not called.
     */
    private fun finish(job: Job, error: Throwable?) {
        jobs.remove(job.parameters.id)
        specs.remove(job.parameters.id)
        configuration.jobStorage.delete(job.parameters.id)
        if (error != null) {
            job.onFailure(error)
        }
    }

    private fun runJob(job: Job, spec: JobStorage.JobSpec) {
        try {
            if (job.canceled) {
                finish(job, JobCanceled())
                return
            }
            // A job older than its lifespan, counted from createTime, ends like a cancel; the
            // default lifespan of Long.MAX_VALUE never triggers this for a non-negative age.
            if (System.currentTimeMillis() - job.parameters.createTime > job.parameters.lifespan) {
                finish(job, JobCanceled())
                return
            }
            // The count goes up before run, so during a run it holds the number of the current
            // attempt, starting at 1.
            job.runAttempt++
            val result = try {
                job.run()
            } catch (e: RuntimeException) {
                Job.Result.failure(e)
            }
            when {
                result.isSuccess -> finish(job, null)
                // With the default maxAttempts of 1, the first retry request fails: 1 < 1 is
                // false, so the next branch ends the job with "attempts used up".
                result.isRetry && job.runAttempt < job.parameters.maxAttempts && !job.canceled -> {
                    // The delay doubles from one second and stops growing after the seventh
                    // attempt: attempt 1 waits 1000 ms, attempt 3 waits 4000 ms, attempt 7 and
                    // later wait 64000 ms.
                    val delay = (1000L shl (job.runAttempt - 1).coerceAtMost(6))
                    spec.runAttempt = job.runAttempt
                    spec.nextRunTime = System.currentTimeMillis() + delay
                    configuration.jobStorage.update(spec)
                    scheduler.schedule(this, delay)
                }
                result.isRetry -> finish(job, if (job.canceled) JobCanceled() else RuntimeException("attempts used up"))
                else -> finish(job, result.error ?: RuntimeException("job failed"))
            }
        } finally {
            // The id is cleared on every path, retries included, so a later dispatch can pick the
            // job up again once it is due.
            running.remove(job.parameters.id)
        }
    }

    class Configuration private constructor(
        val dataSerializer: JsonDataSerializer,
        val jobFactories: Map<String, Job.Factory<*>>,
        val constraintFactories: Map<String, Constraint.Factory>,
        val constraintObservers: List<Constraint.Observer>,
        val jobStorage: JobStorage,
        val jobMigrator: JobMigrator?,
        val reservedRunners: List<(Job) -> Boolean>,
    ) {
        class Builder {
            private var dataSerializer = JsonDataSerializer()
            private var jobFactories: Map<String, Job.Factory<*>> = emptyMap()
            private var constraintFactories: Map<String, Constraint.Factory> = emptyMap()
            private var constraintObservers: List<Constraint.Observer> = emptyList()
            private var jobStorage: JobStorage? = null
            private var jobMigrator: JobMigrator? = null
            private val reservedRunners = ArrayList<(Job) -> Boolean>()

            fun setDataSerializer(serializer: JsonDataSerializer) = apply { dataSerializer = serializer }
            fun setJobFactories(factories: Map<String, Job.Factory<*>>) = apply { jobFactories = factories }
            fun setConstraintFactories(factories: Map<String, Constraint.Factory>) = apply { constraintFactories = factories }
            fun setConstraintObservers(observers: List<Constraint.Observer>) = apply { constraintObservers = observers }
            fun setJobStorage(storage: JobStorage) = apply { jobStorage = storage }
            fun setJobMigrator(migrator: JobMigrator) = apply { jobMigrator = migrator }
            fun addReservedJobRunner(predicate: (Job) -> Boolean) = apply { reservedRunners.add(predicate) }

            /**
             * Job storage has no default, so build throws without it; the reserved predicates keep
             * the order in which they were added.
             */
            fun build() = Configuration(dataSerializer, jobFactories, constraintFactories, constraintObservers,
                jobStorage ?: throw IllegalStateException("job storage missing"), jobMigrator, reservedRunners)
        }
    }
}
