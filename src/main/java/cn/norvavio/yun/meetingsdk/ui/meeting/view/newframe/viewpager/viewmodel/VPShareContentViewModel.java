/*
 * Turns meeting-file bus events, screen-share bus events and RTC video callbacks into calls on one
 * IMeetingShareContentView. observerFileShareData starts the two bus subscriptions for a lifecycle
 * owner. The RTC adapter from getKSRtcCallBackAdapter passes video sizes to screenVideoSize, which
 * keeps only the current sharer's video and does its view work on the UI thread. shownFileId is
 * the only state kept between events. Once onCleared drops the view, the handlers make no more
 * view calls.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.viewmodel;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModel;

import cn.norvavio.yun.ksrtckit.rtc.listener.KSRTCCallBackAdapter;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingFileBus;
import cn.norvavio.yun.meeting.common.bean.bus.ScreenShareBeanBus;
import cn.norvavio.yun.meeting.common.collection.subscribe_fee.callback.IMeetingRtcCtrlCallBack;
import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meetingbase.common.ThreadManager;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.IMeetingShareContentView;

/**
 * Tells a share content view what the meeting shares: a document opened, changed to another file,
 * its position to follow, or closed (the meeting file bus); a screen share started, stopped or
 * handed to another member (the screen share bus); the shared screen's video arriving or changing
 * size (RTC).
 */
public class VPShareContentViewModel extends ViewModel implements IMeetingRtcCtrlCallBack {

    private static final String TAG = "VPShareContentViewModel";
    private static final String EVENT_OPEN_DOC = "open.doc";
    private static final String EVENT_CLOSE_DOC = "close.doc";
    private static final String EVENT_TRIGGER_DOC_FOLLOW = "trigger_doc_follow";

    private IMeetingShareContentView shareContentView;
    private final IMeetingEngine mEngine;
    /** The file the view was last told about, to tell a new file from the first one. */
    private long shownFileId;

    /**
     * First-frame and size-change callbacks both lead to screenVideoSize; channel, elapsed time
     * and rotation are not used.
     */
    private final KSRTCCallBackAdapter rtcCallBack = new KSRTCCallBackAdapter() {
        @Override
        public void onFirstRemoteVideoFrame(int uid, String channel, int width, int height, int elapsed) {
            screenVideoSize(uid, width, height);
        }

        @Override
        public void onVideoSizeChanged(int uid, String channel, int width, int height, int rotation) {
            screenVideoSize(uid, width, height);
        }
    };

    public VPShareContentViewModel(IMeetingShareContentView view, IMeetingEngine engine) {
        this.shareContentView = view;
        this.mEngine = engine;
    }

    @Override
    public KSRTCCallBackAdapter getKSRtcCallBackAdapter() {
        return rtcCallBack;
    }

    public void observerFileShareData(LifecycleOwner owner) {
        // Both subscriptions are bound to the given owner, so they end with it.
        DataEngine.INSTANCE.getDataHelper().observerMeetingFile(owner, this::onMeetingFile);
        DataEngine.INSTANCE.getDataHelper().observerScreenShare(owner, this::onScreenShare);
    }

    private void onMeetingFile(MeetingFileBus bus) {
        if (bus == null || shareContentView == null) {
            return;
        }
        String event = bus.getEvent();
        MeetingFileBus.MeetingFile file = bus.getData();
        // An open is acted on only for a file marked as being shared; an open for a file that is
        // not sharing leads to no call at all.
        if (EVENT_OPEN_DOC.equals(event) && file != null && file.isShareIng()) {
            // notifyFileChanged fires only when a different file replaces one already shown. For
            // example, shownFileId 0 followed by an open of file 42 gives no change call, while 42
            // followed by 57 gives one. Reopening the same id only repeats
            // fileShareSwitchStatus(true).
            if (shownFileId != 0 && shownFileId != file.getFileId()) {
                shareContentView.notifyFileChanged();
            }
            shownFileId = file.getFileId();
            shareContentView.fileShareSwitchStatus(true, file);
        } else if (EVENT_CLOSE_DOC.equals(event)) {
            // A close is passed on once: with shownFileId already 0, a repeated close is ignored,
            // and resetting to 0 makes the next open count as a first file.
            if (shownFileId != 0) {
                shownFileId = 0;
                shareContentView.fileShareSwitchStatus(false, null);
            }
        } else if (EVENT_TRIGGER_DOC_FOLLOW.equals(event)) {
            // A follow event is passed on whether or not a file is currently shown.
            shareContentView.triggerDocFollow();
        }
    }

    private void onScreenShare(ScreenShareBeanBus bus) {
        if (bus == null || shareContentView == null) {
            return;
        }
        String event = bus.getEvent();
        ScreenShareBeanBus.Data data = bus.getData();
        if (ScreenShareBeanBus.NOTIFY_SCREEN_SHARE_STATE_CHANGE.equals(event)) {
            // A state change that carries no data is treated as the share having stopped.
            shareContentView.screenShareSwitchStatus(data != null && data.isShareIng());
        } else if (ScreenShareBeanBus.NOTIFY_SCREEN_SHARE_USER_SWITCH.equals(event)) {
            // A sharer switch rebuilds the view every time, while the size path first asks
            // mustUpdateScreenShareView.
            shareContentView.updateScreenShareView();
        }
    }

    /** The sharer's video (its RTC id) came or changed size: the view is built again if it must. */
    private void screenVideoSize(int uid, int width, int height) {
        if (mEngine == null || mEngine.getMeetingData() == null) {
            return;
        }
        ScreenShareBeanBus.Data info = mEngine.getMeetingData().getScreenShareInfo();
        // Ignores video from any RTC user other than the current screen sharer, and all video
        // while no screen share is active.
        if (info == null || !info.isShareIng() || info.getRtcUserId() != uid) {
            return;
        }
        // The view work runs on the UI thread. The null check is inside the task because onCleared
        // may clear the view before the task runs.
        ThreadManager.getInstance().runOnUi(() -> {
            if (shareContentView != null && shareContentView.mustUpdateScreenShareView(width, height)) {
                LogUtil.i(TAG, "screen share video size " + width + "x" + height);
                shareContentView.updateScreenShareView();
            }
        });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (mEngine != null) {
            // Unregisters this model from the engine's RTC callbacks. Setting the view to null
            // keeps bus events that still arrive from reaching it.
            mEngine.unRegisterRtcCallBack(this);
        }
        shareContentView = null;
    }
}
