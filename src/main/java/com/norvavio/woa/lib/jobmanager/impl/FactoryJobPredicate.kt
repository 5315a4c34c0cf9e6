package com.norvavio.woa.lib.jobmanager.impl

import com.norvavio.woa.lib.jobmanager.Job

/** Matches jobs made by the given factories. */
class FactoryJobPredicate(private vararg val factoryKeys: String) : (Job) -> Boolean {
    override fun invoke(job: Job): Boolean = job.getFactoryKey() in factoryKeys
}
