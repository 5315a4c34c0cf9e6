package com.norvavio.woa.lib.jobmanager

import java.util.UUID

/**
 * A unit of work the JobManager runs, retries and keeps across restarts. A run returns
 * [Result]: success, retry (run again when the constraints hold, until maxAttempts) or failure.
 */
abstract class Job(val parameters: Parameters) {
    @Volatile
    var runAttempt: Int = 0

    @Volatile
    var canceled: Boolean = false
        private set

    abstract fun getFactoryKey(): String

    abstract fun serialize(): Data

    abstract fun run(): Result

    open fun onAdded() {}

    /** Called once when the job will not run again: it failed, ran out of attempts or time, or was canceled. */
    abstract fun onFailure(e: Throwable)

    fun cancel() {
        canceled = true
    }

    class Result private constructor(val kind: Int, val error: Throwable?) {
        val isSuccess get() = kind == 0
        val isRetry get() = kind == 1

        companion object {
            @JvmStatic
            fun success() = Result(0, null)

            @JvmStatic
            fun retry() = Result(1, null)

            @JvmStatic
            fun failure(e: Throwable) = Result(2, e)
        }
    }

    class Parameters(
        val id: String,
        val createTime: Long,
        val constraints: List<String>,
        val lifespan: Long,
        val maxAttempts: Int,
        val queue: String?,
    ) {
        fun toBuilder(): Builder = Builder(id).apply {
            constraints.forEach { addConstraint(it) }
            setLifespan(lifespan)
            setMaxAttempts(maxAttempts)
            setQueue(queue)
            createTime = this@Parameters.createTime
        }

        class Builder(private val id: String = UUID.randomUUID().toString()) {
            internal var createTime = System.currentTimeMillis()
            private val constraints = ArrayList<String>()
            private var lifespan = Long.MAX_VALUE
            private var maxAttempts = 1
            private var queue: String? = null

            fun addConstraint(name: String) = apply { constraints.add(name) }
            fun setLifespan(lifespan: Long) = apply { this.lifespan = lifespan }
            fun setMaxAttempts(maxAttempts: Int) = apply { this.maxAttempts = maxAttempts }
            fun setQueue(queue: String?) = apply { this.queue = queue }
            fun setCreateTime(time: Long) = apply { createTime = time }
            fun build() = Parameters(id, createTime, ArrayList(constraints), lifespan, maxAttempts, queue)
        }
    }

    interface Factory<T : Job> {
        fun create(parameters: Parameters, data: Data): T
    }
}
