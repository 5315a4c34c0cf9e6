/*
 * Hooks a sync calls at its start, per synced page, and end.
 */
package com.velberia.kim.core.service.sync

interface ChatSyncCallback {
    fun onStart()
    fun onPartSus()
    fun onFinish()
}
