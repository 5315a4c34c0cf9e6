/*
 * Coordinates four floating debug panels for a meeting. It acts as an RTC callback adapter that
 * forwards local video stats, network quality and subscribe-state events to whichever panels
 * exist. It is also a lifecycle observer that destroys every panel when its owner is destroyed.
 * init must run first: it stores the host callback, applies each panel's current enable flag from
 * DevelopDataHelper, then observes those flags so that later toggles create or destroy panels.
 * Each panel field is null while that panel is off, so the safe calls silently drop events meant
 * for it.
 */
package cn.norvavio.yun.meeting.common.debug.ui.panel

import android.content.Context
import android.view.WindowManager

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import cn.norvavio.yun.ksrtckit.rtc.listener.KSRTCCallBackAdapter
import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCLocalVideoInfo
import cn.norvavio.yun.meeting.common.bean.bus.MeetingInfoBus
import cn.norvavio.yun.meeting.common.data.engine.DataEngine
import cn.norvavio.yun.meeting.common.debug.viewmodel.DevelopDataHelper
import cn.norvavio.yun.meetingbase.common.ThreadManager
import cn.norvavio.yun.meetingbase.util.LogUtil
import cn.norvavio.yun.meetingbase.util.ToastUtil

class MeetingDebugPanel(private val context: Context, private val windowManager: WindowManager) : KSRTCCallBackAdapter(), DefaultLifecycleObserver {

    private var localVideoEncoderStatePanel: LocalVideoEncoderStatePanel? = null

    private var meetingInfoPanel: MeetingInfoStatePanel? = null

    private var networkCheckStatePanel: NetworkCheckStatePanel? = null

    private var videoSubscribeInfoPanel: VideoSubscribeInfoPanel? = null

    /**
     * Last set handed to updateVideoSubscribeInfo. A newly shown subscribe panel is seeded through
     * the callback instead.
     */
    private var subscribeVideoSet: Set<Int>? = null

    private var callback: OnDebugPanelCallback? = null


    companion object {
        const val TAG = "MeetingDebugPanel"
    }

    /**
     * Lets the host supply the current subscribe set when the subscribe panel is first shown. A
     * null callback or a null result reaches the panel as null.
     */
    interface OnDebugPanelCallback {
        fun onGetVideoSubscribeSet(): Set<Int>?
    }

    /**
     * Showing is idempotent: a panel that is already visible returns early, otherwise it is
     * created if missing, then shown with a toast. Hiding destroys the panel and clears the field,
     * so the next show builds a fresh instance.
     */
    private fun setLocalVideoPanelVisible(visible: Boolean) {
        LogUtil.d(TAG, "setLocalVideoPanelVisible($visible)")
        if (visible) {
            if (localVideoEncoderStatePanel != null) {
                localVideoEncoderStatePanel?.let {
                    if (it.isShowing()) {
                        return
                    }
                }
            }
            if (localVideoEncoderStatePanel == null) {
                localVideoEncoderStatePanel = LocalVideoEncoderStatePanel(context, windowManager)
            }
            localVideoEncoderStatePanel?.let {
                if (!it.isShowing()) {
                    LogUtil.d(TAG, "setLocalVideoPanelVisible show")
                    ToastUtil.showCenterToast("展示本地视频状态信息面板")
                    it.show()
                }
            }

        } else {
            localVideoEncoderStatePanel?.onDestroy()
            localVideoEncoderStatePanel = null
        }
    }

    /**
     * Same create-or-reuse and destroy-on-hide pattern, but the panel is shown through
     * showMeetingInfo rather than show.
     */
    private fun setMeetingInfoPanelVisible(visible: Boolean) {
        LogUtil.d(TAG, "setMeetingInfoPanelVisible($visible)")
        if (visible) {
            if (meetingInfoPanel == null) {
                meetingInfoPanel = MeetingInfoStatePanel(context, windowManager)
            }
            meetingInfoPanel?.let {
                if (!it.isShowing()) {
                    LogUtil.d(TAG, "setMeetingInfoPanelVisible show")
                    ToastUtil.showCenterToast("展示会议信息面板")
                    it.showMeetingInfo()
                }
            }
        } else {
            meetingInfoPanel?.onDestroy()
            meetingInfoPanel = null
        }
    }

    private fun setNetworkInfoPanelVisible(visible: Boolean) {
        LogUtil.d(TAG, "setNetworkInfoPanelVisible($visible)")
        if (visible) {
            if (networkCheckStatePanel == null) {
                networkCheckStatePanel = NetworkCheckStatePanel(context, windowManager)
            }
            networkCheckStatePanel?.let {
                if (!it.isShowing()) {
                    LogUtil.d(TAG, "setNetworkInfoPanelVisible show")
                    ToastUtil.showCenterToast("展示网络质量信息面板")
                    it.show()
                }
            }
        } else {
            networkCheckStatePanel?.onDestroy()
            networkCheckStatePanel = null
        }
    }


    private fun setVideoScribeInfoPanelVisible(visible: Boolean) {
        LogUtil.d(TAG, "setVideoScribeInfoPanelVisible($visible)")
        if (visible) {
            if (videoSubscribeInfoPanel == null) {
                videoSubscribeInfoPanel = VideoSubscribeInfoPanel(context, windowManager)
            }
            videoSubscribeInfoPanel?.let {
                if (!it.isShowing()) {
                    LogUtil.d(TAG, "setVideoScribeInfoPanelVisible show")
                    ToastUtil.showCenterToast("展示视频信息面板")
                    it.show()
                    // Seeds the panel right after it appears, so it does not wait for the next
                    // updateVideoSubscribeInfo call.
                    it.updateVideoSubscribeInfo(callback?.onGetVideoSubscribeSet())
                }
            }
        } else {
            videoSubscribeInfoPanel?.onDestroy()
            videoSubscribeInfoPanel = null
        }
    }

    /**
     * Adding this object as an observer is what lets onDestroy(owner) clean up. For each panel,
     * the current flag is applied at once, and an observer bound to owner then follows later
     * changes. If an observer delivers its current value on registration, the panel is already in
     * that state, and the visibility methods make this a no-op.
     */
    fun init(owner: LifecycleOwner, callback: OnDebugPanelCallback?) {
        this.callback = callback
        owner.lifecycle.addObserver(this)
        LogUtil.d(TAG, "initObserver($owner)")
        if (DevelopDataHelper.instance.isShowMeetingInfoEnable()) {
            setMeetingInfoPanelVisible(true)
        }

        DevelopDataHelper.instance.observeMeetingInfoEnable(owner, object : Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                LogUtil.d(TAG, "observeAccessCodeEnable($t)")
                // A null flag value counts as disabled and destroys the panel.
                setMeetingInfoPanelVisible(t ?: false)
            }
        })

        // Meeting info changes refresh the panel only while it exists.
        DataEngine.dataHelper.observeMeetingInfo(owner, object : Observer<MeetingInfoBus> {
            override fun onChanged(t: MeetingInfoBus?) {
                LogUtil.d(TAG, "observeMeetingInfo()")
                meetingInfoPanel?.updateMeetingInfo()
            }
        })


        if (DevelopDataHelper.instance.videoConfigModel.isShowVideoEncodeEnable()) {
            setLocalVideoPanelVisible(true)
        }

        DevelopDataHelper.instance.videoConfigModel.observeLocalVideoStatePanelEnable(owner, object : Observer<Boolean> {
            override fun onChanged(t: Boolean) {
                LogUtil.d(TAG, "observeLocalVideoStatePanelEnable($t)")
                setLocalVideoPanelVisible(t)
            }

        })

        if (DevelopDataHelper.instance.videoConfigModel.isShowVideoSubscribePanel()) {
            setVideoScribeInfoPanelVisible(true)
        }
        DevelopDataHelper.instance.videoConfigModel.observeVideoSubscribeStatePanelEnable(owner, object : Observer<Boolean> {
            override fun onChanged(t: Boolean) {
                LogUtil.d(TAG, "observeVideoSubscribeStatePanelEnable($t)")
                setVideoScribeInfoPanelVisible(t)
            }

        })

        if (DevelopDataHelper.instance.isShowNetworkPanel()) {
            setNetworkInfoPanelVisible(true)
        }

        DevelopDataHelper.instance.observeNetPanelEnable(owner, object : Observer<Boolean> {
            override fun onChanged(t: Boolean) {
                LogUtil.d(TAG, "observeNetPanelEnable($t)")
                setNetworkInfoPanelVisible(t)
            }

        })


    }


    /**
     * Destroys and clears all four panels when the owner is destroyed, so no floating view
     * outlives it. A later init would rebuild them from the flags.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        localVideoEncoderStatePanel?.onDestroy()
        localVideoEncoderStatePanel = null
        meetingInfoPanel?.onDestroy()
        meetingInfoPanel = null
        videoSubscribeInfoPanel?.onDestroy()
        videoSubscribeInfoPanel = null
        networkCheckStatePanel?.onDestroy()
        networkCheckStatePanel = null
    }


    /**
     * Does nothing unless the local encode panel flag is on. Otherwise the visibility decision
     * runs on the UI thread, because it may add or remove a window view.
     */
    override fun onLocalVideoStateChanged(localVideoState: Int, errorCode: Int) {
        super.onLocalVideoStateChanged(localVideoState, errorCode)
        if (!DevelopDataHelper.instance.videoConfigModel.isShowVideoEncodeEnable()) {
            return
        }

        ThreadManager.getInstance().runOnUi(object : Runnable {
            override fun run() {
                // Only states 2 and 3 keep the local video panel visible
                var visible = false
                when (localVideoState) {
                    2 -> {
                        visible = true
                    }
                    3 -> {
                        visible = true
                    }

                }
                // Any other state, for example 0 or 1, destroys the panel and clears its field.
                // Stats arriving after that are dropped until state 2 or 3 creates a new panel.
                setLocalVideoPanelVisible(visible)
            }
        })
    }

    override fun onLocalVideoStats(localVideoState: KSRTCLocalVideoInfo?) {
        super.onLocalVideoStats(localVideoState)
        // Forwarded only while the panel exists. The panel itself also ignores stats while it is
        // hidden.
        localVideoEncoderStatePanel?.onLocalVideoStats(localVideoState)
    }

    override fun onNetworkQuality(uid: Int, txQuality: Int, rxQuality: Int) {
        super.onNetworkQuality(uid, txQuality, rxQuality)
        // Network quality for every uid is handed straight to the network panel, if it exists.
        networkCheckStatePanel?.onNetworkQuality(uid, txQuality, rxQuality)
    }

    override fun onVideoSubscribeStateChanged(channel: String?, uid: Int, oldState: Int, newState: Int, elapseSinceLastState: Int) {
        super.onVideoSubscribeStateChanged(channel, uid, oldState, newState, elapseSinceLastState)
        videoSubscribeInfoPanel?.onVideoSubscribeStateChanged(channel, uid, oldState, newState, elapseSinceLastState)
    }

    /**
     * Stores the set and pushes it to the subscribe panel only if that panel currently exists.
     */
    fun updateVideoSubscribeInfo(subscribeVideoSet: Set<Int>) {
        this.subscribeVideoSet = subscribeVideoSet;
        videoSubscribeInfoPanel?.updateVideoSubscribeInfo(subscribeVideoSet)
    }


}
