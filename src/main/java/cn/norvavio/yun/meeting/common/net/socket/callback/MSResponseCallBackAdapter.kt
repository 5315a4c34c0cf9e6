/*
 * Fans each socket response out to a list of adapters: every override in the class reads
 * mCallBacks once, walks it in list order, and hands the same data object to the
 * msResponseCallBack of each adapter. Null entries, adapters whose msResponseCallBack is null, and
 * a null list are all skipped without error, so a dispatch can reach zero listeners. The list is
 * held in a public var, so callers may replace the whole set of adapters between dispatches;
 * replacing it from inside a callback does not change the loop already running, because the safe
 * call evaluates the property only once. The class is abstract, so only a subclass can be created.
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
 * Forwards every socket response to the response callbacks of all registered adapters.
 */
abstract class MSResponseCallBackAdapter(var mCallBacks: List<MeetingSocketCallBackAdapter?>? = null) :
    IMSResponseCallBack {

    /**
     * Because one instance of data goes to every listener, any change one callback makes to it is
     * seen by the callbacks after it in the list.
     */
    override fun onApplySpeak(data: ResponseUserSpeakApply) {
        // Example: with mCallBacks = [a, null, b] and b.msResponseCallBack null, only a's callback
        // receives onApplySpeak, since the two safe calls pass over the null entry and b. If a
        // callback throws, forEach does not catch it, so the adapters after it in the list get
        // nothing for this event.
        mCallBacks?.forEach { adapter: MeetingSocketCallBackAdapter? ->
            adapter?.msResponseCallBack?.onApplySpeak(data)
        }
    }

    override fun onApplySpeakCancel(data: ResponseUserSpeakApplyCancel) {
        mCallBacks?.forEach { adapter: MeetingSocketCallBackAdapter? ->
            adapter?.msResponseCallBack?.onApplySpeakCancel(data)
        }
    }

    /**
     * onAudioSwitch, onCameraSwitch and onMicSwitch all take RTCUserSwitchNotification, so
     * listeners tell these events apart only by which method is invoked, not by the payload type.
     */
    override fun onAudioSwitch(data: RTCUserSwitchNotification) {
        mCallBacks?.forEach { adapter: MeetingSocketCallBackAdapter? ->
            adapter?.msResponseCallBack?.onAudioSwitch(data)
        }
    }

    override fun onCameraSwitch(data: RTCUserSwitchNotification) {
        mCallBacks?.forEach { adapter: MeetingSocketCallBackAdapter? ->
            adapter?.msResponseCallBack?.onCameraSwitch(data)
        }
    }

    /**
     * Connection errors arrive as ErrorResponse and go through the same loop and order as ordinary
     * responses; nothing in this method retries, logs or blocks later dispatches.
     */
    override fun onConnectError(data: ErrorResponse) {
        mCallBacks?.forEach { adapter: MeetingSocketCallBackAdapter? ->
            adapter?.msResponseCallBack?.onConnectError(data)
        }
    }

    /**
     * onDefault gets the base BaseResponseMessage and forwards it unchanged, leaving any narrower
     * typing or interpretation to each listener.
     */
    override fun onDefault(data: BaseResponseMessage) {
        mCallBacks?.forEach { adapter: MeetingSocketCallBackAdapter? ->
            adapter?.msResponseCallBack?.onDefault(data)
        }
    }

    override fun onGetApplySpeakStatusList(data: ResponseUserSpeakApplyList) {
        mCallBacks?.forEach { adapter: MeetingSocketCallBackAdapter? ->
            adapter?.msResponseCallBack?.onGetApplySpeakStatusList(data)
        }
    }

    override fun onGetFileOpenToken(data: FileOpenTokenGetResponse) {
        mCallBacks?.forEach { adapter: MeetingSocketCallBackAdapter? ->
            adapter?.msResponseCallBack?.onGetFileOpenToken(data)
        }
    }

    /**
     * onGetNewToken and onGetToken share RtcTokenGetResponse yet stay separate listener methods,
     * so a response passed to one is never relayed to the other.
     */
    override fun onGetNewToken(data: RtcTokenGetResponse) {
        mCallBacks?.forEach { adapter: MeetingSocketCallBackAdapter? ->
            adapter?.msResponseCallBack?.onGetNewToken(data)
        }
    }

    override fun onGetToken(data: RtcTokenGetResponse) {
        mCallBacks?.forEach { adapter: MeetingSocketCallBackAdapter? ->
            adapter?.msResponseCallBack?.onGetToken(data)
        }
    }

    override fun onMeetingApply(data: MeetingApplyResponse) {
        mCallBacks?.forEach { adapter: MeetingSocketCallBackAdapter? ->
            adapter?.msResponseCallBack?.onMeetingApply(data)
        }
    }

    override fun onMeetingApplyList(data: NotificationApplyListUpdate) {
        mCallBacks?.forEach { adapter: MeetingSocketCallBackAdapter? ->
            adapter?.msResponseCallBack?.onMeetingApplyList(data)
        }
    }

    override fun onMeetingClose(data: NotificationMeetingClose) {
        mCallBacks?.forEach { adapter: MeetingSocketCallBackAdapter? ->
            adapter?.msResponseCallBack?.onMeetingClose(data)
        }
    }

    /**
     * Several events here, such as host set, speaker set, rename, ping and the RTC and
     * screen-share join, leave, state and switch events, carry only BaseResponseMessage, so the
     * method chosen by the caller is what identifies them.
     */
    override fun onMeetingHostSet(data: BaseResponseMessage) {
        mCallBacks?.forEach { adapter: MeetingSocketCallBackAdapter? ->
            adapter?.msResponseCallBack?.onMeetingHostSet(data)
        }
    }

    override fun onMeetingInfo(data: MeetingGetInfoResponse) {
        mCallBacks?.forEach { adapter: MeetingSocketCallBackAdapter? ->
            adapter?.msResponseCallBack?.onMeetingInfo(data)
        }
    }

    override fun onMeetingSetEnterAuth(data: ResponseSetEnterAuth) {
        mCallBacks?.forEach { adapter: MeetingSocketCallBackAdapter? ->
            adapter?.msResponseCallBack?.onMeetingSetEnterAuth(data)
        }
    }

    override fun onMeetingSpeakerSet(data: BaseResponseMessage) {
        mCallBacks?.forEach { adapter: MeetingSocketCallBackAdapter? ->
            adapter?.msResponseCallBack?.onMeetingSpeakerSet(data)
        }
    }

    override fun onMicSwitch(data: RTCUserSwitchNotification) {
        mCallBacks?.forEach { adapter: MeetingSocketCallBackAdapter? ->
            adapter?.msResponseCallBack?.onMicSwitch(data)
        }
    }

    /**
     * onMicroPhoneSet forwards a RequestMeetingMicroPhoneSet object, not one of the response
     * types, to each listener's onMicroPhoneSet.
     */
    override fun onMicroPhoneSet(data: RequestMeetingMicroPhoneSet) {
        mCallBacks?.forEach { adapter: MeetingSocketCallBackAdapter? ->
            adapter?.msResponseCallBack?.onMicroPhoneSet(data)
        }
    }

    override fun onMuteMicEnter(data: ResponseSetMuteEnter) {
        mCallBacks?.forEach { adapter: MeetingSocketCallBackAdapter? ->
            adapter?.msResponseCallBack?.onMuteMicEnter(data)
        }
    }

    override fun onOpenCameraPermissionSetResponse(data: NotifyPermissionSetOpenCamera) {
        mCallBacks?.forEach { adapter: MeetingSocketCallBackAdapter? ->
            adapter?.msResponseCallBack?.onOpenCameraPermissionSetResponse(data)
        }
    }

    override fun onOpenShareFile(data: ResponseMeetingFIle) {
        mCallBacks?.forEach { adapter: MeetingSocketCallBackAdapter? ->
            adapter?.msResponseCallBack?.onOpenShareFile(data)
        }
    }

    override fun onPing(data: BaseResponseMessage) {
        mCallBacks?.forEach { adapter: MeetingSocketCallBackAdapter? ->
            adapter?.msResponseCallBack?.onPing(data)
        }
    }

    override fun onReNameResponse(data: BaseResponseMessage) {
        mCallBacks?.forEach { adapter: MeetingSocketCallBackAdapter? ->
            adapter?.msResponseCallBack?.onReNameResponse(data)
        }
    }

    override fun onRtcJoin(data: BaseResponseMessage) {
        mCallBacks?.forEach { adapter: MeetingSocketCallBackAdapter? ->
            adapter?.msResponseCallBack?.onRtcJoin(data)
        }
    }

    override fun onRtcLeave(data: BaseResponseMessage) {
        mCallBacks?.forEach { adapter: MeetingSocketCallBackAdapter? ->
            adapter?.msResponseCallBack?.onRtcLeave(data)
        }
    }

    override fun onScreenShareJoin(data: BaseResponseMessage) {
        mCallBacks?.forEach { adapter: MeetingSocketCallBackAdapter? ->
            adapter?.msResponseCallBack?.onScreenShareJoin(data)
        }
    }

    override fun onScreenShareLeave(data: BaseResponseMessage) {
        mCallBacks?.forEach { adapter: MeetingSocketCallBackAdapter? ->
            adapter?.msResponseCallBack?.onScreenShareLeave(data)
        }
    }

    /**
     * Screen-share tokens use two payload types, ResponseRtcScreenTokenGet for onScreenShareToken
     * and ResponseRtcScreenTokenRenew here, unlike the RTC token pair, which shares a single type.
     */
    override fun onScreenShareNewToken(data: ResponseRtcScreenTokenRenew) {
        mCallBacks?.forEach { adapter: MeetingSocketCallBackAdapter? ->
            adapter?.msResponseCallBack?.onScreenShareNewToken(data)
        }
    }

    override fun onScreenShareState(data: BaseResponseMessage) {
        mCallBacks?.forEach { adapter: MeetingSocketCallBackAdapter? ->
            adapter?.msResponseCallBack?.onScreenShareState(data)
        }
    }

    override fun onScreenShareSwitch(data: BaseResponseMessage) {
        mCallBacks?.forEach { adapter: MeetingSocketCallBackAdapter? ->
            adapter?.msResponseCallBack?.onScreenShareSwitch(data)
        }
    }

    override fun onScreenShareToken(data: ResponseRtcScreenTokenGet) {
        mCallBacks?.forEach { adapter: MeetingSocketCallBackAdapter? ->
            adapter?.msResponseCallBack?.onScreenShareToken(data)
        }
    }

    override fun onTVGetQrCode(data: TVGetQRCodeBean) {
        mCallBacks?.forEach { adapter: MeetingSocketCallBackAdapter? ->
            adapter?.msResponseCallBack?.onTVGetQrCode(data)
        }
    }

    /**
     * onTvLink, onTvReLink and onTvUnLink all take TVDeviceOfflineBean, so which of the three a
     * listener gets depends solely on the method called on this adapter.
     */
    override fun onTvLink(data: TVDeviceOfflineBean) {
        mCallBacks?.forEach { adapter: MeetingSocketCallBackAdapter? ->
            adapter?.msResponseCallBack?.onTvLink(data)
        }
    }

    override fun onTvReLink(data: TVDeviceOfflineBean) {
        mCallBacks?.forEach { adapter: MeetingSocketCallBackAdapter? ->
            adapter?.msResponseCallBack?.onTvReLink(data)
        }
    }

    override fun onTvUnLink(data: TVDeviceOfflineBean) {
        mCallBacks?.forEach { adapter: MeetingSocketCallBackAdapter? ->
            adapter?.msResponseCallBack?.onTvUnLink(data)
        }
    }

    /**
     * Like every other override here, this returns nothing and reports nothing back about how many
     * listeners were reached or whether any of them handled the data.
     */
    override fun onUserList(data: UserListGetResponse) {
        mCallBacks?.forEach { adapter: MeetingSocketCallBackAdapter? ->
            adapter?.msResponseCallBack?.onUserList(data)
        }
    }
}
