package cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom;

import cn.norvavio.yun.meetingsdk.ui.meeting.view.IMeetingChildView;
import cn.norvavio.yun.meetingsdk.widget.MenuItemView;

/**
 * The meeting screen's bottom bar.
 */
public interface IMeetingBottomView extends IMeetingChildView {
    /** Whether one of the bar's panels or popups is showing (the screen then stays out of full screen). */
    boolean hasDialogPanelShow();

    void dismissMorePanel();

    void dismissSharePanel();

    /** The bar's item with this menu id, or null. */
    MenuItemView getMenuItemView(int menuId);

    void updateMemberCountView(int count);

    void updateUnReadView(int unReadCount);

    void updateMorePopUpMenu();

    void showShareStatusBar(boolean show);

    /** The members changed while the host hand-over panel may be showing. */
    void updateHostChangePanel();

    void updateShareBarVisible();

    void notifyPDFShareModeChange(int orientation, int mode);

    void notifyWPPShareModeChange(int mode);

    /** Closes every native panel and popup of the bar. */
    void dismissAllNativePanel();

    void dismissOverMeetingDialog();

    /** Leaves the meeting (with the linked devices too, or this phone alone). */
    void onClickLeaveMeeting(boolean isLeaveWithLinkDevice);

    /** The end/leave button: offers ending or leaving the meeting. */
    void onClickOverMeetingBtn();

    void showChatRoomFragment();
}
