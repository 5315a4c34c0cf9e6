/*
 * Declares the real-time audio and video controls of a meeting: tearing down the engine, switching
 * local and remote audio and video, volume, speakerphone, camera switching, beauty and background
 * effects, token renewal, and joining or leaving a channel. Many methods return an int status, and
 * the javadoc on enableLocalVideo gives 0 as success and any other value as failure.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.rtc;

import android.app.Service;

import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCBeautyOptions;
import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCVideoCanvas;
import cn.norvavio.yun.meeting.common.bean.rtc.LocalAccessPoint;
import cn.norvavio.yun.meeting.common.collection.subscribe_fee.callback.IMeetingRtcCtrlCallBack;
import cn.norvavio.yun.meetingbase.common.iInterface.ResultNotifyCallback;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.IMeetingBaseCtrl;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.data.MeetingData;

/**
 * Extends the base control typed on IMeetingRtcCtrlCallBack, the same callback type that
 * IMeetingEngine adds and removes through registerRtcCallBack and unRegisterRtcCallBack.
 */
public interface IMeetingRtcCtrl extends IMeetingBaseCtrl<IMeetingRtcCtrlCallBack> {

    /**
     * 设置本地视频流停止/重启
     *
     * @param enabled      true 开启 false 禁止
     * @return 0 请求成功 其他 请求失败
     */
    int enableLocalVideo(boolean enabled);

    /**
     * 设置本地音频开启/关闭
     */
    int enableLocalAudio(boolean enabled);

    /**
     * 销毁rtc引擎
     *
     * @return 是否销毁成功
     */
    boolean destroyEngineForReLoadMeeting();

    /**
     * 开启扬声器。
     *
     * @param enabled true,开启扬声器。false,不开启扬声器
     */
    boolean setEnableSpeakerphone(boolean enabled);

    /**
     * 查看扬声器状况
     */
    boolean isSpeakerphoneEnabled();

    int enableVirtualBackground(boolean isAnimeLine);

    int enableDeepLearningDenoise(boolean enable);

    Service getForegroundService();

    int renewToken(String key);

    /**
     * 停止/恢复发送本地音频流
     */
    int muteLocalAudioStream(boolean mute);

    /**
     * 停止/恢复接收所有远端音频流
     */
    int muteAllRemoteAudioStream(boolean mute);

    /**
     * 调整播放信号音量。
     */
    int adjustPlaybackSignalVolume(int volume);

    /**
     * 调整录音信号音量。
     */
    int adjustRecordingSignalVolume(int volume);

    MeetingData getMeetingData();

    int enableAudioVolumeIndication(boolean enable);

    int setAgoraParameters(String parameters);

    /**
     * Returns nothing; the outcome arrives later as an Integer through the callback, unlike
     * leaveChannel, which reports its status as a return value.
     */
    void joinChannel(String accessToken, String cname, int uid, String channelName, String communityId, LocalAccessPoint localAccessPoint, ResultNotifyCallback<Integer> callback);

    int leaveChannel();

    void disableAudio();

    void enableAudio();

    void setBeautyEffectOptions(KSRTCBeautyOptions beautyOptions);

    int switchCamera();

    int muteLocalVideoStream(boolean mute);

    int reNewMeetingAgoraToken(String token);

    int resetLocalAudioStatus();

    int setupRemoteVideo(KSRTCVideoCanvas canvas);

    /**
     * Remote streams are addressed by the same int uid type that joinChannel takes for the local
     * user.
     */
    int muteRemoteVideoStream(int uid, boolean mute);

    int muteRemoteAudioStream(int uid, boolean mute);

    int setRemoteSubscribeFallbackOption(int option);
}
