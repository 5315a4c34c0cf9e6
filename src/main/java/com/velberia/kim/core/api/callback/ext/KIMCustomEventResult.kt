/*
 * Holds a single mutable event from the proto event package.
 */
package com.velberia.kim.core.api.callback.ext

import com.velberia.kim.proto.event.v3.EventTypeOuterClass

class KIMCustomEventResult(
        var event: EventTypeOuterClass.Event
)
