package cn.norvavio.yun.meetingsdk.ui.meeting.view;

/**
 * A part of the meeting screen (top bar, body, bottom bar) the screen hands the back key to.
 */
public interface IMeetingChildView {
    /** @return true when this part took the back press */
    boolean onFragmentBackPressed();
}
