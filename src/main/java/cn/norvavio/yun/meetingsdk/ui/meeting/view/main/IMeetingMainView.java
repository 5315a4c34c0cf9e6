package cn.norvavio.yun.meetingsdk.ui.meeting.view.main;

/**
 * The meeting screen as the engine and its plugins see it.
 */
public interface IMeetingMainView {
}
