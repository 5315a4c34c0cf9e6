/*
 * Adapts the generic group-event callback to a typed one: the default process casts the event to
 * KIMCoreGroupMemberInvitedResult and forwards it to the typed method.
 */
package com.velberia.kim.core.api.event;

import com.velberia.kim.core.api.callback.KIMGroupEventListener;

/**
 * Listener for {@link KIMCoreGroupMemberInvitedResult} events.
 */
public interface KIMCoreGroupMemberInvitedListener extends KIMGroupEventListener<KIMCoreGroupMemberInvitedResult> {
    void process(KIMCoreGroupMemberInvitedResult result);

    @Override
    default void process(KIMCoreEventResult output) {
        // The cast throws ClassCastException if any other event type arrives here.
        process((KIMCoreGroupMemberInvitedResult) output);
    }
}
