/*
 * Bridges RTC websocket traffic to the rest of the app. The notify callback turns mic, camera and
 * audio switch notices into RemoteAVOptMapper results and posts them on the default EventBus, with
 * one event type per device. The response callback merges token fetch and renew replies through an
 * RtcInfoDataMapper into the RTC info held by DataEngine.dataHelper. It also reports join and
 * leave replies as Boolean NotifyBeanBus posts. Token replies with a nonzero errorCode or no data
 * are dropped.
 */
package cn.norvavio.yun.meeting.common.data.plugin.imp

import android.text.TextUtils
import cn.norvavio.yun.meeting.common.bean.bus.NotifyBeanBus
import cn.norvavio.yun.meeting.common.bean.bus.RemoteAVOptBus
import cn.norvavio.yun.meeting.common.bean.bus.RtcDetailInfoBus
import cn.norvavio.yun.meeting.common.bean.mapper.RemoteAVOptMapper
import cn.norvavio.yun.meeting.common.bean.mapper.RtcInfoDataMapper
import cn.norvavio.yun.meeting.common.bean.server.RTCUserSwitchNotification
import cn.norvavio.yun.meeting.common.bean.server.RtcTokenGetResponse
import cn.norvavio.yun.meeting.common.data.engine.DataEngine
import cn.norvavio.yun.meeting.common.data.plugin.DataPluginBase
import cn.norvavio.yun.meeting.common.net.socket.callback.MSNotifyCallBackAdapter
import cn.norvavio.yun.meeting.common.net.socket.callback.MSResponseCallBackAdapter
import cn.norvavio.yun.meetingbase.bean.websocket.BaseResponseMessage
import cn.norvavio.yun.meetingbase.util.LogUtil
import org.greenrobot.eventbus.EventBus

/**
 * Turns RTC server notices and replies into EventBus posts, and stores token replies in
 * DataEngine.dataHelper.getRtcInfoBus().
 */
internal class RtcMessagePlugin : DataPluginBase() {

    /**
     * Each override forwards only the notice's inner data, with an event type naming the device,
     * so the posted event tells listeners which switch changed.
     */
    override fun getMSNotifyCallBack() = object : MSNotifyCallBackAdapter() {
        override fun notifyMicStatusChange(data: RTCUserSwitchNotification) {
            mediaSwitchMessage("opt_mic", data?.data)
        }

        override fun notifyCameraStatusChange(data: RTCUserSwitchNotification) {
            mediaSwitchMessage("opt_camera", data?.data)
        }

        override fun notifyAudioStatusChange(data: RTCUserSwitchNotification) {
            mediaSwitchMessage("opt_audio", data?.data)
        }
    }

    override fun getMSResponseCallBack() = object : MSResponseCallBackAdapter(null) {
        override fun onGetToken(data: RtcTokenGetResponse) {
            // When a token reply fails, the stored RTC info is left alone, so it keeps its
            // previous token.
            if (data == null || data.errorCode != 0) {
                return
            }
            // The "rtc_token_get" event type makes refreshAgoraToken overwrite every RTC field it
            // maps, not just the token.
            data.data ?.let { refreshAgoraToken(data.data, "rtc_token_get") }
        }

        override fun onGetNewToken(data: RtcTokenGetResponse) {
            if (data == null || data.errorCode != 0) {
                return
            }
            // The "rtc_token_renew" event type limits refreshAgoraToken to replacing agoraToken.
            data.data ?.let { refreshAgoraToken(data.data, "rtc_token_renew") }
        }

        override fun onRtcJoin(data: BaseResponseMessage) {
            data ?: return
            // The payload is true only when errorCode is 0, so one event name carries both success
            // and failure; a null reply posts nothing.
            val notify = NotifyBeanBus<Boolean>("rtc.joined")
            notify.data = data.errorCode == 0
            EventBus.getDefault().post(notify)
        }

        override fun onRtcLeave(data: BaseResponseMessage) {
            data ?: return
            val notify = NotifyBeanBus<Boolean>("rtc.leave.channel")
            notify.data = data.errorCode == 0
            EventBus.getDefault().post(notify)
        }
    }

    /**
     * A null payload posts nothing. The mapper copies on and userID and always returns true.
     * notifyMapper gets null as the existing bus value, and its result is posted without a null
     * check.
     */
    private fun mediaSwitchMessage(eventType: String, switchData: RTCUserSwitchNotification.RTCUserSwitchNotificationData?) {
        switchData ?: return
        val map = object : RemoteAVOptMapper() {
            override fun map(serverData: RTCUserSwitchNotification.RTCUserSwitchNotificationData, busData: RemoteAVOptBus.Data): Boolean {
                busData.on = serverData.on
                busData.userID = serverData.userID
                return true
            }
        }
        val notify = map.notifyMapper(eventType, switchData, null)
        EventBus.getDefault().post(notify)
    }

    /**
     * 更新 agora token
     * 1. 如果是 renew 操作：只更新 token
     * 2. 其余情况：更新 token 及其他 rtc 信息
     */
    private fun refreshAgoraToken(data: RtcTokenGetResponse.RtcTokenGetResponseData,
                                  eventType: String) {
        // The mapper's map delegates to fillRtcInfo, which captures eventType from this call to
        // choose between a full overwrite and a token-only update.
        val dataManager = object : RtcInfoDataMapper<RtcTokenGetResponse.RtcTokenGetResponseData>() {
            private fun fillRtcInfo(serverData: RtcTokenGetResponse.RtcTokenGetResponseData,
                                    busData: RtcDetailInfoBus.RtcInfo): Boolean {
                busData.agoraToken = serverData.token
                // For a renew, only agoraToken changes. Channel name, uid, access point, push
                // stream count, encryption settings and app id keep their values from the last
                // full fetch.
                if (TextUtils.equals("rtc_token_renew", eventType) == false) {
                    //如果是其他操作，直接覆盖信息
                    busData.currentAgoraChannelName = serverData.channelName
                    busData.localAgoraUid = serverData.agoraUserId
                    busData.localAccessPoint = serverData.localAccessPoint
                    busData.maxPushStreamCount = serverData.maxPushStreamCount
                    busData.encryptionMode = serverData.encryptionMode
                    busData.encryptionSecret = serverData.encryptionSecret
                    busData.agoraAppId = serverData.appId
                }
                return true
            }

            override fun map(serverData: RtcTokenGetResponse.RtcTokenGetResponseData,
                             busData: RtcDetailInfoBus.RtcInfo): Boolean {
                return fillRtcInfo(serverData, busData)
            }
        }
        // The stored RTC info is passed in as the base to update. A non-null result is logged and
        // written back; a null result leaves the stored state as it was.
        val notify = dataManager.notifyMapper(eventType, data, DataEngine.dataHelper.getRtcInfoBus())
        if (notify != null) {
            LogUtil.d(TAG, "refreshAgoraToken : $notify")
            DataEngine.dataHelper.setRtcInfoBus(notify)
        }
    }

    companion object {
        private const val TAG = "RtcMessagePlugin"
    }
}
