/*
 * Wraps one lazily built RTC engine. rtc() creates it on first use with the app id from the data
 * helper, hands it to RtcProxy and installs a VideoSession renderer; the media calls go through
 * it. The engine's events all reach dispatcher, which gives each one to every listener's own
 * adapter. A join stores its callback, and finishJoin settles it on a non-zero return from the
 * engine's joinChannel, on onJoinChannelSuccess, or on an invalid-token error.
 * destroyEngineForReLoadMeeting tears the engine, proxy and renderer down, after which the next
 * call through rtc() builds a new engine.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.rtc;

import android.app.Service;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.norvavio.yun.ksrtckit.rtc.KSRTCEngine;
import cn.norvavio.yun.ksrtckit.rtc.listener.KSRTCCallBackAdapter;
import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCAudioVolumeInfo;
import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCBeautyOptions;
import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCInitParams;
import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCLocalVideoInfo;
import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCVideoCanvas;
import cn.norvavio.yun.meeting.common.bean.rtc.LocalAccessPoint;
import cn.norvavio.yun.meeting.common.collection.subscribe_fee.callback.IMeetingRtcCtrlCallBack;
import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meetingbase.common.iInterface.ResultNotifyCallback;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingsdk.agora.RtcProxy;
import cn.norvavio.yun.meetingsdk.bean.meeting.CreateMeetingInfo;
import cn.norvavio.yun.meetingsdk.bean.rtc.VideoSession;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.socket.IMeetingWSSCtrl;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.data.MeetingData;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine;
import cn.norvavio.yun.meetingsdk.agora.RtcProxy2;

/**
 * The meeting's RTC media: one RTC engine, created when the meeting's RTC channel is first joined
 * (the app id comes with the token), whose events go to every registered listener.
 */
public class MeetingRtcCtrl implements IMeetingRtcCtrl {
    private static final String TAG = "MeetingEngine-RtcCtrl";

    private final IMeetingEngine engine;
    private final Context context;
    /**
     * Copy-on-write, so listeners may be added or removed while an event is being handed round.
     */
    private final List<IMeetingRtcCtrlCallBack> callBacks = new CopyOnWriteArrayList<>();
    /**
     * Null until rtc() first runs, and again after destroyEngineForReLoadMeeting.
     */
    private KSRTCEngine rtcEngine;
    /** The caller of the join in progress, told once whether it succeeded. */
    private ResultNotifyCallback<Integer> joinCallback;

    public MeetingRtcCtrl(IMeetingEngine engine, Context context) {
        this.engine = engine;
        this.context = context.getApplicationContext();
    }

    /** Passes each RTC event to the listeners, after settling a join in progress. */
    private final KSRTCCallBackAdapter dispatcher = new KSRTCCallBackAdapter() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            // The join's caller gets the uid before the listeners hear of the join.
            finishJoin(true, uid);
            for (IMeetingRtcCtrlCallBack c : callBacks) adapter(c).onJoinChannelSuccess(channel, uid, elapsed);
        }

        @Override
        public void onLeaveChannel() {
            for (IMeetingRtcCtrlCallBack c : callBacks) adapter(c).onLeaveChannel();
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            for (IMeetingRtcCtrlCallBack c : callBacks) adapter(c).onUserJoined(uid, elapsed);
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            for (IMeetingRtcCtrlCallBack c : callBacks) adapter(c).onUserOffline(uid, reason);
        }

        @Override
        public void onError(int err) {
            // Only an invalid token ends a pending join as failed, with the error code as result;
            // other errors leave it waiting.
            if (err == KSRTCEngine.ERR_INVALID_TOKEN) {
                finishJoin(false, err);
            }
            for (IMeetingRtcCtrlCallBack c : callBacks) adapter(c).onError(err);
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            for (IMeetingRtcCtrlCallBack c : callBacks) adapter(c).onConnectionStateChanged(state, reason);
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            for (IMeetingRtcCtrlCallBack c : callBacks) adapter(c).onNetworkQuality(uid, txQuality, rxQuality);
        }

        @Override
        public void onAudioRouteChanged(int routing) {
            for (IMeetingRtcCtrlCallBack c : callBacks) adapter(c).onAudioRouteChanged(routing);
        }

        @Override
        public void onAudioPublishStateChanged(String channel, int oldState, int newState, int elapseSinceLastState) {
            for (IMeetingRtcCtrlCallBack c : callBacks) adapter(c).onAudioPublishStateChanged(channel, oldState, newState, elapseSinceLastState);
        }

        @Override
        public void onAudioVolumeIndication(KSRTCAudioVolumeInfo[] speakers, int totalVolume) {
            for (IMeetingRtcCtrlCallBack c : callBacks) adapter(c).onAudioVolumeIndication(speakers, totalVolume);
        }

        @Override
        public void onLocalVideoStateChanged(int localVideoState, int errorCode) {
            for (IMeetingRtcCtrlCallBack c : callBacks) adapter(c).onLocalVideoStateChanged(localVideoState, errorCode);
        }

        @Override
        public void onLocalVideoStats(KSRTCLocalVideoInfo localVideoState) {
            for (IMeetingRtcCtrlCallBack c : callBacks) adapter(c).onLocalVideoStats(localVideoState);
        }

        @Override
        public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
            for (IMeetingRtcCtrlCallBack c : callBacks) adapter(c).onFirstLocalVideoFrame(width, height, elapsed);
        }

        @Override
        public void onFirstRemoteVideoFrame(int uid, String channel, int width, int height, int elapsed) {
            for (IMeetingRtcCtrlCallBack c : callBacks) adapter(c).onFirstRemoteVideoFrame(uid, channel, width, height, elapsed);
        }

        @Override
        public void onVideoSizeChanged(int uid, String channel, int width, int height, int rotation) {
            for (IMeetingRtcCtrlCallBack c : callBacks) adapter(c).onVideoSizeChanged(uid, channel, width, height, rotation);
        }

        @Override
        public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
            for (IMeetingRtcCtrlCallBack c : callBacks) adapter(c).onRemoteAudioStateChanged(uid, state, reason, elapsed);
        }

        @Override
        public void onRemoteVideoStateChanged(int uid, String channel, int state, int reason, int elapsed) {
            for (IMeetingRtcCtrlCallBack c : callBacks) adapter(c).onRemoteVideoStateChanged(uid, channel, state, reason, elapsed);
        }

        @Override
        public void onVideoSubscribeStateChanged(String channel, int uid, int oldState, int newState, int elapseSinceLastState) {
            for (IMeetingRtcCtrlCallBack c : callBacks) adapter(c).onVideoSubscribeStateChanged(channel, uid, oldState, newState, elapseSinceLastState);
        }

        @Override
        public void onLocalPublishFallbackToAudioOnly(boolean isFallbackOrRecover) {
            for (IMeetingRtcCtrlCallBack c : callBacks) adapter(c).onLocalPublishFallbackToAudioOnly(isFallbackOrRecover);
        }

        @Override
        public void onRemoteSubscribeFallbackToAudioOnly(int uid, boolean isFallbackOrRecover) {
            for (IMeetingRtcCtrlCallBack c : callBacks) adapter(c).onRemoteSubscribeFallbackToAudioOnly(uid, isFallbackOrRecover);
        }
    };

    private static KSRTCCallBackAdapter adapter(IMeetingRtcCtrlCallBack callBack) {
        // A listener without an adapter gets a fresh base adapter on each event, so the dispatch
        // loops need no null check.
        KSRTCCallBackAdapter adapter = callBack.getKSRtcCallBackAdapter();
        return adapter != null ? adapter : new KSRTCCallBackAdapter();
    }

    private void finishJoin(boolean success, int result) {
        // Taken and cleared before it is called, so a success and an invalid-token error together,
        // or a callback that starts a new join, cannot reach it twice.
        ResultNotifyCallback<Integer> callback = joinCallback;
        joinCallback = null;
        if (callback != null) {
            callback.result(success, result);
        }
    }

    /** The RTC engine, created with the app id the meeting's token came with. */
    private KSRTCEngine rtc() {
        if (rtcEngine == null) {
            KSRTCInitParams params = new KSRTCInitParams();
            // The app id is read only here; a new one takes effect only once the engine is
            // destroyed and rebuilt.
            params.appId = DataEngine.INSTANCE.getDataHelper().getAgoraAppID();
            rtcEngine = KSRTCEngine.create(context, params, dispatcher);
            KSRTCEngine engine = rtcEngine;
            // RtcProxy and VideoSession get the new engine; destroyEngineForReLoadMeeting clears
            // both.
            RtcProxy.getInstance().setEngine(engine);
            VideoSession.setRenderer(new VideoSession.Renderer() {
                @Override
                public View createRendererView(Context c) {
                    return engine.createRendererView(c);
                }

                @Override
                public void setupVideo(KSRTCVideoCanvas canvas) {
                    // Uid 0 marks this client's own view: a canvas with uid 0 goes to
                    // setupLocalVideo, one with uid 1234 to setupRemoteVideo.
                    if (canvas.uid == 0) {
                        engine.setupLocalVideo(canvas);
                    } else {
                        engine.setupRemoteVideo(canvas);
                    }
                }
            });
        }
        return rtcEngine;
    }

    /** Drops a registered listener. */
    public void removeCallBack(IMeetingRtcCtrlCallBack callBack) {
        callBacks.remove(callBack);
    }

    @Override
    public void joinChannel(String accessToken, String cname, int uid, String channelName, String communityId,
                            LocalAccessPoint localAccessPoint, ResultNotifyCallback<Integer> callback) {
        LogUtil.d(TAG, "joinChannel channel = " + channelName + " uid = " + uid + " user = " + cname);
        // Stored before the engine is called, so a success or error event that follows finds it; a
        // callback still pending from an earlier join is replaced without being told.
        joinCallback = callback;
        int ret = rtc().joinChannel(accessToken, channelName, uid);
        // A non-zero return means the join did not start, so the caller hears failure at once with
        // that code.
        if (ret != 0) {
            finishJoin(false, ret);
        }
    }

    @Override
    public int leaveChannel() {
        // No engine is built just to leave; with none, ERR_NOT_IN_CHANNEL is returned.
        return rtcEngine == null ? KSRTCEngine.ERR_NOT_IN_CHANNEL : rtcEngine.leaveChannel();
    }

    @Override
    public int enableLocalVideo(boolean enabled) {
        // Like the other media calls here, this goes through rtc(), so it builds the engine if
        // none exists yet.
        return rtc().enableLocalVideo(enabled);
    }

    @Override
    public int enableLocalAudio(boolean enabled) {
        return rtc().enableLocalAudio(enabled);
    }

    @Override
    public boolean destroyEngineForReLoadMeeting() {
        if (rtcEngine == null) {
            return false;
        }
        // Destroyed first, then cleared from the field, RtcProxy and VideoSession, so nothing
        // keeps using it; false means there was no engine.
        rtcEngine.destroy();
        rtcEngine = null;
        RtcProxy.getInstance().setEngine(null);
        VideoSession.setRenderer(null);
        return true;
    }

    @Override
    public boolean setEnableSpeakerphone(boolean enabled) {
        // The engine's code becomes a boolean: 0 is true, anything else false.
        return rtc().setEnableSpeakerphone(enabled) == 0;
    }

    @Override
    public boolean isSpeakerphoneEnabled() {
        return rtc().isSpeakerphoneEnabled();
    }

    @Override
    public int enableVirtualBackground(boolean isAnimeLine) {
        return rtc().enableVirtualBackground(isAnimeLine);
    }

    @Override
    public int enableDeepLearningDenoise(boolean enable) {
        return rtc().enableDeepLearningDenoise(enable);
    }

    /** The RTC engine's own service while it is in a channel, else null. */
    @Override
    public Service getForegroundService() {
        // Reads the field directly, so asking does not create an engine.
        return rtcEngine == null ? null : rtcEngine.getForegroundService();
    }

    @Override
    public int renewToken(String key) {
        return rtc().renewToken(key);
    }

    @Override
    public int muteLocalAudioStream(boolean mute) {
        return rtc().muteLocalAudioStream(mute);
    }

    @Override
    public int muteAllRemoteAudioStream(boolean mute) {
        return rtc().muteAllRemoteAudioStreams(mute);
    }

    @Override
    public int adjustPlaybackSignalVolume(int volume) {
        return rtc().adjustPlaybackSignalVolume(volume);
    }

    @Override
    public int adjustRecordingSignalVolume(int volume) {
        return rtc().adjustRecordingSignalVolume(volume);
    }

    @Override
    public MeetingData getMeetingData() {
        return engine.getMeetingData();
    }

    @Override
    public int enableAudioVolumeIndication(boolean enable) {
        // Off passes an interval of 0, on passes RtcProxy2's speaker interval.
        return rtc().enableAudioVolumeIndication(enable ? RtcProxy2.SPEAKER_INTERVAL_MS : 0, 3, enable);
    }

    @Override
    public int setAgoraParameters(String parameters) {
        return rtc().setParameters(parameters);
    }

    @Override
    public void disableAudio() {
        rtc().disableAudio();
    }

    @Override
    public void enableAudio() {
        rtc().enableAudio();
    }

    @Override
    public void setBeautyEffectOptions(KSRTCBeautyOptions beautyOptions) {
        // Null options turn the beauty effect off; any options turn it on with them.
        rtc().setBeautyEffectOptions(beautyOptions != null, beautyOptions);
    }

    @Override
    public int switchCamera() {
        return rtc().switchCamera();
    }

    @Override
    public int muteLocalVideoStream(boolean mute) {
        return rtc().muteLocalVideoStream(mute);
    }

    @Override
    public int reNewMeetingAgoraToken(String token) {
        return renewToken(token);
    }

    /** Sets the microphone again as the meeting's state has it (2 open). */
    @Override
    public int resetLocalAudioStatus() {
        // Status 2 enables local audio; any other status, such as 1, disables it.
        return enableLocalAudio(DataEngine.INSTANCE.getDataHelper().getMicroStatus() == 2);
    }

    @Override
    public int setupRemoteVideo(KSRTCVideoCanvas canvas) {
        return rtc().setupRemoteVideo(canvas);
    }

    @Override
    public int muteRemoteVideoStream(int uid, boolean mute) {
        return rtc().muteRemoteVideoStream(uid, mute);
    }

    @Override
    public int muteRemoteAudioStream(int uid, boolean mute) {
        return rtc().muteRemoteAudioStream(uid, mute);
    }

    @Override
    public int setRemoteSubscribeFallbackOption(int option) {
        return rtc().setRemoteSubscribeFallbackOption(option);
    }

    @Override
    public void enterMeeting(String meetingUrl, String wpsSid, String meetingUA) {
    }

    @Override
    public void onCreateViewed() {
    }

    @Override
    public void joinMeeting(CreateMeetingInfo result) {
    }

    /** Joins the channel the meeting's token names, as the token's user. */
    @Override
    public void joinRtcChannel() {
        cn.norvavio.yun.meeting.common.data.DataHelper data = DataEngine.INSTANCE.getDataHelper();
        // Without a channel in the data helper nothing is joined.
        if (TextUtils.isEmpty(data.getAgoraChannel())) {
            return;
        }
        // The local user id goes in as cname and no callback is passed, so the outcome reaches
        // only the listeners.
        joinChannel(data.getAgoraToken(), data.getLocalUserId(), data.getLocalAgoraUid(), data.getAgoraChannel(),
                null, data.getRtcInfoLocalAccessPoint(), null);
    }

    @Override
    public void leaveRtcChannel() {
        leaveChannel();
    }

    @Override
    public void leaveMeeting() {
        leaveChannel();
    }

    @Override
    public void finishMeeting() {
        leaveChannel();
    }

    @Override
    public void resetMeeting() {
        // A pending join callback is dropped untold, so a late event from the old join does not
        // answer it.
        joinCallback = null;
    }

    @Override
    public void destroyMeeting() {
        // The engine is destroyed and listeners dropped; a later call through rtc() builds a fresh
        // engine that has no listeners.
        destroyEngineForReLoadMeeting();
        callBacks.clear();
    }

    @Override
    public void setCallBack(IMeetingRtcCtrlCallBack c) {
        // A listener already registered is not added twice, so it hears each event once.
        if (c != null && !callBacks.contains(c)) {
            callBacks.add(c);
        }
    }

    @Override
    public void setRTCCallBack(IMeetingRtcCtrl meetingRtcCtrl) {
    }

    @Override
    public void setWSSCallBack(IMeetingWSSCtrl meetingWSSCtrl) {
    }

    @Override
    public void notifyEvent(int eventType, Object param) {
    }
}
