package com.velberia.kim.core.network.progress

/** Progress of a request body being written; done is set on the last report. */
interface ProgressListener {
    fun onProgress(current: Long, total: Long, done: Boolean)
}
