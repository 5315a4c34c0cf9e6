package com.velberia.kim.core.net.progress

/** Progress of a file being sent: bytes written so far of total; isTotal is set once all are written. */
interface ProgressListener {
    fun onProgress(written: Long, total: Long, isTotal: Boolean)
}
