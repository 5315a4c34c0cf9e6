/*
 * Keeps the meeting's shared screen-share state in step with server notifications and responses.
 * Each handler reads its message and runs a ScreenShareMapper, either an inline one or a named
 * mapper class, against the current screen-share value from DataEngine.dataHelper. It then stores
 * the resulting bus entity with setScreenShare, in some handlers only when isSend is set.
 * Speaker-related inputs (user updates, user lists, meeting info) pass through updateScreenShare,
 * which derives the share state from the speaker's screenStatus. The base class reaches both
 * callback objects through the two getters at the end.
 */
package cn.norvavio.yun.meeting.common.data.plugin.imp

import android.text.TextUtils
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBean
import cn.norvavio.yun.meeting.common.bean.bus.ScreenShareBeanBus
import cn.norvavio.yun.meeting.common.bean.mapper.ScreenShareMapper
import cn.norvavio.yun.meeting.common.bean.server.MeetingGetInfoResponse
import cn.norvavio.yun.meeting.common.bean.server.NotificationMeetingSpeakerChanged
import cn.norvavio.yun.meeting.common.bean.server.ResponseRtcScreenTokenGet
import cn.norvavio.yun.meeting.common.bean.server.ResponseRtcScreenTokenRenew
import cn.norvavio.yun.meeting.common.bean.server.UserListGetResponse
import cn.norvavio.yun.meeting.common.bean.server.UserUpdateNotification
import cn.norvavio.yun.meeting.common.data.engine.DataEngine
import cn.norvavio.yun.meeting.common.data.plugin.DataPluginBase
import cn.norvavio.yun.meeting.common.net.socket.callback.MSNotifyCallBackAdapter
import cn.norvavio.yun.meeting.common.net.socket.callback.MSResponseCallBackAdapter
import cn.norvavio.yun.meetingbase.bean.websocket.BaseNotificationMessage
import cn.norvavio.yun.meetingbase.bean.websocket.BaseResponseMessage
import cn.norvavio.yun.meetingbase.util.LogUtil

/**
 * 共享屏幕插件类，用以共享屏幕相关数据响应和处理。
 *
 * 监听以下协议：
 *
 * 1、发言人变更，旧发言人若是共享者且正在共享，则发送 event = "bus_end_share"。
 *
 * 2、用户更新，更新用户为当前发言人时，按其共享状态更新共享信息。
 *
 * 3、用户列表，取出当前发言人，按其共享状态更新共享信息。
 *
 * 4、会议信息，取出发言人，按其共享状态更新共享信息。
 *
 * 5、屏幕共享状态更改及共享者切换（notify 和 response），更新共享状态。
 *
 * 6、加入共享、离开共享、获取及更新共享 token 的 response，更新共享信息。
 *
 */
class MeetingScreenSharePlugin : DataPluginBase() {

    companion object {
        const val DEFAULT_VALUE: Int = 0
    }

    /**
     * A null bean is ignored. Otherwise the speaker's screenStatus is mapped onto the stored screen share,
     * and the result is published only when the mapper reports a change.
     */
    private fun updateScreenShare(bean: MeetingUserBean?) {
        // A null bean does nothing. A new mapper is built for each call, and it starts from the
        // value returned by getScreenShareValue(), so each decision compares the server bean with
        // the last stored share state.
        bean?.let {

            object : ScreenShareMapper<MeetingUserBean>() {
                /**
                 * Returns false only when nothing changed. Any true result has already set
                 * resultEvent and updated busData in place.
                 */
                override fun map(serverData: MeetingUserBean, busData: ScreenShareBeanBus.Data): Boolean {
                    LogUtil.d("NotifyDataMapper", "notifyUserUpdate bus data is $busData")

                    val resultEvent: String
                    // The branches are checked in order. For example, stored isShareIng=true with
                    // screenStatus 0 or 1 ends the share. Stored isShareIng=false with
                    // screenStatus 3 starts one. Any other screenStatus value, or status 3 with
                    // the same wpsUserId and userId, falls to else and nothing is published.
                    when {
                        busData.isShareIng && (serverData.screenStatus == 1
                                || serverData.screenStatus == 0) -> {
                            // This branch sets the mapper's resultEvent itself and returns early,
                            // so it skips the shared assignments below. It resets the identity
                            // fields to -1, -1L and "" rather than keeping the previous sharer.
                            this.resultEvent = "bus_end_share"
                            //取消共享状态，则置空共享信息，不保留上一次信息。
                            busData.isShareIng = false
                            busData.isLocalShareIng = false
                            busData.rtcUserId = -1
                            busData.wpsUserId = -1L
                            busData.userId = ""
                            return true
                        }
                        // A sharer counts as different when either wpsUserId or userId differs, so
                        // a change in just one of the two ids still raises bus_share_user_change.
                        busData.isShareIng
                                && serverData.screenStatus == 3
                                && (busData.wpsUserId != serverData.wpsUserId
                                                                || busData.userId != serverData.userId) -> {
                            //共享中，且当前共享人变化
                            resultEvent = "bus_share_user_change"
                        }
                        !busData.isShareIng
                                && serverData.screenStatus == 3 -> {
                            //非共享中，变为共享中。
                            resultEvent = "bus_start_share"
                        }
                        else -> {
                            //共享状态及共享人均未变化，不更新。
                            return false
                        }
                    }

                    // Reached only from the user-change and start-share branches. Both end with
                    // the same fields copied from the speaker bean and isShareIng forced to true.
                    this.resultEvent = resultEvent
                    busData.isShareIng = true
                    // isLocalShareIng is recomputed on every change, so it is true only when the
                    // new sharer is the local user.
                    busData.isLocalShareIng = DataEngine.dataHelper.isLocalUserId(serverData.userId)
                    // The RTC user id for the share comes from the speaker's screenAgoraUserId,
                    // not from the account's own user id.
                    busData.rtcUserId = serverData.screenAgoraUserId
                    busData.wpsUserId = serverData.wpsUserId
                    busData.userId = serverData.userId

                    return true
                }
            }.notifyMapper(serverData = bean, notifyData = DataEngine.dataHelper.getScreenShareValue()).let { busEntity ->

                if (busEntity.isSend) {
                    LogUtil.d(
                        "ScreenSharePlugin",
                        "notifyUserUpdate result data is $busEntity"
                    )
                    // Only results flagged isSend reach the shared store, so unchanged data leaves
                    // observers untouched.
                    DataEngine.dataHelper.setScreenShare(busEntity)
                } else {
                    LogUtil.d("ScreenSharePlugin", "notifyUserUpdate data no change")
                }
            }
        }
    }

    /**
     * Only the overridden handlers react to notifications. All other notify callbacks keep the
     * adapter's behaviour.
     */
    private var notifyCallBack = object : MSNotifyCallBackAdapter() {

        override fun notifyUserUpdate(data: UserUpdateNotification) {
            LogUtil.d("ScreenSharePlugin", "notifyUserUpdate")
            // Three guards run in order before any update. The first skips a user explicitly
            // marked not really joined. A null user passes it, but then yields a null bean, which
            // updateScreenShare ignores. The second requires action 0. The third requires the
            // updated user to be the current speaker.
            data?.data?.let { notifyData ->

                when {
                    notifyData.user?.isRealJoined == false -> {
                        LogUtil.i("ScreenSharePlugin", "notifyUserUpdate | user isRealJoined is false")
                        return
                    }
                    notifyData.action.toInt() != 0 -> {
                        LogUtil.d("ScreenSharePlugin", "notifyUserUpdate no user update")
                        return
                    }

                    // TextUtils.equals treats two nulls as equal, so a null userID matches when no
                    // speaker user id is known.
                    !TextUtils.equals(
                        notifyData.userID,
                        DataEngine.dataHelper.getSpeakerUser()?.userId
                    ) -> {
                        return
                    }
                }


                // The websocket user is converted to a MeetingUserBean, so the same status mapping
                // serves notifications, user lists and meeting info.
                updateScreenShare(notifyData.user?.let { MeetingUserBean.createFromWS(it) })
            }
        }

        override fun notifySpeakerChanged(data: NotificationMeetingSpeakerChanged) {
            data?.run {
                this.data?.let { speakerChangedData ->
                    // 发言人改变
                    val isUserChanged =
                        speakerChangedData.newSpeakerUserId != speakerChangedData.oldSpeakerUserId
                    // A speaker change is detected if either the user id or the wps user id
                    // differs between old and new speaker.
                    val isSpeakerChanged = speakerChangedData.newSpeakerWpsUserId != speakerChangedData.oldSpeakerWpsUserId
                    if (isUserChanged || isSpeakerChanged) {
                        val oldSpeakerUserId = speakerChangedData.oldSpeakerUserId
                        // The end-share event is raised only when the outgoing speaker is the
                        // stored sharer and a share is in progress. The mapper used there leaves
                        // every field untouched, so only the event name reports the end. No fields
                        // are cleared on this path.
                        if (TextUtils.equals(
                                oldSpeakerUserId,
                                DataEngine.dataHelper.getScreenShareInfo().userId
                            ) && DataEngine.dataHelper.getScreenShareInfo().isShareIng
                        ) {
                            //老的发言人为共享者 且为共享中
                            applyScreenShareResult(
                                "bus_end_share", BaseResponseMessage(), null)
                        }
                    }
                }
            }
        }

        override fun notifyScreenShareSwitch(data: BaseNotificationMessage) {
            LogUtil.d("ScreenSharePlugin", "notifyScreenShareSwitch")

            data?.let {
                // The named mapper gets the notification and null as bus data. Its result is
                // stored unconditionally, without an isSend check.
                ScreenShareSwitchMapper()
                    .notifyMapper(
                        "notify_screen_share_state_change",
                        it,
                        null
                    ).run {
                        DataEngine.dataHelper.setScreenShare(this)
                    }
            }
        }

        override fun notifyScreenShareUserSwitch(data: BaseNotificationMessage) {
            LogUtil.d("ScreenSharePlugin", "notifyScreenShareUserSwitch")
            data?.let {
                // As with the state switch, the result is stored whether or not isSend is set.
                ScreenShareUserSwitchMapper()
                    .notifyMapper("notify_screen_share_user_switch", it, null).run {
                        DataEngine.dataHelper.setScreenShare(this)
                    }
            }
        }

    }

    /**
     * Handles server responses. Join, leave and state responses are ignored unless errorCode is 0,
     * while the token, user-list and meeting-info handlers have no such check.
     */
    private var responseCallBack = object : MSResponseCallBackAdapter() {

        override fun onScreenShareNewToken(data: ResponseRtcScreenTokenRenew) {
            LogUtil.d("ScreenSharePlugin", "onScreenShareNewToken")
            data?.let { serverData ->

                object : ScreenShareMapper<ResponseRtcScreenTokenRenew>() {
                    override fun map(serverData: ResponseRtcScreenTokenRenew, busData: ScreenShareBeanBus.Data): Boolean {
                        LogUtil.d(
                            "NotifyDataMapper",
                            "onScreenShareNewToken | cur bus data is $busData"
                        )

                        // The token, channel and RTC id are overwritten on the current share data.
                        // A missing data object or agoraUserId turns rtcUserId into -1.
                        busData.channelName = serverData.data?.channelName
                        busData.token = serverData.data?.token
                        busData.rtcUserId = serverData.data?.agoraUserId ?: -1
                        return true
                    }

                }.notifyMapper(
                    "response_screen_share_re_get_token",
                    serverData,
                    DataEngine.dataHelper.getScreenShareValue()
                ).let { busEntity ->
                    LogUtil.d(
                        "ScreenSharePlugin",
                        "onScreenShareNewToken | result data is $busEntity"
                    )
                    // A renewed token is always stored, because map returns true and there is no
                    // isSend check here.
                    DataEngine.dataHelper.setScreenShare(busEntity)
                }
            }
        }

        override fun onScreenShareLeave(data: BaseResponseMessage) {
            LogUtil.d("ScreenSharePlugin", "onScreenShareLeave")

            // A null or failed leave response leaves the stored share state unchanged.
            if (data == null || data.errorCode != 0) {
                return
            }


            // The map hook in applyScreenShareResult changes no fields, so the leave is reported
            // through the event name on the current share data.
            applyScreenShareResult("response_screen_share_leavel", data, DataEngine.dataHelper.getScreenShareValue())
        }

        override fun onUserList(data: UserListGetResponse) {
            LogUtil.d("ScreenSharePlugin", "onMeetingInfo")

            data?.run {
                this.data?.run {
                    users?.run {
                        val userInfoList = this.users
                        userInfoList?.let { infos ->

                            //过滤出当前发言人的用户
                            val filterList = infos.filter {
                                // If no speaker is known, the compared id is null. Then only
                                // entries with a null userId, or null entries, match.
                                it?.userId ==
                                        DataEngine.dataHelper.getSpeakerValue()?.data?.userId
                            }

                            if (filterList.isNotEmpty()) {
                                LogUtil.d(
                                    "ScreenSharePlugin",
                                    "meetingSpeakerUpdateScreenShare"
                                )
                                // When several users match, only the first is used to update the
                                // share state.
                                updateScreenShare(MeetingUserBean.createFromWS(filterList[0]))
                            }
                        }

                    }
                }
            }
        }


        override fun onMeetingInfo(data: MeetingGetInfoResponse) {
            LogUtil.d("ScreenSharePlugin", "onMeetingInfo")
            data?.run {
                this.data?.run {
                    meeting?.let { meetingInfo ->

                        if (DataEngine.dataHelper.getSpeakerUser() != null) {
                            val speakerBean =
                                MeetingUserBean.createFromWS(
                                    meetingInfo.speaker
                                )
                            updateScreenShare(speakerBean)
                        }
                    }
                }
            }
        }

        override fun onScreenShareState(data: BaseResponseMessage) {
            LogUtil.d("ScreenSharePlugin", "onScreenShareState")
            data?.takeIf { it.errorCode == 0 }?.run {

                ScreenShareStateMapper()
                    .notifyMapper(
                        "response_screen_share_state_change",
                        this,
                        DataEngine.dataHelper.getScreenShareValue()
                    ).run {
                        // The result of ScreenShareStateMapper is stored without checking isSend.
                        DataEngine.dataHelper.setScreenShare(this)
                    }
            }
        }


        override fun onScreenShareJoin(data: BaseResponseMessage) {
            LogUtil.d("ScreenSharePlugin", "onScreenShareJoin")
            data?.takeIf { it.errorCode == 0 }?.run {

                object : ScreenShareMapper<BaseResponseMessage>() {
                    override fun map(serverData: BaseResponseMessage, busData: ScreenShareBeanBus.Data): Boolean {
                        LogUtil.d(
                            "NotifyDataMapper",
                            "onScreenShareJoin cur bus data is $busData"
                        )
                        // Returns true without changing any field, so the join is published as an
                        // event over the current share data, subject to isSend.
                        return true
                    }

                }.notifyMapper(
                    "response_screen_share_join_rtc",
                    this,
                    DataEngine.dataHelper.getScreenShareValue()
                ).let { busEntity ->
                    if (busEntity.isSend) {
                        LogUtil.d(
                            "ScreenSharePlugin",
                            "onScreenShareJoin result data is $busEntity"
                        )
                        DataEngine.dataHelper.setScreenShare(busEntity)
                    } else {
                        LogUtil.d("ScreenSharePlugin", "onScreenShareJoin data no change")
                    }
                }
            }
        }

        override fun onScreenShareToken(data: ResponseRtcScreenTokenGet) {
            LogUtil.d("ScreenSharePlugin", "onScreenShareToken")
            data?.run {
                object : ScreenShareMapper<ResponseRtcScreenTokenGet>() {
                    override fun map(serverData: ResponseRtcScreenTokenGet, busData: ScreenShareBeanBus.Data): Boolean {
                        LogUtil.d(
                            "NotifyDataMapper",
                            "onScreenShareToken cur bus data is $busData"
                        )

                        // Sets the same three fields as a token renewal. Here, though, the mapper
                        // gets null as bus data instead of the stored share value.
                        busData.token = serverData.data?.token
                        busData.channelName = serverData.data?.channelName
                        busData.rtcUserId = serverData.data?.agoraUserId ?: -1
                        return true
                    }

                }.notifyMapper(
                    "response_screen_share_get_token_id",
                    this,
                    null
                ).let { busEntity ->
                    LogUtil.d(
                        "ScreenSharePlugin",
                        "onScreenShareToken result data is $busEntity"
                    )
                    DataEngine.dataHelper.setScreenShare(busEntity)
                }
            }
        }

    }


    /**
     * Shared by the leave response and the speaker-change path. The event is chosen by reason
     * alone, since map only logs and returns true. The entity is stored only when isSend is set.
     */
    private fun applyScreenShareResult(
        reason: String,
        serverData: BaseResponseMessage,
        busData: ScreenShareBeanBus?
    ) {
        object : ScreenShareMapper<BaseResponseMessage>() {
            override fun map(serverData: BaseResponseMessage, busData: ScreenShareBeanBus.Data): Boolean {
                LogUtil.d("NotifyDataMapper", "onScreenShareLeave cur bus data is $busData")
                return true
            }
        }.notifyMapper(reason, serverData, busData).let { busEntity ->

            if (busEntity.isSend) {
                LogUtil.d(
                    "ScreenSharePlugin",
                    "onScreenShareLeave result data is $busEntity"
                )
                DataEngine.dataHelper.setScreenShare(busEntity)
            } else {
                LogUtil.d("ScreenSharePlugin", "onScreenShareLeave data no change")
            }
        }
    }

    /**
     * Returns the same callback instance each time, so the base class always gets the single
     * handler object held in notifyCallBack.
     */
    override fun getMSNotifyCallBack(): MSNotifyCallBackAdapter {
        return notifyCallBack
    }

    override fun getMSResponseCallBack(): MSResponseCallBackAdapter {
        return responseCallBack
    }

}
