package cn.norvavio.yun.ksrtckit.rtc;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cn.norvavio.yun.ksrtckit.rtc.listener.KSRTCCallBackAdapter;
import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCBeautyOptions;
import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCCameraConfig;
import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCChannelProfile;
import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCInitParams;
import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCProfile;
import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCPullStreamParam;
import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCVideoCanvas;
import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCVideoEncoderConfig;

/**
 * STAND-IN for the RTC media engine (outside code that no registry serves). It captures, renders,
 * encodes and sends no media: it keeps the state the app sets (channel joined with the token the
 * meeting server handed out, local microphone and camera, speaker and audio route, remote streams
 * muted) and reports it through the {@link KSRTCCallBackAdapter} events on the main thread. Engines
 * that join the same channel name in one process see each other as remote users, so two engines
 * in one test meet. A video surface is a plain {@link View}. While in a channel it keeps its own
 * service running ({@link KSRTCMediaService}), which the app may put in front.
 */
public class KSRTCEngine {

    public static final int CONNECTION_STATE_DISCONNECTED = 1;
    public static final int CONNECTION_STATE_CONNECTING = 2;
    public static final int CONNECTION_STATE_CONNECTED = 3;
    public static final int CONNECTION_STATE_FAILED = 5;
    public static final int CONNECTION_CHANGED_JOIN_SUCCESS = 1;
    public static final int CONNECTION_CHANGED_INVALID_TOKEN = 8;
    public static final int CONNECTION_CHANGED_LEAVE_CHANNEL = 5;
    public static final int ERR_INVALID_TOKEN = 110;
    public static final int ERR_NOT_IN_CHANNEL = -7;

    public static final int AUDIO_ROUTE_EARPIECE = 1;
    public static final int AUDIO_ROUTE_SPEAKERPHONE = 3;

    /** Remote stream states and reasons as the remote-state events report them. */
    public static final int REMOTE_STATE_STOPPED = 0;
    public static final int REMOTE_STATE_DECODING = 2;
    public static final int REMOTE_REASON_REMOTE_MUTED = 5;
    public static final int REMOTE_REASON_REMOTE_UNMUTED = 6;
    public static final int LOCAL_VIDEO_STATE_STOPPED = 0;
    public static final int LOCAL_VIDEO_STATE_CAPTURING = 1;
    public static final int USER_OFFLINE_QUIT = 0;

    private static final String VERSION = "stand-in-1";
    /**
     * Process-wide map from channel name to the engines joined under it; here engines meet only
     * through this map inside one process, whereas a networked engine meets others through its
     * server.
     */
    private static final Map<String, List<KSRTCEngine>> CHANNELS = new HashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final KSRTCCallBackAdapter handler;
    private final Set<Integer> mutedRemoteAudio = new HashSet<>();
    private final Set<Integer> mutedRemoteVideo = new HashSet<>();
    private final Map<Integer, KSRTCPullStreamParam.StreamType> remoteStreamTypes = new HashMap<>();
    private final Map<Integer, View> remoteViews = new HashMap<>();

    private String channelName;
    private String token;
    private int uid;
    private boolean audioEnabled = true;
    private boolean localAudioEnabled = true;
    private boolean localVideoEnabled;
    private boolean localAudioMuted;
    private boolean localVideoMuted;
    private boolean allRemoteAudioMuted;
    private boolean speakerphone = true;
    private boolean frontCamera = true;
    private KSRTCBeautyOptions beautyOptions;
    private boolean virtualBackground;
    private boolean denoise;
    private int playbackVolume = 100;
    private int recordingVolume = 100;
    private int fallbackOption;
    private int volumeInterval;
    private KSRTCCameraConfig cameraConfig;
    private View localView;
    private boolean destroyed;

    private KSRTCEngine(Context context, KSRTCCallBackAdapter handler) {
        this.context = context == null ? null : context.getApplicationContext();
        this.handler = handler;
    }

    public static KSRTCEngine create(Context context, KSRTCInitParams params, KSRTCCallBackAdapter handler) {
        RtcDataRestore.getInstance().restoreInitParams(params);
        return new KSRTCEngine(context, handler);
    }

    public static String getSdkVersion() {
        return VERSION;
    }

    public int setChannelProfile(KSRTCChannelProfile profile) {
        RtcDataRestore.getInstance().restoreChannelProfile(profile);
        return 0;
    }

    public int setVideoEncoderConfiguration(KSRTCVideoEncoderConfig config) {
        RtcDataRestore.getInstance().restoreVideoEncoderConfig(config);
        return 0;
    }

    public int setCameraCapturerConfiguration(KSRTCCameraConfig config) {
        cameraConfig = config;
        if (config != null && config.cameraDirection != null) {
            frontCamera = config.cameraDirection == KSRTCCameraConfig.CameraDirection.CAMERA_FRONT;
        }
        return 0;
    }

    public int setAudioProfile(KSRTCProfile profile) {
        RtcDataRestore.getInstance().restoreAudioProfile(profile);
        return 0;
    }

    public int setParameters(String parameters) {
        if (TextUtils.isEmpty(parameters)) {
            return -2;
        }
        RtcDataRestore.getInstance().restoreParameter(parameters);
        return 0;
    }

    /**
     * Joins a channel: fails with an invalid-token error when no token is given; otherwise this
     * engine and the engines already in that channel meet each other.
     */
    public int joinChannel(String token, String channelName, int uid) {
        if (destroyed || TextUtils.isEmpty(channelName)) {
            return -2;
        }
        if (this.channelName != null) {
            return -17;
        }
        post(() -> handler.onConnectionStateChanged(CONNECTION_STATE_CONNECTING, 0));
        // Only an empty token fails, reported as an invalid token; any non-empty token joins with
        // no check against a server, and renewToken likewise accepts any non-empty token.
        if (TextUtils.isEmpty(token)) {
            post(() -> {
                handler.onConnectionStateChanged(CONNECTION_STATE_FAILED, CONNECTION_CHANGED_INVALID_TOKEN);
                handler.onError(ERR_INVALID_TOKEN);
            });
            return 0;
        }
        this.token = token;
        this.channelName = channelName;
        this.uid = uid;
        List<KSRTCEngine> others;
        synchronized (CHANNELS) {
            List<KSRTCEngine> members = CHANNELS.get(channelName);
            if (members == null) {
                members = new ArrayList<>();
                CHANNELS.put(channelName, members);
            }
            others = new ArrayList<>(members);
            members.add(this);
        }
        post(() -> {
            handler.onConnectionStateChanged(CONNECTION_STATE_CONNECTED, CONNECTION_CHANGED_JOIN_SUCCESS);
            handler.onJoinChannelSuccess(channelName, uid, 0);
            handler.onAudioRouteChanged(currentRoute());
            handler.onNetworkQuality(0, 1, 1);
        });
        for (KSRTCEngine other : others) {
            other.remoteJoined(this);
            remoteJoined(other);
        }
        if (context != null) {
            context.startService(new Intent(context, KSRTCMediaService.class));
        }
        return 0;
    }

    public int leaveChannel() {
        if (channelName == null) {
            return ERR_NOT_IN_CHANNEL;
        }
        List<KSRTCEngine> others = othersInChannel();
        synchronized (CHANNELS) {
            List<KSRTCEngine> members = CHANNELS.get(channelName);
            if (members != null) {
                members.remove(this);
                if (members.isEmpty()) {
                    CHANNELS.remove(channelName);
                }
            }
        }
        for (KSRTCEngine other : others) {
            final int leftUid = uid;
            other.post(() -> other.handler.onUserOffline(leftUid, USER_OFFLINE_QUIT));
        }
        channelName = null;
        token = null;
        remoteViews.clear();
        if (context != null) {
            context.stopService(new Intent(context, KSRTCMediaService.class));
        }
        post(() -> {
            handler.onConnectionStateChanged(CONNECTION_STATE_DISCONNECTED, CONNECTION_CHANGED_LEAVE_CHANNEL);
            handler.onLeaveChannel();
        });
        return 0;
    }

    /** The beauty options the engine of this user in the channel was given, null while off (a test reads them). */
    public static KSRTCBeautyOptions beautyOptions(String channelName, int uid) {
        synchronized (CHANNELS) {
            for (KSRTCEngine member : CHANNELS.getOrDefault(channelName, new ArrayList<>())) {
                if (member.uid == uid) return member.beautyOptions;
            }
        }
        return null;
    }

    /**
     * As a poor network would (for tests): the engine with this uid in the channel has its uplink
     * fall back to audio only, or recover; it hears onLocalPublishFallbackToAudioOnly and the other
     * engines in the channel hear onRemoteSubscribeFallbackToAudioOnly for it.
     */
    public static void uplinkFallback(String channelName, int uid, boolean audioOnly) {
        List<KSRTCEngine> members;
        synchronized (CHANNELS) {
            members = CHANNELS.containsKey(channelName) ? new ArrayList<>(CHANNELS.get(channelName)) : new ArrayList<>();
        }
        for (KSRTCEngine member : members) {
            if (member.uid == uid) {
                member.post(() -> member.handler.onLocalPublishFallbackToAudioOnly(audioOnly));
            } else {
                member.post(() -> member.handler.onRemoteSubscribeFallbackToAudioOnly(uid, audioOnly));
            }
        }
    }

    public int renewToken(String token) {
        if (channelName == null) {
            return ERR_NOT_IN_CHANNEL;
        }
        if (TextUtils.isEmpty(token)) {
            return -2;
        }
        this.token = token;
        return 0;
    }

    /** The engine's service while it is in a channel and the service runs, else null. */
    public Service getForegroundService() {
        return channelName == null ? null : KSRTCMediaService.running();
    }

    public String getChannelName() {
        return channelName;
    }

    public int getConnectionState() {
        return channelName != null ? CONNECTION_STATE_CONNECTED : CONNECTION_STATE_DISCONNECTED;
    }

    public int enableAudio() {
        audioEnabled = true;
        audioChanged();
        return 0;
    }

    public int disableAudio() {
        audioEnabled = false;
        audioChanged();
        return 0;
    }

    /** Turns the microphone on or off. */
    public int enableLocalAudio(boolean enabled) {
        localAudioEnabled = enabled;
        audioChanged();
        return 0;
    }

    public int muteLocalAudioStream(boolean mute) {
        localAudioMuted = mute;
        audioChanged();
        return 0;
    }

    /** Turns the camera on or off. */
    public int enableLocalVideo(boolean enabled) {
        localVideoEnabled = enabled;
        post(() -> {
            handler.onLocalVideoStateChanged(enabled ? LOCAL_VIDEO_STATE_CAPTURING : LOCAL_VIDEO_STATE_STOPPED, 0);
            if (enabled) {
                handler.onFirstLocalVideoFrame(captureWidth(), captureHeight(), 0);
            }
        });
        videoChanged();
        return 0;
    }

    public int muteLocalVideoStream(boolean mute) {
        localVideoMuted = mute;
        videoChanged();
        return 0;
    }

    public boolean isLocalAudioSending() {
        return audioEnabled && localAudioEnabled && !localAudioMuted;
    }

    public boolean isLocalVideoSending() {
        return localVideoEnabled && !localVideoMuted;
    }

    public int muteRemoteAudioStream(int uid, boolean mute) {
        if (mute) {
            mutedRemoteAudio.add(uid);
        } else {
            mutedRemoteAudio.remove(uid);
        }
        return 0;
    }

    public int muteAllRemoteAudioStreams(boolean mute) {
        allRemoteAudioMuted = mute;
        return 0;
    }

    public int muteRemoteVideoStream(int uid, boolean mute) {
        if (mute) {
            mutedRemoteVideo.add(uid);
        } else {
            mutedRemoteVideo.remove(uid);
        }
        return 0;
    }

    public boolean isRemoteAudioMuted(int uid) {
        return allRemoteAudioMuted || mutedRemoteAudio.contains(uid);
    }

    public boolean isRemoteVideoMuted(int uid) {
        return mutedRemoteVideo.contains(uid);
    }

    public int setRemoteVideoStreamType(int uid, KSRTCPullStreamParam param) {
        remoteStreamTypes.put(uid, param == null ? KSRTCPullStreamParam.StreamType.BIG : param.streamType);
        return 0;
    }

    public KSRTCPullStreamParam.StreamType getRemoteVideoStreamType(int uid) {
        KSRTCPullStreamParam.StreamType type = remoteStreamTypes.get(uid);
        return type == null ? KSRTCPullStreamParam.StreamType.BIG : type;
    }

    /**
     * The option is only stored and nothing here reads it; a fallback is reported only when a test
     * calls uplinkFallback.
     */
    public int setRemoteSubscribeFallbackOption(int option) {
        fallbackOption = option;
        return 0;
    }

    /** Speaker on: the route is the loudspeaker; off: the earpiece. */
    public int setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        post(() -> handler.onAudioRouteChanged(currentRoute()));
        return 0;
    }

    public boolean isSpeakerphoneEnabled() {
        return speakerphone;
    }

    public int adjustPlaybackSignalVolume(int volume) {
        if (volume < 0 || volume > 400) {
            return -2;
        }
        playbackVolume = volume;
        return 0;
    }

    public int adjustRecordingSignalVolume(int volume) {
        if (volume < 0 || volume > 400) {
            return -2;
        }
        recordingVolume = volume;
        return 0;
    }

    /** Volume reports every interval ms (0 stops them); nothing is measured here, so none come. */
    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        if (interval < 0) {
            return -2;
        }
        volumeInterval = interval;
        return 0;
    }

    public int getPlaybackSignalVolume() {
        return playbackVolume;
    }

    public int getRecordingSignalVolume() {
        return recordingVolume;
    }

    public int switchCamera() {
        if (!localVideoEnabled) {
            return -1;
        }
        frontCamera = !frontCamera;
        return 0;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public int setBeautyEffectOptions(boolean enabled, KSRTCBeautyOptions options) {
        beautyOptions = enabled ? options : null;
        return 0;
    }

    public int enableVirtualBackground(boolean enabled) {
        virtualBackground = enabled;
        return 0;
    }

    public int enableDeepLearningDenoise(boolean enabled) {
        denoise = enabled;
        return 0;
    }

    /** A plain view stands for a video surface: nothing is drawn into it. */
    public View createRendererView(Context context) {
        return new View(context);
    }

    public int setupLocalVideo(KSRTCVideoCanvas canvas) {
        localView = canvas == null ? null : canvas.view;
        return 0;
    }

    /** Binds a remote user's view; once that user sends video its first frame is reported. */
    public int setupRemoteVideo(KSRTCVideoCanvas canvas) {
        if (canvas == null) {
            return -2;
        }
        if (canvas.view == null) {
            remoteViews.remove(canvas.uid);
            return 0;
        }
        remoteViews.put(canvas.uid, canvas.view);
        KSRTCEngine remote = findInChannel(canvas.uid);
        if (remote != null && remote.isLocalVideoSending() && !isRemoteVideoMuted(canvas.uid)) {
            String channel = channelName;
            post(() -> handler.onFirstRemoteVideoFrame(canvas.uid, channel, remote.captureWidth(), remote.captureHeight(), 0));
        }
        return 0;
    }

    public void destroy() {
        leaveChannel();
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
    }

    private int currentRoute() {
        return speakerphone ? AUDIO_ROUTE_SPEAKERPHONE : AUDIO_ROUTE_EARPIECE;
    }

    private int captureWidth() {
        return cameraConfig != null && cameraConfig.captureFormat != null ? cameraConfig.captureFormat.width : 1280;
    }

    private int captureHeight() {
        return cameraConfig != null && cameraConfig.captureFormat != null ? cameraConfig.captureFormat.height : 720;
    }

    /** Tells this engine's handler that {@code remote} is in its channel, with its streams. */
    private void remoteJoined(KSRTCEngine remote) {
        int remoteUid = remote.uid;
        String channel = channelName;
        boolean audio = remote.isLocalAudioSending();
        boolean video = remote.isLocalVideoSending();
        post(() -> {
            handler.onUserJoined(remoteUid, 0);
            handler.onRemoteAudioStateChanged(remoteUid, audio ? REMOTE_STATE_DECODING : REMOTE_STATE_STOPPED,
                    audio ? REMOTE_REASON_REMOTE_UNMUTED : REMOTE_REASON_REMOTE_MUTED, 0);
            handler.onRemoteVideoStateChanged(remoteUid, channel, video ? REMOTE_STATE_DECODING : REMOTE_STATE_STOPPED,
                    video ? REMOTE_REASON_REMOTE_UNMUTED : REMOTE_REASON_REMOTE_MUTED, 0);
        });
    }

    private void audioChanged() {
        boolean sending = isLocalAudioSending();
        String channel = channelName;
        if (channel == null) {
            return;
        }
        post(() -> handler.onAudioPublishStateChanged(channel, sending ? 1 : 3, sending ? 3 : 1, 0));
        for (KSRTCEngine other : othersInChannel()) {
            int from = uid;
            other.post(() -> other.handler.onRemoteAudioStateChanged(from,
                    sending ? REMOTE_STATE_DECODING : REMOTE_STATE_STOPPED,
                    sending ? REMOTE_REASON_REMOTE_UNMUTED : REMOTE_REASON_REMOTE_MUTED, 0));
        }
    }

    private void videoChanged() {
        boolean sending = isLocalVideoSending();
        String channel = channelName;
        if (channel == null) {
            return;
        }
        for (KSRTCEngine other : othersInChannel()) {
            int from = uid;
            other.post(() -> {
                other.handler.onRemoteVideoStateChanged(from, channel,
                        sending ? REMOTE_STATE_DECODING : REMOTE_STATE_STOPPED,
                        sending ? REMOTE_REASON_REMOTE_UNMUTED : REMOTE_REASON_REMOTE_MUTED, 0);
                if (sending && other.remoteViews.containsKey(from) && !other.isRemoteVideoMuted(from)) {
                    other.handler.onFirstRemoteVideoFrame(from, channel, captureWidth(), captureHeight(), 0);
                }
            });
        }
    }

    private List<KSRTCEngine> othersInChannel() {
        List<KSRTCEngine> others = new ArrayList<>();
        if (channelName == null) {
            return others;
        }
        synchronized (CHANNELS) {
            List<KSRTCEngine> members = CHANNELS.get(channelName);
            if (members != null) {
                for (KSRTCEngine member : members) {
                    if (member != this) {
                        others.add(member);
                    }
                }
            }
        }
        return others;
    }

    private KSRTCEngine findInChannel(int remoteUid) {
        for (KSRTCEngine other : othersInChannel()) {
            if (other.uid == remoteUid) {
                return other;
            }
        }
        return null;
    }

    private void post(Runnable event) {
        if (handler == null || destroyed) {
            return;
        }
        mainHandler.post(event);
    }
}
