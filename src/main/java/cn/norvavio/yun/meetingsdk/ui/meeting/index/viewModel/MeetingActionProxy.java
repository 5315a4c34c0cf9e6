package cn.norvavio.yun.meetingsdk.ui.meeting.index.viewModel;

/**
 * The meeting actions the engine offers its views through getMeetingProxy.
 */
public class MeetingActionProxy {
}
