package cn.norvavio.yun.ksrtckit.rtc.listener;

import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCAudioVolumeInfo;
import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCLocalVideoInfo;

/**
 * Stand-in for the RTC media engine's event handler (outside code no registry serves): every event
 * does nothing unless overridden. The stand-in engine ({@code KSRTCEngine}) calls these on the main
 * thread.
 */
public class KSRTCCallBackAdapter {

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel() {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onError(int err) {
    }

    public void onConnectionStateChanged(int state, int reason) {
    }

    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
    }

    public void onAudioRouteChanged(int routing) {
    }

    public void onAudioPublishStateChanged(String channel, int oldState, int newState, int elapseSinceLastState) {
    }

    public void onAudioVolumeIndication(KSRTCAudioVolumeInfo[] speakers, int totalVolume) {
    }

    public void onLocalVideoStateChanged(int localVideoState, int errorCode) {
    }

    public void onLocalVideoStats(KSRTCLocalVideoInfo localVideoState) {
    }

    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
    }

    public void onFirstRemoteVideoFrame(int uid, String channel, int width, int height, int elapsed) {
    }

    public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
    }

    public void onRemoteVideoStateChanged(int uid, String channel, int state, int reason, int elapsed) {
    }

    public void onVideoSubscribeStateChanged(String channel, int uid, int oldState, int newState, int elapseSinceLastState) {
    }

    public void onLocalPublishFallbackToAudioOnly(boolean isFallbackOrRecover) {
    }

    public void onRemoteSubscribeFallbackToAudioOnly(int uid, boolean isFallbackOrRecover) {
    }
}
