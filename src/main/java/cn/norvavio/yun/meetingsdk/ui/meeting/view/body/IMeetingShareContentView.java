package cn.norvavio.yun.meetingsdk.ui.meeting.view.body;

import cn.norvavio.yun.meeting.common.bean.bus.MeetingFileBus;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.Iinterface.DocShareCallback;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.Iinterface.FullScreenInterface;

/**
 * A view that shows the meeting's shared content (the shared document or screen): what
 * VPShareContentViewModel tells it as the share starts, changes and stops.
 */
public interface IMeetingShareContentView extends DocShareCallback, FullScreenInterface {

    /** A document share started (with its file) or stopped. */
    void fileShareSwitchStatus(boolean on, MeetingFileBus.MeetingFile meetingFile);

    /** The shared document changed to another file. */
    void notifyFileChanged();

    void openDocFile(MeetingFileBus.MeetingFile meetingFile);

    void refreshDocWebView();

    /** The presenter's document position came again: follow it. */
    void triggerDocFollow();

    /** A screen share started or stopped. */
    void screenShareSwitchStatus(boolean on);

    void resetScreenShareData();

    /** Whether the shared screen's new size asks for the screen share view to be built again. */
    boolean mustUpdateScreenShareView(int width, int height);

    void updateScreenShareView();

    void setDocFollowViewVisible(boolean visible);
}
