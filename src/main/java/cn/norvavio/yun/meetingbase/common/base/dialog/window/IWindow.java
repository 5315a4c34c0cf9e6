package cn.norvavio.yun.meetingbase.common.base.dialog.window;

import androidx.fragment.app.FragmentActivity;

/**
 * A window MeetingWindowManager can show; it must report its dismissal to the listener.
 */
public interface IWindow {
    void show(FragmentActivity activity);

    void setOnWindowDismissListener(OnWindowDismissListener dismissListener);
}
