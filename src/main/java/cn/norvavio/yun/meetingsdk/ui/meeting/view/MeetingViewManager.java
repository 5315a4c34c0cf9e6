package cn.norvavio.yun.meetingsdk.ui.meeting.view;

/**
 * Builds the meeting screen's views for one kind of screen (phone or pad); the engine takes it in
 * initView and reloadView.
 */
public abstract class MeetingViewManager {
}
