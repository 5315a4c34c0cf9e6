/*
 * Passes a generic event result to the listener's typed process by casting it to
 * KIMCoreGroupMemberEnterResult.
 */
package com.velberia.kim.core.api.event;

public final class KIMCoreGroupMemberEnterListener$_CC {
    public static void $default$process(KIMCoreGroupMemberEnterListener _this, KIMCoreEventResult output) {
        _this.process(((KIMCoreGroupMemberEnterResult) output));
    }
}
