/*
 * Holds the pad body's big-member views, keyed by type. They must be set up in this order:
 * buildAllDefaultViews creates them, initViews gives each the engine and inflates it into the
 * shared container, and setListener follows. The update methods then fill the avatar and status
 * bar (and clear the video for a member not joined). Layout and full-screen calls go to every
 * view. destroy removes all views and forgets the engine, after which the manager holds nothing.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.body.childView;

import android.content.Context;
import android.util.SparseArray;
import android.widget.FrameLayout;

import cn.norvavio.yun.meeting.common.bean.bus.CombUser;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUnjoinedUser;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBean;
import cn.norvavio.yun.meetingsdk.ui.meeting.index.viewModel.MeetingDataBase;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.childView.base.MeetingBodyChildBaseView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.childView.base.ViewLifeCycle;

/**
 * Builds and holds the views of the pad body's big member area (in the body's video root): the
 * avatar (1), the status bar (2) and the video (4), stacked avatar, video, bar. It shows the
 * selected member (or a member not joined) in them and passes the body's view changes on.
 */
public class BodyChildViewManager implements ViewLifeCycle {

    public static final int TYPE_USER_ICON = 1;
    public static final int TYPE_USER_STATUS_BAR = 2;
    public static final int TYPE_USER_VIDEO = 4;

    private final Context context;
    private final FrameLayout container;
    private IMeetingEngine engine;
    /**
     * Index iteration runs in ascending key order (icon 1, bar 2, video 4); the broadcast methods
     * reach the views in that order, and only initViews and setListener use ORDER.
     */
    private final SparseArray<MeetingBodyChildBaseView> childViews = new SparseArray<>();
    /** The order the views stack in, bottom first. */
    private static final int[] ORDER = {TYPE_USER_ICON, TYPE_USER_VIDEO, TYPE_USER_STATUS_BAR};

    public BodyChildViewManager(Context context, FrameLayout container, IMeetingEngine engine) {
        this.context = context;
        this.container = container;
        this.engine = engine;
    }

    /** Makes the avatar, video and status bar views (not yet inflated). */
    public void buildAllDefaultViews() {
        childViews.put(TYPE_USER_ICON, new UserIconBigView(context, container));
        childViews.put(TYPE_USER_VIDEO, new BigUserVideoView(context, container));
        childViews.put(TYPE_USER_STATUS_BAR, new UserStatusBarBigView(context, container));
    }

    public MeetingBodyChildBaseView getChildView(int type) {
        return childViews.get(type);
    }

    @Override
    public void initViews() {
        // Each view adds its root to the container when it inflates, and a FrameLayout draws later
        // children on top, so inflating in ORDER puts the video over the avatar and the bar over
        // both. Types not built are skipped, so calling this before buildAllDefaultViews does
        // nothing.
        for (int type : ORDER) {
            MeetingBodyChildBaseView view = childViews.get(type);
            if (view != null) {
                // The engine is handed over before inflation, so a view already has it when it is
                // first bound to a member.
                view.setCallback(engine);
                view.initViews();
            }
        }
    }

    /**
     * Call after initViews, once the views have looked up their children.
     */
    public void setListener() {
        for (int type : ORDER) {
            MeetingBodyChildBaseView view = childViews.get(type);
            if (view != null) {
                view.setListener();
            }
        }
    }

    /**
     * Shows the selected member: avatar and name, and the bar's name, host mark and microphone;
     * the avatar stays under the video while there is one.
     */
    public void updateSelectedUserFullscreenView(IMeetingEngine engine, CombUser user, MeetingDataBase meetingData, boolean hasVideoView) {
        // A null member leaves every view showing what it showed before.
        if (user == null) {
            return;
        }
        UserIconBigView icon = (UserIconBigView) childViews.get(TYPE_USER_ICON);
        if (icon != null) {
            icon.setUser(user.getName(), user.getPictureUrl());
            // INVISIBLE rather than GONE keeps the avatar's layout space while a video covers it.
            icon.setIvAvatarVisible(!hasVideoView);
        }
        UserStatusBarBigView bar = (UserStatusBarBigView) childViews.get(TYPE_USER_STATUS_BAR);
        if (bar != null) {
            MeetingUserBean audio = user.getAudioUser();
            // The host is looked up by the combined member's unique key; with no meeting data
            // nobody is marked host.
            boolean isHost = meetingData != null && meetingData.isHost(user.getCombUserUniqueKey());
            // A selected member always counts as joined; only microphone state 2 shows as on, and
            // a member with no audio user shows as off.
            bar.setUser(user.getName(), isHost, true, audio != null && audio.getMicState() == 2);
        }
    }

    /** Shows a member invited but not joined: its avatar and name, no video. */
    public void enterUnJoinMemberBigView(MeetingUnjoinedUser user) {
        if (user == null) {
            return;
        }
        BigUserVideoView video = (BigUserVideoView) childViews.get(TYPE_USER_VIDEO);
        if (video != null) {
            // A null member has no camera, so the big video is cleared and hidden and the avatar
            // shows.
            video.updateSelectedUserVideoView(null);
        }
        UserIconBigView icon = (UserIconBigView) childViews.get(TYPE_USER_ICON);
        if (icon != null) {
            icon.setUser(user.getName(), user.getPictureUrl());
            icon.setIvAvatarVisible(true);
        }
        UserStatusBarBigView bar = (UserStatusBarBigView) childViews.get(TYPE_USER_STATUS_BAR);
        if (bar != null) {
            // Not joined: the bar adds its not-joined suffix, hides the microphone and clears the
            // network status.
            bar.setUser(user.getName(), false, false, false);
        }
    }

    public void setRootBackgroundTransparent(boolean isTransparent) {
        for (int i = 0; i < childViews.size(); i++) {
            childViews.valueAt(i).setRootBackgroundTransparent(isTransparent);
        }
    }

    public void docFullscreen(boolean fullscreen) {
        for (int i = 0; i < childViews.size(); i++) {
            childViews.valueAt(i).docFullscreen(fullscreen);
        }
    }

    public void screenShareFullscreen(boolean fullscreen) {
        for (int i = 0; i < childViews.size(); i++) {
            childViews.valueAt(i).screenShareFullscreen(fullscreen);
        }
    }

    public void videoFullscreen(boolean fullscreen) {
        for (int i = 0; i < childViews.size(); i++) {
            childViews.valueAt(i).videoFullscreen(fullscreen);
        }
    }

    @Override
    public void enterGridView() {
        for (int i = 0; i < childViews.size(); i++) {
            childViews.valueAt(i).enterGridView();
        }
    }

    @Override
    public void enterScreenShareView() {
        for (int i = 0; i < childViews.size(); i++) {
            childViews.valueAt(i).enterScreenShareView();
        }
    }

    @Override
    public void enterDocShareView() {
        for (int i = 0; i < childViews.size(); i++) {
            childViews.valueAt(i).enterDocShareView();
        }
    }

    @Override
    public void enterSelectedUserView() {
        for (int i = 0; i < childViews.size(); i++) {
            childViews.valueAt(i).enterSelectedUserView();
        }
    }

    @Override
    public void enterUnjoinedUserView() {
        for (int i = 0; i < childViews.size(); i++) {
            childViews.valueAt(i).enterUnjoinedUserView();
        }
    }

    /**
     * The manager never consumes the back key.
     */
    @Override
    public boolean handleBack() {
        return false;
    }

    @Override
    public void destroy() {
        // Each view removes its root from the container; after clear, getChildView returns null
        // and every loop here does nothing until buildAllDefaultViews runs again.
        for (int i = 0; i < childViews.size(); i++) {
            childViews.valueAt(i).destroy();
        }
        childViews.clear();
        engine = null;
    }
}
