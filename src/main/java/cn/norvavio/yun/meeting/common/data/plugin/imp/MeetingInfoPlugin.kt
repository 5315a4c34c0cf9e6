/*
 * Keeps the shared meeting info and meeting control state in DataEngine.dataHelper in step with
 * what the server sends, and turns some of those changes into toast messages on the EventBus.
 * Socket notifications (mute all, lock, document preview permission, share permission) arrive on
 * the notify adapter. The meeting info and microphone-set responses arrive on the response
 * adapter. Each handler builds a one-off mapper that copies server fields into the current
 * MeetingControlState or MeetingInfo, then stores the mapper's result back through the data
 * helper. When the mute settings change, the static helper asks the ApplySpeakPlugin service to
 * react through onMuteControlChanged.
 */
package cn.norvavio.yun.meeting.common.data.plugin.imp

import android.text.TextUtils
import cn.norvavio.yun.meeting.common.bean.bus.MeetingControlStateBus
import cn.norvavio.yun.meeting.common.bean.bus.MeetingInfoBus
import cn.norvavio.yun.meeting.common.bean.bus.ShowToastNotify
import cn.norvavio.yun.meeting.common.bean.mapper.MeetingControlStateMapper
import cn.norvavio.yun.meeting.common.bean.mapper.MeetingInfoDataMapper
import cn.norvavio.yun.meeting.common.bean.server.MeetingGetInfoResponse
import cn.norvavio.yun.meeting.common.bean.server.NotificationCommon
import cn.norvavio.yun.meeting.common.bean.server.NotificationMeetingShareStateChanged
import cn.norvavio.yun.meeting.common.bean.server.RequestMeetingMicroPhoneSet
import cn.norvavio.yun.meeting.common.data.engine.DataEngine
import cn.norvavio.yun.meeting.common.data.interfaces.ApplySpeakPluginInterface
import cn.norvavio.yun.meeting.common.data.plugin.DataPluginBase
import cn.norvavio.yun.meeting.common.net.socket.callback.MSNotifyCallBackAdapter
import cn.norvavio.yun.meeting.common.net.socket.callback.MSResponseCallBackAdapter
import cn.norvavio.yun.meetingbase.bean.websocket.NotificationMeetingExpire
import cn.norvavio.yun.meetingbase.util.LogUtil
import com.dalralia.annotationmanager.service.MServiceLoader
import org.greenrobot.eventbus.EventBus

/**
 * Holds no state of its own beyond the two callback adapters, which the overridden getters at the
 * end hand out.
 */
class MeetingInfoPlugin : DataPluginBase() {

    private val msNotifyCallBackAdapter = object : MSNotifyCallBackAdapter() {
        /**
         * 主持人设置全部静音map: audience_rtc_mute=true, audience_rtc_mute_forbid_open = true
         */
        override fun notifyAllUserMute(data: NotificationCommon) {
            LogUtil.i(TAG, "notifyAllUserMute")
            // When data is null the handler leaves with no state change and no toast.
            data ?: return
            // Both flags start false and are captured by the mapper below. A missing or
            // non-Boolean key leaves them false, and the toast at the end then shows the
            // allowed-to-open message.
            var audienceRtcMute:Boolean = false
            var audienceRtcMuteForbidOpen: Boolean = false
            val mapper = object : MeetingControlStateMapper<NotificationCommon>() {
                override fun map(
                    serverData: NotificationCommon,
                    busData: MeetingControlStateBus.MeetingControlState
                ): Boolean {
                    // With no map in the notification, the stored state is left as it is and the
                    // result is false.
                    val newMap = serverData.map ?: return false
                    var isSame:Boolean = false
                    if(newMap["audience_rtc_mute"] is Boolean){
                        audienceRtcMute = serverData.map["audience_rtc_mute"] as Boolean
                    }
                    if(serverData.map["audience_rtc_mute_forbid_open"] is Boolean){
                        audienceRtcMuteForbidOpen = serverData.map["audience_rtc_mute_forbid_open"] as Boolean
                    }
                    // The result is true only when either incoming flag differs from the stored
                    // state. For example, stored mute=false with incoming audience_rtc_mute=true
                    // gives true, while a repeat of the same values gives false.
                    if(audienceRtcMute!=busData.mute || audienceRtcMuteForbidOpen!=busData.muteForbidOpen){
                        isSame = true
                    }
                    // Both fields are overwritten even when they match, so after a notification
                    // with a map the stored fields equal its values.
                    busData.mute = audienceRtcMute
                    busData.muteForbidOpen = audienceRtcMuteForbidOpen
                    return isSame
                }
            }
            // The current stored control state is passed in, so the mapper updates it rather than
            // starting from an empty state.
            val meetingMuteState = mapper.notifyMapper(
                "user.mute",
                data,
                DataEngine.dataHelper.getMeetingControlSate()
            )
            DataEngine.dataHelper.setMeetingControlSate(meetingMuteState)

            // Any pending apply-to-speak state is cleared only when the stored result is marked
            // isSend.
            if(meetingMuteState.isSend){
                clearLocalApplySpeakStatus(this@MeetingInfoPlugin)
            }


            val showToastNotify = ShowToastNotify()
            // The toast is posted for every non-null notification, even a repeat.
            // audience_rtc_mute=true gives the closed-microphone message, and anything else gives
            // the allowed-to-open message.
            if (audienceRtcMute) {
                showToastNotify.message = "主持人已关闭全员的麦克风"
            } else {
                showToastNotify.message = "主持人已允许成员自己打开麦克风"
            }
            EventBus.getDefault().post(showToastNotify)
        }

        override fun notifyLockChanged(data: NotificationCommon) {
            LogUtil.i(TAG, "notifyLockChanged")
            data ?: return
            // map : lock = Boolean
            val mapper = object : MeetingControlStateMapper<NotificationCommon>() {
                override fun map(
                    serverData: NotificationCommon,
                    busData: MeetingControlStateBus.MeetingControlState
                ): Boolean {
                    // A missing map keeps the stored lock flag and returns false. A map without a
                    // Boolean lock entry still returns true, with the flag unchanged.
                    val isLocked = serverData.map ?: return false
                    if(isLocked["lock"] is Boolean){
                        busData.locked = serverData.map["lock"] as Boolean
                    }
                    return true
                }
            }
            DataEngine.dataHelper.setMeetingControlSate(mapper.notifyMapper(
                "meeting.lock",
                data,
                DataEngine.dataHelper.getMeetingControlSate()
            ))
        }

        override fun notifyPreviewDocPermissionChange(data: NotificationCommon) {
            data ?: return
            // map : audience_preview_document_permissible = Boolean, operator = String
            var permission = false
            val mapper = object : MeetingControlStateMapper<NotificationCommon>() {
                override fun map(
                    serverData: NotificationCommon,
                    busData: MeetingControlStateBus.MeetingControlState
                ): Boolean {
                    // A missing or non-Boolean value turns permission off rather than keeping the
                    // old value, and a missing operator becomes an empty id.
                    busData.previewDocumentPermissible =
                        (serverData.map?.get("audience_preview_document_permissible") as? Boolean)
                            ?: false
                    // The value is copied out so the toast below can name the new permission after
                    // the mapper has run.
                    permission = busData.previewDocumentPermissible
                    busData.operateUserId = (serverData.map?.get("operator") as? String) ?: ""
                    return true
                }

            }
            DataEngine.dataHelper.setMeetingControlSate(mapper.notifyMapper(
                "preview.doc.permission",
                data,
                DataEngine.dataHelper.getMeetingControlSate()
            ))
            // For non-presenters, permission=true shows the allow wording and false shows the
            // forbid wording.
            if (!DataEngine.dataHelper.isSpeaker()) {
                // 非演示者才弹窗提示
                val showToastNotify = ShowToastNotify()
                val tag = if (permission) "允许" else "禁止"
                showToastNotify.message = "演示者已" + tag + "自由浏览文档"
                EventBus.getDefault().post(showToastNotify)
            }

        }

        override fun notifyShareStateChanged(data: NotificationMeetingShareStateChanged) {
            LogUtil.i(TAG,"Receive notification of whether the meeting is allowed to initiate a sharing status change")
            // The stored share permission is left untouched when the notification or its data is
            // null.
            if (data?.data == null) {
                return
            }
            data ?: return
            val mapper = object : MeetingControlStateMapper<NotificationMeetingShareStateChanged>() {
                override fun map(serverData: NotificationMeetingShareStateChanged, busData: MeetingControlStateBus.MeetingControlState): Boolean {
                    // Only allowShare changes; every other control field keeps its stored value.
                    serverData.data?.let {
                        busData.allowShare = it.allowShare
                    }

                    return true
                }

            }
            DataEngine.dataHelper.setMeetingControlSate(mapper.notifyMapper(
                "allow.user.share",
                data,
                DataEngine.dataHelper.getMeetingControlSate()
            ))
        }
    }

    private val responseCallback = object : MSResponseCallBackAdapter() {
        override fun onMeetingInfo(data: MeetingGetInfoResponse) {
            // The action stays empty for the meeting info mapping, so that mapping goes out with
            // no action tag. It is reassigned only before the control state mapping.
            var action = ""
            // 会议信息保存
            data?.let {
                val mapper = object : MeetingInfoDataMapper<MeetingGetInfoResponse.Meeting>() {
                    override fun map(
                        serverData: MeetingGetInfoResponse.Meeting,
                        busData: MeetingInfoBus.MeetingInfo
                    ): Boolean {
                        busData.accessCode = serverData.accessCode
                        busData.startTime = serverData.startTime
                        busData.link = serverData.link
                        busData.roomId = serverData.roomId
                        busData.chatId = serverData.chatId
                        busData.meetingTheme = serverData.meetingBooking?.meetingTheme
                        // When the booking has no theme, the creator's name plus a suffix is used
                        // instead; for example, creator name A gives A的会议. If the creator or the
                        // name is null, the theme stays empty or null.
                        if (TextUtils.isEmpty(busData.meetingTheme)) {
                            serverData.creator?.getNameWarp()?.let { name ->
                                val meetingName = name + "的会议"
                                busData.meetingTheme = meetingName
                            }
                        }
                        busData.meetingBooking = serverData.meetingBooking
                        busData.wpsUserId = serverData.wpsUserId
                        busData.maxUserCountLimit = serverData.maxUserCountLimit
                        return true
                    }


                }
                // Null is passed instead of the stored info. Nothing is stored when the response
                // has no meeting.
                it.data?.meeting?.let { mt ->
                    DataEngine.dataHelper.setMeetingInfo(mapper.notifyMapper(action, mt, null))
                }
            }

            // 判断会议静音状态是否变化
            var muteStateChanged = false
            // This comparison must run before the state mapping below replaces meetingControlSate,
            // or the old mute values would be lost. With no stored state, muteStateChanged stays
            // false, so the first meeting info never clears the apply-speak status.
            DataEngine.dataHelper.getMeetingControlSate()?.let { oldControlBus ->
                (oldControlBus.data as MeetingControlStateBus.MeetingControlState?)?.let { oldControlState ->
                    data?.let { response ->
                        response.data?.meeting?.state?.let { state ->
                            if(oldControlState.mute!= state.mute || oldControlState.muteForbidOpen != state.muteForbidOpen){
                                muteStateChanged = true
                            }
                        }

                    }

                }

            }

            // 设置会议状态数据
            data?.let {
                val mapper = object : MeetingControlStateMapper<MeetingGetInfoResponse.MeetingState>() {
                    override fun map(
                            serverData: MeetingGetInfoResponse.MeetingState,
                            busData: MeetingControlStateBus.MeetingControlState
                    ): Boolean {
                        // Unlike the notification handlers, this mapping replaces every control
                        // field from the server state at once.
                        busData.locked = serverData.locked
                        busData.mute = serverData.mute
                        busData.muteForbidOpen = serverData.muteForbidOpen
                        busData.previewDocumentPermissible = serverData.previewDocumentPermissible
                        busData.allowShare = serverData.allowShare
                        busData.allow_user_range = serverData.allow_user_range
                        busData.join_need_approve = serverData.join_need_approve
                        busData.muteMicEnter = serverData.rtc_join_mute_mic
                        busData.muteMicEnterStatus = serverData.join_mute_mic
                        busData.need_open_video = serverData.need_open_video
                        return true
                    }
                }
                // The action is user.mute only when the server reports the meeting muted, so an
                // unmuted state is stored with an empty action.
                it.data?.meeting?.state?.let { mt ->
                    action = if (mt.mute) "user.mute" else ""
                    DataEngine.dataHelper.setMeetingControlSate(mapper.notifyMapper(action, mt, null))
                    // 静音状态变化时清除本地申请发言状态
                    if(muteStateChanged){
                        // This runs after the new state is stored, and only when the comparison
                        // above found a mute or forbid-open change against earlier stored state.
                        clearLocalApplySpeakStatus(this@MeetingInfoPlugin)
                    }
                }
            }

            // 设置到期时间
            data?.let {
                // The expiry time and reason are posted whenever the response carries a meeting,
                // even if they did not change.
                it.data?.meeting?.let { mt ->
                    EventBus.getDefault()
                        .post(NotificationMeetingExpire.DataBean(mt.expireTime, mt.expireReason))
                }

            }
        }

        override fun onMicroPhoneSet(data: RequestMeetingMicroPhoneSet) {
            // 全员静音且禁止自行打开时弹toast
            data?.let {
                // A toast appears only when members are both muted and forbidden to unmute. Muting
                // that still lets members unmute themselves shows nothing here.
                it.data?.let { microData ->
                    if (microData.audienceForbidOpen && microData.audienceRtcMute) {
                        val showToastNotify = ShowToastNotify()
                        showToastNotify.message = "主持人已关闭全员的麦克风"
                        EventBus.getDefault().post(showToastNotify)
                    }
                }
            }


        }

    }

    companion object{
        private const val TAG = "MeetingInfoPlugin"

        @JvmStatic
        fun clearLocalApplySpeakStatus(plugin: MeetingInfoPlugin){
            LogUtil.d(TAG, "meeting mute state has changed, clearLocalApplySpeakStatus")
            // The lookup targets the service registered as ApplySpeakPlugin. If none is found, the
            // call is skipped and nothing else happens.
            val aspi = MServiceLoader.load(ApplySpeakPluginInterface::class.java)
                    .get("ApplySpeakPlugin") as ApplySpeakPluginInterface?
            aspi?.onMuteControlChanged()


        }

    }

    override fun getMSNotifyCallBack(): MSNotifyCallBackAdapter? {
        // The same adapter instance, created once with the plugin, is returned on every call.
        return msNotifyCallBackAdapter
    }

    override fun getMSResponseCallBack(): MSResponseCallBackAdapter? {
        // The same response adapter instance, created once with the plugin, is returned on every
        // call.
        return responseCallback
    }

}
