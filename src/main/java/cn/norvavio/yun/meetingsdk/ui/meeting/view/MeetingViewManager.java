package cn.norvavio.yun.meetingsdk.ui.meeting.view;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.IMeetingBodyView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.IMeetingBottomView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.error.IMeetingErrorView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.top.IMeetingTopView;

/**
 * Builds the meeting screen's views for one kind of screen (phone or pad); the engine takes it in
 * initView and reloadView.
 */
public abstract class MeetingViewManager {

    /** The parts this manager put on the screen (top, body, bottom and their children). */
    public final List<IMeetingChildView> meetingChildViews = new ArrayList<>();

    /** Builds the parts into the meeting screen's containers, for this engine. */
    public abstract void initView(IMeetingEngine engine);

    /** Takes the parts off the screen again (before another manager builds its own). */
    public abstract void removeChildViews();

    public abstract IMeetingTopView getMeetingTopView();

    public abstract IMeetingBodyView getMeetingBodyView();

    public abstract IMeetingBottomView getMeetingBottomView();

    public abstract IMeetingErrorView getMeetingErrorView();

    /** The top bar's back button, or null. */
    public abstract View getIvBackView();

    public abstract void goneTopBackView();

    /** The height the top bar takes over the content. */
    public abstract int getContentMarginTop();

    /** The height the bottom bar takes over the content. */
    public abstract int getContentMarginBottom();

    /** Makes room for the meeting-time warning bar, or gives it back. */
    public abstract void setTimeWarnBar(boolean show);

    /** Makes room for the linked-TV status bar, or gives it back. */
    public abstract void setTvTipsBar(boolean show);
}
