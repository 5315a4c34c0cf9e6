/*
 * Adapts the generic group-event callback to a typed one: the default process casts the event to
 * KIMCoreGroupInfoChangedResult and forwards it to the typed method.
 */
package com.velberia.kim.core.api.event;

import com.velberia.kim.core.api.callback.KIMGroupEventListener;

/**
 * Listener for {@link KIMCoreGroupInfoChangedResult} events.
 */
public interface KIMCoreGroupInfoChangedListener extends KIMGroupEventListener<KIMCoreGroupInfoChangedResult> {
    void process(KIMCoreGroupInfoChangedResult result);

    @Override
    default void process(KIMCoreEventResult output) {
        // The cast throws ClassCastException if any other event type arrives here.
        process((KIMCoreGroupInfoChangedResult) output);
    }
}
