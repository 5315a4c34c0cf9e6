package com.norvavio.woa.lib.jobmanager

/** A condition a job waits for before it runs. */
interface Constraint {
    fun isMet(): Boolean

    interface Factory {
        fun create(): Constraint
    }

    /** Tells the JobManager when a constraint may have become met. */
    interface Observer {
        fun register(notifier: () -> Unit)
    }
}
