package cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom;

import cn.norvavio.yun.meetingsdk.ui.meeting.view.IMeetingChildView;

/**
 * The meeting screen's bottom bar.
 */
public interface IMeetingBottomView extends IMeetingChildView {
    /** Whether one of the bar's panels or popups is showing (the screen then stays out of full screen). */
    boolean hasDialogPanelShow();

    void dismissMorePanel();

    void dismissSharePanel();
}
