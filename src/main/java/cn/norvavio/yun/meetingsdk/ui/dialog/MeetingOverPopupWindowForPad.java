package cn.norvavio.yun.meetingsdk.ui.dialog;

import android.app.Activity;
import android.view.View;

import cn.norvavio.yun.meetingbase.widget.divider.Dp2Px;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.ui.meeting.userlist.popwindow.CommonPopupWindow;
import cn.norvavio.yun.meetingsdk.ui.meeting.userlist.popwindow.LayoutGravity;

/**
 * The end-or-leave choice on a pad, a small menu above the bottom bar's end button: the host
 * ("over_meeting") may end the meeting for all (2) or leave it (3), others ("leave_meeting") only
 * leave it (3). Ending needs the network.
 */
public class MeetingOverPopupWindowForPad extends PopMenuToolBase {

    private View overView;
    private boolean networkConnected = true;
    private MeetingOverPopupWindow.Callback callback;

    public MeetingOverPopupWindowForPad(Activity activity) {
        super(activity);
    }

    public MeetingOverPopupWindowForPad createPopMenu() {
        if (activity == null) {
            return this;
        }
        layoutGravity = new LayoutGravity(LayoutGravity.CENTER_HORI | LayoutGravity.TO_ABOVE);
        window = new CommonPopupWindow(activity, R.layout.meetingsdk_popup_meeting_over,
                Dp2Px.convert(activity, 240f), android.view.ViewGroup.LayoutParams.WRAP_CONTENT) {
            @Override
            protected void initView() {
                overView = contentView.findViewById(R.id.tv_over_meeting);
            }

            @Override
            protected void initEvent() {
                overView.setOnClickListener(v -> click(MeetingOverPopupWindow.TAG_OVER));
                contentView.findViewById(R.id.tv_leave_meeting).setOnClickListener(v -> click(MeetingOverPopupWindow.TAG_LEAVE));
                contentView.findViewById(R.id.tv_over_cancel).setOnClickListener(v -> dismiss());
            }
        };
        return this;
    }

    private void click(int tag) {
        if (callback != null) {
            callback.onClick(tag);
        }
    }

    /** Without the network the meeting cannot be ended for all. */
    public MeetingOverPopupWindowForPad setNetworkConnected(boolean connected) {
        networkConnected = connected;
        return this;
    }

    public MeetingOverPopupWindowForPad setCallback(MeetingOverPopupWindow.Callback callback) {
        this.callback = callback;
        return this;
    }

    /** Shows above the anchor, with the end button for "over_meeting" only. */
    public void showPopUpMenu(View anchor, String tag) {
        if (window == null || anchor == null) {
            return;
        }
        overView.setVisibility("over_meeting".equals(tag) ? View.VISIBLE : View.GONE);
        overView.setEnabled(networkConnected);
        overView.setAlpha(networkConnected ? 1f : 0.5f);
        window.showBashOfAnchor(anchor, layoutGravity, 0, 0, false);
    }
}
