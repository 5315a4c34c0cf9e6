/*
 * Turns RTC audio-only fallback callbacks into engine notifications for a toast. The adapter
 * returned to the plugin framework receives local publish and remote subscribe fallback or
 * recovery events and resolves a display name for each. showFallbackToAudioOnlyToast then logs the
 * event and forwards the uid, the name and the fallback flag to the engine under
 * NOTIFY_TOAST_AUDIO_FALLBACK_OR_RECOVER.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.plugin

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import cn.norvavio.yun.ksrtckit.rtc.listener.KSRTCCallBackAdapter
import cn.norvavio.yun.meeting.common.collection.subscribe_fee.callback.IMeetingRtcCtrlCallBack
import cn.norvavio.yun.meeting.common.data.engine.DataEngine
import cn.norvavio.yun.meetingbase.util.LogUtil
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine
import cn.norvavio.yun.meetingsdk.ui.meeting.view.main.IMeetingMainView
import cn.norvavio.yun.meetingsdk.web.IWebMeetingCallback

/**
 * 文件描述：推流或拉流状态插件
 */
class FallbackToAudioOnlyTipsPlugin(
    activity: FragmentActivity, engine: IMeetingEngine, meetingMainView: IMeetingMainView,
    fragmentManager: FragmentManager, callBack: IWebMeetingCallback?
) : MeetingEnginePluginBase(activity, engine, meetingMainView, fragmentManager, callBack),
    IMeetingRtcCtrlCallBack {

    companion object {
        private const val TAG: String = "FallbackToAudioOnlyTips"
        /*本人或他人的音视频流降级为纯音频（或恢复）时发出的通知*/
        const val NOTIFY_TOAST_AUDIO_FALLBACK_OR_RECOVER = 10089
    }

    /**
     * Returns the adapter stored in rtcCallbackAdapter, so every fallback event for this plugin
     * arrives through that one object.
     */
    override fun getKSRtcCallBackAdapter(): KSRTCCallBackAdapter {
        return rtcCallbackAdapter
    }

    /**
     * 音视频回调监听
     */
    private val rtcCallbackAdapter: KSRTCCallBackAdapter = object : KSRTCCallBackAdapter() {

        override fun onLocalPublishFallbackToAudioOnly(isFallbackOrRecover: Boolean) {
            super.onLocalPublishFallbackToAudioOnly(isFallbackOrRecover)
            // The local user is not looked up: uid 0 marks the local stream, and the fixed label
            // "您" is used as its name.
            showFallbackToAudioOnlyToast(0, "您", isFallbackOrRecover)
        }

        override fun onRemoteSubscribeFallbackToAudioOnly(uid: Int, isFallbackOrRecover: Boolean) {
            super.onRemoteSubscribeFallbackToAudioOnly(uid, isFallbackOrRecover)
            // Maps the RTC uid to a meeting user; if no user matches or the user has no name, the
            // event is dropped and no toast is requested.
            val user = DataEngine.getDataHelper().getUserWithAgoraUserID(uid)
            if (user != null && user.name != null)
                showFallbackToAudioOnlyToast(uid, user.name!!, isFallbackOrRecover)
        }

    }

    private fun showFallbackToAudioOnlyToast(
        uid: Int,
        name: String,
        isFallbackOrRecover: Boolean
    ) {
        LogUtil.d(
            TAG,
            "showFallbackToAudioOnlyToast with $name by isFallbackOrRecover=${isFallbackOrRecover}"
        )
        // With no engine attached nothing is sent; otherwise the handler of event 10089 receives a
        // NotifyToastAudioStatus built from the uid, name and flag.
        mEngine?.notifyEvent(
            NOTIFY_TOAST_AUDIO_FALLBACK_OR_RECOVER,
            NotifyToastAudioStatus(uid, name, isFallbackOrRecover)
        )
    }
}
