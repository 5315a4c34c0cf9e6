package cn.norvavio.yun.meetingsdk.ui.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.norvavio.yun.meetingsdk.R;

/**
 * The end-or-leave choice from the bottom bar: the host ("over_meeting") may end the meeting for
 * all (2) or leave it (3), others ("leave_meeting") only leave it (3). Ending needs the network.
 */
public class MeetingOverPopupWindow extends PopupWindow {

    public interface Callback {
        void onClick(int btnTag);
    }

    public static final int TAG_OVER = 2;
    public static final int TAG_LEAVE = 3;

    private final View overView;
    private Callback callback;

    public MeetingOverPopupWindow(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.meetingsdk_popup_meeting_over, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View content = getContentView();
        overView = content.findViewById(R.id.tv_over_meeting);
        overView.setOnClickListener(v -> click(TAG_OVER));
        content.findViewById(R.id.tv_leave_meeting).setOnClickListener(v -> click(TAG_LEAVE));
        content.findViewById(R.id.tv_over_cancel).setOnClickListener(v -> dismiss());
        setOutsideTouchable(true);
    }

    private void click(int tag) {
        if (callback != null) {
            callback.onClick(tag);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Without the network the meeting cannot be ended for all. */
    public void setNetworkConnected(boolean connected) {
        overView.setEnabled(connected);
        overView.setAlpha(connected ? 1f : 0.5f);
    }

    /** Shows at the bottom (at the right side in landscape), with the end button for "over_meeting" only. */
    public void show(View parent, boolean land, String tag) {
        overView.setVisibility("over_meeting".equals(tag) ? View.VISIBLE : View.GONE);
        if (land) {
            setWidth(parent.getWidth() / 2);
            showAtLocation(parent, Gravity.BOTTOM | Gravity.END, 0, 0);
        } else {
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
    }

    public void hide() {
        dismiss();
    }
}
