package cn.norvavio.yun.meetingsdk.ui.dialog;

import android.app.Activity;

import cn.norvavio.yun.meetingsdk.ui.meeting.userlist.popwindow.CommonPopupWindow;
import cn.norvavio.yun.meetingsdk.ui.meeting.userlist.popwindow.LayoutGravity;

/**
 * A menu shown in a popup next to a view: subclasses build the window and say where it sits.
 */
public class PopMenuToolBase {
    protected Activity activity;
    protected CommonPopupWindow window;
    protected LayoutGravity layoutGravity;

    public PopMenuToolBase(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean isShow() {
        return window != null && window.getPopupWindow().isShowing();
    }

    public boolean isShowing() {
        return isShow();
    }

    public void dismiss() {
        if (window != null && window.getPopupWindow().isShowing()) {
            window.getPopupWindow().dismiss();
        }
    }
}
