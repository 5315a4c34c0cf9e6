/*
 * Base listener whose onEvents receives a batch of EventHolder items and does nothing unless a
 * subclass overrides it.
 */
package com.velberia.kim.core.event

import com.velberia.kim.core.service.ws.event2.EventHolder

abstract class WoaEventListener {
    open fun onEvents(woaEventList: List<EventHolder>) {}
}
