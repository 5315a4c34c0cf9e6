/*
 * Adapts the generic group-event callback to a typed one, so implementers write only
 * process(KIMCoreGroupDisableResult) and receive the mute or unmute event already cast.
 */
package com.velberia.kim.core.api.event;

import com.velberia.kim.core.api.callback.KIMGroupEventListener;

/**
 * Listener for {@link KIMCoreGroupDisableResult} events.
 */
public interface KIMCoreGroupDisableListener extends KIMGroupEventListener<KIMCoreGroupDisableResult> {
    void process(KIMCoreGroupDisableResult result);

    @Override
    default void process(KIMCoreEventResult output) {
        // The cast throws ClassCastException if any other event type arrives here.
        process((KIMCoreGroupDisableResult) output);
    }
}
