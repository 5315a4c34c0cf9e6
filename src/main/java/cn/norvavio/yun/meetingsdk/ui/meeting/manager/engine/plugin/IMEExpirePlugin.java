package cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.plugin;

/**
 * The engine's part for a meeting about to be hung up: keep it going.
 */
public interface IMEExpirePlugin {

    void sendMeetingHangupCancelMsg();
}
