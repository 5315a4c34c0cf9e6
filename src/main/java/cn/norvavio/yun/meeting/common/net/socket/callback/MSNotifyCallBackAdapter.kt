/*
 * Fans out each meeting socket notification to a list of adapters. Every override walks mCallBacks
 * in list order and passes the same data object, unchanged, to the same-named method on each
 * adapter's msNotifyCallBack. The only state is that list, a public var, so callers can swap or
 * clear it between notifications and each call uses whatever it holds at that moment. A null list,
 * an empty list, a null entry, or an entry whose msNotifyCallBack is null all become silent skips.
 * The class is open, so a subclass can override single methods and keep the relay for the rest.
 */
package cn.norvavio.yun.meeting.common.net.socket.callback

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
import cn.norvavio.yun.meetingbase.bean.websocket.BaseNotificationMessage
import cn.norvavio.yun.meetingbase.bean.websocket.NotificationMeetingExpire
import cn.norvavio.yun.meetingbase.bean.websocket.NotificationShowToast

/**
 * Forwards every socket notification to the notify callback of each registered adapter.
 */
open class MSNotifyCallBackAdapter(var mCallBacks: List<MeetingSocketCallBackAdapter?>? = null) :
    IMSNotifyCallBack {
    /**
     * The skip rules here hold for every method below. With mCallBacks = [A, null, B] and
     * B.msNotifyCallBack null, only A's callback receives notifyAllUserMute, and only once. With
     * mCallBacks null or empty, the call returns having done nothing.
     */
    override fun notifyAllUserMute(data: NotificationCommon) {
        // forEach runs on the caller's thread and calls the targets one after another. If a
        // callback throws, delivery stops for the adapters after it in the list, and the exception
        // reaches the caller.
        mCallBacks?.forEach {
            // msNotifyCallBack is read again for each element on every call. An adapter that sets
            // or clears it starts or stops receiving from the next notification on.
            it?.msNotifyCallBack?.notifyAllUserMute(data)
        }
    }

    /**
     * No copy of data is made. Each adapter receives the same NotificationApplyListUpdate
     * instance, so a callback that mutates it changes what later adapters in the list see.
     */
    override fun notifyApplyListUpdate(data: NotificationApplyListUpdate) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyApplyListUpdate(data)
        }
    }

    override fun notifyApplySpeakStatus(data: NotificationApplySpeakStatus) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyApplySpeakStatus(data)
        }
    }

    /**
     * The single-status and list-status variants are separate methods with separate data types. A
     * target that needs both must implement both, because nothing here converts one into the
     * other.
     */
    override fun notifyApplySpeakStatusList(data: NotificationApplySpeakListStatus) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyApplySpeakStatusList(data)
        }
    }

    override fun notifyApproveResult(data: NotificationApproveResult) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyApproveResult(data)
        }
    }

    /**
     * notifyAudioStatusChange, notifyCameraStatusChange and notifyMicStatusChange all take
     * RTCUserSwitchNotification. Which target method runs depends only on the entry point the
     * caller picked, not on anything inside the data.
     */
    override fun notifyAudioStatusChange(data: RTCUserSwitchNotification) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyAudioStatusChange(data)
        }
    }

    /**
     * Like the other switch methods taking NotificationMultiDeviceMsgBean, this one never inspects
     * the bean, so the kind of switch is fixed by the method name alone.
     */
    override fun notifyAudioSwitch(data: NotificationMultiDeviceMsgBean) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyAudioSwitch(data)
        }
    }

    override fun notifyCameraStatusChange(data: RTCUserSwitchNotification) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyCameraStatusChange(data)
        }
    }

    override fun notifyCameraSwitch(data: NotificationMultiDeviceMsgBean) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyCameraSwitch(data)
        }
    }

    /**
     * notifyDefault gets no fallback logic here. A message reaching it is passed untouched to each
     * adapter's notifyDefault, exactly as the other methods pass theirs.
     */
    override fun notifyDefault(data: BaseNotificationMessage) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyDefault(data)
        }
    }

    /**
     * BaseNotificationMessage is the parameter type of several methods here: default, doc
     * permission, meeting close, permissible change and both screen share switches. Each forwards
     * only to its same-named target.
     */
    override fun notifyDocPermission(data: BaseNotificationMessage) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyDocPermission(data)
        }
    }

    override fun notifyDurationBalance(data: DurationBalanceNotification) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyDurationBalance(data)
        }
    }

    override fun notifyEnterAuth(data: NotificationEnterAuth) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyEnterAuth(data)
        }
    }

    /**
     * If the same adapter appears twice in mCallBacks, its callback receives this count twice,
     * because the loop does no de-duplication.
     */
    override fun notifyEnterWaitCount(data: NotificationWaitCount) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyEnterWaitCount(data)
        }
    }

    override fun notifyFileChanged(data: NotificationFileChanged) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyFileChanged(data)
        }
    }

    override fun notifyForScreen(data: NotificationMultiDeviceMsgBean) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyForScreen(data)
        }
    }

    /**
     * Delivery follows list order, so an adapter earlier in mCallBacks sees the host change before
     * any later adapter can react to it.
     */
    override fun notifyHostChanged(data: NotificationMeetingHostChanged) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyHostChanged(data)
        }
    }

    /**
     * The mixed-case name notifyHostOPenCameraFailed must match the interface member exactly. The
     * target is called with the same spelling, so renaming one side without the other breaks the
     * override or the call.
     */
    override fun notifyHostOPenCameraFailed(data: NotifyHostOpenCameraBean) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyHostOPenCameraFailed(data)
        }
    }

    /**
     * All three host camera methods share NotifyHostOpenCameraBean. The upper-limit call and its
     * confirm variant are distinct, and adapters get them in whatever order the caller issues
     * them.
     */
    override fun notifyHostOpenCameraUpperLimit(data: NotifyHostOpenCameraBean) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyHostOpenCameraUpperLimit(data)
        }
    }

    override fun notifyHostOpenCameraUpperLimitConfirm(data: NotifyHostOpenCameraBean) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyHostOpenCameraUpperLimitConfirm(data)
        }
    }

    override fun notifyLayoutModeChange(data: NotificationLayoutModeChange) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyLayoutModeChange(data)
        }
    }

    override fun notifyLayoutSwitch(data: NotificationMultiDeviceMsgBean) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyLayoutSwitch(data)
        }
    }

    /**
     * This call does not change mCallBacks. After a leave notification the adapter list stays as
     * it was unless other code reassigns it.
     */
    override fun notifyLeaveMeeting(data: NotificationMultiDeviceMsgBean) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyLeaveMeeting(data)
        }
    }

    override fun notifyLockChanged(data: NotificationCommon) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyLockChanged(data)
        }
    }

    /**
     * mCallBacks is read once when forEach starts. Reassigning it from inside a callback therefore
     * does not alter the iteration in progress, and the new list takes effect from the next
     * notification.
     */
    override fun notifyMeetingClose(data: BaseNotificationMessage) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyMeetingClose(data)
        }
    }

    override fun notifyMeetingExpire(data: NotificationMeetingExpire) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyMeetingExpire(data)
        }
    }

    override fun notifyMeetingLock(data: NotificationCommon) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyMeetingLock(data)
        }
    }

    /**
     * Each meeting-room method from here through notifyMeetingRoomUpdate has its own bean type
     * from the meetingroom package. All of them are relayed with the same null-skipping loop and
     * no field access.
     */
    override fun notifyMeetingRoomDeviceLicenseRegister(data: NotificationMeetingRoomLicenseRegisterBean) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyMeetingRoomDeviceLicenseRegister(data)
        }
    }

    override fun notifyMeetingRoomDeviceQuery(data: NotificationMeetingRoomDeviceRtcQueryBean) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyMeetingRoomDeviceQuery(data)
        }
    }

    override fun notifyMeetingRoomDeviceRtcSwitch(data: NotificationMeetingRoomDeviceRtcSwitchBean) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyMeetingRoomDeviceRtcSwitch(data)
        }
    }

    override fun notifyMeetingRoomDeviceRtcUpdate(data: NotificationMeetingRoomDeviceRtcUpdateBean) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyMeetingRoomDeviceRtcUpdate(data)
        }
    }

    override fun notifyMeetingRoomDeviceUpdate(data: NotificationMeetingRoomDeviceUpdateBean) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyMeetingRoomDeviceUpdate(data)
        }
    }

    override fun notifyMeetingRoomDeviceUploadLog(data: NotificationMeetingRoomDeviceUploadLogBean) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyMeetingRoomDeviceUploadLog(data)
        }
    }

    override fun notifyMeetingRoomDeviceVolumeUpdate(data: NotificationMeetingRoomDeviceVolumeUpdateBean) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyMeetingRoomDeviceVolumeUpdate(data)
        }
    }

    override fun notifyMeetingRoomJoinMeeting(data: NotificationMeetingRoomJoinBean) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyMeetingRoomJoinMeeting(data)
        }
    }

    override fun notifyMeetingRoomUpdate(data: NotificationMeetingRoomUpdateBean) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyMeetingRoomUpdate(data)
        }
    }

    /**
     * notifyMeetingStartTrigger and notifyMeetingStarting share NotifyMeetingStart but remain
     * separate calls. One incoming object reaches only the target method that matches the chosen
     * entry point.
     */
    override fun notifyMeetingStartTrigger(data: NotifyMeetingStart) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyMeetingStartTrigger(data)
        }
    }

    override fun notifyMeetingStarting(data: NotifyMeetingStart) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyMeetingStarting(data)
        }
    }

    override fun notifyMeetingUserCount(data: MeetingUserCount) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyMeetingUserCount(data)
        }
    }

    /**
     * A single call here reaches each adapter once. With two non-null adapters that both have
     * callbacks, notifyMeetingUserListUpdate runs exactly twice, first for the earlier list entry.
     */
    override fun notifyMeetingUserListUpdate(data: NotificationMeetingUserListUpdate) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyMeetingUserListUpdate(data)
        }
    }

    override fun notifyMicStatusChange(data: RTCUserSwitchNotification) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyMicStatusChange(data)
        }
    }

    override fun notifyMicSwitch(data: NotificationMultiDeviceMsgBean) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyMicSwitch(data)
        }
    }

    /**
     * The response goes to every adapter with a callback, not only the one that may have asked for
     * the switch, because the loop has no way to single out a requester.
     */
    override fun notifyMultiDeviceRtcSwitchResponse(data: NotificationMultiDeviceMsgBean) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyMultiDeviceRtcSwitchResponse(data)
        }
    }

    override fun notifyMuteMicEnterSwitch(data: NotificationMuteEnter) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyMuteMicEnterSwitch(data)
        }
    }

    /**
     * The permission bean reaches each target unchanged. Any check of its contents is left to the
     * targets, since this relay never reads it.
     */
    override fun notifyOpenCameraPermissionSet(data: NotifyPermissionSetOpenCamera) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyOpenCameraPermissionSet(data)
        }
    }

    override fun notifyPermissibleChange(data: BaseNotificationMessage) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyPermissibleChange(data)
        }
    }

    override fun notifyPreviewDocPermissionChange(data: NotificationCommon) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyPreviewDocPermissionChange(data)
        }
    }

    /**
     * The ByCtr methods carry beans from the multidevice package. As elsewhere, no field of the
     * bean is read here, so any filtering by device or sender must happen in the targets.
     */
    override fun notifyQueryContentByCtr(data: NotificationQueryContentByCtr) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyQueryContentByCtr(data)
        }
    }

    override fun notifyRtcDeviceChange(data: NotificationRtcDeviceChange) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyRtcDeviceChange(data)
        }
    }

    override fun notifyScreenShareSwitch(data: BaseNotificationMessage) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyScreenShareSwitch(data)
        }
    }

    /**
     * notifyScreenShareSwitch and notifyScreenShareUserSwitch both take BaseNotificationMessage
     * and are kept apart only by the target method each one calls.
     */
    override fun notifyScreenShareUserSwitch(data: BaseNotificationMessage) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyScreenShareUserSwitch(data)
        }
    }

    override fun notifyShareStateChanged(data: NotificationMeetingShareStateChanged) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyShareStateChanged(data)
        }
    }

    /**
     * A toast notification goes to every adapter with a callback. With several adapters
     * registered, each receives it and may act on it on its own.
     */
    override fun notifyShowToast(data: NotificationShowToast) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyShowToast(data)
        }
    }

    override fun notifyShrinkBtnActionByCtr(data: NotificationShrinkBtnActionBean) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyShrinkBtnActionByCtr(data)
        }
    }

    override fun notifySpeakerChanged(data: NotificationMeetingSpeakerChanged) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifySpeakerChanged(data)
        }
    }

    override fun notifySpeakerSwitch(data: NotificationMultiDeviceMsgBean) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifySpeakerSwitch(data)
        }
    }

    /**
     * The unjoined-user update is relayed with the same loop. An adapter whose callback is null at
     * this moment misses this update and is not sent it again later.
     */
    override fun notifyUnJoinUserUpdate(data: UnjoinUserUpdateNotification) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyUnJoinUserUpdate(data)
        }
    }

    override fun notifyUserLeave(data: NotificationCommon) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyUserLeave(data)
        }
    }

    /**
     * UserUpdateNotification is passed by reference to every target. Callbacks that keep it see
     * any later change another callback makes to the same object.
     */
    override fun notifyUserUpdate(data: UserUpdateNotification) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyUserUpdate(data)
        }
    }

    override fun notifyYunRecordFileUploaded(data: NotificationYunRecordFileUploaded) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyYunRecordFileUploaded(data)
        }
    }

    /**
     * notifyYunRecordStart and notifyYunRecordStop take the same NotificationYunRecord type. They
     * differ only in which target method each one calls.
     */
    override fun notifyYunRecordStart(data: NotificationYunRecord) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyYunRecordStart(data)
        }
    }

    /**
     * Like every method here, this returns Unit and collects nothing from the targets, so the
     * caller cannot tell how many adapters received the notification.
     */
    override fun notifyYunRecordStop(data: NotificationYunRecord) {
        mCallBacks?.forEach {
            it?.msNotifyCallBack?.notifyYunRecordStop(data)
        }
    }

}
