package cn.norvavio.yun.meetingsdk.ui.meeting.view;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.IMeetingBodyView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.IMeetingBottomView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.error.IMeetingErrorView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.error.MeetingErrorView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.main.MeetingMainViewBase;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.top.IMeetingTopView;

/**
 * Builds the meeting screen's views for one kind of screen (phone or pad); the engine takes it in
 * initView and reloadView. The parts go into the meeting layout's containers: the top bar into
 * rl_top, the body into ic_meeting_business_view, the bottom bar into fl_bottom_container and
 * the error view into fl_error_container.
 */
public abstract class MeetingViewManager {

    /** The parts this manager put on the screen (top, body, bottom and their children). */
    public final List<IMeetingChildView> meetingChildViews = new ArrayList<>();

    protected final MeetingMainViewBase mainView;
    private MeetingErrorView errorView;
    private boolean timeWarnBarShown;
    private boolean tvTipsBarShown;

    /**
     * Builds the parts into the meeting screen's inflated layout right away (the screen makes a
     * manager once its layout exists).
     */
    protected MeetingViewManager(MeetingMainViewBase mainView) {
        this.mainView = mainView;
        View root = mainView.mRootView;
        if (root == null) return;
        ViewGroup errorContainer = root.findViewById(R.id.fl_error_container);
        errorView = new MeetingErrorView(root.getContext());
        errorContainer.removeAllViews();
        errorContainer.addView(errorView);
        buildChildViews(root);
    }

    /** Puts the top, body and bottom parts of this kind of screen into the containers. */
    protected abstract void buildChildViews(View root);

    public abstract IMeetingTopView getMeetingTopView();

    public abstract IMeetingBodyView getMeetingBodyView();

    public abstract IMeetingBottomView getMeetingBottomView();

    public IMeetingErrorView getMeetingErrorView() {
        return errorView;
    }

    /** The top bar's back button, or null. */
    public abstract View getIvBackView();

    public void goneTopBackView() {
        View back = getIvBackView();
        if (back != null) {
            back.setVisibility(View.GONE);
        }
    }

    /** The height the top bar takes over the content. */
    public int getContentMarginTop() {
        return heightOf(R.id.rl_top_bar_container) + (timeWarnBarShown ? heightOf(R.id.ll_duration_warning_bar) : 0)
                + (tvTipsBarShown ? heightOf(R.id.view_multi_device_link_status) : 0);
    }

    /** The height the bottom bar takes over the content. */
    public int getContentMarginBottom() {
        return heightOf(R.id.fl_bottom_container);
    }

    /** Makes room for the meeting-time warning bar, or gives it back. */
    public void setTimeWarnBar(boolean show) {
        timeWarnBarShown = show;
    }

    /** Makes room for the linked-TV status bar, or gives it back. */
    public void setTvTipsBar(boolean show) {
        tvTipsBarShown = show;
    }

    private int heightOf(int id) {
        View root = mainView.getView();
        View view = root == null ? null : root.findViewById(id);
        return view == null || view.getVisibility() == View.GONE ? 0 : view.getHeight();
    }
}
