package cn.norvavio.yun.meetingsdk.ui.meeting.index.viewModel;

import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine;

/**
 * The meeting actions the engine offers its views through getMeetingProxy.
 */
public class MeetingActionProxy {

    private final IMeetingEngine engine;

    public MeetingActionProxy(IMeetingEngine engine) {
        this.engine = engine;
    }

    /** Clears the engine's state of the meeting just left, so a next join starts afresh. */
    public void resetMeetingStatus() {
        if (engine != null) {
            engine.resetData();
        }
    }

    /** Enters the same meeting again (after the same account joined it elsewhere). */
    public void reJoinMeeting() {
        if (engine != null) {
            engine.reLoadMeeting();
        }
    }
}
