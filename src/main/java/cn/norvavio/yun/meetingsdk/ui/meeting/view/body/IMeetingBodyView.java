package cn.norvavio.yun.meetingsdk.ui.meeting.view.body;

import android.graphics.Rect;

import cn.norvavio.yun.meeting.common.bean.bus.MeetingFileBus;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.IMeetingChildView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.Iinterface.DocShareCallback;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.Iinterface.FullScreenInterface;

/**
 * The meeting screen's body: the members' videos and the shared content.
 */
public interface IMeetingBodyView extends IMeetingChildView, DocShareCallback, FullScreenInterface, IMeetingShareContentView {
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

    /** The area of the member list that is really on screen (for subscribing to visible video). */
    Rect getRecycleViewValidateRect();

    /** Whether a side panel of the body is open. */
    boolean isAsidePanelOpened();

    /** Shows the shared content item of the member list. */
    void enterContentShareItem();

    /** The shared document was switched on or off. */
    void fileShareSwitchStatus(boolean on, MeetingFileBus.MeetingFile meetingFile);

    void notifyFileChanged();

    void openDocFile(MeetingFileBus.MeetingFile meetingFile);

    void refreshDocWebView();

    void triggerDocFollow();

    /** The screen share started or stopped. */
    void screenShareSwitchStatus(boolean on);

    void resetScreenShareData();

    /** Whether the screen share view must be laid out anew for this video size. */
    boolean mustUpdateScreenShareView(int width, int height);

    void updateScreenShareView();

    /** The share status bar showed or hid. */
    void shareBarVisibleChange(boolean show);

    /** The number of entry applications waiting (red dot). */
    void setApplyTips(int count);

    /** The number of speak requests waiting (red dot). */
    void setSpeakApplyTips(int count);

    /** The height the top bar takes over the body. */
    void setGridTopMargin(int height);
}
