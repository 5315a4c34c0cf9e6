package cn.norvavio.yun.meetingsdk.ui.meeting.view.body.childView.base;

/**
 * A part of a screen that finds its own views, may take the back key, and lets go of what it
 * holds when the screen goes; a part of the meeting body also hears which view the body switched to.
 */
public interface ViewLifeCycle {
    void initViews();

    /** @return true when the back key was used up here */
    boolean handleBack();

    void destroy();

    default void enterGridView() {
    }

    default void enterScreenShareView() {
    }

    default void enterDocShareView() {
    }

    default void enterSelectedUserView() {
    }

    default void enterUnjoinedUserView() {
    }
}
