package cn.norvavio.yun.meetingsdk.ui.meeting.view.error;

import android.view.View;

/**
 * The view that replaces the meeting when it ended, was left or could not be entered.
 */
public interface IMeetingErrorView {
    /**
     * Shows why the meeting is gone: the leave reason (100 finished, 260 left, ...) or, with a
     * title and url, a meeting that does not exist any more.
     */
    void showErrorView(String title, String url, int leaveMeetingReason);

    void setListener(View.OnClickListener backListener, MeetingErrorView.ForWebListener forWebListener);
}
