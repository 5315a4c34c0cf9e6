/*
 * Turns each text frame from a meeting web socket into a typed event and hands it to the notify
 * callback on the UI thread. parse() first decodes the raw JSON as BaseNotificationMessage only to
 * read its event string. It then looks up the notify delegate through the owning
 * MeetingWebSocketManager and picks a branch by exact string match. Most branches decode the same
 * text again into an event-specific class with the shared Gson and pass it to dispatcherEvent,
 * which posts the callback through ThreadManager.runOnUi. JSON decoding therefore runs on whatever
 * thread calls parse, and only the delegate calls run on the UI thread.
 */
package cn.norvavio.yun.meeting.common.net.socket.parse

import cn.norvavio.yun.meeting.common.bean.server.DurationBalanceNotification
import cn.norvavio.yun.meeting.common.bean.server.MeetingUserCount
import cn.norvavio.yun.meeting.common.bean.server.NotificationApplyListUpdate
import cn.norvavio.yun.meeting.common.bean.server.NotificationApplySpeakListStatus
import cn.norvavio.yun.meeting.common.bean.server.NotificationApplySpeakStatus
import cn.norvavio.yun.meeting.common.bean.server.NotificationApproveResult
import cn.norvavio.yun.meeting.common.bean.server.NotificationCommon
import cn.norvavio.yun.meeting.common.bean.server.NotificationEnterAuth
import cn.norvavio.yun.meeting.common.bean.server.NotificationFileChanged
import cn.norvavio.yun.meeting.common.bean.server.NotificationMeetingHostChanged
import cn.norvavio.yun.meeting.common.bean.server.NotificationMeetingShareStateChanged
import cn.norvavio.yun.meeting.common.bean.server.NotificationMeetingSpeakerChanged
import cn.norvavio.yun.meeting.common.bean.server.NotificationMeetingUserListUpdate
import cn.norvavio.yun.meeting.common.bean.server.NotificationMuteEnter
import cn.norvavio.yun.meeting.common.bean.server.NotificationWaitCount
import cn.norvavio.yun.meeting.common.bean.server.NotificationYunRecord
import cn.norvavio.yun.meeting.common.bean.server.NotificationYunRecordFileUploaded
import cn.norvavio.yun.meeting.common.bean.server.NotifyHostOpenCameraBean
import cn.norvavio.yun.meeting.common.bean.server.NotifyMeetingStart
import cn.norvavio.yun.meeting.common.bean.server.NotifyPermissionSetOpenCamera
import cn.norvavio.yun.meeting.common.bean.server.RTCUserSwitchNotification
import cn.norvavio.yun.meeting.common.bean.server.UnjoinUserUpdateNotification
import cn.norvavio.yun.meeting.common.bean.server.UserUpdateNotification
import cn.norvavio.yun.meeting.common.bean.server.meetingroom.NotificationMeetingRoomDeviceRtcQueryBean
import cn.norvavio.yun.meeting.common.bean.server.meetingroom.NotificationMeetingRoomDeviceRtcSwitchBean
import cn.norvavio.yun.meeting.common.bean.server.meetingroom.NotificationMeetingRoomDeviceRtcUpdateBean
import cn.norvavio.yun.meeting.common.bean.server.meetingroom.NotificationMeetingRoomDeviceUpdateBean
import cn.norvavio.yun.meeting.common.bean.server.meetingroom.NotificationMeetingRoomDeviceUploadLogBean
import cn.norvavio.yun.meeting.common.bean.server.meetingroom.NotificationMeetingRoomDeviceVolumeUpdateBean
import cn.norvavio.yun.meeting.common.bean.server.meetingroom.NotificationMeetingRoomJoinBean
import cn.norvavio.yun.meeting.common.bean.server.meetingroom.NotificationMeetingRoomLicenseRegisterBean
import cn.norvavio.yun.meeting.common.bean.server.meetingroom.NotificationMeetingRoomUpdateBean
import cn.norvavio.yun.meeting.common.bean.websocket.multidevice.NotificationLayoutModeChange
import cn.norvavio.yun.meeting.common.bean.websocket.multidevice.NotificationMultiDeviceMsgBean
import cn.norvavio.yun.meeting.common.bean.websocket.multidevice.NotificationQueryContentByCtr
import cn.norvavio.yun.meeting.common.bean.websocket.multidevice.NotificationRtcDeviceChange
import cn.norvavio.yun.meeting.common.bean.websocket.multidevice.NotificationShrinkBtnActionBean
import cn.norvavio.yun.meeting.common.net.socket.MeetingWebSocketManager
import cn.norvavio.yun.meetingbase.bean.websocket.BaseNotificationMessage
import cn.norvavio.yun.meetingbase.bean.websocket.NotificationMeetingExpire
import cn.norvavio.yun.meetingbase.bean.websocket.NotificationShowToast
import cn.norvavio.yun.meetingbase.common.ThreadManager
import cn.norvavio.yun.meetingbase.util.LogUtil

import com.google.gson.Gson

/**
 * Holds no per-message state: every parse call works only from its own msg argument, the shared
 * Gson and the manager, so one instance serves a whole socket connection.
 */
class MeetingSocketNotifyDP constructor(manager: MeetingWebSocketManager) {
    companion object {
    }

    /**
     * Kept so that parse can look up the current callback delegate on each message instead of
     * fixing one at construction.
     */
    private val webSocketManager: MeetingWebSocketManager = manager
    /**
     * The manager's tagSuffix is placed in the middle of the tag, so with a suffix of "Main" the
     * tag reads "MeetingSocketMainDP-Notify" and log lines show which manager's parser wrote them.
     */
    private val TAG = "MeetingSocket${manager.tagSuffix}DP-Notify"

    /**
     * One Gson instance does both the first decode of every frame and the second, typed decode in
     * each branch.
     */
    val gson = Gson()

    // 在主线程回调通知
    private fun <T> dispatcherEvent(
        messageBase: T, onEvent: (T) -> Unit
    ) {
        // The event object is already built before this call, so decoding stays on the caller's
        // thread and only onEvent runs inside runOnUi. When no delegate exists, parse passes an
        // empty lambda, so a UI post still happens but does nothing.
        ThreadManager.getInstance()
            .runOnUi {
                // The value reaches onEvent exactly as captured at post time; the lambda holds it
                // until the UI thread runs it.
                onEvent(messageBase)
            }
    }

    /**
     * Does the same as the other overload, but takes the raw text and a target class and decodes
     * inside, still on the caller's thread. If Gson throws on malformed text, the exception goes
     * to the caller and nothing is posted.
     */
    private fun <T> dispatcherEvent(
        msg: String,
        clazz: Class<T>,
        onEvent: (T) -> Unit
    ) {
        // Runs before the UI post, so a bad payload fails here and never reaches onEvent.
        val messageBase = gson.fromJson(msg, clazz)
        ThreadManager.getInstance()
            .runOnUi {
                onEvent(messageBase)
            }
    }


    /**
     * Entry point for one raw JSON frame. For input {"event":"meeting.lock",...}, the first decode
     * yields event "meeting.lock". The "meeting.lock" branch then decodes the same text as
     * NotificationCommon, and notifyMeetingLock later runs on the UI thread with that object.
     * parse catches no Gson exceptions: a malformed frame throws to the caller, either on the
     * first decode or on the typed decode in a branch.
     */
    fun parse(msg: String) {
        // Decodes only for routing. Fields of this base object are reused unchanged by the
        // screen-switch, close and default branches.
        val message = gson.fromJson(msg, BaseNotificationMessage::class.java)
        // Logs the event before the null check, so frames that are dropped still show up in the
        // log as "event = null".
        LogUtil.d(TAG, "parse() called with: message event = ${message?.event}")
        // A frame that decodes to null or has no event field is dropped here. Not even
        // notifyDefault is called for it.
        if (message?.event == null) return
        // Resolves to null if the manager has no callbackDelegate or if getMSNotifyCallBack
        // returns null. It is read once per frame, so the posted callbacks use the delegate that
        // existed at parse time, even if the manager's delegate changes before the UI thread runs
        // them.
        val notifyCallBackDelegate =
            webSocketManager.run { callbackDelegate?.run { getMSNotifyCallBack() } }

        // Each branch follows the same shape: notifyCallBackDelegate?.run { { notifyX(it) } }
        // yields a lambda whose receiver is the delegate, and ?: { } swaps in an empty lambda when
        // the delegate is null. The typed decode runs even when there is no delegate to receive
        // it. Event strings are matched exactly and with case.
        when (message.event) {

            // 收到新人加入会议的通知
            "user.update" -> {
                // The whole frame, not just a payload field, is decoded as UserUpdateNotification
                // and handed to notifyUserUpdate.
                dispatcherEvent(
                    gson.fromJson(msg, UserUpdateNotification::class.java),
                    notifyCallBackDelegate?.run {
                        {
                            // Inside the run block, `this` is the delegate, so the call goes to
                            // the delegate captured for this frame.
                            notifyUserUpdate(it)
                        }
                    } ?: {

                    }
                )
            }

            // 收到离开会议的通知
            "user.leave" -> {
                // NotificationCommon is the shared shape for several events here: user.leave,
                // meeting.lock, meeting.lock.changed, the document-preview permission and the
                // audience mute event. Each of them goes to its own callback.
                dispatcherEvent(
                    gson.fromJson(msg, NotificationCommon::class.java),
                    notifyCallBackDelegate?.run {
                        {
                            notifyUserLeave(it)
                        }
                    } ?: {

                    }
                )
            }


            // 收到未加入列表状态改变的通知
            "unjoin.user.update" -> {
                // Updates to the not-joined list arrive with their own payload class and are
                // routed to notifyUnJoinUserUpdate.
                dispatcherEvent(
                    gson.fromJson(msg, UnjoinUserUpdateNotification::class.java),
                    notifyCallBackDelegate?.run {
                        {
                            notifyUnJoinUserUpdate(it)
                        }
                    } ?: {

                    }
                )
            }

            // 收到房间锁和取消房间锁的会议通知
            "meeting.lock" -> {
                // Same payload class as the next branch. Only the callback differs:
                // notifyMeetingLock here, notifyLockChanged there.
                dispatcherEvent(
                    gson.fromJson(msg, NotificationCommon::class.java),
                    notifyCallBackDelegate?.run {
                        {
                            notifyMeetingLock(it)
                        }
                    } ?: {

                    }
                )
            }

            // 收到房间锁和取消房间锁的会议通知
            "meeting.lock.changed" -> {
                // Decoded identically to "meeting.lock" but delivered to notifyLockChanged, so the
                // delegate can handle the two events differently.
                dispatcherEvent(
                    gson.fromJson(msg, NotificationCommon::class.java),
                    notifyCallBackDelegate?.run {
                        {
                            notifyLockChanged(it)
                        }
                    } ?: {

                    }
                )
            }

            // 收到发言人状态切换的会议通知
            "meeting.speaker.changed" -> {
                // The speaker-change payload has its own class and reaches notifySpeakerChanged on
                // the UI thread.
                dispatcherEvent(
                    gson.fromJson(msg, NotificationMeetingSpeakerChanged::class.java),
                    notifyCallBackDelegate?.run {
                        {
                            notifySpeakerChanged(it)
                        }
                    } ?: {

                    }
                )
            }

            // 收到分享人状态切换的会议通知
            "meeting.share.state.changed" -> {
                // The share-state payload is decoded as NotificationMeetingShareStateChanged
                // before posting.
                dispatcherEvent(
                    gson.fromJson(msg, NotificationMeetingShareStateChanged::class.java),
                    notifyCallBackDelegate?.run { 
                        {
                            notifyShareStateChanged(it)
                        }
                    } ?: {

                    }
                )
            }
            // 收到主持人状态切换的会议通知
            "meeting.host.changed" -> {
                // The fallback is written as kotlin.run { {} }, which evaluates to the same empty
                // lambda that the other branches write as { }.
                dispatcherEvent(
                    gson.fromJson(msg, NotificationMeetingHostChanged::class.java),
                    notifyCallBackDelegate?.run {
                        {
                            notifyHostChanged(it)
                        }
                    } ?: kotlin.run {
                        {}
                    }
                )
            }

            // 会议人数变化的会议通知
            "meeting.user.count" -> {
                // The participant-count payload is decoded as MeetingUserCount and passed to
                // notifyMeetingUserCount.
                dispatcherEvent(
                    gson.fromJson(msg, MeetingUserCount::class.java),
                    notifyCallBackDelegate?.run {
                        {
                            notifyMeetingUserCount(it)
                        }
                    } ?: {

                    }
                )
            }

            "meeting.user.list.update" -> {
                // The full user-list update has its own class, separate from the per-user
                // "user.update" event.
                dispatcherEvent(
                    gson.fromJson(msg, NotificationMeetingUserListUpdate::class.java),
                    notifyCallBackDelegate?.run {
                        {
                            notifyMeetingUserListUpdate(it)
                        }
                    } ?: {

                    }
                )
            }

            "meeting.starting" -> {
                // Shares NotifyMeetingStart with "meeting.start.trigger". The two events differ
                // only in the callback that receives them.
                dispatcherEvent(
                    gson.fromJson(msg, NotifyMeetingStart::class.java),
                    notifyCallBackDelegate?.run {
                        {
                            notifyMeetingStarting(it)
                        }
                    } ?: {

                    }
                )
            }

            "meeting.start.trigger" -> {
                // Decoded like "meeting.starting" but delivered to notifyMeetingStartTrigger.
                dispatcherEvent(
                    gson.fromJson(msg, NotifyMeetingStart::class.java),
                    notifyCallBackDelegate?.run {
                        {
                            notifyMeetingStartTrigger(it)
                        }
                    } ?: {

                    }
                )
            }

            "duration.balance" -> {
                // The duration-balance payload is decoded as DurationBalanceNotification.
                dispatcherEvent(
                    gson.fromJson(msg, DurationBalanceNotification::class.java),
                    notifyCallBackDelegate?.run {
                        {
                            notifyDurationBalance(it)
                        }
                    } ?: {

                    }
                )
            }

            // 收到房间功能权限变化的 im 消息
            "permission.changed" -> {
                // The text is decoded a second time as BaseNotificationMessage instead of reusing
                // message. It is passed through a function reference bound to the delegate rather
                // than a lambda, which has the same effect.
                dispatcherEvent(
                    gson.fromJson(msg, BaseNotificationMessage::class.java),
                    notifyCallBackDelegate?.run { ::notifyPermissibleChange } ?: {

                    }
                )
            }

            "permission.audience.preview.document.permissible" -> {
                // The document-preview permission event uses the generic NotificationCommon shape.
                dispatcherEvent(
                    gson.fromJson(msg, NotificationCommon::class.java),
                    notifyCallBackDelegate?.run {
                        {
                            notifyPreviewDocPermissionChange(it)
                        }
                    } ?: {

                    }
                )
            }
            // 收到恢复扬声器的会议通知
            "permissson.audience.rtc.mute" -> {
                // The key is matched exactly as written. The payload is NotificationCommon and
                // goes to notifyAllUserMute.
                dispatcherEvent(
                    gson.fromJson(msg, NotificationCommon::class.java),
                    notifyCallBackDelegate?.run { 
                        {
                            notifyAllUserMute(it)
                        }
                    } ?: {

                    }
                )
            }
            // 收到音频开关的会议通知
            "rtc.user.audio.switch" -> {
                // Audio, mic and camera switch events all decode to RTCUserSwitchNotification.
                // Only the callback tells them apart.
                dispatcherEvent(
                    gson.fromJson(msg, RTCUserSwitchNotification::class.java),
                    notifyCallBackDelegate?.run { 
                        {
                            notifyAudioStatusChange(it)
                        }
                    } ?: {

                    }
                )
            }
            // 收到麦克风开关的会议通知
            "rtc.user.mic.switch" -> {
                // Same payload class as the audio switch; routed to notifyMicStatusChange.
                dispatcherEvent(
                    gson.fromJson(msg, RTCUserSwitchNotification::class.java),
                    notifyCallBackDelegate?.run { 
                        {
                            notifyMicStatusChange(it)
                        }
                    } ?: {

                    }
                )
            }
            // 收到摄像头开关的会议通知
            "rtc.user.camera.switch" -> {
                // Same payload class as the audio and mic switches; routed to
                // notifyCameraStatusChange.
                dispatcherEvent(
                    gson.fromJson(msg, RTCUserSwitchNotification::class.java),
                    notifyCallBackDelegate?.run {
                        {
                            notifyCameraStatusChange(it)
                        }
                    } ?: {

                    }
                )
            }
            // 收到屏幕键的会议通知（共享屏幕的开/关）
            "rtc.screen.switch" -> {
                // No second decode: the base message from the first parse step is passed as is,
                // through a bound reference to notifyScreenShareSwitch.
                dispatcherEvent(
                    message,
                    notifyCallBackDelegate?.run { ::notifyScreenShareSwitch } ?: {

                    }
                )
            }
            // 收到屏幕键的会议通知（共享屏幕的开/关）
            "rtc.user.screen.switch" -> {
                // Also reuses the base message, but for the per-user screen switch, and goes to
                // notifyScreenShareUserSwitch.
                dispatcherEvent(
                    message,
                    notifyCallBackDelegate?.run { ::notifyScreenShareUserSwitch } ?: {

                    }
                )
            }

            "meeting.close" -> {
                // Skips dispatcherEvent and posts directly. The null check on the delegate happens
                // inside the UI block, so with no delegate the post simply does nothing.
                ThreadManager.getInstance().runOnUi {
                    // Receives the base message, so only the fields of BaseNotificationMessage are
                    // available to the close handler.
                    notifyCallBackDelegate?.notifyMeetingClose(message)
                }
            }

            "permission.audience.enter.openvideo" -> {
                // The permission to open the camera on entry is decoded as
                // NotifyPermissionSetOpenCamera.
                dispatcherEvent(
                    gson.fromJson(msg, NotifyPermissionSetOpenCamera::class.java),
                    notifyCallBackDelegate?.run { 
                        {
                            notifyOpenCameraPermissionSet(it)
                        }
                    } ?: {

                    }
                )
            }
            "permission.enter.openvideo.failed" -> {
                // The three host open-camera events (failed, upper limit, upper-limit confirm)
                // share NotifyHostOpenCameraBean and differ only in callback.
                dispatcherEvent(
                    gson.fromJson(msg, NotifyHostOpenCameraBean::class.java),
                    notifyCallBackDelegate?.run { 
                        {
                            notifyHostOPenCameraFailed(it)
                        }
                    } ?: {

                    }
                )
            }
            "permission.enter.openvideo.upperlimit" -> {
                // Same payload as the failed case; delivered to notifyHostOpenCameraUpperLimit.
                dispatcherEvent(
                    gson.fromJson(msg, NotifyHostOpenCameraBean::class.java),
                    notifyCallBackDelegate?.run { 
                        {
                            notifyHostOpenCameraUpperLimit(it)
                        }
                    } ?: {

                    }
                )
            }
            "permission.enter.openvideo.upperlimit.confirm" -> {
                // Same payload again. The explicit `this.` still refers to the delegate that is
                // the receiver of run.
                dispatcherEvent(
                    gson.fromJson(msg, NotifyHostOpenCameraBean::class.java),
                    notifyCallBackDelegate?.run {
                        {
                            this.notifyHostOpenCameraUpperLimitConfirm(it)
                        }
                    } ?: {

                    }

                )
            }
            "user.enter.apply.list.update" -> {
                // Entry-approval flow: list updates, approval results and waiting counts each have
                // their own class and callback.
                dispatcherEvent(
                    gson.fromJson(msg, NotificationApplyListUpdate::class.java),
                    notifyCallBackDelegate?.run {
                        {
                            this.notifyApplyListUpdate(it)
                        }
                    } ?: {

                    }

                )
            }
            "user.enter.approve.result" -> {
                // The approval result is decoded as NotificationApproveResult before posting.
                dispatcherEvent(
                    gson.fromJson(msg, NotificationApproveResult::class.java),
                    notifyCallBackDelegate?.run {
                        {
                            this.notifyApproveResult(it)
                        }
                    } ?: {

                    }
                )
            }
            "user.enter.wait.count" -> {
                // The waiting-room count is decoded as NotificationWaitCount and passed to
                // notifyEnterWaitCount.
                dispatcherEvent(
                    gson.fromJson(msg, NotificationWaitCount::class.java),
                    notifyCallBackDelegate?.run {
                        {
                            this.notifyEnterWaitCount(it)
                        }
                    } ?: {

                    }
                )
            }
            "permission.audience.enter.auth" -> {
                // The entry authorization setting arrives as NotificationEnterAuth.
                dispatcherEvent(
                    gson.fromJson(msg, NotificationEnterAuth::class.java),
                    notifyCallBackDelegate?.run {
                        {
                            this.notifyEnterAuth(it)
                        }
                    } ?: {

                    }
                )
            }
            "permission.audience.rtc.join.mute.mic" -> {
                // The mute-mic-on-join setting is decoded as NotificationMuteEnter and goes to
                // notifyMuteMicEnterSwitch.
                dispatcherEvent(
                    gson.fromJson(msg, NotificationMuteEnter::class.java),
                    notifyCallBackDelegate?.run {
                        {
                            this.notifyMuteMicEnterSwitch(it)
                        }
                    } ?: {

                    }
                )
            }
            "user.speak.apply.status" -> {
                // Apply-to-speak has two events: this one carries a single status, and the next
                // one carries the list.
                dispatcherEvent(
                    gson.fromJson(msg, NotificationApplySpeakStatus::class.java),
                    notifyCallBackDelegate?.run {
                        {
                            this.notifyApplySpeakStatus(it)
                        }
                    } ?: {

                    }
                )
            }
            "user.speak.apply.list.update" -> {
                // The list form of apply-to-speak goes to notifyApplySpeakStatusList.
                dispatcherEvent(
                    gson.fromJson(msg, NotificationApplySpeakListStatus::class.java),
                    notifyCallBackDelegate?.run {
                        {
                            this.notifyApplySpeakStatusList(it)
                        }
                    } ?: {

                    }
                )
            }
            "user.device.audio.switch" -> {
                // The multi-device switch events that follow (audio, mic, speaker, camera, layout)
                // all decode to NotificationMultiDeviceMsgBean. The device leave, switch response
                // and show-content events use the same class.
                dispatcherEvent(
                    gson.fromJson(msg, NotificationMultiDeviceMsgBean::class.java),
                    notifyCallBackDelegate?.run {
                        {
                            this.notifyAudioSwitch(it)
                        }
                    } ?: {

                    }
                )
            }
            "user.device.mic.switch" -> {
                // Same multi-device payload; routed to notifyMicSwitch.
                dispatcherEvent(
                    gson.fromJson(msg, NotificationMultiDeviceMsgBean::class.java),
                    notifyCallBackDelegate?.run {
                        {
                            this.notifyMicSwitch(it)
                        }
                    } ?: {

                    }
                )
            }
            "user.device.speaker.switch" -> {
                // Same multi-device payload; routed to notifySpeakerSwitch.
                dispatcherEvent(
                    gson.fromJson(msg, NotificationMultiDeviceMsgBean::class.java),
                    notifyCallBackDelegate?.run {
                        {
                            this.notifySpeakerSwitch(it)
                        }
                    } ?: {

                    }
                )
            }
            "user.device.camera.switch" -> {
                // Same multi-device payload; routed to notifyCameraSwitch.
                dispatcherEvent(
                    gson.fromJson(msg, NotificationMultiDeviceMsgBean::class.java),
                    notifyCallBackDelegate?.run {
                        {
                            this.notifyCameraSwitch(it)
                        }
                    } ?: {

                    }
                )
            }

            "user.device.layout.switch" -> {
                // Same multi-device payload; routed to notifyLayoutSwitch.
                dispatcherEvent(
                    gson.fromJson(msg, NotificationMultiDeviceMsgBean::class.java),
                    notifyCallBackDelegate?.run {
                        {
                            this.notifyLayoutSwitch(it)
                        }
                    } ?: {

                    }
                )
            }

            "device.user.leave.meeting" -> {
                // The key starts with "device." rather than "user.device.", but the payload class
                // is the same multi-device bean.
                dispatcherEvent(
                    gson.fromJson(msg, NotificationMultiDeviceMsgBean::class.java),
                    notifyCallBackDelegate?.run {
                        {
                            this.notifyLeaveMeeting(it)
                        }
                    } ?: {

                    }
                )
            }

            "user.device.switch.response" -> {
                // The reply to a multi-device switch request reaches
                // notifyMultiDeviceRtcSwitchResponse.
                dispatcherEvent(
                    gson.fromJson(msg, NotificationMultiDeviceMsgBean::class.java),
                    notifyCallBackDelegate?.run {
                        {
                            this.notifyMultiDeviceRtcSwitchResponse(it)
                        }
                    } ?: {

                    }
                )
            }

            "user.rtc-device.update" -> {
                // A change of RTC device has its own class, NotificationRtcDeviceChange.
                dispatcherEvent(
                    gson.fromJson(msg, NotificationRtcDeviceChange::class.java),
                    notifyCallBackDelegate?.run {
                        {
                            this.notifyRtcDeviceChange(it)
                        }
                    } ?: {

                    }
                )
            }

            "user.layout-mode.update" -> {
                // A layout-mode change is decoded as NotificationLayoutModeChange, which differs
                // from the "user.device.layout.switch" payload above.
                dispatcherEvent(
                    gson.fromJson(msg, NotificationLayoutModeChange::class.java),
                    notifyCallBackDelegate?.run {
                        {
                            this.notifyLayoutModeChange(it)
                        }
                    } ?: {

                    }
                )
            }

            "user.device.show.content" -> {
                // Show-content reuses the multi-device bean and goes to notifyForScreen.
                dispatcherEvent(
                    gson.fromJson(msg, NotificationMultiDeviceMsgBean::class.java),
                    notifyCallBackDelegate?.run {
                        {
                            this.notifyForScreen(it)
                        }
                    } ?: {

                    }
                )
            }

            "user.device.show.toast" -> {
                // NotificationShowToast comes from the meetingbase package; it is decoded here
                // like any other payload.
                dispatcherEvent(
                    gson.fromJson(msg, NotificationShowToast::class.java),
                    notifyCallBackDelegate?.run {
                        {
                            this.notifyShowToast(it)
                        }
                    } ?: {

                    }
                )
            }

            "meeting.record.start" -> {
                // Cloud-record start and stop share NotificationYunRecord, and each has its own
                // callback.
                dispatcherEvent(
                    gson.fromJson(msg, NotificationYunRecord::class.java),
                    notifyCallBackDelegate?.run {
                        {
                            this.notifyYunRecordStart(it)
                        }
                    } ?: {

                    }
                )
            }

            "meeting.record.stop" -> {
                // Same payload as start; routed to notifyYunRecordStop.
                dispatcherEvent(
                    gson.fromJson(msg, NotificationYunRecord::class.java),
                    notifyCallBackDelegate?.run {
                        {
                            this.notifyYunRecordStop(it)
                        }
                    } ?: {

                    }
                )
            }

            "meeting.record.upload" -> {
                // A finished recording upload has its own class,
                // NotificationYunRecordFileUploaded.
                dispatcherEvent(
                    gson.fromJson(msg, NotificationYunRecordFileUploaded::class.java),
                    notifyCallBackDelegate?.run {
                        {
                            this.notifyYunRecordFileUploaded(it)
                        }
                    } ?: {

                    }
                )
            }

            "meeting.expire.update" -> {
                // NotificationMeetingExpire also comes from the meetingbase package.
                dispatcherEvent(
                    gson.fromJson(msg, NotificationMeetingExpire::class.java),
                    notifyCallBackDelegate?.run {
                        {
                            this.notifyMeetingExpire(it)
                        }
                    } ?: {

                    }
                )
            }

            "meeting.room.device.license.register" -> {
                // Meeting-room device events from here down each use their own bean from the
                // meetingroom package.
                dispatcherEvent(
                    gson.fromJson(
                        msg,
                        NotificationMeetingRoomLicenseRegisterBean::class.java
                    ),
                    notifyCallBackDelegate?.run {
                        {
                            this.notifyMeetingRoomDeviceLicenseRegister(it)
                        }
                    } ?: {

                    }
                )
            }

            "meeting.room.update" -> {
                // The room-level update is decoded as NotificationMeetingRoomUpdateBean.
                dispatcherEvent(
                    gson.fromJson(
                        msg,
                        NotificationMeetingRoomUpdateBean::class.java
                    ),
                    notifyCallBackDelegate?.run {
                        {
                            this.notifyMeetingRoomUpdate(it)
                        }
                    } ?: {

                    }
                )
            }

            "meeting.room.device.meeting.join" -> {
                // A room device joining a meeting arrives as NotificationMeetingRoomJoinBean.
                dispatcherEvent(
                    gson.fromJson(
                        msg,
                        NotificationMeetingRoomJoinBean::class.java
                    ),
                    notifyCallBackDelegate?.run {
                        {
                            this.notifyMeetingRoomJoinMeeting(it)
                        }
                    } ?: {

                    }
                )
            }

            "meeting.room.device.update" -> {
                // A device state update is routed to notifyMeetingRoomDeviceUpdate.
                dispatcherEvent(
                    gson.fromJson(
                        msg,
                        NotificationMeetingRoomDeviceUpdateBean::class.java
                    ),
                    notifyCallBackDelegate?.run {
                        {
                            this.notifyMeetingRoomDeviceUpdate(it)
                        }
                    } ?: {

                    }
                )
            }

            "meeting.room.device.rtc.update" -> {
                // A device RTC state update has its own bean, separate from the general device
                // update above.
                dispatcherEvent(
                    gson.fromJson(
                        msg,
                        NotificationMeetingRoomDeviceRtcUpdateBean::class.java
                    ),
                    notifyCallBackDelegate?.run {
                        {
                            this.notifyMeetingRoomDeviceRtcUpdate(it)
                        }
                    } ?: {

                    }
                )
            }

            "meeting.room.device.rtc.query" -> {
                // The RTC query event is delivered to notifyMeetingRoomDeviceQuery.
                dispatcherEvent(
                    gson.fromJson(
                        msg,
                        NotificationMeetingRoomDeviceRtcQueryBean::class.java
                    ),
                    notifyCallBackDelegate?.run {
                        {
                            this.notifyMeetingRoomDeviceQuery(it)
                        }
                    } ?: {

                    }
                )
            }

            "meeting.room.device.rtc.switch" -> {
                // The RTC switch command is decoded as NotificationMeetingRoomDeviceRtcSwitchBean.
                dispatcherEvent(
                    gson.fromJson(
                        msg,
                        NotificationMeetingRoomDeviceRtcSwitchBean::class.java
                    ),
                    notifyCallBackDelegate?.run {
                        {
                            this.notifyMeetingRoomDeviceRtcSwitch(it)
                        }
                    } ?: {

                    }
                )
            }
            "meeting.room.device.volume.update" -> {
                // The volume update is decoded as NotificationMeetingRoomDeviceVolumeUpdateBean.
                dispatcherEvent(
                    gson.fromJson(
                        msg,
                        NotificationMeetingRoomDeviceVolumeUpdateBean::class.java
                    ),
                    notifyCallBackDelegate?.run {
                        {
                            this.notifyMeetingRoomDeviceVolumeUpdate(it)
                        }
                    } ?: {

                    }
                )
            }

            "meeting.room.device.upload.log" -> {
                // The log-upload request is decoded as NotificationMeetingRoomDeviceUploadLogBean
                // and passed to notifyMeetingRoomDeviceUploadLog.
                dispatcherEvent(
                    gson.fromJson(
                        msg,
                        NotificationMeetingRoomDeviceUploadLogBean::class.java
                    ),
                    notifyCallBackDelegate?.run {
                        {
                            this.notifyMeetingRoomDeviceUploadLog(it)
                        }
                    } ?: {

                    }
                )
            }

            "user.device.view.show.query" -> {
                // A view-content query from a controller is decoded as
                // NotificationQueryContentByCtr.
                dispatcherEvent(
                    gson.fromJson(
                        msg,
                        NotificationQueryContentByCtr::class.java
                    ),
                    notifyCallBackDelegate?.run {
                        {
                            this.notifyQueryContentByCtr(it)
                        }
                    } ?: {

                    }
                )
            }

            "file.permission.changed" -> {
                // Like "permission.changed", this branch decodes the text again as
                // BaseNotificationMessage and does not reuse message.
                dispatcherEvent(
                    gson.fromJson(
                        msg,
                        BaseNotificationMessage::class.java
                    ),
                    notifyCallBackDelegate?.run {
                        {
                            this.notifyDocPermission(it)
                        }
                    } ?: {

                    }
                )
            }

            "file.changed" -> {
                // A file change carries its own NotificationFileChanged payload.
                dispatcherEvent(
                    gson.fromJson(
                        msg,
                        NotificationFileChanged::class.java
                    ),
                    notifyCallBackDelegate?.run {
                        {
                            this.notifyFileChanged(it)
                        }
                    } ?: {

                    }
                )
            }

            "user.device.layout.shrink.btn.action" -> {
                // The shrink-button action is decoded as NotificationShrinkBtnActionBean and goes
                // to notifyShrinkBtnActionByCtr.
                dispatcherEvent(
                    gson.fromJson(
                        msg, NotificationShrinkBtnActionBean::class.java
                    ),
                    notifyCallBackDelegate?.run {
                        {
                            this.notifyShrinkBtnActionByCtr(it)
                        }
                    } ?: {

                    }
                )
            }

            else -> {
                // Any event string not matched above ends up here. As with meeting.close, the post
                // happens directly and the delegate null check runs on the UI thread.
                ThreadManager.getInstance().runOnUi {
                    // Receives the already-decoded base message, so no event-specific fields are
                    // decoded for unknown events.
                    notifyCallBackDelegate?.notifyDefault(message)
                }
            }

        }
    }

}
