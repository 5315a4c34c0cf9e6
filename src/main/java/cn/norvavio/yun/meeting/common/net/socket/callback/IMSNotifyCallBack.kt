/*
 * Declares one handler per notification pushed by the server over the meeting socket, covering
 * meeting lifecycle, members, host and speaker, permissions, screen sharing, speak requests,
 * multi-device control, cloud recording and meeting-room devices. Each handler receives a payload
 * already parsed into a bean. Several payload classes are shared by many handlers
 * (BaseNotificationMessage, NotificationCommon, NotificationMultiDeviceMsgBean,
 * RTCUserSwitchNotification, NotifyHostOpenCameraBean). For these, the method invoked is what
 * identifies the event, and an implementation cannot recover it from the payload type alone.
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
 * @Description : Notify类消息
 */
 
interface IMSNotifyCallBack {

    /**
     * Accepts the base notification type with nothing more specific, the most general payload this
     * interface takes.
     */
    fun notifyDefault(data: BaseNotificationMessage)

    /**
     * This and the next three handlers also take the bare BaseNotificationMessage, so any
     * event-specific data must be read from fields that base type carries.
     */
    fun notifyDocPermission(data: BaseNotificationMessage)

    fun notifyPermissibleChange(data: BaseNotificationMessage)

    fun notifyScreenShareSwitch(data: BaseNotificationMessage)

    fun notifyScreenShareUserSwitch(data: BaseNotificationMessage)// 共享端通知

    /**
     * User updates for members in the meeting and for those not joined arrive through separate
     * handlers with separate payload types.
     */
    fun notifyUserUpdate(data: UserUpdateNotification)

    fun notifyUnJoinUserUpdate(data: UnjoinUserUpdateNotification)

    /**
     * Unlike most payloads here, NotificationMeetingExpire comes from the meetingbase bean
     * package.
     */
    fun notifyMeetingExpire(data: NotificationMeetingExpire)

    /**
     * Takes the bare base message, while IMSResponseCallBack.onMeetingClose receives a
     * NotificationMeetingClose, so the data available on close differs by channel.
     */
    fun notifyMeetingClose(data: BaseNotificationMessage)

    /**
     * This and notifyMeetingStartTrigger share NotifyMeetingStart; only the method called
     * separates the two events.
     */
    fun notifyMeetingStarting(data: NotifyMeetingStart)

    fun notifyMeetingStartTrigger(data: NotifyMeetingStart)

    fun notifyHostChanged(data: NotificationMeetingHostChanged)

    fun notifySpeakerChanged(data: NotificationMeetingSpeakerChanged)

    /**
     * NotificationCommon is shared by this handler, notifyUserLeave, notifyMeetingLock,
     * notifyLockChanged and notifyAllUserMute.
     */
    fun notifyPreviewDocPermissionChange(data: NotificationCommon)

    fun notifyUserLeave(data: NotificationCommon)

    fun notifyMeetingUserListUpdate(data: NotificationMeetingUserListUpdate)

    fun notifyShareStateChanged(data: NotificationMeetingShareStateChanged)

    fun notifyEnterAuth(data: NotificationEnterAuth)

    fun notifyApproveResult(data: NotificationApproveResult)

    /**
     * Takes the same NotificationApplyListUpdate that IMSResponseCallBack.onMeetingApplyList
     * receives.
     */
    fun notifyApplyListUpdate(data: NotificationApplyListUpdate)

    /**
     * Leaving the meeting is signalled with the multi-device bean, the same type used by the six
     * switch handlers below and by notifyMultiDeviceRtcSwitchResponse.
     */
    fun notifyLeaveMeeting(data: NotificationMultiDeviceMsgBean)

    fun notifyMeetingLock(data: NotificationCommon)

    fun notifyLockChanged(data: NotificationCommon)


    /**
     * This and notifyQueryContentByCtr each take their own multidevice bean type.
     */
    fun notifyShrinkBtnActionByCtr(data: NotificationShrinkBtnActionBean)

    fun notifyQueryContentByCtr(data: NotificationQueryContentByCtr)

    fun notifyApplySpeakStatus(data: NotificationApplySpeakStatus)

    /**
     * Has its own list-status bean, separate from the single-status bean of
     * notifyApplySpeakStatus.
     */
    fun notifyApplySpeakStatusList(data: NotificationApplySpeakListStatus)

    /**
     * Mic, camera, speaker, audio, layout and screen switches all share
     * NotificationMultiDeviceMsgBean, so an implementation tells them apart by method only.
     */
    fun notifyMicSwitch(data: NotificationMultiDeviceMsgBean)

    fun notifyCameraSwitch(data: NotificationMultiDeviceMsgBean)

    fun notifySpeakerSwitch(data: NotificationMultiDeviceMsgBean)

    fun notifyAudioSwitch(data: NotificationMultiDeviceMsgBean)

    fun notifyLayoutSwitch(data: NotificationMultiDeviceMsgBean)

    fun notifyForScreen(data: NotificationMultiDeviceMsgBean)

    fun notifyAllUserMute(data: NotificationCommon)

    fun notifyLayoutModeChange(data: NotificationLayoutModeChange)

    /**
     * NotifyPermissionSetOpenCamera is also the payload of
     * IMSResponseCallBack.onOpenCameraPermissionSetResponse, so the notification and the response
     * carry the same shape.
     */
    fun notifyOpenCameraPermissionSet(data: NotifyPermissionSetOpenCamera)

    /**
     * This, the confirm handler and the failed handler all share NotifyHostOpenCameraBean.
     */
    fun notifyHostOpenCameraUpperLimit(data: NotifyHostOpenCameraBean)

    fun notifyMuteMicEnterSwitch(data: NotificationMuteEnter)

    fun notifyHostOpenCameraUpperLimitConfirm(data: NotifyHostOpenCameraBean)

    fun notifyHostOPenCameraFailed(data: NotifyHostOpenCameraBean)

    fun notifyDurationBalance(data: DurationBalanceNotification)

    fun notifyMeetingUserCount(data: MeetingUserCount)

    /**
     * 多端接入
     */
    fun notifyShowToast(bean: NotificationShowToast)
    // rtc设备改变
    fun notifyRtcDeviceChange(bean: NotificationRtcDeviceChange)

    /**
     * RTCUserSwitchNotification here is the same type IMSResponseCallBack passes to onMicSwitch,
     * onCameraSwitch and onAudioSwitch.
     */
    fun notifyCameraStatusChange(bean: RTCUserSwitchNotification)

    fun notifyMicStatusChange(bean: RTCUserSwitchNotification)

    fun notifyAudioStatusChange(it: RTCUserSwitchNotification)

    fun notifyFileChanged(data: NotificationFileChanged)

    fun notifyEnterWaitCount(data: NotificationWaitCount)
    /**
     * Start and stop of cloud recording share NotificationYunRecord; the upload-finished event has
     * its own bean.
     */
    fun notifyYunRecordStart(data: NotificationYunRecord)

    fun notifyYunRecordStop(data: NotificationYunRecord)

    fun notifyYunRecordFileUploaded(data: NotificationYunRecordFileUploaded)

    // 会议室 begin
    fun notifyMeetingRoomJoinMeeting(bean: NotificationMeetingRoomJoinBean)
    /**
     * Each meeting-room device handler has a distinct bean type, so payloads here are not
     * interchangeable.
     */
    fun notifyMeetingRoomDeviceQuery(bean: NotificationMeetingRoomDeviceRtcQueryBean)
    fun notifyMeetingRoomDeviceUpdate(bean: NotificationMeetingRoomDeviceUpdateBean)
    fun notifyMeetingRoomDeviceRtcUpdate(bean: NotificationMeetingRoomDeviceRtcUpdateBean)
    fun notifyMeetingRoomDeviceRtcSwitch(bean: NotificationMeetingRoomDeviceRtcSwitchBean)
    fun notifyMeetingRoomUpdate(bean: NotificationMeetingRoomUpdateBean)
    fun notifyMeetingRoomDeviceVolumeUpdate(bean: NotificationMeetingRoomDeviceVolumeUpdateBean)
    fun notifyMeetingRoomDeviceUploadLog(bean: NotificationMeetingRoomDeviceUploadLogBean)
    fun notifyMeetingRoomDeviceLicenseRegister(bean: NotificationMeetingRoomLicenseRegisterBean)
    // 会议室 end

    fun notifyMultiDeviceRtcSwitchResponse(baseResponse: NotificationMultiDeviceMsgBean)
}
