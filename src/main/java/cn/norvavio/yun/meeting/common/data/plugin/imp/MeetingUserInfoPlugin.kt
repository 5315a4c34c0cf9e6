/*
 * Keeps the host, speaker and creator held in DataEngine.dataHelper in step with what the server
 * reports. The notify adapter handles pushed host and speaker changes by comparing the old and new
 * ids inside each message. The response adapter handles a full meeting-info snapshot by comparing
 * it with the stored values, and it turns two set-role error codes into toasts. Each path does the
 * same steps in order: find what changed, re-sort the combined user list if the person changed,
 * and map the server user into the stored value through MeetingUserDataMapper.notifyMapper. When
 * the result's isSend is true, it stores the result and resets the local apply-to-speak state if
 * the local user's role flipped.
 */
package cn.norvavio.yun.meeting.common.data.plugin.imp

import cn.norvavio.yun.meeting.common.bean.bus.BaseUserBus
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBean
import cn.norvavio.yun.meeting.common.bean.bus.ShowToastNotify
import cn.norvavio.yun.meeting.common.bean.mapper.MeetingUserDataMapper
import cn.norvavio.yun.meeting.common.bean.server.MeetingGetInfoResponse
import cn.norvavio.yun.meeting.common.bean.server.NotificationMeetingHostChanged
import cn.norvavio.yun.meeting.common.bean.server.NotificationMeetingSpeakerChanged
import cn.norvavio.yun.meeting.common.bean.server.WSUserBean
import cn.norvavio.yun.meeting.common.data.engine.DataEngine
import cn.norvavio.yun.meeting.common.data.interfaces.ApplySpeakPluginInterface
import cn.norvavio.yun.meeting.common.data.plugin.DataPluginBase
import cn.norvavio.yun.meeting.common.net.socket.callback.MSNotifyCallBackAdapter
import cn.norvavio.yun.meeting.common.net.socket.callback.MSResponseCallBackAdapter
import cn.norvavio.yun.meeting.common.util.SortTool
import cn.norvavio.yun.meetingbase.bean.websocket.BaseResponseMessage
import cn.norvavio.yun.meetingbase.util.LogUtil

import com.dalralia.annotationmanager.service.MServiceLoader

import org.greenrobot.eventbus.EventBus

/**
 * A data plugin whose only state is the two adapter objects, which DataPluginBase gets through the
 * two getter overrides below.
 */
class MeetingUserInfoPlugin : DataPluginBase() {

    /**
     * Push-notification handlers. Host and speaker follow the same steps, but only a host change
     * posts a toast or clears the held hand-raise list.
     */
    private val msNotifyCallBackAdapter: MSNotifyCallBackAdapter = object : MSNotifyCallBackAdapter() {
        override fun notifyHostChanged(data: NotificationMeetingHostChanged) {
            LogUtil.i(TAG, "notifyHostChanged: ")
            // A null notification or null payload is dropped without logging. The inner data
            // shadows the outer parameter from here on.
            data?.data?.let { data ->
                // 更新 meeting host 信息
                val newHostUser =
                    DataEngine.dataHelper?.getSourceUserByUserId(data.newHostUserId)
                val isMeHost =
                    DataEngine.dataHelper.isHost()

                val isUserChanged: Boolean
                val isWpsUserIdChanged: Boolean
                val isUniqueChanged: Boolean

                // The three ids are compared on their own. For example, old and new userId both
                // "u1" with different unique ids gives isUserChanged false, isUniqueChanged true
                // and flag "host.change"; a change in only the wps id leaves the flag empty but
                // still maps and stores the user.
                isUserChanged = data.newHostUserId != data.oldHostUserId
                isWpsUserIdChanged = data.newHostWpsUserId != data.oldHostWpsUserId
                isUniqueChanged = data.newHostUniqueId != data.oldHostUniqueId

                // An empty flag is passed to notifyMapper when neither the user id nor the unique
                // id changed.
                val flag = if (isUserChanged || isUniqueChanged) {
                    "host.change"
                } else {
                    ""
                }

                // The re-sort needs the new host to be found among the source users. It passes the
                // stored speaker id, the new host's key and the local key, so the list is ordered
                // around the current roles.
                if (isUserChanged || isUniqueChanged) {
                    newHostUser?.let { newUser ->
                        SortTool.sortCombUserList(
                            DataEngine.dataHelper.getCombUserList(),
                            DataEngine.dataHelper.getSpeakerUniqueId(), newUser.combUserUniqueKey,
                            DataEngine.dataHelper.getLocalCombUserUniqueKey()
                        )
                    }
                }

                // If the new host id is not among the source users, this only logs an error, and
                // the stored host stays as it was.
                newHostUser?.let { meetingUser ->
                    if (isUniqueChanged) {
                        val toastNotify = ShowToastNotify()
                        toastNotify.message = "${meetingUser.name}已成为主持人"
                        EventBus.getDefault().post(toastNotify)
                    }
                    // map calls isDiff before copyProperties, so the diff is taken against the bus
                    // user's values from before the copy, and the returned flag reports whether
                    // anything actually changed.
                    object : MeetingUserDataMapper<MeetingUserBean>() {
                        override fun map(
                            serverData: MeetingUserBean,
                            busData: BaseUserBus.SimpleUser
                        ): Boolean {
                            val changed = isDiff(serverData, busData)
                            busData.copyProperties(serverData)
                            return changed
                        }
                    }.notifyMapper(
                        flag, meetingUser,
                        DataEngine.dataHelper?.getHostValue()
                    ).apply {
                        // The change flags are written onto the mapper result inside apply, before
                        // setHost, so the stored value carries them.
                        userIdChanged = isUserChanged
                        wpsUserIdChanged = isWpsUserIdChanged
                        uniqueIdChanged = isUniqueChanged
                        // Nothing is stored and no role checks run unless the mapper marked the
                        // result to be sent.
                        if (this.isSend) {
                            DataEngine.dataHelper
                                .setHost(this)

                            // 本地身份发生变化
                            @Suppress("SENSELESS_COMPARISON")
                            val isMeNewHostAfter =
                                DataEngine.dataHelper.getLocalCombUserUniqueKey() ==
                                        meetingUser.combUserUniqueKey
                            // The local user was host and no longer is, so the hand-raise requests
                            // held while hosting are cleared.
                            if (isMeHost == true && !isMeNewHostAfter) {
                                clearOldSpeakApplyList()
                            }
                            // Runs for a flip in either direction. For example, before false and
                            // after true (the local user became host) clears only the local apply
                            // status, while true to false also clears the old list above.
                            if (isMeHost != isMeNewHostAfter) {
                                clearLocalApplySpeakStatus()
                            }
                        }
                    }
                } ?: LogUtil.e(
                    TAG,
                    "can't find newHostUser newHostUserId :  ${data.newHostUserId}"
                )

            }
        }

        // Same steps as notifyHostChanged, but for the speaker role. It has no toast and no
        // old-list clearing; only the local apply status is reset on a flip.
        override fun notifySpeakerChanged(data: NotificationMeetingSpeakerChanged) {
            LogUtil.d(
                TAG, "notifySpeakerChanged() " +
                        "called with: data = $data"
            )
            data?.data?.let { data ->
                // 更新 meeting speaker 信息
                val newSpeakerUser =
                    DataEngine.dataHelper?.getSourceUserByUserId(data.newSpeakerUserId)
                // Captured before setSpeaker, so it holds the local speaker role from before this
                // notification.
                val isMeSpeakerBeforeIn =
                    DataEngine.dataHelper.isSpeaker()

                val isUserChanged: Boolean
                val isWpsUserIdChanged: Boolean
                val isUniqueChanged: Boolean

                // As with the host, an old/new pair that differs only in the wps id gives an empty
                // flag but still goes through mapping.
                isUserChanged = data.newSpeakerUserId != data.oldSpeakerUserId
                isWpsUserIdChanged = data.newSpeakerWpsUserId != data.oldSpeakerWpsUserId
                isUniqueChanged = data.newSpeakerUniqueId != data.oldSpeakerUniqueId

                val flag = if (isUserChanged || isUniqueChanged) {
                    "speaker.change"
                } else {
                    ""
                }

                // The argument order matches the host branch: speaker key first, then the stored
                // host id, then the local key.
                if (isUserChanged || isUniqueChanged) {
                    newSpeakerUser?.let { newUser ->
                        SortTool.sortCombUserList(
                            DataEngine.dataHelper.getCombUserList(),
                            newUser.combUserUniqueKey,
                            DataEngine.dataHelper.getHostUniqueId(),
                            DataEngine.dataHelper.getLocalCombUserUniqueKey()
                        )
                    }
                }

                // Missing users are handled the same way as for the host: the error is logged and
                // the stored speaker is left alone.
                newSpeakerUser?.let { meetingUser ->
                    object : MeetingUserDataMapper<MeetingUserBean>() {
                        override fun map(
                            serverData: MeetingUserBean,
                            busData: BaseUserBus.SimpleUser
                        ): Boolean {
                            val changed = isDiff(serverData, busData)
                            busData.copyProperties(serverData)
                            return changed
                        }
                    }.notifyMapper(
                        flag, meetingUser,
                        DataEngine.dataHelper?.getSpeakerValue()
                    ).apply {
                        userIdChanged = isUserChanged
                        wpsUserIdChanged = isWpsUserIdChanged
                        uniqueIdChanged = isUniqueChanged
                        if (this.isSend) {
                            DataEngine.dataHelper
                                .setSpeaker(this)

                            // 本地身份发生变化
                            @Suppress("SENSELESS_COMPARISON")
                            val isMeNewSpeakerAfter = DataEngine.dataHelper.getLocalCombUserUniqueKey() ==
                                    meetingUser.combUserUniqueKey
                            // Any change to the local speaker role, gained or lost, clears the
                            // local apply-to-speak status.
                            if (isMeSpeakerBeforeIn != isMeNewSpeakerAfter) {
                                clearLocalApplySpeakStatus()
                            }
                        }
                    }
                } ?: LogUtil.e(
                    TAG,
                    "can't find newSpeakerUser newSpeakerUserId :  ${data.newSpeakerUserId}"
                )
            }
        }
    }

    /**
     * Request-response handlers. The meeting-info snapshot updates host, speaker and creator in
     * that fixed order.
     */
    private val responseCallback: MSResponseCallBackAdapter =
        object : MSResponseCallBackAdapter() {
            override fun onMeetingInfo(data: MeetingGetInfoResponse) {
                LogUtil.i(TAG, "onMeetingInfo: ")
                // The snapshot is compared with the stored host, speaker and creator, not
                // with old/new pairs as in the notifications. A null data, data.data or meeting is
                // ignored.
                data?.data?.meeting?.let { meeting ->
                    val oldHostUser = DataEngine.dataHelper?.getHostValue()
                    // Null when no host is stored yet. Then a snapshot host with userId "a" gives
                    // null != "a", so the change flags are true, but hostFlag stays empty because
                    // oldHostUser2 is null.
                    val oldHostUser2 = if (DataEngine.dataHelper == null || oldHostUser == null) {
                        null
                    } else {
                        oldHostUser.data as BaseUserBus.SimpleUser?
                    }
                    // Taken before any setHost in this snapshot, so it is the role from before the
                    // snapshot.
                    val isMeHostBefore = DataEngine.dataHelper.isHost()

                    val isHostUserChanged: Boolean
                    val isHostUniqueChanged: Boolean

                    // If both the stored host and the snapshot host are null, both comparisons are
                    // null != null, which is false, so nothing is sorted or flagged.
                    isHostUserChanged = oldHostUser2?.userId != meeting.host?.userId
                    isHostUniqueChanged = oldHostUser2?.combUserUniqueKey !=
                            meeting.host?.combUserUniqueKey

                    // The first snapshot, with no stored host, sets the host without a
                    // "host.change" flag. Later snapshots set the flag only when the id or key
                    // differs.
                    val hostFlag = if (oldHostUser2 != null
                        && (isHostUserChanged || isHostUniqueChanged)
                    ) {
                        "host.change"
                    } else {
                        ""
                    }

                    // The speaker key comes from the stored speaker, which this snapshot has not
                    // updated yet. The speaker block below sorts again if the speaker changed.
                    if (isHostUserChanged || isHostUniqueChanged) {
                        SortTool.sortCombUserList(
                            DataEngine.dataHelper.getCombUserList(),
                            DataEngine.dataHelper.getSpeakerUser()?.combUserUniqueKey,
                            meeting.host?.combUserUniqueKey,
                            DataEngine.dataHelper.getLocalCombUserUniqueKey()
                        )
                    }

                    // A snapshot with no host leaves the stored host as it is.
                    meeting.host?.let {
                        object : MeetingUserDataMapper<WSUserBean>() {
                            override fun map(
                                serverData: WSUserBean,
                                busData: BaseUserBus.SimpleUser
                            ): Boolean {
                                val changed = isDiff(serverData, busData)
                                busData.copyProperties(serverData)
                                return changed
                            }
                        }.notifyMapper(
                            hostFlag, it,
                            DataEngine.dataHelper.getHostValue()
                        ).apply {
                            // The snapshot bean is compared on combUserUniqueKey only, so both the
                            // wps and unique flags take that result.
                            userIdChanged = isHostUserChanged
                            wpsUserIdChanged = isHostUniqueChanged
                            uniqueIdChanged = isHostUniqueChanged
                            if (this.isSend) {
                                DataEngine.dataHelper
                                    .setHost(this)

                                // 本地身份发生变化
                                @Suppress("SENSELESS_COMPARISON")
                                val isMeNewHostAfter =
                                    DataEngine.dataHelper.getLocalCombUserUniqueKey() ==
                                            meeting.host?.combUserUniqueKey
                                // Same role-flip rules as the host notification, but the after
                                // value is matched against the snapshot host's key.
                                if (isMeHostBefore == true && !isMeNewHostAfter) {
                                    clearOldSpeakApplyList()
                                }
                                if (isMeHostBefore != isMeNewHostAfter) {
                                    clearLocalApplySpeakStatus()
                                }
                            }
                        }
                    }

                    // Read after the host block, so any setHost above has already run before the
                    // speaker is handled.
                    val oldSpeakerUser = DataEngine.dataHelper?.getSpeakerValue()
                    val oldSpeakerUser2 =
                        if (DataEngine.dataHelper == null || oldSpeakerUser == null) {
                            null
                        } else {
                            oldSpeakerUser.data as BaseUserBus.SimpleUser?
                        }
                    // Taken before setSpeaker below, so it is the speaker role from before the
                    // snapshot.
                    val isMeSpeakerBefore = DataEngine.dataHelper.isSpeaker()

                    val isSpeakerUserChanged: Boolean
                    val isSpeakerUniqueChanged: Boolean

                    isSpeakerUserChanged = oldSpeakerUser2?.userId !=
                            meeting.speaker?.userId
                    isSpeakerUniqueChanged = oldSpeakerUser2?.combUserUniqueKey !=
                            meeting.speaker?.combUserUniqueKey

                    // As with the host, an empty stored speaker gives an empty flag even when the
                    // snapshot has a speaker.
                    val speakerFlag = if (oldSpeakerUser2 != null
                        && (isSpeakerUserChanged || isSpeakerUniqueChanged)
                    ) {
                        "speaker.change"
                    } else {
                        ""
                    }

                    if (isSpeakerUserChanged || isSpeakerUniqueChanged) {
                        // The host key here comes from getHostUser, which is called after the host
                        // block above.
                        SortTool.sortCombUserList(
                            DataEngine.dataHelper.getCombUserList(),
                            meeting.speaker?.combUserUniqueKey,
                            DataEngine.dataHelper.getHostUser()?.combUserUniqueKey,
                            DataEngine.dataHelper.getLocalCombUserUniqueKey()
                        )
                    }

                    // A snapshot with no speaker leaves the stored speaker as it is.
                    meeting.speaker?.let {
                        object : MeetingUserDataMapper<WSUserBean>() {
                            override fun map(
                                serverData: WSUserBean,
                                busData: BaseUserBus.SimpleUser
                            ): Boolean {
                                val changed = isDiff(serverData, busData)
                                busData.copyProperties(serverData)
                                return changed
                            }
                        }.notifyMapper(
                            speakerFlag, it,
                            DataEngine.dataHelper?.getSpeakerValue()
                        ).apply {
                            userIdChanged = isSpeakerUserChanged
                            wpsUserIdChanged = isSpeakerUniqueChanged
                            uniqueIdChanged = isSpeakerUniqueChanged
                            if (this.isSend) {
                                DataEngine.dataHelper
                                    .setSpeaker(this)

                                // 本地身份发生变化
                                @Suppress("SENSELESS_COMPARISON")
                                val isMeNewSpeakerAfter = DataEngine.dataHelper.getLocalCombUserUniqueKey() ==
                                        meeting.speaker?.combUserUniqueKey
                                // A flip either way clears the local apply-to-speak status; the
                                // speaker block never clears the old list.
                                if (isMeSpeakerBefore != isMeNewSpeakerAfter) {
                                    clearLocalApplySpeakStatus()
                                }
                            }
                        }
                    }

                    // The creator is mapped with the same diff and flag rules, but without
                    // re-sorting the list or checking for role flips.
                    val oldCreator = DataEngine.dataHelper?.getCreatorValue()
                    val oldCreator2 = if (DataEngine.dataHelper == null || oldCreator == null) {
                        null
                    } else {
                        oldCreator.data as BaseUserBus.SimpleUser?
                    }

                    val isCreatorUserChanged: Boolean
                    val isCreatorUniqueChanged: Boolean

                    isCreatorUserChanged = oldCreator2?.userId !=
                            meeting.creator?.userId
                    isCreatorUniqueChanged = oldCreator2?.combUserUniqueKey !=
                            meeting.creator?.combUserUniqueKey

                    // As with host and speaker, the first creator stored from a snapshot gets an
                    // empty flag; later changes give "creator.change".
                    val creatorFlag = if (oldCreator2 != null
                        && (isCreatorUserChanged || isCreatorUniqueChanged)
                    ) {
                        "creator.change"
                    } else {
                        ""
                    }

                    meeting.creator?.let {
                        object : MeetingUserDataMapper<WSUserBean>() {
                            override fun map(
                                serverData: WSUserBean,
                                busData: BaseUserBus.SimpleUser
                            ): Boolean {
                                val changed = isDiff(serverData, busData)
                                busData.copyProperties(serverData)
                                return changed
                            }
                        }.notifyMapper(
                            creatorFlag, it,
                            DataEngine.dataHelper?.getCreatorValue()
                        ).apply {
                            userIdChanged = isCreatorUserChanged
                            wpsUserIdChanged = isCreatorUniqueChanged
                            uniqueIdChanged = isCreatorUniqueChanged
                            if (this.isSend) {
                                DataEngine.dataHelper
                                    .setCreator(this)
                            }
                        }
                    }
                }
            }

            // Only error code 207 is acted on. It posts a toast saying the target user is not
            // allowed to be set as host; all other codes, including success, do nothing here.
            override fun onMeetingHostSet(data: BaseResponseMessage) {
                data?.let {
                    when (it.errorCode) {
                        207 -> {
                            val toastNotify = ShowToastNotify()
                            @Suppress("SPELL_CHECKING_INSPECTION")
                            toastNotify.message = "目标用户不被允许设置为主持人"
                            EventBus.getDefault().post(toastNotify)
                        }
                    }
                }
            }

            // Only error code 208 is acted on. It posts a toast saying the target user is not
            // allowed to be set as presenter; other codes are ignored.
            override fun onMeetingSpeakerSet(data: BaseResponseMessage) {
                data?.let {
                    when (it.errorCode) {
                        208 -> {
                            val toastNotify = ShowToastNotify()
                            @Suppress("SPELL_CHECKING_INSPECTION")
                            toastNotify.message = "目标用户不被允许设置为演示者"
                            EventBus.getDefault().post(toastNotify)
                        }
                    }
                }
            }

        }

    /**
     * Returns the same adapter instance on every call, so the one registered with the socket layer
     * is the one defined above.
     */
    override fun getMSResponseCallBack(): MSResponseCallBackAdapter {
        return responseCallback
    }

    /**
     * Returns the same notify adapter instance on every call.
     */
    override fun getMSNotifyCallBack(): MSNotifyCallBackAdapter {
        return msNotifyCallBackAdapter
    }

    // 清除暂存的旧端举手记录
    private fun clearOldSpeakApplyList() {
        // The log text is the same for both clearing methods, so the log alone cannot tell which
        // one ran.
        LogUtil.d(
            TAG, "me's role has changed, clearOldSpeakApplyList"
        )
        // Looks up the implementation registered under the key "ApplySpeakPlugin". If the lookup
        // yields null, the safe call skips onHostRoleChanged and nothing is cleared.
        MServiceLoader.load(ApplySpeakPluginInterface::class.java)
            .get<ApplySpeakPluginInterface>("ApplySpeakPlugin").apply {
                this?.onHostRoleChanged()
            }
    }

    // 清除本端主动举手状态
    private fun clearLocalApplySpeakStatus() {
        // Called whenever the local host or speaker role flips, whether from a notification or
        // from a snapshot.
        LogUtil.d(
            TAG, "me's role has changed, clearLocalApplySpeakStatus"
        )
        // Uses the same lookup as clearOldSpeakApplyList but calls onMuteControlChanged; a null
        // lookup result is skipped without error.
        MServiceLoader.load(ApplySpeakPluginInterface::class.java)
            .get<ApplySpeakPluginInterface>("ApplySpeakPlugin").apply {
                this?.onMuteControlChanged()
            }
    }

    /**
     * Holds only the log tag shared by every log call in this plugin.
     */
    companion object {
        private const val TAG = "MUserInfoPlugin"
    }
}
