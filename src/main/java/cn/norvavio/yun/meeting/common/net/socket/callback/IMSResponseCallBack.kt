/*
 * Declares one handler per response the server returns to a socket request. These cover RTC and
 * screen-share tokens, join and leave results, meeting info, user lists, entry settings, speak
 * requests and TV device linking. Each handler gets a parsed bean. Many plain acknowledgements
 * share BaseResponseMessage and are told apart only by method. A few payloads reuse notification
 * or request bean types.
 */
package cn.norvavio.yun.meeting.common.net.socket.callback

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
import cn.norvavio.yun.meetingbase.bean.websocket.BaseResponseMessage
import cn.norvavio.yun.meetingbase.bean.websocket.ErrorResponse

/**
 * @Description : Response类消息
 */
interface IMSResponseCallBack {
    /**
     * Receives a BaseResponseMessage with no more specific type.
     */
    fun onDefault(data: BaseResponseMessage)

    /**
     * Takes ErrorResponse, the only error-specific payload type in this interface.
     */
    fun onConnectError(data: ErrorResponse)

    /**
     * Both the first RTC token and its renewal in onGetNewToken arrive as RtcTokenGetResponse.
     */
    fun onGetToken(data: RtcTokenGetResponse)

    fun onPing(data: BaseResponseMessage)

    fun onGetNewToken(data: RtcTokenGetResponse)

    fun onOpenShareFile(data: ResponseMeetingFIle)

    /**
     * RTC and screen-share join, leave, state and switch results all carry only
     * BaseResponseMessage.
     */
    fun onRtcJoin(data: BaseResponseMessage)

    fun onRtcLeave(data: BaseResponseMessage)

    fun onScreenShareJoin(data: BaseResponseMessage)

    fun onScreenShareLeave(data: BaseResponseMessage)

    fun onScreenShareState(data: BaseResponseMessage)

    /**
     * Screen-share token fetch and renewal use two different bean types, unlike the RTC token pair
     * above.
     */
    fun onScreenShareToken(data: ResponseRtcScreenTokenGet)

    fun onScreenShareNewToken(data: ResponseRtcScreenTokenRenew)

    fun onScreenShareSwitch(data: BaseResponseMessage)

    /**
     * The microphone-set response is typed with the request bean RequestMeetingMicroPhoneSet.
     */
    fun onMicroPhoneSet(data: RequestMeetingMicroPhoneSet)

    fun onMeetingHostSet(data: BaseResponseMessage)

    fun onMeetingSpeakerSet(data: BaseResponseMessage)

    fun onGetFileOpenToken(data: FileOpenTokenGetResponse)

    fun onMeetingInfo(data: MeetingGetInfoResponse)

    fun onReNameResponse(data: BaseResponseMessage)

    fun onMeetingApply(data: MeetingApplyResponse)

    fun onUserList(data: UserListGetResponse)

    fun onMeetingSetEnterAuth(data: ResponseSetEnterAuth)

    /**
     * Meeting close and apply-list responses reuse notification beans, NotificationMeetingClose
     * and NotificationApplyListUpdate.
     */
    fun onMeetingClose(data: NotificationMeetingClose)

    fun onMeetingApplyList(data: NotificationApplyListUpdate)

    fun onMuteMicEnter(data: ResponseSetMuteEnter)

    fun onTVGetQrCode(data: TVGetQRCodeBean)

    /**
     * Link, unlink and relink responses all use TVDeviceOfflineBean, whatever the action.
     */
    fun onTvLink(data: TVDeviceOfflineBean)

    fun onTvUnLink(data: TVDeviceOfflineBean)

    fun onTvReLink(data: TVDeviceOfflineBean)

    fun onApplySpeak(data: ResponseUserSpeakApply)

    fun onApplySpeakCancel(data: ResponseUserSpeakApplyCancel)

    fun onGetApplySpeakStatusList(data: ResponseUserSpeakApplyList)

    /**
     * These three take RTCUserSwitchNotification, the payload also used by the matching
     * status-change handlers in IMSNotifyCallBack.
     */
    fun onMicSwitch(data: RTCUserSwitchNotification)

    fun onCameraSwitch(data: RTCUserSwitchNotification)

    fun onAudioSwitch(data: RTCUserSwitchNotification)


    /**
     * 多端接入
     */
    fun onOpenCameraPermissionSetResponse(data: NotifyPermissionSetOpenCamera)//设置不同角色能否打开摄像头
}
