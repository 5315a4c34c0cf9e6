package com.velberia.kim.core.api.callback

import com.velberia.kim.core.api.event.KIMCoreEventResult

/**
 * Listener for group events whose result type is T; the dispatcher hands each result over as a
 * KIMCoreEventResult and the typed listeners narrow it to T.
 */
interface KIMGroupEventListener<T : KIMCoreEventResult> {
    fun process(output: KIMCoreEventResult)
}
