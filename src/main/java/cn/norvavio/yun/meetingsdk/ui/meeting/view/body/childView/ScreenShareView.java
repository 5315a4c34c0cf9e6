/*
 * Shows the meeting's screen-share area: a hint panel when the local user is the one sharing, or
 * the remote sharer's RTC video fitted into a container, with a loading indicator until the view
 * is attached. The engine's enter and fullscreen callbacks decide when the area is shown or torn
 * down, and enterScreenShareView goes through addScreenShareVideoView, which picks the local or
 * remote path from MeetingData. The fields beforeWidth, beforeHeight and
 * beforeMeetingSpeakerAgoraId remember the last attached stream, so the video view is re-added
 * only when it has to be. The remote stream is unmuted when shown and muted when the area is
 * removed. initViews must run before the add and remove methods, because they use the container
 * fields directly.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.body.childView;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCRenderMode;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBean;
import cn.norvavio.yun.meeting.common.bean.bus.ScreenShareBeanBus;
import cn.norvavio.yun.meeting.common.bean.rtc.RtcVideoView;
import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meetingbase.common.gesture.GestureTouchListener2;
import cn.norvavio.yun.meetingbase.util.AppUtil;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingbase.util.ToastUtil;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.bean.rtc.VideoSession;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.socket.IMeetingWSSCtrl;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.data.MeetingData;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.childView.base.MeetingBodyChildBaseView;
import cn.norvavio.yun.meetingsdk.util.MeetingBusinessUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ScreenShareView extends MeetingBodyChildBaseView implements View.OnClickListener {
    private static final String TAG = "ScreenShareView";

    public FrameLayout vScreenShareContainer;
    public View vLocalSharingScreenHintContainer;
    public View vScreenShareLoading;

    /**
     * Frame size and screen RTC id of the last attached stream; later adds compare against them to
     * decide whether to rebuild, and resetData zeroes them.
     */
    private int beforeHeight;
    private int beforeWidth;
    private int beforeMeetingSpeakerAgoraId;
    /**
     * Pan and zoom handler bound to the current remote RtcVideoView; its callback is cleared
     * whenever the video is hidden or the local user shares, so taps stop reaching clickListener.
     */
    private GestureTouchListener2 gestureTouchListener2;
    /**
     * Taken from the engine in setCallback; it stays null without an engine, and the screen-leave
     * request is then skipped.
     */
    private IMeetingWSSCtrl mMeetingWSSCtrl;

    /**
     * Marks ints meant to hold LOCAL_HINT_V1 or LOCAL_HINT_V2; it is kept in source only.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LocalHintType {
    }

    public static final int LOCAL_HINT_V1 = 1;
    public static final int LOCAL_HINT_V2 = 2;

    /**
     * Chooses the hint view that initViews builds; any value other than LOCAL_HINT_V1 selects the
     * V2 hint.
     */
    private
    @LocalHintType
    int localHintType = LOCAL_HINT_V1;

    public ScreenShareView(Context context, FrameLayout container) {
        super(context, container);
    }

    public ScreenShareView(Context context, FrameLayout container, @LocalHintType int localHintType) {
        super(context, container);
        this.localHintType = localHintType;
    }

    @Override
    public int getLayoutId() {
        return R.layout.meetingsdk_layer_video_screen_share;
    }

    @Override
    public void setCallback(IMeetingEngine iMeetingEngine) {
        super.setCallback(iMeetingEngine);

        if(iMeetingEngine!=null){
            mMeetingWSSCtrl=iMeetingEngine.getWebSocketCtrl();
        }
    }

    /**
     * Falls back to a fresh MeetingData when no engine is attached, so callers can chain calls
     * without null checks, though the fallback holds none of the engine's state.
     */
    public MeetingData getMeetingData(){
        if (null != meetingEngine) {
            return meetingEngine.getMeetingData();
        }
        return new MeetingData();
    }

    @Override
    public void initViews() {
        super.initViews();
        FrameLayout _rootView = this.rootView;
        // Without a root view the method returns early and every child view field stays null.
        if (_rootView == null) return;
        vScreenShareContainer = rootView.findViewById(R.id.v_screen_share_container);
        vLocalSharingScreenHintContainer = rootView.findViewById(R.id.fl_local_sharing_screen_container);
        vScreenShareLoading = rootView.findViewById(R.id.v_screen_share_loading);

        // The hint view is put into the local-sharing container, which is shown only on the
        // local-share path.
        if (localHintType == LOCAL_HINT_V1) {
            new LocalScreenShareHintViewV1(context)
                    .setEngine(meetingEngine)
                    .addToContainer(vLocalSharingScreenHintContainer);
        } else {
            new LocalScreenShareHintViewV2(context)
                    .setEngine(meetingEngine)
                    .addToContainer(vLocalSharingScreenHintContainer);
        }
    }

    @Override
    public void setListener() {
        if (vLocalSharingScreenHintContainer != null) {
            vLocalSharingScreenHintContainer.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.fl_local_sharing_screen_container) {
            onClickLocalSharingScreenHintContainer();
        }
    }

    /**
     * Local-share path. It shows the hint panel instead of video, detaches any previous
     * RtcVideoView, and on phones asks the engine to leave landscape. It records the frame size of
     * the local screen stream when a session exists and stores the given id as the last speaker
     * id. It then clears the gesture callback so taps on the hidden video do nothing.
     */
    private void addLocalScreenShareView(int screenShareAgoraId) {
        Log.d(TAG, "本地正在共享屏幕，显示共享图标，返回");
        // 本地屏幕共享的时候，需要去掉自己本地消耗的视图
        vScreenShareContainer.setVisibility(View.VISIBLE);
        vLocalSharingScreenHintContainer.setVisibility(View.VISIBLE);
        vScreenShareLoading.setVisibility(View.GONE);
        removeScreenShareContainerChild();

        if (meetingEngine != null && !MeetingSDKApp.getInstance().isPad()) {
            // 本地屏幕共享的时候也不允许自动横竖屏
            meetingEngine.setScreenLandscape(false);
        }

        MeetingUserBean currentUserVideoEntity = getMeetingData().getLocalUser();
        VideoSession currentUserVideoSession = getVideoSession(currentUserVideoEntity.getScreenAgoraUserId());
        if (null != currentUserVideoEntity && null != currentUserVideoSession) {
            beforeHeight = currentUserVideoSession.getFrameHeight();
            beforeWidth = currentUserVideoSession.getFrameWidth();
        }
        beforeMeetingSpeakerAgoraId = screenShareAgoraId;
        if (null != gestureTouchListener2) {
            gestureTouchListener2.setCallback(null);
        }
    }

    private void onClickLocalSharingScreenHintContainer() {
        // A tap before the first frame arrives only raises a debug toast; the fullscreen toggle
        // still runs.
        if (isLoadingViewVisible()) {
            ToastUtil.showToastDebug("共享屏幕视频首帧未到来");
        }
        if (meetingEngine != null) {
            // Acts as a toggle: it asks for fullscreen when not fullscreen and leaves it when it
            // is.
            meetingEngine.screenShareFullscreen(!isFullScreen());
        }
    }

    public void addRemoteScreenShareVideoView(int screenShareAgoraId) {
        // The local user still flags a share but is not the speaker, so another participant's
        // share has taken over: local capture is stopped and the server is told that the local
        // screen stream left.
        if (getMeetingData() != null && getMeetingData().isLocalSharingScreen() && !getMeetingData().isSpeaker()) {
            // 不是本地共享屏幕
            Log.d(TAG, "不是本地共享屏幕，通知本地共享屏幕停止");
            if (meetingEngine != null) {
                meetingEngine.stopScreenShare();
            }
            if (mMeetingWSSCtrl != null) {
                mMeetingWSSCtrl.sendRequestRtcScreenLeave();
            }
        }
        vScreenShareContainer.setVisibility(View.VISIBLE);
        vLocalSharingScreenHintContainer.setVisibility(View.GONE);
        vScreenShareLoading.setVisibility(View.VISIBLE);
        // Unmutes the remote screen stream before attaching it; autoMuteScreenShareVideoStream
        // does nothing here if the local user is sharing.
        autoMuteScreenShareVideoStream(false);

        VideoSession videoSession = getVideoSession(screenShareAgoraId);
        if (videoSession != null) {

            RtcVideoView rtcVideoView = videoSession.getRtcVideoViewFixedMode(KSRTCRenderMode.RENDER_MODE_FIT);
            int sourceVideoWidth = videoSession.getFrameWidth();
            int sourceVideoHeight = videoSession.getFrameHeight();
            LogUtil.i(TAG, "原始视频宽高：sourceVideoWidth=" + sourceVideoWidth + ",sourceVideoHeight="
                    + sourceVideoHeight + ",currentAgorauid:" + videoSession.getUid() + ",beforeAgoraid:"
                    + beforeMeetingSpeakerAgoraId);
            boolean theSameVideoView = isTheSameVideoView(rtcVideoView);
            // Rebuilds when the speaker's screen id differs from the stored one or when the
            // container's first child is not this exact view. Example: after resetData the stored
            // id is 0; with speaker screen id 1234 the speaker counts as changed, so the old child
            // is removed and the new view is added at index 0. The frame sizes are passed but not
            // compared.
            boolean needUpdate = shouldUpdateScreenShareVideoView(sourceVideoWidth, sourceVideoHeight) || !theSameVideoView;
            if (needUpdate) {
                //移除screenShareContainer旧内容
                removeScreenShareContainerChild();
                // -1 is MATCH_PARENT for both dimensions, and centring keeps the fit-mode
                // letterboxing even on both sides.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
                layoutParams.gravity = Gravity.CENTER;
                rtcVideoView.setLayoutParams(layoutParams);
                MeetingBusinessUtil.addVideoView(vScreenShareContainer, rtcVideoView, 0);
            }
            if (rtcVideoView != null) {
                rtcVideoView.setVisibility(View.VISIBLE);
            }
            // The baseline is stored only after a rebuild, so later calls with the same speaker
            // and view skip the re-add.
            if (needUpdate) {
                beforeWidth = sourceVideoWidth;
                beforeHeight = sourceVideoHeight;
                beforeMeetingSpeakerAgoraId = screenShareAgoraId;
            }
            Log.i(TAG, "MeetingSpeakerName ：" + getMeetingData().getMeetingSpeaker().getName());
            // A new gesture listener is created only on first use or for a different view, so the
            // zoom state survives re-showing the same view.
            if (null != rtcVideoView && (gestureTouchListener2 == null || !theSameVideoView)) {
                gestureTouchListener2 = new GestureTouchListener2(vScreenShareContainer, rtcVideoView);
            }
            gestureTouchListener2.setCallback(cb);
            // Loading is hidden as soon as the view is attached, not when a frame renders.
            vScreenShareLoading.setVisibility(View.GONE);
        } else {
            Log.i(TAG, "videoSession is null");
        }
    }

    public void addScreenShareVideoView() {
        // Without share info nothing happens; the local path is taken only when the local user
        // both shares and is the speaker.
        if (getMeetingData() == null || getMeetingData().getScreenShareInfo() == null) {
            return;
        }
        int screenShareAgoraId = getMeetingData().getScreenShareInfo().getRtcUserId();
        if (getMeetingData() != null && getMeetingData().isLocalSharingScreen() && getMeetingData().isSpeaker()) {
            // 本地正在共享屏幕，显示共享图标，返回
            addLocalScreenShareView(screenShareAgoraId);
        } else {
            addRemoteScreenShareVideoView(screenShareAgoraId);
        }
    }

    /**
     * State 1 is a single tap, passed to the outer click listener with the container as the
     * clicked view.
     */
    private final GestureTouchListener2.Callback cb = new GestureTouchListener2.Callback() {

        @Override
        public void onStateCallback(int state) {
            // 单击
            if (state == 1) {
                if (null != clickListener) {
                    clickListener.onClick(vScreenShareContainer);
                }
            }
        }
    };

    /**
     * Mutes or unmutes the remote screen stream through the engine. The uid comes from the global
     * DataEngine share info, not from MeetingData, and is used only while a share is in progress.
     * A uid of 0 or below, including the -1 default, sends nothing. The whole call is skipped
     * while the local user shares.
     */
    public void autoMuteScreenShareVideoStream(boolean mute) {
        // 如果是本地正在分享屏幕 则继续显示自己
        if (getMeetingData().isLocalSharingScreen()) {
            return;
        }

        int screenShareAgoraUid = -1;
        ScreenShareBeanBus.Data screenShare = DataEngine.INSTANCE.getDataHelper().getScreenShareInfo();
        if (screenShare != null && screenShare.isShareIng()) {
            screenShareAgoraUid = screenShare.getRtcUserId();
        }

        if (screenShareAgoraUid > 0) {
            if (meetingEngine != null) {
                meetingEngine.muteUserRemoteVideoStream(screenShareAgoraUid, mute);
            }
        }
        LogUtil.i(TAG, "removeScreenShareVideoView()： sourceVideoWidth="
                + beforeWidth + ", sourceVideoHeight=" + beforeHeight + ", screenShareAgoraid:" + screenShareAgoraUid);
    }

    /**
     * Restarts the remote stream: it mutes, shows loading, then unmutes; nothing here hides the
     * loading view again.
     */
    public void reloadVideoView() {
        if (getMeetingData().isLocalSharingScreen()) {
            return;
        }

        autoMuteScreenShareVideoStream(true);
        // 显示loading， 然后重新开启
        if (vScreenShareContainer != null) {
            vScreenShareContainer.setVisibility(View.VISIBLE);
            vLocalSharingScreenHintContainer.setVisibility(View.GONE);
            vScreenShareLoading.setVisibility(View.VISIBLE);
        }
        autoMuteScreenShareVideoStream(false);
    }

    /**
     * Removes only the child at index 0, and only when it is an RtcVideoView; other child types
     * are left in place.
     */
    public void removeScreenShareContainerChild() {
        if (vScreenShareContainer.getChildAt(0) != null &&
                vScreenShareContainer.getChildAt(0) instanceof RtcVideoView) {
            vScreenShareContainer.removeViewAt(0);
        }
    }

    /**
     * Hides the child view instead of detaching it, so on re-entry isTheSameVideoView can match it
     * and no rebuild is needed.
     */
    public void removeScreenShareVideoView() {
        setScreenShareContainerVisible(false);
        if (vScreenShareContainer == null) {
            return;
        }
        View childAt = vScreenShareContainer.getChildAt(0);
        if (childAt != null && (childAt instanceof SurfaceView || childAt instanceof RtcVideoView)) {
            childAt.setVisibility(View.GONE);
        }
        if (null != gestureTouchListener2) {
            gestureTouchListener2.setCallback(null);
        }

        autoMuteScreenShareVideoStream(true);
    }

    @Override
    public void videoFullscreen(boolean isFullScreen) {
        if (isFullScreen) {
            setScreenShareContainerVisible(false);
        }
    }

    /**
     * Shown whatever the flag is, because both entering and leaving screen-share fullscreen keep
     * this area visible.
     */
    @Override
    public void screenShareFullscreen(boolean isFullScreen) {
        setScreenShareContainerVisible(true);
    }

    @Override
    public void docFullscreen(boolean isFullScreen) {
        setScreenShareContainerVisible(false);
    }

    @Override
    public void enterScreenShareView() {
        setScreenShareContainerVisible(true);
        addScreenShareVideoView();
    }

    /**
     * Every non-screen-share layout hides the video, drops the gesture callback and mutes the
     * remote stream.
     */
    @Override
    public void enterSelectedUserView() {
        removeScreenShareVideoView();
    }

    @Override
    public void enterDocShareView() {
        removeScreenShareVideoView();

    }

    @Override
    public void enterGridView() {
        removeScreenShareVideoView();

    }

    @Override
    public void enterUnjoinedUserView() {
        removeScreenShareVideoView();
    }

    @Override
    public void setRootBackgroundTransparent(boolean isTransparent) {
        if (isTransparent) {
            setScreenShareContainerVisible(false);
        }
    }

    public boolean isFullScreen() {
        if (meetingEngine != null) {
            return meetingEngine.isFullScreen();
        }
        return false;
    }

    public void setScreenShareContainerVisible(boolean visible) {
        if (vScreenShareContainer != null) {
            vScreenShareContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private View.OnClickListener clickListener = null;

    public void setSingleClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * isShown also needs every ancestor to be visible, so this is false while the container is
     * GONE even if the loading view itself is VISIBLE.
     */
    public boolean isLoadingViewVisible() {
        return vScreenShareLoading != null && vScreenShareLoading.isShown();
    }

    /**
     * Compares against the current speaker's screen RTC id, not against the id passed to
     * addRemoteScreenShareVideoView.
     */
    public boolean isMeetingSpeakerChange() {
        return beforeMeetingSpeakerAgoraId != getMeetingData().getMeetingSpeaker().getScreenAgoraUserId();
    }

    public boolean isVideoSizeChange(int sourceVideoWidth, int sourceVideoHeight) {
        return sourceVideoWidth != beforeWidth || sourceVideoHeight != beforeHeight;
    }

    public boolean mustUpdateScreenShareView(int sourceVideoWidth, int sourceVideoHeight) {
        Log.d(TAG, "mustUpdateScreenShareView ------> " + ",isMeetingSpeakerChange:" + isMeetingSpeakerChange());
        return isMeetingSpeakerChange();
    }

    public boolean shouldUpdateScreenShareVideoView(int sourceVideoWidth, int sourceVideoHeight) {
        Log.d(TAG, "shouldUpdateScreenShareVideoView ------> :" + ",isMeetingSpeakerChange:" + isMeetingSpeakerChange());
        return isMeetingSpeakerChange();
    }

    /**
     * Compares by identity with the container's first child; a missing child or any other child
     * type counts as different.
     */
    public boolean isTheSameVideoView(RtcVideoView rtcVideoView) {
        if (vScreenShareContainer.getChildAt(0) != null &&
                vScreenShareContainer.getChildAt(0) instanceof RtcVideoView) {
            Log.i(TAG, " screenShareContainer has child");
            if (vScreenShareContainer.getChildAt(0) == rtcVideoView) {
                Log.i(TAG, " rtcVideoView is same");
                return true;
            }
        }
        Log.i(TAG, " rtcVideoView is not same");
        return false;
    }

    /**
     * @return 横屏 && 视频为竖屏  || 竖屏 && 视频为横屏
     */
    public boolean needChangeOrientation(int sourceVideoWidth, int sourceVideoHeight) {
        // 仅做手机的屏幕横竖屏切换
        if (MeetingSDKApp.getInstance().isPad()) {
            return false;
        }
        // Example: a 1920x1080 frame in portrait gives true, a 1080x1920 frame in landscape gives
        // true, and equal width and height never do.
        boolean isLandscape = AppUtil.isLand(context);
        boolean result = sourceVideoWidth > sourceVideoHeight && !isLandscape ||
                sourceVideoWidth < sourceVideoHeight && isLandscape;
        return result;
    }

    /**
     * With the baseline at zero, the next remote add rebuilds unless the speaker's screen id is 0.
     */
    public void resetData() {
        beforeHeight = 0;
        beforeWidth = 0;
        beforeMeetingSpeakerAgoraId = 0;
    }

    public GestureTouchListener2 getGestureTouchListener2() {
        return gestureTouchListener2;
    }
}
