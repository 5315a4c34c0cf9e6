package com.velberia.kim.core.db.scheduler

import com.velberia.kim.core.utils.KIMThreadManager
import com.norvavio.woa.lib.wlog.WLog
import java.util.concurrent.Future

/** Runs writes to the local store one after another, off the caller's thread; the tag names the writer in the log. */
class DbModificationScheduler private constructor() {
    private val executor = KIMThreadManager.getInstance().getExecutor("kim-db-modification")

    private fun wrap(tag: String, task: Runnable) = Runnable {
        try {
            task.run()
        } catch (e: RuntimeException) {
            WLog.infoFiltered("DbModificationScheduler", "$tag failed: ${e.message}")
        }
    }

    fun schedule(tag: String, task: Runnable) {
        executor.execute(wrap(tag, task))
    }

    fun submit(tag: String, task: Runnable): Future<*> = executor.submit(wrap(tag, task))

    companion object {
        @JvmStatic
        val instance: DbModificationScheduler by lazy { DbModificationScheduler() }
    }
}
