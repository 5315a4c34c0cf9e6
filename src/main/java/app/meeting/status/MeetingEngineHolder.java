/*
 * Holds a meeting engine for subclasses and gives its view lifecycle owner, or null while no
 * engine is set.
 */
package app.meeting.status;

import androidx.lifecycle.LifecycleOwner;

import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine;

public abstract class MeetingEngineHolder {

    public IMeetingEngine engine;

    public LifecycleOwner getLifecycleOwner() {
        return engine != null ? engine.getViewLifecycleOwner() : null;
    }
}
