package cn.norvavio.yun.meetingsdk.ui.meeting.view.body.childView;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCRenderMode;
import cn.norvavio.yun.meeting.common.bean.bus.CombUser;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBean;
import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.data.MeetingData;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.childView.base.MeetingBodyChildBaseView;
import cn.norvavio.yun.meetingsdk.util.MeetingBusinessUtil;

/**
 * The selected member's camera, big, in the pad body: drawn whole (fit) while the member's camera
 * is on, removed while it is off (the avatar under it shows then). This client's camera is the RTC
 * uid 0 stream and follows the local camera state.
 */
public class BigUserVideoView extends MeetingBodyChildBaseView {

    private FrameLayout videoContainer;
    private CombUser selectedUser;
    /** The RTC uid whose video is shown, -1 for none. */
    private int shownUid = -1;

    public BigUserVideoView(Context context, FrameLayout container) {
        super(context, container);
    }

    @Override
    public int getLayoutId() {
        return R.layout.meetingsdk_body_big_user_video;
    }

    @Override
    public void initViews() {
        super.initViews();
        if (rootView != null) {
            videoContainer = rootView.findViewById(R.id.fl_big_video_container);
        }
    }

    public FrameLayout getContainer() {
        return rootView;
    }

    /** Whether a video is drawn in the big view now. */
    public boolean hasVideView() {
        return shownUid >= 0 && videoContainer != null && videoContainer.getChildCount() > 0;
    }

    /** Whether the big view shows a video on screen (its container visible). */
    public boolean hasFullScreenVideoView() {
        return hasVideView() && rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    /** Shows this member in the big view: its camera when on, nothing otherwise. */
    public void updateSelectedUserVideoView(CombUser user) {
        selectedUser = user;
        bindVideo();
    }

    /** The camera of the selected member (RTC uid, -1 for any) changed: the video is bound again. */
    public void refreshFullScreenVideoIfNeed(int agoraUid, CombUser selected) {
        selectedUser = selected;
        MeetingUserBean camera = selected == null ? null : selected.getCameraUser();
        if (agoraUid < 0 || camera == null || camera.getAgoraUserId() == agoraUid || isLocal(camera)) {
            bindVideo();
        }
    }

    /** This client's camera opened: shown when this client is the selected member. */
    public void showFullScreenLocalVideoIfNeed() {
        if (selectedUser != null && isLocal(selectedUser.getCameraUser())) {
            bindVideo();
        }
    }

    /** This client's camera closed: its video leaves the big view when this client is selected. */
    public void hideFullScreenLocalVideoIfNeed() {
        if (selectedUser != null && isLocal(selectedUser.getCameraUser())) {
            clearVideo();
        }
    }

    private static boolean isLocal(MeetingUserBean camera) {
        return camera != null && DataEngine.INSTANCE.getDataHelper().isLocalUserId(camera.getUserId());
    }

    private boolean cameraOn(MeetingUserBean camera) {
        if (camera == null) {
            return false;
        }
        if (isLocal(camera)) {
            return meetingEngine != null && meetingEngine.getMeetingVM() != null
                    && meetingEngine.getMeetingVM().getCameraStatus() == 2;
        }
        return camera.getCameraState() == 2;
    }

    private void bindVideo() {
        MeetingUserBean camera = selectedUser == null ? null : selectedUser.getCameraUser();
        MeetingData data = meetingEngine == null ? null : meetingEngine.getMeetingData();
        if (videoContainer == null || data == null || !cameraOn(camera)) {
            clearVideo();
            return;
        }
        int uid = isLocal(camera) ? 0 : camera.getAgoraUserId();
        View video = data.getSessionManager().createOrGetVideoSessionOfUid(uid)
                .getRtcVideoViewFixedMode(KSRTCRenderMode.RENDER_MODE_FIT);
        if (uid != shownUid || video.getParent() != videoContainer) {
            videoContainer.removeAllViews();
            MeetingBusinessUtil.addVideoView(videoContainer, video);
        }
        shownUid = uid;
        videoContainer.setVisibility(View.VISIBLE);
    }

    private void clearVideo() {
        shownUid = -1;
        if (videoContainer != null) {
            videoContainer.removeAllViews();
            videoContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void destroy() {
        clearVideo();
        selectedUser = null;
        super.destroy();
    }
}
