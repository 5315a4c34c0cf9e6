/*
 * Wraps a single protobuf event as it passes through dispatch.
 */
package com.velberia.kim.core.service.ws.event2

import com.velberia.kim.proto.event.v3.EventTypeOuterClass

class EventHolder(val event: EventTypeOuterClass.Event) {

}
