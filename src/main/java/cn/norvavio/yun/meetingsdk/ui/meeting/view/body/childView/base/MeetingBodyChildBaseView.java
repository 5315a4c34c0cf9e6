package cn.norvavio.yun.meetingsdk.ui.meeting.view.body.childView.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import cn.norvavio.yun.meetingsdk.bean.rtc.VideoSession;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine;

/**
 * A view of the meeting body (screen share, a member's big video...) inflated into a container
 * the body gives it. initViews inflates the layout into rootView; the body calls setListener
 * after it, once the subclass has looked its views up.
 */
public abstract class MeetingBodyChildBaseView implements ViewLifeCycle {

    protected final Context context;
    protected final FrameLayout container;
    protected FrameLayout rootView;
    protected IMeetingEngine meetingEngine;

    public MeetingBodyChildBaseView(Context context, FrameLayout container) {
        this.context = context;
        this.container = container;
    }

    public abstract int getLayoutId();

    public void setCallback(IMeetingEngine iMeetingEngine) {
        this.meetingEngine = iMeetingEngine;
    }

    @Override
    public void initViews() {
        if (rootView == null && container != null) {
            rootView = new FrameLayout(context);
            LayoutInflater.from(context).inflate(getLayoutId(), rootView, true);
            container.addView(rootView, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    public void setListener() {
    }

    /** The video stream with this RTC uid as the meeting knows it, or null (also without an engine). */
    public VideoSession getVideoSession(int uid) {
        if (meetingEngine == null || meetingEngine.getMeetingData() == null) {
            return null;
        }
        return meetingEngine.getMeetingData().getSessionManager().getVideoSession(uid);
    }

    public View getRootView() {
        return rootView;
    }

    public void setVisibility(int visibility) {
        if (rootView != null) {
            rootView.setVisibility(visibility);
        }
    }

    @Override
    public void destroy() {
        if (rootView != null && container != null) {
            container.removeView(rootView);
        }
        rootView = null;
        meetingEngine = null;
    }

    @Override
    public boolean handleBack() {
        return false;
    }

    public void videoFullscreen(boolean isFullScreen) {
    }

    public void screenShareFullscreen(boolean isFullScreen) {
    }

    public void docFullscreen(boolean isFullScreen) {
    }

    /** A transparent root lets the body's background (or the video under it) show through. */
    public void setRootBackgroundTransparent(boolean isTransparent) {
        if (rootView != null) {
            rootView.setBackgroundColor(isTransparent ? 0 : 0xFF000000);
        }
    }
}
