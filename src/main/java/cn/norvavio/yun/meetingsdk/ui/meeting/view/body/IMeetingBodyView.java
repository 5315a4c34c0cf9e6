package cn.norvavio.yun.meetingsdk.ui.meeting.view.body;

import cn.norvavio.yun.meetingsdk.ui.meeting.view.IMeetingChildView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.Iinterface.DocShareCallback;

/**
 * The meeting screen's body: the members' videos and the shared content.
 */
public interface IMeetingBodyView extends IMeetingChildView, DocShareCallback {
    /** The screen's idle wait ran out: the body may go full screen. */
    void doFullscreenHandler();

    /** The back key while the meeting view is not showing; true when the body took it. */
    boolean handleBack();

    void showMeetingView();

    void hideMeetingView();

    void setUA(String ua);

    /** Shows or hides the "follow the presenter's document" button. */
    void setDocFollowViewVisible(boolean visible);

    /** The video of this RTC uid changed size or kind: its tile re-reads how to render it. */
    void updateListItemRenderMode(int agoraId);
}
