package cn.norvavio.yun.meetingsdk.ui.meeting.manager.viewmodel;

/**
 * An event a view hands to the engine through handleEvents.
 */
public class MeetingEvent {
}
