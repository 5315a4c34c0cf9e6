package cn.norvavio.yun.meetingsdk.ui.meeting.view.top;

import android.view.View;

import cn.norvavio.yun.meetingsdk.ui.meeting.view.IMeetingChildView;

/**
 * The meeting screen's top bar.
 */
public interface IMeetingTopView extends IMeetingChildView {
    /** The view the meeting's share info panel (pad) hangs from, or null. */
    View getShareInfoPanelAnchorView();

    /** The top bar's back button, or null. */
    View getIvBack();
}
