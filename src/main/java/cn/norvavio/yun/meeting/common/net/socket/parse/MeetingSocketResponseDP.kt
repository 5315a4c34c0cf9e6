/*
 * Turns each raw JSON text frame from the meeting WebSocket into a typed object and hands it to
 * the response callback on the UI thread. parse first reads only the command field through
 * BaseResponseMessage. For commands that carry a payload, it then deserializes the same string
 * again into that command's own bean type; commands without one pass the base message on
 * unchanged. The callback comes from the owning MeetingWebSocketManager's callbackDelegate and is
 * looked up again for every frame, so it may change or go away between frames. Parsing happens on
 * the calling thread; only the callback invocation is posted through ThreadManager.
 */
package cn.norvavio.yun.meeting.common.net.socket.parse

import cn.norvavio.yun.meeting.common.bean.server.FileOpenTokenGetResponse
import cn.norvavio.yun.meeting.common.bean.server.MeetingApplyResponse
import cn.norvavio.yun.meeting.common.bean.server.MeetingGetInfoResponse
import cn.norvavio.yun.meeting.common.bean.server.NotificationApplyListUpdate
import cn.norvavio.yun.meeting.common.bean.server.NotificationMeetingClose
import cn.norvavio.yun.meeting.common.bean.server.NotifyPermissionSetOpenCamera
import cn.norvavio.yun.meeting.common.bean.server.RTCUserSwitchNotification
import cn.norvavio.yun.meeting.common.bean.server.RequestMeetingMicroPhoneSet
import cn.norvavio.yun.meeting.common.bean.server.ResponseMeetingFIle
import cn.norvavio.yun.meeting.common.bean.server.ResponseRtcScreenTokenGet
import cn.norvavio.yun.meeting.common.bean.server.ResponseRtcScreenTokenRenew
import cn.norvavio.yun.meeting.common.bean.server.ResponseSetEnterAuth
import cn.norvavio.yun.meeting.common.bean.server.ResponseSetMuteEnter
import cn.norvavio.yun.meeting.common.bean.server.ResponseUserSpeakApply
import cn.norvavio.yun.meeting.common.bean.server.ResponseUserSpeakApplyCancel
import cn.norvavio.yun.meeting.common.bean.server.ResponseUserSpeakApplyList
import cn.norvavio.yun.meeting.common.bean.server.RtcTokenGetResponse
import cn.norvavio.yun.meeting.common.bean.server.TVDeviceOfflineBean
import cn.norvavio.yun.meeting.common.bean.server.TVGetQRCodeBean
import cn.norvavio.yun.meeting.common.bean.server.UserListGetResponse
import cn.norvavio.yun.meeting.common.net.socket.MeetingWebSocketManager
import cn.norvavio.yun.meetingbase.bean.websocket.BaseResponseMessage
import cn.norvavio.yun.meetingbase.bean.websocket.ErrorResponse
import cn.norvavio.yun.meetingbase.common.ThreadManager
import cn.norvavio.yun.meetingbase.util.LogUtil

import com.google.gson.Gson

/**
 * 会议WebSocket响应消息分发、解析类
 */
class MeetingSocketResponseDP(manager: MeetingWebSocketManager) {

    companion object
    /**
     * Owning manager; its tagSuffix is read once when the tag is built, and its callbackDelegate
     * is read on every parse call.
     */
    private val webSocketManager = manager
    /**
     * The suffix from the manager keeps log lines from different manager instances apart.
     */
    private val TAG = "MeetingSocket${webSocketManager.tagSuffix}DP-Response"
    /**
     * A single Gson instance is reused for the base parse and for every typed second parse.
     */
    val gson = Gson()

    /**
     * Posts an already built value to the UI thread without any parsing.
     */
    private fun <T> dispatcherEvent(messageBase: T, onEvent: (T) -> Unit) {
        ThreadManager.getInstance().runOnUi { onEvent(messageBase) }
    }

    /**
     * Deserializes msg into clazz on the calling thread and posts only the callback to the UI
     * thread. These are the same two steps each typed branch of parse writes out inline.
     */
    private fun <T> dispatcherEvent(msg: String, clazz: Class<T>, onEvent: (T) -> Unit) {
        val messageBase = gson.fromJson(msg, clazz)
        ThreadManager.getInstance().runOnUi { onEvent(messageBase) }
    }


    /**
     * Entry point for one incoming frame. Gson throws JsonSyntaxException on malformed JSON, and
     * nothing here catches it, so such input fails back to the caller before any callback is
     * posted.
     */
    fun parse(msg: String) {
        // Only the command field matters at this stage; fields that belong to the specific beans
        // are ignored by this first pass.
        val message = gson.fromJson(msg, BaseResponseMessage::class.java)
        LogUtil.d(TAG, "parse() called with: message command = ${message?.command}")
        // Covers both a null result from Gson and a frame that has no command, so such frames are
        // neither dispatched nor passed to onDefault.
        if (message?.command == null) {
            // 空消息，不予处理
            return
        }
        // Looked up once per frame and captured by the posted lambda. If the delegate or its
        // callback is null, the safe calls make every branch a no-op: the lambda is still posted
        // but does nothing.
        val responseCallBack = webSocketManager.callbackDelegate?.getMSResponseCallBack()
        // Matching is exact string equality on the command. For example, a frame
        // {"command":"rtc.leave"} reaches onRtcLeave with the base message and no second parse,
        // while {"command":"meeting.close"} is parsed again into NotificationMeetingClose.
        when (message.command) {
            "get-qr-code" -> {// TV扫码登录
                // The whole original string is parsed again, so the bean sees every field of the
                // frame, not only what BaseResponseMessage kept.
                val messageBase = gson.fromJson(msg, TVGetQRCodeBean::class.java)
                ThreadManager.getInstance().runOnUi { responseCallBack?.onTVGetQrCode(messageBase) }
            }
            "meeting.get.info" -> {// 获取会议信息（成功进入后调用）
                val messageBase = gson.fromJson(msg, MeetingGetInfoResponse::class.java)
                ThreadManager.getInstance().runOnUi { responseCallBack?.onMeetingInfo(messageBase) }
            }
            "meeting.host.set" -> {// 主持人变更
                // Host change has no dedicated bean here; the callback receives the base message
                // and has to take what it needs from it.
                ThreadManager.getInstance().runOnUi { responseCallBack?.onMeetingHostSet(message) }
            }
            "meeting.speaker.set" -> {// 主讲人变更
                ThreadManager.getInstance().runOnUi { responseCallBack?.onMeetingSpeakerSet(message) }
            }
            "file.get.open.token" -> {// 获取文档打开凭证
                val messageBase = gson.fromJson(msg, FileOpenTokenGetResponse::class.java)
                ThreadManager.getInstance().runOnUi { responseCallBack?.onGetFileOpenToken(messageBase) }
            }
            "file.open" -> {// 下发文件打开
                val messageBase = gson.fromJson(msg, ResponseMeetingFIle::class.java)
                ThreadManager.getInstance().runOnUi { responseCallBack?.onOpenShareFile(messageBase) }
            }
            "rtc.join" -> {// 加入RTC
                ThreadManager.getInstance().runOnUi { responseCallBack?.onRtcJoin(message) }
            }
            "rtc.token.get" -> {// 从服务器获取RTC TOKEN
                // The initial token and its renewal both use RtcTokenGetResponse, but they reach
                // different callbacks, onGetToken and onGetNewToken.
                val messageBase = gson.fromJson(msg, RtcTokenGetResponse::class.java)
                ThreadManager.getInstance().runOnUi { responseCallBack?.onGetToken(messageBase) }
            }
            "rtc.token.renew" -> {// RTC续期
                val messageBase = gson.fromJson(msg, RtcTokenGetResponse::class.java)
                ThreadManager.getInstance().runOnUi { responseCallBack?.onGetNewToken(messageBase) }
            }
            "rtc.leave" -> {// RTC离开
                ThreadManager.getInstance().runOnUi { responseCallBack?.onRtcLeave(message) }
            }
            "rtc.screen.token.get" -> {// 获取屏幕共享的RTC TOKEN
                // Unlike the plain RTC token pair, screen sharing uses separate bean types for get
                // and for renew.
                val messageBase = gson.fromJson(msg, ResponseRtcScreenTokenGet::class.java)
                ThreadManager.getInstance().runOnUi { responseCallBack?.onScreenShareToken(messageBase) }
            }
            "rtc.screen.token.renew" -> {// 屏幕共享RTC续期
                val messageBase = gson.fromJson(msg, ResponseRtcScreenTokenRenew::class.java)
                ThreadManager.getInstance().runOnUi { responseCallBack?.onScreenShareNewToken(messageBase) }
            }
            "rtc.screen.join" -> {// 开启共享屏幕
                // Screen share join, state, leave and switch all forward the base message, so any
                // further fields have to be read by the callback from BaseResponseMessage.
                ThreadManager.getInstance().runOnUi { responseCallBack?.onScreenShareJoin(message) }
            }
            "rtc.screen.state" -> {// 关闭/接受共享屏幕
                ThreadManager.getInstance().runOnUi { responseCallBack?.onScreenShareState(message) }
            }
            "rtc.screen.leave" -> {// 停止/拒绝共享屏幕
                ThreadManager.getInstance().runOnUi { responseCallBack?.onScreenShareLeave(message) }
            }
            "rtc.screen.switch" -> {// 切换共享者
                ThreadManager.getInstance().runOnUi { responseCallBack?.onScreenShareSwitch(message) }
            }
            "rtc.user.mic.switch" -> {// 成员开启/关闭麦克风
                // The mic, camera and audio switch commands share RTCUserSwitchNotification and
                // differ only in which callback they reach.
                val messageBase = gson.fromJson(msg, RTCUserSwitchNotification::class.java)
                ThreadManager.getInstance().runOnUi { responseCallBack?.onMicSwitch(messageBase) }
            }
            "rtc.user.camera.switch" -> {// 成员开启/关闭摄像头
                val messageBase = gson.fromJson(msg, RTCUserSwitchNotification::class.java)
                ThreadManager.getInstance().runOnUi { responseCallBack?.onCameraSwitch(messageBase) }
            }
            "rtc.user.audio.switch" -> {// 成员开启/关闭音频
                val messageBase = gson.fromJson(msg, RTCUserSwitchNotification::class.java)
                ThreadManager.getInstance().runOnUi { responseCallBack?.onAudioSwitch(messageBase) }
            }
            "ws.ping" -> {// 服务器心跳响应
                ThreadManager.getInstance().runOnUi { responseCallBack?.onPing(message) }
            }
            "user.rename" -> {// 变更昵称回应
                ThreadManager.getInstance().runOnUi { responseCallBack?.onReNameResponse(message) }
            }
            "meeting.close" -> {// 会议结束
                val messageBase = gson.fromJson(msg, NotificationMeetingClose::class.java)
                ThreadManager.getInstance().runOnUi { responseCallBack?.onMeetingClose(messageBase) }
            }
            "user.list.get" -> {// 参会成员信息变更通知
                val messageBase = gson.fromJson(msg, UserListGetResponse::class.java)
                ThreadManager.getInstance().runOnUi { responseCallBack?.onUserList(messageBase) }
            }
            "user.enter.apply" -> {// 申请加入会议回应
                val messageBase = gson.fromJson(msg, MeetingApplyResponse::class.java)
                ThreadManager.getInstance().runOnUi { responseCallBack?.onMeetingApply(messageBase) }
            }
            "permission.set.audience.enter.auth" -> {// 进会方式回应
                val messageBase = gson.fromJson(msg, ResponseSetEnterAuth::class.java)
                ThreadManager.getInstance().runOnUi { responseCallBack?.onMeetingSetEnterAuth(messageBase) }
            }
            "permission.set.audience.rtc.join.mic.mute" -> {// 观众进会静音开关
                val messageBase = gson.fromJson(msg, ResponseSetMuteEnter::class.java)
                ThreadManager.getInstance().runOnUi { responseCallBack?.onMuteMicEnter(messageBase) }
            }
            "user.enter.apply.list" -> {// 等待用户列表获取通知
                val messageBase = gson.fromJson(msg, NotificationApplyListUpdate::class.java)
                ThreadManager.getInstance().runOnUi { responseCallBack?.onMeetingApplyList(messageBase) }
            }
            "user.speak.apply" -> {// 申请发言回应
                val messageBase = gson.fromJson(msg, ResponseUserSpeakApply::class.java)
                ThreadManager.getInstance().runOnUi { responseCallBack?.onApplySpeak(messageBase) }
            }
            "user.speak.apply.cancel" -> {// 取消申请发言回应
                val messageBase = gson.fromJson(msg, ResponseUserSpeakApplyCancel::class.java)
                ThreadManager.getInstance().runOnUi { responseCallBack?.onApplySpeakCancel(messageBase) }
            }
            "user.speak.apply.list" -> {// 获取申请发言列表回应
                val messageBase = gson.fromJson(msg, ResponseUserSpeakApplyList::class.java)
                ThreadManager.getInstance().runOnUi { responseCallBack?.onGetApplySpeakStatusList(messageBase) }
            }
            "permission.set.audience.enter.openvideo" -> {// 观众打开/关闭摄像头通知
                val messageBase = gson.fromJson(msg, NotifyPermissionSetOpenCamera::class.java)
                ThreadManager.getInstance().runOnUi { responseCallBack?.onOpenCameraPermissionSetResponse(messageBase) }
            }
            "permission.set.audience.rtc.mute" -> { // 设置观众麦克风静音
                // This command is read into RequestMeetingMicroPhoneSet and delivered to
                // onMicroPhoneSet.
                val messageBase = gson.fromJson(msg, RequestMeetingMicroPhoneSet::class.java)
                ThreadManager.getInstance().runOnUi { responseCallBack?.onMicroPhoneSet(messageBase) }
            }
            "ws.connect.error" -> {// 连接server失败
                // A connection failure arrives as an ordinary frame with this command and is read
                // into ErrorResponse like any other payload.
                val messageBase = gson.fromJson(msg, ErrorResponse::class.java)
                ThreadManager.getInstance().runOnUi { responseCallBack?.onConnectError(messageBase) }
            }
            "listen-device" -> {// 监听设备
                // All three device listening commands share TVDeviceOfflineBean and differ only in
                // which callback they reach.
                val messageBase = gson.fromJson(msg, TVDeviceOfflineBean::class.java)
                ThreadManager.getInstance().runOnUi { responseCallBack?.onTvLink(messageBase) }
            }
            "relisten-device" -> {// 重新监听
                val messageBase = gson.fromJson(msg, TVDeviceOfflineBean::class.java)
                ThreadManager.getInstance().runOnUi { responseCallBack?.onTvReLink(messageBase) }
            }
            "unlisten-device" -> {// 取消监听
                val messageBase = gson.fromJson(msg, TVDeviceOfflineBean::class.java)
                ThreadManager.getInstance().runOnUi { responseCallBack?.onTvUnLink(messageBase) }
            }
            else -> {
                // Any command not matched above reaches onDefault with the base message rather
                // than being discarded.
                ThreadManager.getInstance().runOnUi { responseCallBack?.onDefault(message) }
            }
        }
    }
}
