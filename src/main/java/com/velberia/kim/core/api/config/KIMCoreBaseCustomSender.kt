/*
 * Base sender that records cancellation in a volatile flag and forwards progress reports to its
 * notifier.
 */
package com.velberia.kim.core.api.config

/**
 * 如果需要扩展，一般需要集成该类，再实现发送
 */
abstract class KIMCoreBaseCustomSender : ICustomMessageSender {

    @Volatile
    var isCanceled: Boolean = false
        private set
    /**
     * Must be assigned before notifyProgress runs, otherwise Kotlin throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var notifier: ICustomMessageSender.Notifier

    fun notifyProgress(progress: Int, done: Boolean) {
        notifier.onProgress(progress, done)
    }

    override fun onCanceled() {
        isCanceled = true
    }
}
