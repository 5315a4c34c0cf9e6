/*
 * Passes a generic event result to the listener's typed process by casting it to
 * KIMCoreGroupDisbandResult.
 */
package com.velberia.kim.core.api.event;

public final class KIMCoreGroupDisbandListener$_CC {
    public static void $default$process(KIMCoreGroupDisbandListener _this, KIMCoreEventResult output) {
        _this.process(((KIMCoreGroupDisbandResult) output));
    }
}
