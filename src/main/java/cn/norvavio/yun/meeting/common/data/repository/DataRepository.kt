/*
 * Gathers shared meeting state into one open holder class: device statuses sit in StateLiveData
 * fields, meeting, user and event data in MeetingLiveData fields, and plain maps and a list hold
 * user lookups. Every field is a val created with the instance, so references stay fixed while
 * their contents change. Readers and writers work through one shared repository instance, and
 * nothing here enforces call order or locking.
 */
package cn.norvavio.yun.meeting.common.data.repository

import cn.norvavio.yun.meeting.common.bean.bus.ApplySpeakListBus
import cn.norvavio.yun.meeting.common.bean.bus.ApplySpeakStatusBus
import cn.norvavio.yun.meeting.common.bean.bus.BaseUserBus
import cn.norvavio.yun.meeting.common.bean.bus.CombUser
import cn.norvavio.yun.meeting.common.bean.bus.DemoNotifyBus
import cn.norvavio.yun.meeting.common.bean.bus.DurationBalanceBus
import cn.norvavio.yun.meeting.common.bean.bus.MeetingApplyListBus
import cn.norvavio.yun.meeting.common.bean.bus.MeetingControlStateBus
import cn.norvavio.yun.meeting.common.bean.bus.MeetingFileBus
import cn.norvavio.yun.meeting.common.bean.bus.MeetingInfoBus
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUnJoinUserListBus
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUnjoinedUser
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBean
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserListBus
import cn.norvavio.yun.meeting.common.bean.bus.MultiDeviceListBus
import cn.norvavio.yun.meeting.common.bean.bus.RtcDetailInfoBus
import cn.norvavio.yun.meeting.common.bean.bus.ScreenCastStatusBus
import cn.norvavio.yun.meeting.common.bean.bus.ScreenShareBeanBus
import cn.norvavio.yun.meeting.common.bean.bus.SocketEventBus
import cn.norvavio.yun.meeting.common.bean.bus.UserUpdateBus
import cn.norvavio.yun.meeting.common.bean.bus.YunRecordInfoBus
import cn.norvavio.yun.meeting.common.bean.websocket.multidevice.MeetingRTCUserBean
import cn.norvavio.yun.meeting.common.data.util.StateLiveData
import cn.norvavio.yun.meeting.common.util.MeetingLiveData

/**
 * Open so it can be subclassed, and it declares no methods, only shared state.
 */
open class DataRepository {
    val demo = MeetingLiveData<DemoNotifyBus>()
    /**
     * This passes true to MeetingLiveData, as do localUser, audioUser, cameraUser and
     * screenCastStatusBus, while every other MeetingLiveData field uses the no-argument
     * constructor.
     */
    val yunRecordInfoBus = MeetingLiveData<YunRecordInfoBus>(true)

    /**
     * These five device statuses are bare Int holders, not RTCStatus or AudioRouteStatus objects.
     */
    val audioStatusData = StateLiveData<Int>()
    val microStatusData = StateLiveData<Int>()
    val speakerStatusData = StateLiveData<Int>()
    val cameraStatusData = StateLiveData<Int>()
    val audioRouteStatusData = StateLiveData<Int>()

    val localUser = MeetingLiveData<MeetingUserBean>(true)
    val audioUser = MeetingLiveData<MeetingUserBean>(true)
    val cameraUser = MeetingLiveData<MeetingUserBean>(true)

    val socketEvent = MeetingLiveData<SocketEventBus>()
    val meetingFileBus = MeetingLiveData<MeetingFileBus>()
    val meetingControlSateBus = MeetingLiveData<MeetingControlStateBus>()
    val meetingInfoBus = MeetingLiveData<MeetingInfoBus>()
    val userUpdateBus = MeetingLiveData<UserUpdateBus>()
    val creator = MeetingLiveData<BaseUserBus>()
    val host = MeetingLiveData<BaseUserBus>()
    val speaker = MeetingLiveData<BaseUserBus>()
    val screenShare = MeetingLiveData<ScreenShareBeanBus>()

    val localUserId = MeetingLiveData<String>()

    val meetingRoomId = MeetingLiveData<Long>()
    val meetingCombUserList = MeetingLiveData<MeetingUserListBus>()
    val meetingUnJoinedUserList = MeetingLiveData<MeetingUnJoinUserListBus>()
    val multiDeviceListBus = MeetingLiveData<MultiDeviceListBus>()
    val rtcDetailInfoBus = MeetingLiveData<RtcDetailInfoBus>()
    val durationBalanceBus = MeetingLiveData<DurationBalanceBus>()
    val meetingApplyListBus = MeetingLiveData<MeetingApplyListBus>()
    val meetingApplySpeakListBus = MeetingLiveData<ApplySpeakListBus>()
    val meetingApplySpeakStatusBus = MeetingLiveData<ApplySpeakStatusBus>()
    /**
     * Plain HashMaps with no locking of their own, where a put with an existing key replaces the
     * earlier entry, so each key holds at most one user.
     */
    val unJoinedUsersMap = HashMap<Long, MeetingUnjoinedUser>()
    val meetingCombUserMap = HashMap<String, CombUser>()

    val sourcesUsersMap = HashMap<String, MeetingUserBean>()

    /**
     * Unlike the maps above, this list keeps insertion order and allows duplicate entries.
     */
    val rtcUsers = mutableListOf<MeetingRTCUserBean>()

    /**
     * Because this field is internal, it is visible only inside this module, unlike the public
     * fields above.
     */
    internal val screenCastStatusBus = MeetingLiveData<ScreenCastStatusBus>(true)
}
