package com.norvavio.woa.lib.jobmanager

/** Brings stored jobs from version from to version to, one migration a step. */
class JobMigrator(private val from: Int, private val to: Int, private val migrations: List<Migration>) {

    interface Migration {
        val endVersion: Int
        fun migrate(spec: JobStorage.JobSpec): JobStorage.JobSpec
    }

    fun migrate(storage: JobStorage): Int {
        for (version in from + 1..to) {
            val migration = migrations.firstOrNull { it.endVersion == version } ?: continue
            storage.getAll().forEach { storage.update(migration.migrate(it)) }
        }
        return to
    }
}
