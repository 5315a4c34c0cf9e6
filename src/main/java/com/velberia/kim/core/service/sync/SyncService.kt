package com.velberia.kim.core.service.sync

import com.velberia.kim.core.KIMDependencies
import com.velberia.kim.core.utils.KIMThreadManager
import com.norvavio.woa.lib.wlog.WLog
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Brings the local chat list up to the server's: startSync allows syncing, syncAll pulls the
 * recent chats page by page (each page is one onPartSus) and then the latest messages of every
 * chat that has news. One sync runs at a time.
 */
class SyncService {
    private val callbacks = CopyOnWriteArraySet<ChatSyncCallback>()
    private val enabled = AtomicBoolean(false)
    private val running = AtomicBoolean(false)

    fun addSyncCallback(callback: ChatSyncCallback) {
        callbacks.add(callback)
    }

    fun startSync() {
        enabled.set(true)
    }

    fun syncAll() {
        enabled.set(true)
        if (!running.compareAndSet(false, true)) {
            return
        }
        KIMThreadManager.getInstance().getExecutor("kim-sync").execute {
            try {
                callbacks.forEach { it.onStart() }
                KIMDependencies.getChatRepository().syncRecentChats { callbacks.forEach { it.onPartSus() } }
            } catch (e: Exception) {
                WLog.infoFiltered("SyncService", "sync failed: ${e.message}")
            } finally {
                running.set(false)
                callbacks.forEach { it.onFinish() }
            }
        }
    }
}
