/*
 * Holds the live state of one meeting session and answers questions about it. Observable holders
 * inherited from DataRepository carry device statuses, roles, meeting info, apply lists and the
 * multi-device list. Setters hand their writes to ThreadManager's runOnUi, and each observe method
 * attaches an observer to a lifecycle owner, or forever when the owner is null. The source-user
 * map, the comb-user map, the unjoined-user map and the rtc user list each sit behind their own
 * ReentrantLock, and readers get list snapshots built under that lock. Role checks look up the
 * speaker, host or creator bean in the source map through its bus, then match userId, wpsUserId or
 * meetingRoomId; clear resets the buses and empties every collection.
 */
package cn.norvavio.yun.meeting.common.data

import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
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
import cn.norvavio.yun.meeting.common.bean.bus.ScreenShareBeanBus
import cn.norvavio.yun.meeting.common.bean.bus.SocketEventBus
import cn.norvavio.yun.meeting.common.bean.bus.UserUpdateBus
import cn.norvavio.yun.meeting.common.bean.bus.YunRecordInfoBus
import cn.norvavio.yun.meeting.common.bean.rtc.LocalAccessPoint
import cn.norvavio.yun.meeting.common.bean.server.MeetingGetInfoResponse
import cn.norvavio.yun.meeting.common.bean.server.meetingroom.MeetingRoomDeviceInfo
import cn.norvavio.yun.meeting.common.bean.websocket.multidevice.MeetingRTCUserBean
import cn.norvavio.yun.meeting.common.data.repository.DataRepository
import cn.norvavio.yun.meeting.common.data.util.AudioRouteStatus
import cn.norvavio.yun.meeting.common.data.util.MeetingRTCStatus
import cn.norvavio.yun.meeting.common.data.util.RTCStatus
import cn.norvavio.yun.meeting.common.data.util.StateLiveData
import cn.norvavio.yun.meeting.common.util.SortTool
import cn.norvavio.yun.meetingbase.common.ThreadManager
import cn.norvavio.yun.meetingbase.util.CommonUtil
import cn.norvavio.yun.meetingbase.util.LogUtil
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

/**
 * Reads and writes the holders and maps declared in DataRepository. Writes to the holders go
 * through runOnUi, while the plain collections are changed directly under their locks.
 */
class DataHelper : DataRepository() {
    companion object {
        const val TAG = "DataHelper"
    }

    /**
     * One lock per collection, so work on the comb map does not wait on the source map and the
     * reverse. A ReentrantLock lets the same thread take it again, which getCombUserByWpsUserId
     * relies on when it calls getCombUserListCopy inside combUserSafeRun.
     */
    private val sourceMapLock: Lock = ReentrantLock()
    private val combMapLock: Lock = ReentrantLock()
    private val rtcListLock: Lock = ReentrantLock()
    private val unjoinedMapLock: Lock = ReentrantLock()
    private val multiDevicesLock: Lock = ReentrantLock()

    // Each *SafeRun helper runs the action while holding the lock of the collection it guards.
    private fun <T> combUserSafeRun(action: DataHelper.() -> T): T {
        // The action's return value passes straight out, so a caller can read a value computed
        // while the lock was held. The finally block releases the lock even when the action
        // throws.
        try {
            combMapLock.lock()
            return action(this)
        } finally {
            combMapLock.unlock()
        }
    }

    private fun <T> multiDevicesSafeRun(action: DataHelper.() -> T): T {
        try {
            multiDevicesLock.lock()
            return action(this)
        } finally {
            multiDevicesLock.unlock()
        }
    }

    /**
     * Guards sourcesUsersMap. getSourceUserListCopy and the lookups below run under it, and
     * callers can iterate the returned snapshot after the lock is released.
     */
    private fun <T> sourceUserSafeRun(action: DataHelper.() -> T): T {
        try {
            sourceMapLock.lock()
            return action(this)
        } finally {
            sourceMapLock.unlock()
        }
    }

    private fun <T> unjoinedUserSafeRun(action: DataHelper.() -> T): T {
        try {
            unjoinedMapLock.lock()
            return action(this)
        } finally {
            unjoinedMapLock.unlock()
        }
    }

    /**
     * The whole reset, buses and locked collections alike, runs as one block handed to runOnUi
     * rather than on the caller's thread.
     */
    fun clear() {
        ThreadManager.getInstance().runOnUi {
            safeClear()
        }
    }

    /**
     * Most buses go back to null. The three apply buses use their own clear() instead of being
     * assigned null, and the four locked collections are emptied last, each under its own lock.
     */
    private fun safeClear() {
        audioStatusData.value = null
        microStatusData.value = null
        speakerStatusData.value = null
        cameraStatusData.value = null
        audioRouteStatusData.value = null
        localUser.value = null
        audioUser.value = null
        cameraUser.value = null
        socketEvent.value = null
        meetingFileBus.value = null
        meetingControlSateBus.value = null
        meetingInfoBus.value = null
        userUpdateBus.value = null
        creator.value = null
        host.value = null
        speaker.value = null
        screenShare.value = null
        localUserId.value = null
        // Zero rather than null. getLocalMeetingRoomId reads either one as 0, and
        // isOnlyMeetingRoomUser then returns false because it needs a positive room id.
        meetingRoomId.value = 0L
        meetingCombUserList.value = null
        meetingUnJoinedUserList.value = null
        multiDeviceListBus.value = null
        rtcDetailInfoBus.value = null
        yunRecordInfoBus.value = null
        meetingApplyListBus.clear()
        meetingApplySpeakStatusBus.clear()
        meetingApplySpeakListBus.clear()
        clearUnjoinedUserMap()
        clearCombUserMap()
        clearSourceMap()
        clearRtcUsers()
    }

    /**
     * Empties the list held by the current bus value in place and posts no new value. LiveData
     * observers are only notified on a new setValue, so they see the change the next time the bus
     * is set.
     */
    internal fun clearCombUserList() {
        combUserSafeRun {
            meetingCombUserList?.value?.data?.clear()
        }
    }

    /**
     * An entry whose combUserUniqueKey is empty is dropped. Otherwise the entry is appended to the
     * bus's list in place, with no duplicate check and nothing posted; setCombUserList publishes a
     * list.
     */
    internal fun addCombUser(value: CombUser) {
        if (TextUtils.isEmpty(value.combUserUniqueKey)) {
            return
        }
        meetingCombUserList?.value?.data?.add(value)
    }

    /**
     * Matches on combUserUniqueKey, not on identity, and removes only the first match. The break
     * right after removeAt also stops the index loop before it can run past the shortened list.
     */
    internal fun removeCombUser(value: CombUser) {
        if (TextUtils.isEmpty(value.combUserUniqueKey)) {
            return
        }
        meetingCombUserList?.let {
            it.value?.data?.let {
                for (index in it.indices) {
                    if (it[index].combUserUniqueKey == value.combUserUniqueKey) {
                        it.removeAt(index)
                        break
                    }
                }
            }
        }
    }

    /**
     * Puts one device into the multi-device bus, creating the bus value and its list if either is
     * missing. A bean with a blank deviceId changes nothing and posts nothing. Otherwise the
     * device replaces a listed entry with the same deviceId at that entry's position, or is
     * appended and the list re-sorted by deviceType. For example, in [d1, d2] a new bean with id
     * d2 takes index 1, while a bean with id d3 is appended and then sorted.
     */
    internal fun addMultiDevice(deviceUser: MeetingUserBean) {
        ThreadManager.getInstance().runOnUi({
            multiDeviceListBus?.let {
                var data: MultiDeviceListBus? = it.value
                // A newly built value is only attached to the bus by the assignment at the end of
                // this block.
                if (data == null) {
                    data = MultiDeviceListBus()
                }
                if (data.data == null) {
                    data.data = mutableListOf()
                }
                data.data?.let { list ->
                    if (!deviceUser.deviceId.isNullOrBlank()) {
                        // A device with the same id is replaced in place, otherwise the device is appended
                        var isHaveSameData = false
                        var sameIndex = 0
                        // The list changes inside the for-each loop, but break follows at once, so
                        // the iterator never advances over the changed list. sameIndex keeps the
                        // replaced entry's old position.
                        for (user in list) {
                            if (deviceUser.deviceId == user.deviceId) {
                                list.remove(user)
                                list.add(sameIndex, deviceUser)
                                isHaveSameData = true
                                break
                            }
                            sameIndex++
                        }
                        if (!isHaveSameData) {
                            // Only an append triggers sortList, so a replacement keeps the current
                            // order. If add returns false, the block returns without posting.
                            if (list.add(deviceUser)) {
                                sortList(list)
                            } else {
                                return@runOnUi
                            }
                        }
                        // Setting the same object back makes the bus notify observers about the
                        // in-place edit.
                        multiDeviceListBus.value = data
                    }
                }
            }
        })
    }

    /**
     * Device states 3 and 4 count as not usable and every other value counts as usable. The
     * update*AbleStatus methods copy a state only when this result differs between old and new, so
     * 1 to 2 keeps the old value while 2 to 3 is copied.
     */
    private fun isDeviceAble(deviceState: Int): Boolean {
        return !(deviceState == 3 || deviceState == 4)
    }

    /**
     * If a listed device has the same deviceId as the argument but a different userId, that entry
     * is removed and the argument is appended at the end, with no re-sort. cameraUser is then set,
     * to null as well, and the multi-device bus is assigned its own value so observers are
     * notified even when the list was not touched.
     */
    fun setCameraUser(meetingUsers: MeetingUserBean?) {
        LogUtil.d(TAG, "setCameraUser | meetingUsers =  ${meetingUsers.toString()}")
        ThreadManager.getInstance().runOnUi {
            multiDeviceListBus?.let {
                it.value?.let { data ->
                    data.data?.let { list ->
                        for (user in list) {
                            if (meetingUsers != null && user.deviceId == meetingUsers.deviceId) {
                                if (user.userId != meetingUsers.userId) {
                                    multiDeviceListBus.value?.data?.remove(user)
                                    multiDeviceListBus.value?.data?.add(meetingUsers)
                                    break
                                }
                            }
                        }
                    }
                }
            }
            cameraUser.value = meetingUsers
            multiDeviceListBus.value = multiDeviceListBus.value
        }
    }

    /**
     * With fromType 0 the state is also written onto the local user's source bean, if one is
     * stored under localUserId. Any other fromType only updates the shared speaker status bus
     * through setSpeakerStatus.
     */
    fun setLocalUserSpeakerState(rtcDeviceStatus: Int, fromType: Int) {
        if (fromType == 0) {
            getSourceUserByUserId(localUserId?.value)?.let {
                it.speakerState = rtcDeviceStatus
            }
        }
        setSpeakerStatus(rtcDeviceStatus, fromType)
    }

    /**
     * Does nothing when no source bean is stored under the local user id. getUserWithAgoraUserID
     * later matches lookups against this screenAgoraUserId.
     */
    fun setLocalUserScreenShareAgoraId(agoraId: Int) {
        getSourceUserByUserId(localUserId?.value)?.let {
            it.screenAgoraUserId = agoraId
        }
    }

    /**
     * Renames the local comb user object in place and posts nothing; a null name leaves it
     * unchanged.
     */
    fun setLocalUserName(name: String?) {
        name?.let {
            getCombUser(getLocalCombUserUniqueKey())?.name = it
        }
    }

    /**
     * Follows the same swap-then-notify steps as setCameraUser, but for audioUser. The block sits
     * inside a catch-all, so an exception thrown there ends the block with nothing reported.
     */
    fun setAudioUser(meetingUser: MeetingUserBean?) {
        LogUtil.d(TAG, "setAudioUser |  meetingUser = ${meetingUser.toString()}")
        ThreadManager.getInstance().runOnUi {
            try {
                multiDeviceListBus?.let {
                    it.value?.let { data ->
                        data.data?.let { list ->
                            for (user in list) {
                                if (meetingUser != null && user.deviceId == meetingUser.deviceId &&
                                    user.userId != meetingUser.userId
                                ) {
                                    multiDeviceListBus?.value?.data?.remove(user)
                                    multiDeviceListBus?.value?.data?.add(meetingUser)
                                    break
                                }
                            }
                        }
                    }
                }
                audioUser.value = meetingUser
                multiDeviceListBus.value = multiDeviceListBus.value
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Same fromType 0 rule as setLocalUserSpeakerState, writing cameraState and then the camera
     * status bus.
     */
    fun setLocalUserCameraStatus(rtcDeviceStatus: Int, fromType: Int) {
        if (fromType == 0) {
            getSourceUserByUserId(localUserId?.value)?.let {
                it.cameraState = rtcDeviceStatus
            }
        }
        setCameraStatus(rtcDeviceStatus, fromType)
    }

    /**
     * Same fromType 0 rule, writing audioState and then the audio status bus.
     */
    fun setLocalUserAudioStatus(rtcDeviceStatus: Int, fromType: Int) {
        if (fromType == 0) {
            getSourceUserByUserId(localUserId?.value)?.let {
                it.audioState = rtcDeviceStatus
            }
        }
        setAudioStatus(rtcDeviceStatus, fromType)
    }

    /**
     * Same fromType 0 rule, writing micState and then the microphone status bus.
     */
    fun setLocalUserMicroPhoneStatus(rtcDeviceStatus: Int, fromType: Int) {
        if (fromType == 0) {
            getSourceUserByUserId(localUserId?.value)?.let {
                it.micState = rtcDeviceStatus
            }
        }
        setMicroStatus(rtcDeviceStatus, fromType)
    }

    /**
     * True as soon as getLinkTVList finds at least one listed device whose deviceType is "tv".
     */
    fun hasLinkTVDevice(): Boolean {
        return getLinkTVList().size > 0
    }

    /**
     * Batch form of addMultiDevice. Each bean with a non-blank deviceId either replaces the entry
     * with the same deviceId at its index, or is appended and the whole list is sorted again. The
     * bus is posted once after the loop, even if every bean was skipped. Example: [pc d1, tv d2]
     * plus [d2', pad d3] gives d2' at index 1, then d3 appended and sorted into pad, pc, tv.
     */
    internal fun addMultiDevices(deviceUsers: List<MeetingUserBean>) {
        ThreadManager.getInstance().runOnUi({
            multiDeviceListBus?.let {
                var data: MultiDeviceListBus? = it.value
                if (data == null) {
                    data = MultiDeviceListBus()
                }
                if (data.data == null) {
                    data.data = mutableListOf()
                }
                data.data?.let { list ->
                    for (meetingUser in deviceUsers) {
                        if (!meetingUser.deviceId.isNullOrBlank()) {
                            var isHaveSameData = false
                            var sameIndex = 0
                            // This loop only finds the index and does not change the list, so the
                            // removeAt and add below happen after iteration has ended.
                            for (user in list) {
                                if (meetingUser.deviceId == user.deviceId) {
                                    isHaveSameData = true
                                    break
                                }
                                sameIndex++
                            }
                            if (isHaveSameData) {
                                list.removeAt(sameIndex)
                                list.add(sameIndex, meetingUser)
                            } else {
                                if (list.add(meetingUser)) {
                                    sortList(list)
                                }
                            }
                        }
                    }
                    multiDeviceListBus.value = data
                }
            }
        })
    }

    /**
     * Only changes the bus list, not unJoinedUsersMap; removeUnjoinedUser handles both. When the
     * bus has no value yet, it only queues the creation of an empty one, and nothing is removed on
     * that call.
     */
    internal fun removeUnJoinedUserList(unjoinedWpsUserId: Long) {
        meetingUnJoinedUserList?.let {
            if (it.value == null) {
                ThreadManager.getInstance().runOnUi(Runnable {
                    // Checked again inside the queued block, so an empty value is only created
                    // when nothing has been set in the meantime.
                    if (it.value == null) {
                        it.value = MeetingUnJoinUserListBus()
                    }
                })
            } else {
                // A list created here is empty, so there is nothing to remove on this call. The
                // event is still reset and the value republished below.
                if (it.value!!.data == null) {
                    it.value!!.data = mutableListOf()
                } else {
                    // Removes only the first entry with a matching wpsUserId, and break stops
                    // iteration right after the removal.
                    it.value!!.data?.let { list ->
                        for (i in list) {
                            if (i.wpsUserId == unjoinedWpsUserId) {
                                list.remove(i)
                                break
                            }
                        }
                    }
                }
                // The event field is overwritten before republishing, so observers of this update
                // do not see the event carried by the previous value.
                it.value!!.event = ""
                ThreadManager.getInstance().runOnUi(Runnable {
                    it.value = it.value
                })
            }
        }
    }

    /**
     * Removes only the first device whose userId equals the argument. Because this is Kotlin ==, a
     * null argument matches a device whose userId is null. The bus is republished whether or not
     * anything matched.
     */
    fun removeMultiDeviceByUserId(userId: String?) {
        ThreadManager.getInstance().runOnUi {
            multiDeviceListBus?.let {
                if (it.value != null && it.value!!.data != null) {
                    multiDeviceListBus?.value?.data?.let { list ->
                        list.find { meetingUser ->
                            userId == meetingUser.userId
                        }?.let { found -> list.remove(found) }
                    }
                    multiDeviceListBus.value = it.value
                }
            }
        }
    }

    /**
     * Same first-match removal and republish as removeMultiDeviceByUserId, matched on deviceId.
     */
    internal fun removeMultiDeviceByDeviceId(deviceId: String?) {
        ThreadManager.getInstance().runOnUi {
            multiDeviceListBus?.let {
                if (it.value != null && it.value!!.data != null) {
                    multiDeviceListBus?.value?.data?.let { list ->
                        list.find { meetingUser ->
                            deviceId == meetingUser.deviceId
                        }?.let { found -> list.remove(found) }
                    }
                    multiDeviceListBus.value = it.value
                }
            }
        }
    }

    /**
     * Matches on the argument's deviceId, not on object identity, so any listed bean with that
     * deviceId is the one removed.
     */
    fun removeMultiDevice(deviceUser: MeetingUserBean) {
        ThreadManager.getInstance().runOnUi {
            multiDeviceListBus?.let {
                if (it.value != null && it.value!!.data != null) {
                    multiDeviceListBus?.value?.data?.let { list ->
                        list.find { meetingUser ->
                            deviceUser.deviceId == meetingUser.deviceId
                        }?.let { found -> list.remove(found) }
                    }
                    multiDeviceListBus.value = it.value
                }
            }
        }
    }

    /**
     * Sets the whole bus value to null rather than emptying the list. observerMultiDeviceList then
     * forwards null, and getMultiDeviceList returns a fresh empty list.
     */
    internal fun removeAllMultiDevice() {
        ThreadManager.getInstance().runOnUi {
            multiDeviceListBus?.value = null
        }
    }

    /**
     * Works on a snapshot of the source users, so the source lock is held only while the copy is
     * made. Keeps users in the given room whose scene is "room_control".
     */
    fun filterMeetingRoomCtrDeviceList(meetingRoomId: Long): List<MeetingUserBean> {
        val list: MutableList<MeetingUserBean> = ArrayList()
        val sourceUserList = getSourceUserListCopy()
        sourceUserList.forEach {
            if (it.meetingRoomId == meetingRoomId && it.scene == "room_control") {
                list.add(it)
            }
        }
        return list
    }

    /**
     * If deviceInfo has a room with a positive id, users are matched by meetingRoomId. Otherwise
     * they are matched by comparing deviceInfo.uuid with deviceId. Example: room id 12 returns
     * every source user with meetingRoomId 12, while no room returns the users whose deviceId
     * equals the uuid.
     */
    fun filterMeetingRoomDeviceList(deviceInfo: MeetingRoomDeviceInfo): List<MeetingUserBean> {
        val list: MutableList<MeetingUserBean> = java.util.ArrayList()
        for (meetingUser in getSourceUserListCopy()) {
            if (deviceInfo.room != null && deviceInfo.room!!.id > 0) {
                if (deviceInfo.room!!.id.toLong() ==
                    meetingUser.meetingRoomId
                ) {
                    list.add(meetingUser)
                }
            } else {
                if (deviceInfo.uuid == meetingUser.deviceId) {
                    list.add(meetingUser)
                }
            }
        }
        return list
    }

    /**
     * A null userId does nothing. The first listed device with that userId gets the new
     * layoutMode, and the bus is posted only when a match was found.
     */
    fun updateMultiDeviceListLayoutMode(userId: String?, layoutMode: Int) {
        ThreadManager.getInstance().runOnUi {
            userId?.let {
                multiDeviceListBus?.let {
                    // With no bus value, this call only queues the creation of an empty list
                    // holder, and the requested layoutMode is not stored anywhere.
                    if (it.value == null) {
                        ThreadManager.getInstance().runOnUi(Runnable {
                            if (it.value == null) {
                                it.value = MultiDeviceListBus()
                            }
                        })
                    } else {
                        if (it.value!!.data == null) {
                            it.value!!.data = mutableListOf()
                        }
                        it.value!!.data?.let { list ->
                            for (user in list) {
                                if (user.userId == userId) {
                                    user.layoutMode = layoutMode
                                    multiDeviceListBus.value = it.value
                                    break
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * True when the local meeting room id is positive and the local wps id is either 0 or equal to
     * the room id. Example: room 7 with wps 0 or wps 7 gives true, room 7 with wps 9 gives false,
     * and any room id of 0 gives false. An unparseable wps id reads -1 and fails both tests.
     */
    fun isOnlyMeetingRoomUser(): Boolean {
        return (getLocalWpsUserId() == 0L || getLocalMeetingRoomId() == getLocalWpsUserId()) &&
            getLocalMeetingRoomId() > 0
    }

    /**
     * Same room-only rule as above, applied to the given bean; null gives false.
     */
    fun isOnlyMeetingRoomUser(meetingUser: MeetingUserBean?): Boolean {
        return meetingUser?.let {
            (it.wpsUserId == 0L || it.meetingRoomId == it.wpsUserId) &&
                it.meetingRoomId > 0
        } ?: false
    }

    /**
     * Same room-only rule applied to a comb user; null gives false.
     */
    fun isOnlyMeetingRoomUser(combUser: CombUser?): Boolean {
        return combUser?.let {
            (it.wpsUserId == 0L || it.meetingRoomId == it.wpsUserId) &&
                it.meetingRoomId > 0
        } ?: false
    }

    fun setMeetingRoomId(meetingRoomId: Long) {
        ThreadManager.getInstance().runOnUi {
            this.meetingRoomId?.value = meetingRoomId
        }
    }

    /**
     * Finds the listed device by userId, not deviceId. For audio, mic and speaker state in turn,
     * the incoming value is copied only when isDeviceAble gives a different answer for it.
     * Example: listed micState 1 and incoming 2 keeps 1, while incoming 4 replaces it. The bus is
     * republished whenever a match exists, even if nothing was copied.
     */
    internal fun updateMultiDeviceAudioAbleStatus(meetingUser: MeetingUserBean?) {
        ThreadManager.getInstance().runOnUi {
            meetingUser?.let { _ ->
                multiDeviceListBus?.let {
                    if (it.value != null && it.value!!.data != null) {
                        multiDeviceListBus?.value?.data?.let { list ->
                            val user = list.find { findUser ->
                                findUser.userId == meetingUser.userId
                            }
                            user?.let { findUser ->
                                if (isDeviceAble(meetingUser.audioState) !=
                                    isDeviceAble(findUser.audioState)
                                ) {
                                    findUser.audioState = meetingUser.audioState
                                }
                                if (isDeviceAble(meetingUser.micState) !=
                                    isDeviceAble(findUser.micState)
                                ) {
                                    findUser.micState = meetingUser.micState
                                }
                                if (isDeviceAble(meetingUser.speakerState) !=
                                    isDeviceAble(findUser.speakerState)
                                ) {
                                    findUser.speakerState = meetingUser.speakerState
                                }
                                multiDeviceListBus.value = it.value
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Camera counterpart of updateMultiDeviceAudioAbleStatus, comparing only cameraState under the
     * same usable-flip rule.
     */
    internal fun updateMultiDeviceCameraAbleStatus(meetingUser: MeetingUserBean?) {
        ThreadManager.getInstance().runOnUi {
            meetingUser?.let { _ ->
                multiDeviceListBus?.let {
                    if (it.value != null && it.value!!.data != null) {
                        multiDeviceListBus?.value?.data?.let { list ->
                            val user = list.find { findUser ->
                                findUser.userId == meetingUser.userId
                            }
                            user?.let { findUser ->
                                if (isDeviceAble(meetingUser.cameraState) !=
                                    isDeviceAble(findUser.cameraState)
                                ) {
                                    findUser.cameraState = meetingUser.cameraState
                                }
                                multiDeviceListBus.value = it.value
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * sortWith on a MutableList is a stable sort, so devices with equal deviceType keep their
     * relative order. Lists of zero or one element are left alone.
     */
    internal fun sortList(deviceUsers: MutableList<MeetingUserBean>?) {
        if (deviceUsers != null && deviceUsers.size >= 2) {
            deviceUsers.sortWith(compareBy { it.deviceType })
        }
    }

    /**
     * A null key or null bean is ignored. An existing entry under the same key is replaced.
     */
    internal fun putCombUser(combUserUniqueKey: String?, userBean: CombUser?) {
        combUserSafeRun {
            if (userBean != null && combUserUniqueKey != null) {
                meetingCombUserMap?.let {
                    it[combUserUniqueKey] = userBean
                }
            }
        }
    }

    /**
     * Returns the removed comb user, or null when the key is null or absent.
     */
    internal fun removeCombUserFromMap(combUserUniqueKey: String?): CombUser? {
        return combUserSafeRun { combUserUniqueKey?.let { meetingCombUserMap?.remove(it) } }
    }

    fun getCombUser(combUserUniqueKey: String?): CombUser? {
        return combUserSafeRun {
            return@combUserSafeRun combUserUniqueKey?.let { meetingCombUserMap?.get(it) }
        }
    }

    /**
     * The list is new, but its CombUser objects are the same instances held in the map, so edits
     * to them also change the map's entries.
     */
    fun getCombUserListCopy(): List<CombUser> {
        return combUserSafeRun {
            return@combUserSafeRun meetingCombUserMap?.values?.toMutableList() ?: mutableListOf()
        }
    }

    internal fun clearCombUserMap() {
        combUserSafeRun {
            meetingCombUserMap?.clear()
        }
    }

    /**
     * getCombUserList returns the bus's own list, not a copy, so any in-place reordering done by
     * SortTool is seen by every later reader of that list.
     */
    internal fun sortCombUserList() {
        SortTool.sortCombUserList(
            getCombUserList(), getSpeakerUniqueId(),
            getHostUniqueId(), getLocalCombUserUniqueKey()
        )
    }

    /**
     * The lock covers only reading the reference. The returned list is the live bus list, and when
     * no list exists the fresh empty list is not attached to the bus, so additions to it are lost.
     */
    fun getCombUserList(): MutableList<CombUser> {
        return combUserSafeRun {
            return@combUserSafeRun meetingCombUserList?.value?.data ?: mutableListOf()
        }
    }

    /**
     * The nested getCombUserListCopy takes combMapLock again on the same thread, which the
     * reentrant lock allows. A null wpsUserId never matches.
     */
    fun getCombUserByWpsUserId(wpsUserId: Long?): CombUser? {
        return combUserSafeRun {
            return@combUserSafeRun getCombUserListCopy().firstOrNull {
                wpsUserId != null && wpsUserId == it.wpsUserId
            }
        }
    }

    /**
     * Same nested-lock lookup by meetingRoomId; a null id never matches.
     */
    fun getCombUserByMeetingRoomId(meetingRoomId: Long?): CombUser? {
        return combUserSafeRun {
            return@combUserSafeRun getCombUserListCopy().firstOrNull {
                meetingRoomId != null && meetingRoomId == it.meetingRoomId
            }
        }
    }

    /**
     * Counts the bus list, not meetingCombUserMap. The two are filled by different methods and
     * their sizes can differ.
     */
    fun getComUserListSize(): Int {
        return meetingCombUserList.value?.data?.size ?: 0
    }

    /**
     * Builds a new list each call from the current multi-device bus value; it is empty when the
     * bus or its list is null.
     */
    fun getLinkTVList(): MutableList<MeetingUserBean> {
        val meetingUsers: List<MeetingUserBean>? = multiDeviceListBus?.value?.data
        val tvLinkIds = mutableListOf<MeetingUserBean>()
        meetingUsers?.let {
            it.forEach { user ->
                if (user.deviceType == "tv") {
                    tvLinkIds.add(user)
                }
            }
        }
        return tvLinkIds
    }

    fun getCombUserListBus(): MeetingUserListBus? {
        return meetingCombUserList?.value
    }

    internal fun setCombUserList(meetingUsers: MeetingUserListBus?) {
        ThreadManager.getInstance().runOnUi {
            meetingCombUserList.value = meetingUsers
        }
    }

    /**
     * With a null owner the observer is registered forever. LiveData then keeps it until
     * removeObserver is called with the same instance. Every observe method below uses this
     * owner-or-forever rule.
     */
    fun observeCombUserList(lifecycleOwner: LifecycleOwner?, observer: Observer<MeetingUserListBus>) {
        meetingCombUserList?.let {
            if (lifecycleOwner != null) {
                it.observe(lifecycleOwner, observer)
            } else {
                it.observeForever(observer)
            }
        }
    }

    fun observeSpeaker(lifecycleOwner: LifecycleOwner?, observer: Observer<BaseUserBus>) {
        lifecycleOwner?.let {
            speaker.observe(it, observer)
        } ?: speaker.observeForever(observer)
    }

    fun observeSpeakerStatus(
        lifecycleOwner: LifecycleOwner?,
        observer: Observer<MeetingRTCStatus<Int>>
    ) {
        lifecycleOwner?.let {
            speakerStatusData.observe(it, observer)
        } ?: speakerStatusData.observeForever(observer)
    }

    fun observeHost(lifecycleOwner: LifecycleOwner?, observer: Observer<BaseUserBus>) {
        lifecycleOwner?.let {
            host.observe(it, observer)
        } ?: host.observeForever(observer)
    }

    fun observerScreenShare(lifecycleOwner: LifecycleOwner?, observer: Observer<ScreenShareBeanBus>) {
        lifecycleOwner?.let {
            screenShare.observe(it, observer)
        } ?: screenShare.observeForever(observer)
    }

    fun observeAudioUser(lifecycleOwner: LifecycleOwner?, observer: Observer<MeetingUserBean>) {
        lifecycleOwner?.let {
            audioUser.observe(it, observer)
        } ?: audioUser.observeForever(observer)
    }

    fun observeMicroStatus(
        lifecycleOwner: LifecycleOwner?,
        observer: Observer<MeetingRTCStatus<Int>>
    ) {
        lifecycleOwner?.let {
            microStatusData.observe(it, observer)
        } ?: microStatusData.observeForever(observer)
    }

    fun observeAudioStatus(
        lifecycleOwner: LifecycleOwner?,
        observer: Observer<MeetingRTCStatus<Int>>
    ) {
        lifecycleOwner?.let {
            audioStatusData.observe(it, observer)
        } ?: audioStatusData.observeForever(observer)
    }

    fun observeAudioRoute(
        lifecycleOwner: LifecycleOwner?,
        observer: Observer<MeetingRTCStatus<Int>>
    ) {
        lifecycleOwner?.let {
            audioRouteStatusData.observe(it, observer)
        } ?: audioRouteStatusData.observeForever(observer)
    }

    fun observeCameraStatus(
        lifecycleOwner: LifecycleOwner?,
        observer: Observer<MeetingRTCStatus<Int>>
    ) {
        lifecycleOwner?.let {
            cameraStatusData.observe(it, observer)
        } ?: cameraStatusData.observeForever(observer)
    }

    fun observeCameraUser(lifecycleOwner: LifecycleOwner?, observer: Observer<MeetingUserBean>) {
        lifecycleOwner?.let {
            cameraUser.observe(it, observer)
        } ?: cameraUser.observeForever(observer)
    }

    fun observeCreator(lifecycleOwner: LifecycleOwner?, observer: Observer<BaseUserBus>) {
        lifecycleOwner?.let {
            creator.observe(it, observer)
        } ?: creator.observeForever(observer)
    }

    fun observeUserUpdate(lifecycleOwner: LifecycleOwner?, observer: Observer<UserUpdateBus>) {
        lifecycleOwner?.let {
            userUpdateBus.observe(it, observer)
        } ?: userUpdateBus.observeForever(observer)
    }

    fun observeUnJoinedUserList(lifecycleOwner: LifecycleOwner?, observer: Observer<MeetingUnJoinUserListBus>) {
        meetingUnJoinedUserList?.let {
            if (lifecycleOwner != null) {
                it.observe(lifecycleOwner, observer)
            } else {
                it.observeForever(observer)
            }
        }
    }

    fun observeMeetingControl(lifecycleOwner: LifecycleOwner?, observer: Observer<MeetingControlStateBus>) {
        lifecycleOwner?.let {
            meetingControlSateBus.observe(it, observer)
        } ?: meetingControlSateBus.observeForever(observer)
    }

    fun observeMeetingInfo(lifecycleOwner: LifecycleOwner?, observer: Observer<MeetingInfoBus>) {
        meetingInfoBus?.let {
            if (lifecycleOwner != null) {
                it.observe(lifecycleOwner, observer)
            } else {
                it.observeForever(observer)
            }
        }
    }

    /**
     * Registers a wrapper rather than the given observer. On each multi-device update the wrapper
     * passes a freshly filtered list of "tv" devices, which is empty when the bus value is null.
     */
    fun observeLinkTvList(owner: LifecycleOwner, observer: Observer<List<MeetingUserBean>>) {
        multiDeviceListBus?.observe(owner, Observer { bus ->
            observer.onChanged(bus?.data?.filter { it.deviceType == "tv" } ?: mutableListOf())
        })
    }

    /**
     * Keeps the comb users for which condition returns true and leaves out the rest. The filter
     * runs on a snapshot of the map values while combMapLock is held, so condition must not wait
     * on another thread that needs that lock.
     */
    fun getCombUserListCopyExcludeCondition(
        condition: (CombUser) -> Boolean
    ): MutableList<CombUser> {
        return combUserSafeRun {
            return@combUserSafeRun mutableListOf<CombUser>().apply {
                (meetingCombUserMap?.values?.toMutableList() ?: mutableListOf()).forEach {
                    if (condition(it)) {
                        add(it)
                    }
                }
            }
        }
    }

    /**
     * Falls back to "" when the local bean has no key.
     */
    fun getLocalCombUserUniqueKey(): String {
        return getLocalUserValue()?.combUserUniqueKey ?: ""
    }

    /**
     * Never returns null. When localUserId is unset or has no entry in sourcesUsersMap, a new
     * default bean is returned, and role checks then compare against that bean's default fields.
     */
    fun getLocalUserValue(): MeetingUserBean {
        return localUserId?.value?.let {
            sourcesUsersMap[it] ?: MeetingUserBean()
        } ?: MeetingUserBean()
    }

    /**
     * Reads the audioUser assigned to the local comb user by setAudioDevice.
     */
    fun getLocalAudioUser(): MeetingUserBean? {
        return getCombUser(getLocalCombUserUniqueKey())?.audioUser
    }

    /**
     * Reads the cameraUser assigned to the local comb user by setCameraDevice.
     */
    fun getLocalCameraUser(): MeetingUserBean? {
        return getCombUser(getLocalCombUserUniqueKey())?.cameraUser
    }

    /**
     * Resolves the speaker bus's userId to the stored source bean. This is null when no speaker is
     * set or that user is not in the map.
     */
    fun getSpeakerUser(): MeetingUserBean? {
        return sourceUserSafeRun { speaker?.value?.data?.userId?.let { sourcesUsersMap[it] } }
    }

    fun getCreatorUser(): MeetingUserBean? {
        return sourceUserSafeRun { creator?.value?.data?.userId?.let { sourcesUsersMap[it] } }
    }

    fun getHostUser(): MeetingUserBean? {
        return sourceUserSafeRun { host?.value?.data?.userId?.let { sourcesUsersMap[it] } }
    }

    /**
     * A null or empty list does nothing, and beans with a null userId are skipped. When two beans
     * share a userId, the later one wins.
     */
    internal fun putSourceUsers(userBeans: List<MeetingUserBean>?) {
        sourceUserSafeRun {
            userBeans?.takeIf { it.isNotEmpty() }?.forEach {
                it.userId?.let { userId ->
                    sourcesUsersMap[userId] = it
                }
            }
        }
    }

    internal fun putSourceUser(userId: String?, userBean: MeetingUserBean?) {
        sourceUserSafeRun {
            if (userBean != null && userId != null) {
                sourcesUsersMap[userId] = userBean
            }
        }
    }

    fun removeSourceUser(userId: String?) {
        sourceUserSafeRun { userId?.let { sourcesUsersMap.remove(it) } }
    }

    /**
     * Map.filter builds a separate map before the backing map is cleared, so the refill does not
     * read from a map being emptied. Example: entries a, b, c kept against {a, c, z} leaves a and
     * c; z is ignored.
     */
    internal fun retainAllSourceUsers(userBeans: HashSet<String>) {
        sourceUserSafeRun {
            sourcesUsersMap?.let { map ->
                val keepSourceUsers = map.filter { userBeans.contains(it.key) }
                sourcesUsersMap?.apply {
                    clear()
                    putAll(keepSourceUsers)
                }
            }
        }
    }

    /**
     * Same filter-then-refill step as retainAllSourceUsers, applied to meetingCombUserMap.
     */
    internal fun retainAllCombUsers(userBeans: HashSet<String>) {
        combUserSafeRun {
            meetingCombUserMap?.let { map ->
                val keepCombUsers = map.filter { userBeans.contains(it.key) }
                meetingCombUserMap?.apply {
                    clear()
                    putAll(keepCombUsers)
                }
            }
        }
    }

    /**
     * Snapshot of the source beans; the beans themselves are shared with the map.
     */
    internal fun getSourceUserListCopy(): MutableList<MeetingUserBean> {
        return sourceUserSafeRun {
            val map = sourcesUsersMap
            return@sourceUserSafeRun map?.run { values.toMutableList() } ?: mutableListOf()
        }
    }

    fun getSourceUserByUserId(userId: String?): MeetingUserBean? {
        return sourceUserSafeRun { userId?.let { sourcesUsersMap[it] } }
    }

    /**
     * Returns the first stored bean whose deviceId equals the argument. A null deviceId returns
     * null without scanning.
     */
    internal fun getSourceUserByDeviceId(deviceId: String?): MeetingUserBean? {
        return sourceUserSafeRun {
            deviceId?.let {
                sourcesUsersMap?.values?.firstOrNull { user ->
                    user != null && TextUtils.equals(user.deviceId, deviceId)
                }
            }
        }
    }

    internal fun clearSourceMap() {
        sourceUserSafeRun {
            sourcesUsersMap?.clear()
        }
    }

    /**
     * Puts each user with a positive wpsUserId into unJoinedUsersMap, replacing any entry under
     * the same id. Users with an id of 0 or below are skipped, and entries already in the map
     * stay.
     */
    internal fun clearAndPutUnjoinedUsersForMap(userBeans: List<MeetingUnjoinedUser>) {
        unjoinedUserSafeRun {
            userBeans.forEach {
                if (it.wpsUserId > 0) {
                    unJoinedUsersMap[it.wpsUserId] = it
                }
            }
        }
    }

    fun getUnjoinedUser(wpsUserId: Long?): MeetingUnjoinedUser? {
        return unjoinedUserSafeRun {
            wpsUserId?.let { unJoinedUsersMap[wpsUserId] }
        }
    }

    /**
     * The map entry is removed under the lock. That same object is then removed from the bus list
     * outside the lock, and the bus is not republished. Nothing happens to the list when the map
     * had no entry.
     */
    internal fun removeUnjoinedUser(wpsUserId: Long?) {
        val removedUser = unjoinedUserSafeRun {
            wpsUserId?.let { unJoinedUsersMap.remove(wpsUserId) }
        }
        if (removedUser != null) {
            meetingUnJoinedUserList?.let { it.value?.data?.remove(removedUser) }
        }
    }

    internal fun clearUnjoinedUserMap() {
        unjoinedUserSafeRun {
            unJoinedUsersMap?.clear()
        }
    }

    internal fun getAllUnjoinedUsersCopy(): MutableList<MeetingUnjoinedUser> {
        return unjoinedUserSafeRun {
            return@unjoinedUserSafeRun unJoinedUsersMap.values.toMutableList()
        }
    }

    /**
     * Guards rtcUsers. Every rtc lookup and change below runs inside this helper.
     */
    private fun <T> rtcUserSafeRun(action: DataHelper.() -> T): T {
        try {
            rtcListLock.lock()
            return action(this)
        } finally {
            rtcListLock.unlock()
        }
    }

    /**
     * getLocalCombUserUniqueKey takes no rtc lock, so calling it for each element does not nest
     * rtcListLock.
     */
    internal fun getLocalRTCUserBean(): MeetingRTCUserBean? {
        return rtcUserSafeRun {
            this.rtcUsers?.firstOrNull { meetingRTCUserBean ->
                meetingRTCUserBean.combUserUniqueKey == this.getLocalCombUserUniqueKey()
            }
        }
    }

    /**
     * A null key returns null without taking the lock.
     */
    internal fun getRTCUserBean(combUserUniqueKey: String?): MeetingRTCUserBean? {
        return combUserUniqueKey?.let { uniqueKey ->
            return@let rtcUserSafeRun {
                return@rtcUserSafeRun this.rtcUsers?.firstOrNull { it.combUserUniqueKey == uniqueKey }
            }
        }
    }

    /**
     * Removes only the first entry with the matching combUserUniqueKey.
     */
    internal fun removeRTCUserBean(combUserUniqueKey: String?) {
        combUserUniqueKey ?: return
        rtcUserSafeRun {
            this.rtcUsers?.let { users ->
                val index = users.indexOfFirst { meetingRTCUserBean ->
                    combUserUniqueKey == meetingRTCUserBean.combUserUniqueKey
                }
                if (index >= 0) {
                    users.removeAt(index)
                }
            }
        }
    }

    internal fun clearRtcUsers() {
        rtcUserSafeRun {
            this.rtcUsers?.clear()
        }
    }

    /**
     * Clear and refill happen under one lock hold, so a reader on another thread never sees the
     * empty list in between.
     */
    internal fun clearAndAddAllRtcUsers(outRtcUsers: List<MeetingRTCUserBean>) {
        rtcUserSafeRun {
            this.rtcUsers?.clear()
            this.rtcUsers?.addAll(outRtcUsers)
        }
    }

    internal fun addRTCUserBean(userBean: MeetingRTCUserBean?) {
        rtcUserSafeRun {
            userBean?.let {
                this.rtcUsers?.add(it)
            }
        }
    }

    /**
     * Records which user carries the audio for a comb user. The loop has no break, so every rtc
     * entry with a matching key gets the new audioUserId. When none matched, a new bean is
     * appended with wpsUserId, meetingRoomId, audioUserId and uniqueId copied over. After that,
     * the comb user's audioUser is updated as described below.
     */
    fun setAudioDevice(rtcDeviceInfo: MeetingRTCUserBean) {
        LogUtil.d(
            TAG,
            "setAudioDevice | rtcDeviceInfo = ${rtcDeviceInfo.toString()}"
        )
        var isSetOk = false
        rtcUserSafeRun {
            this.rtcUsers?.forEach {
                if (it.combUserUniqueKey == rtcDeviceInfo.combUserUniqueKey) {
                    it.audioUserId = rtcDeviceInfo.audioUserId
                    isSetOk = true
                }
            }
            if (!isSetOk) {
                MeetingRTCUserBean().apply {
                    wpsUserId = rtcDeviceInfo.wpsUserId
                    meetingRoomId = rtcDeviceInfo.meetingRoomId
                    audioUserId = rtcDeviceInfo.audioUserId
                    uniqueId = rtcDeviceInfo.uniqueId
                    this@DataHelper.rtcUsers?.add(this)
                }
            }
        }
        // A null audioUserId leaves audioUser unchanged and an empty one sets it to null. Any
        // other id is resolved through the source map, which can also give null when that user is
        // not stored.
        getCombUser(rtcDeviceInfo.combUserUniqueKey)?.let { combUser ->
            rtcDeviceInfo.audioUserId?.let { audioUserId ->
                combUser.audioUser = if (TextUtils.isEmpty(audioUserId)) {
                    null
                } else {
                    getSourceUserByUserId(rtcDeviceInfo.audioUserId)
                }
            }
        }
    }

    /**
     * Camera counterpart of setAudioDevice: it updates cameraUserId on every matching rtc entry,
     * appends a new entry when none matched, and then sets the comb user's cameraUser.
     */
    fun setCameraDevice(rtcDeviceInfo: MeetingRTCUserBean) {
        LogUtil.d(
            TAG,
            "setCameraDevice | rtcDeviceInfo = ${rtcDeviceInfo.toString()}"
        )
        var isSetOk = false
        rtcUserSafeRun {
            this.rtcUsers?.forEach {
                if (it.combUserUniqueKey == rtcDeviceInfo.combUserUniqueKey) {
                    it.cameraUserId = rtcDeviceInfo.cameraUserId
                    isSetOk = true
                }
            }
            if (!isSetOk) {
                MeetingRTCUserBean().apply {
                    wpsUserId = rtcDeviceInfo.wpsUserId
                    meetingRoomId = rtcDeviceInfo.meetingRoomId
                    cameraUserId = rtcDeviceInfo.cameraUserId
                    uniqueId = rtcDeviceInfo.uniqueId
                    this@DataHelper.rtcUsers?.add(this)
                }
            }
        }
        getCombUser(rtcDeviceInfo.combUserUniqueKey)?.let { combUser ->
            rtcDeviceInfo.cameraUserId?.let { cameraUserId ->
                combUser.cameraUser = if (TextUtils.isEmpty(cameraUserId)) {
                    null
                } else {
                    getSourceUserByUserId(rtcDeviceInfo.cameraUserId)
                }
            }
        }
    }

    /**
     * Only rtc entries whose combUserUniqueKey passes CommonUtil.isStrValid are checked.
     * TextUtils.equals treats two nulls as equal, so a null userId matches an entry with a null
     * audioUserId. The fallback to false covers a null rtcUsers.
     */
    fun isAudioDevice(userId: String?): Boolean {
        return rtcUserSafeRun {
            return@rtcUserSafeRun this.rtcUsers?.filter {
                it != null && CommonUtil.isStrValid(it.combUserUniqueKey)
            }?.any {
                TextUtils.equals(userId, it.audioUserId)
            }
        } ?: false
    }

    /**
     * Same filtered match as isAudioDevice, against cameraUserId.
     */
    fun isCameraDevice(userId: String?): Boolean {
        return rtcUserSafeRun {
            return@rtcUserSafeRun this.rtcUsers?.filter {
                it != null && CommonUtil.isStrValid(it.combUserUniqueKey)
            }?.any {
                TextUtils.equals(userId, it.cameraUserId)
            }
        } ?: false
    }

    fun isLocalUsedAudioDevice(): Boolean {
        return isAudioDevice(getLocalUserId())
    }

    fun isLocalUsedCameraDevice(): Boolean {
        return isCameraDevice(getLocalUserId())
    }

    /**
     * Requires first that the user's source bean shares the local wps id, then checks whether that
     * user carries any audio.
     */
    fun isLocalAudioDevice(userId: String?): Boolean {
        return if (!isLocalLinkUser(userId)) {
            false
        } else isAudioDevice(userId)
    }

    fun isLocalCameraDevice(userId: String?): Boolean {
        return if (!isLocalLinkUser(userId)) {
            false
        } else isCameraDevice(userId)
    }

    /**
     * Reads sourcesUsersMap directly. An unknown user gives false, and otherwise the bean's
     * wpsUserId is compared with the local wps id. Example: bean wps 42 and meeting info wps "42"
     * give true.
     */
    private fun isLocalLinkUser(userID: String?): Boolean {
        val meetingUser: MeetingUserBean? = sourcesUsersMap[userID]
        var wpsID: Long? = null
        if (meetingUser != null) {
            wpsID = meetingUser.wpsUserId
        }
        return if (wpsID != null) {
            wpsID == getLocalWpsUserId()
        } else {
            false
        }
    }

    fun observerMeetingFile(
        lifecycleOwner: LifecycleOwner?,
        observer: Observer<MeetingFileBus>
    ) {
        lifecycleOwner?.let {
            meetingFileBus.observe(it, observer)
        } ?: meetingFileBus.observeForever(observer)
    }

    fun observerDemo(lifecycleOwner: LifecycleOwner?, observer: Observer<DemoNotifyBus>) {
        lifecycleOwner?.let {
            demo.observe(it, observer)
        } ?: demo.observeForever(observer)
    }

    fun observerDurationBalanceBus(
        lifecycleOwner: LifecycleOwner? = null,
        observer: Observer<DurationBalanceBus>
    ) {
        lifecycleOwner?.let {
            durationBalanceBus.observe(it, observer)
        } ?: durationBalanceBus.observeForever(observer)
    }

    fun observerMeetingApplyList(
        lifecycleOwner: LifecycleOwner? = null,
        observer: Observer<MeetingApplyListBus>
    ) {
        lifecycleOwner?.let {
            meetingApplyListBus.observe(it, observer)
        } ?: meetingApplyListBus.observeForever(observer)
    }

    fun observerLocalApplySpeakStatus(
        lifecycleOwner: LifecycleOwner? = null,
        observer: Observer<ApplySpeakStatusBus>
    ) {
        lifecycleOwner?.let {
            meetingApplySpeakStatusBus.observe(it, observer)
        } ?: meetingApplySpeakStatusBus.observeForever(observer)
    }

    fun observerMeetingApplySpeakList(
        lifecycleOwner: LifecycleOwner? = null,
        observer: Observer<ApplySpeakListBus>
    ) {
        lifecycleOwner?.let {
            meetingApplySpeakListBus.observe(it, observer)
        } ?: meetingApplySpeakListBus.observeForever(observer)
    }

    fun observeYunRecordInfo(
        lifecycleOwner: LifecycleOwner? = null,
        observer: Observer<YunRecordInfoBus>
    ) {
        lifecycleOwner?.let {
            yunRecordInfoBus.observe(it, observer)
        } ?: yunRecordInfoBus.observeForever(observer)
    }

    fun observerRtcInfoBus(
        lifecycleOwner: LifecycleOwner?,
        observer: Observer<RtcDetailInfoBus>
    ) {
        if (lifecycleOwner != null) {
            rtcDetailInfoBus?.observe(lifecycleOwner, observer)
        } else {
            rtcDetailInfoBus.observeForever(observer)
        }
    }

    fun observerMultiDeviceList(
        lifecycleOwner: LifecycleOwner?,
        observer: Observer<List<MeetingUserBean>>
    ) {
        if (lifecycleOwner != null) {
            multiDeviceListBus?.observe(lifecycleOwner, Observer { bus ->
                observer.onChanged(bus?.data)
            })
        } else {
            multiDeviceListBus?.observeForever(Observer { bus ->
                observer.onChanged(bus?.data)
            })
        }
    }

    fun observerSocketEvent(
        lifecycleOwner: LifecycleOwner?,
        observer: Observer<SocketEventBus>
    ) {
        lifecycleOwner?.let {
            socketEvent.observe(it, observer)
        } ?: socketEvent.observeForever(observer)
    }

    fun removeObserverSocketEvent() {
        socketEvent.clear()
    }

    fun getMeetingControlSate(): MeetingControlStateBus? {
        return meetingControlSateBus.value
    }

    /**
     * Both mute and muteForbidOpen must be true. Missing control state reads as false.
     */
    fun isMuteState(): Boolean {
        val data = getMeetingControlSate()?.data
        val isCloseMic = data?.mute ?: false
        val forceMute = data?.muteForbidOpen ?: false
        return isCloseMic && forceMute
    }

    fun isOpenCameraJoinMeeting(): Boolean {
        val data = getMeetingControlSate()?.data
        return data?.need_open_video ?: false
    }

    fun isSpeaker(): Boolean {
        return isSpeakerUser(getLocalUserValue())
    }

    /**
     * Compares the stored comb user's key with the speaker source bean's key. An unknown comb id,
     * or no speaker, gives false.
     */
    fun isSpeaker(combUserId: String): Boolean {
        return getCombUser(combUserId)?.let { combUser ->
            getSpeakerUser()?.let { speakerUser ->
                speakerUser.combUserUniqueKey == combUser.combUserUniqueKey
            }
        } ?: false
    }

    fun isSpeakerByUserId(userId: String?): Boolean {
        return isSpeakerUser(getSourceUserByUserId(userId))
    }

    /**
     * A user counts as speaker on any one match: same userId, the same positive wpsUserId, or the
     * same positive meetingRoomId. Example: two devices logged in with wps 5 both count as speaker
     * when the speaker has wps 5. The positive checks stop the default 0 from matching.
     */
    fun isSpeakerUser(meetingUsers: MeetingUserBean?): Boolean {
        return getSpeakerUser()?.let { speakerUser ->
            meetingUsers?.let {
                it.userId == speakerUser.userId || (it.wpsUserId > 0 && it.wpsUserId == speakerUser.wpsUserId) || (
                    it.meetingRoomId > 0 &&
                        it.meetingRoomId == speakerUser.meetingRoomId
                    )
            }
        } ?: false
    }

    fun isHost(): Boolean {
        return isHostUser(getLocalUserValue())
    }

    fun isHost(combUserid: String): Boolean {
        return getCombUser(combUserid)?.let { combUser ->
            getHostUser()?.let { hostUser ->
                hostUser.combUserUniqueKey == combUser.combUserUniqueKey
            }
        } ?: false
    }

    fun isHostByUserId(userId: String?): Boolean {
        return isHostUser(getSourceUserByUserId(userId))
    }

    /**
     * Same three-way match as isSpeakerUser, against the host bean.
     */
    fun isHostUser(meetingUsers: MeetingUserBean?): Boolean {
        return getHostUser()?.let { hostUser ->
            meetingUsers?.let {
                it.userId == hostUser.userId || (it.wpsUserId > 0 && it.wpsUserId == hostUser.wpsUserId) || (
                    it.meetingRoomId > 0 &&
                        it.meetingRoomId == hostUser.meetingRoomId
                    )
            }
        } ?: false
    }

    /**
     * Same three-way match against the creator bean, using the local bean. The return inside let
     * exits isCreator directly.
     */
    fun isCreator(): Boolean {
        return getCreatorUser()?.let { creatorUser ->
            val localUser: MeetingUserBean = getLocalUserValue()
            return localUser.userId == creatorUser.userId || (localUser.wpsUserId > 0 && localUser.wpsUserId == creatorUser.wpsUserId) ||
                (localUser.meetingRoomId > 0 && localUser.meetingRoomId == creatorUser.meetingRoomId)
        } ?: false
    }

    /**
     * Also true when no meeting info is stored, because a missing info reads as no booking.
     */
    fun isImmediateEnterMeeting(): Boolean {
        return getMeetingInfo()?.data?.meetingBooking == null
    }

    /**
     * A null argument never matches. When meeting info has no parseable wps id, the local value is
     * -1, so an argument of -1 matches then.
     */
    fun isLocalWpsUserId(wpsUserId: Long?): Boolean {
        return getLocalWpsUserId() == wpsUserId
    }

    fun isLocalUserFromUniqueKey(uniqueKey: String?): Boolean {
        return uniqueKey?.let {
            return@let getLocalCombUserUniqueKey() == uniqueKey
        } ?: false
    }

    fun isLocalUserFromUserId(userId: String?): Boolean {
        return userId?.let {
            return@let getLocalUserValue()?.userId == userId
        } ?: false
    }

    fun isLocalCombUserId(combUserUniqueKey: String?): Boolean {
        return getLocalCombUserUniqueKey() == combUserUniqueKey
    }

    fun isLocalUser(combUserId: String): Boolean {
        return getCombUser(combUserId)?.let { combUser ->
            return@let getLocalUserValue()?.combUserUniqueKey == combUser.combUserUniqueKey
        } ?: false
    }

    fun isLocalUserId(userId: String?): Boolean {
        return (localUserId?.value ?: "") == userId
    }

    /**
     * The wps id is stored as a string in meeting info and parsed here, with -1L given as the
     * fallback.
     */
    fun getLocalWpsUserId(): Long {
        return CommonUtil.parseLong(getMeetingInfo()?.data?.wpsUserId, -1L)
    }

    fun getLocalUserId(): String {
        return localUserId?.value ?: ""
    }

    fun setLocalUserId(userId: String?) {
        ThreadManager.getInstance().runOnUi {
            localUserId?.value = userId
        }
    }

    fun getLocalMeetingRoomId(): Long {
        return meetingRoomId?.value ?: 0
    }

    /**
     * Delegates to the local comb user's getLinkDevice; null when the local comb user is not in
     * the map.
     */
    fun getLocalMultiLinkUser(userID: String?): MeetingUserBean? {
        return getCombUser(getLocalCombUserUniqueKey())?.getLinkDevice(userID)
    }

    /**
     * An id of 0 stands for the local user and is replaced by getLocalAgoraUid, which is -1
     * without rtc info. A bean matches on either its screen-share id or its main id. Example:
     * screenAgoraUserId 1001 is found by a query for 1001. The first match in map iteration order
     * wins.
     */
    fun getUserWithAgoraUserID(agoraUserID: Int?): MeetingUserBean? {
        if (agoraUserID == null) return null
        val tempAgoraId = if (agoraUserID == 0) getLocalAgoraUid() else agoraUserID
        val data = sourceUserSafeRun {
            val values: List<MeetingUserBean> = sourcesUsersMap.values.toMutableList()
            var meetingUser: MeetingUserBean? = null
            for (user in values) {
                if (user.screenAgoraUserId == tempAgoraId || user.agoraUserId == tempAgoraId
                ) {
                    meetingUser = user
                    break
                }
            }
            return@sourceUserSafeRun meetingUser
        }
        return data
    }

    /**
     * First stored bean with that wps id; null input returns null without locking.
     */
    fun getUserWithWpsUserId(wpsUserId: Long?): MeetingUserBean? {
        wpsUserId ?: return null
        return sourceUserSafeRun {
            return@sourceUserSafeRun sourcesUsersMap.values.firstOrNull { it.wpsUserId == wpsUserId }
        }
    }

    /**
     * True when the key equals the local comb key, the speaker's uniqueId or the host's uniqueId;
     * null gives false.
     */
    internal fun isRoleUser(combUserid: String?): Boolean {
        return combUserid
            ?.takeIf { it == getLocalCombUserUniqueKey() || it == getSpeakerUniqueId() || it == getHostUniqueId() }
            ?.run { return@run true }
            ?: false
    }

    fun getSpeakerUniqueId(): String {
        val speakerData: BaseUserBus? = getSpeakerValue()
        return speakerData?.data?.uniqueId ?: ""
    }

    fun getSpeakerValue(): BaseUserBus? {
        return speaker.value
    }

    fun getHostUniqueId(): String {
        val host: BaseUserBus? = getHostValue()
        return host?.data?.uniqueId ?: ""
    }

    fun getHostValue(): BaseUserBus? {
        return host.value
    }

    /**
     * -1 when no speaker data is set or its wpsUserId is null.
     */
    fun getSpeakerWpsUserId(): Long {
        val speaker: BaseUserBus? = getSpeakerValue()
        return if (speaker?.data != null) {
            speaker.data?.wpsUserId ?: -1L
        } else {
            -1
        }
    }

    /**
     * -1 when no host data is set or its wpsUserId is null.
     */
    fun getHostWpsUserId(): Long {
        val host: BaseUserBus? = getHostValue()
        return if (host?.data != null) {
            host.data?.wpsUserId ?: -1L
        } else {
            -1
        }
    }

    fun getEncryptionSecret(): String {
        return rtcDetailInfoBus?.value?.data?.encryptionSecret ?: ""
    }

    fun getEncryptionMode(): String {
        return rtcDetailInfoBus?.value?.data?.encryptionMode ?: ""
    }

    /**
     * -1 when no rtc detail data is stored; otherwise the stored localAgoraUid converted with
     * toInt.
     */
    fun getLocalAgoraUid(): Int {
        val rtcDetailInfoBus: RtcDetailInfoBus? =
            rtcDetailInfoBus?.value
        return if (rtcDetailInfoBus?.data != null) {
            rtcDetailInfoBus.data!!.localAgoraUid.toInt()
        } else {
            -1
        }
    }

    fun getAgoraAppID(): String {
        return rtcDetailInfoBus?.value?.data?.agoraAppId ?: ""
    }

    fun getAgoraChannel(): String {
        return rtcDetailInfoBus?.value?.data?.currentAgoraChannelName ?: ""
    }

    fun getAgoraToken(): String {
        return rtcDetailInfoBus?.value?.data?.agoraToken ?: ""
    }

    fun getRtcInfoBus(): RtcDetailInfoBus? {
        return rtcDetailInfoBus?.value
    }

    fun getRtcInfoLocalAccessPoint(): LocalAccessPoint? {
        return rtcDetailInfoBus?.value?.data?.localAccessPoint
    }

    fun getMeetingFileBusValue(): MeetingFileBus? {
        return meetingFileBus.value
    }

    /**
     * The fallback is a new object not attached to the bus, so changes to it are not stored.
     */
    fun getMeetingFile(): MeetingFileBus.MeetingFile {
        return meetingFileBus.value?.data ?: MeetingFileBus.MeetingFile()
    }

    fun getMeetingApplySpeakList(): MutableList<ApplySpeakListBus.Data.DataBean> {
        return meetingApplySpeakListBus.value?.data?.list ?: mutableListOf()
    }

    internal fun getMeetingApplySpeakListBus(): ApplySpeakListBus? {
        return meetingApplySpeakListBus.value
    }

    /**
     * Unlike getMeetingApplySpeakList, this can return null rather than an empty list.
     */
    fun getMeetingApplyList(): MutableList<MeetingApplyListBus.Data.ListDTO>? {
        return meetingApplyListBus.value?.data?.list
    }

    fun getYunRecordInfo(): YunRecordInfoBus.YunRecordInfo {
        return yunRecordInfoBus?.value?.data ?: YunRecordInfoBus.YunRecordInfo()
    }

    fun getYunRecordInfoBusValue(): YunRecordInfoBus {
        return yunRecordInfoBus?.value ?: YunRecordInfoBus()
    }

    /**
     * -1 when no apply-speak status has been set.
     */
    fun getLocalApplySpeakStatus(): Int {
        return meetingApplySpeakStatusBus.value?.data?.status ?: -1
    }

    fun getDurationBalanceBusData(): DurationBalanceBus.Data? {
        return getDurationBalanceBusValue()?.data
    }

    fun getDurationBalanceBusValue(): DurationBalanceBus? {
        return durationBalanceBus.value
    }

    fun getApplySpeakListCount(): Int {
        return meetingApplySpeakListBus.value?.data?.list?.count() ?: 0
    }

    /**
     * Uses the server-reported total, not the size of the list.
     */
    fun getMeetingApplyCount(): Int {
        return meetingApplyListBus.value?.data?.total ?: 0
    }

    /**
     * Without a bus value, returns a new holder with empty Data that is not attached to
     * screenShare, so edits to it are not kept.
     */
    fun getScreenShareValue(): ScreenShareBeanBus {
        var share = screenShare.value
        if (share == null) {
            share = ScreenShareBeanBus().apply {
                data = ScreenShareBeanBus.Data()
            }
        }
        return share
    }

    fun getScreenShareInfo(): ScreenShareBeanBus.Data {
        return screenShare?.value?.data ?: ScreenShareBeanBus.Data()
    }

    /**
     * Unset statuses read 0 here and in the camera, speaker and audio getters, while getAudioRoute
     * falls back to -1.
     */
    fun getMicroStatus(): Int {
        return microStatusData.value?.status ?: 0
    }

    fun getSpeakerStatus(): Int {
        return speakerStatusData.value?.status ?: 0
    }

    fun getAudioRoute(): Int {
        return audioRouteStatusData.value?.status ?: -1
    }

    fun getCameraStatus(): Int {
        return cameraStatusData.value?.status ?: 0
    }

    fun getAudioStatus(): Int {
        return audioStatusData.value?.status ?: 0
    }

    /**
     * Only microphone status 4 counts as unauthorized. An unset status reads 0 and passes.
     */
    fun isMicAuthorized(): Boolean {
        return getMicroStatus() != 4
    }

    fun getMuteMicEnterStatus(): Int {
        return meetingControlSateBus?.value?.data?.muteMicEnterStatus ?: 0
    }

    fun isMuteMicEnter(): Boolean {
        return meetingControlSateBus?.value?.data?.muteMicEnter ?: false
    }

    /**
     * Falls back to 15 when no rtc detail data is stored.
     */
    fun getRtcMaxPushStreamNum(): Int {
        return rtcDetailInfoBus?.value?.data?.maxPushStreamCount ?: 15
    }

    /**
     * A blank userId or an empty list returns null without searching.
     */
    fun getMultiDeviceByUserId(userId: String): MeetingUserBean? {
        val list = multiDeviceListBus.value?.data
        return if (list != null && list.isNotEmpty() && userId.isNotBlank()) {
            list.find { it.userId == userId }
        } else {
            null
        }
    }

    /**
     * A blank deviceId or an empty list returns null without searching.
     */
    fun getMultiDeviceByDeviceId(deviceId: String): MeetingUserBean? {
        val list = multiDeviceListBus.value?.data
        return if (list != null && list.isNotEmpty() && deviceId.isNotBlank()) {
            list.find { it.deviceId == deviceId }
        } else {
            null
        }
    }

    /**
     * Returns the live bus list when present. A fresh list returned for a null bus is not attached
     * to it.
     */
    fun getMultiDeviceList(): MutableList<MeetingUserBean> {
        return multiDeviceListBus?.value?.data ?: mutableListOf()
    }

    fun getMultiDevicesList(): MultiDeviceListBus? {
        return multiDeviceListBus?.value
    }

    internal fun setMultiDevicesList(meetingUsers: MultiDeviceListBus?) {
        ThreadManager.getInstance().runOnUi {
            multiDeviceListBus.value = meetingUsers
        }
    }

    fun getCreatorValue(): BaseUserBus? {
        return creator.value
    }

    fun getAudioUserValue(): MeetingUserBean? {
        return audioUser.value
    }

    fun getCameraUserValue(): MeetingUserBean? {
        return cameraUser.value
    }

    internal fun getUserUpdate(): UserUpdateBus? {
        return userUpdateBus.value
    }

    fun getSocketEventValue(): SocketEventBus? {
        return socketEvent.value
    }

    fun getUnJoinedUserListBus(): MeetingUnJoinUserListBus? {
        return meetingUnJoinedUserList.value
    }

    fun getUnJoinedUserList(): MutableList<MeetingUnjoinedUser> {
        return meetingUnJoinedUserList.value?.data ?: mutableListOf()
    }

    fun getMeetingInfo(): MeetingInfoBus? {
        return meetingInfoBus?.value
    }

    fun getMeetingInfoSimp(): MeetingInfoBus.MeetingInfo {
        return getMeetingInfo()?.data ?: MeetingInfoBus.MeetingInfo()
    }

    /**
     * Built from the stored meeting info, or from a default info when none is stored.
     */
    fun getMeetingCopy(): MeetingGetInfoResponse.Meeting {
        val meetingInfo: MeetingInfoBus.MeetingInfo = getMeetingInfoSimp()
        return MeetingInfoBus.createSimpleMeetingBean(meetingInfo)
    }

    fun isFileShareIng(): Boolean {
        return meetingFileBus.value?.data?.isShareIng ?: false
    }

    fun getDemoValue(): DemoNotifyBus? {
        return demo.value
    }

    internal fun setDemo(demo: DemoNotifyBus?) {
        ThreadManager.getInstance().runOnUi {
            this.demo.value = demo
        }
    }

    fun getUserAgoraRouteOpenedNum(): Int {
        return getUserAgoraRouteOpenedUsers().size
    }

    /**
     * Collects comb users that are sending media, leaving out the current speaker. If the audio
     * user has agoraUserId above 0 and both audioState and micState equal 2, the audio test alone
     * decides, and return@forEach skips the camera test even when the user was excluded as
     * speaker. Otherwise a camera user with agoraUserId above 0 and cameraState 2 qualifies. The
     * speaker key is read before the lock is taken.
     */
    fun getUserAgoraRouteOpenedUsers(): HashSet<CombUser> {
        val speakerUniqueId: String? = getSpeakerValue()?.data?.combUserUniqueKey
        val data = combUserSafeRun {
            val sumUsers = mutableListOf<CombUser>()
            meetingCombUserMap?.values?.forEach { combUser ->
                combUser?.audioUser?.let { user ->
                    if (user.agoraUserId > 0 && user.audioState == 2 &&
                        user.micState == 2
                    ) {
                        if (user.combUserUniqueKey != speakerUniqueId) {
                            sumUsers.add(combUser)
                        }
                        return@forEach
                    }
                }
                combUser?.cameraUser?.let { user ->
                    if (user.agoraUserId > 0 && user.cameraState == 2 &&
                        user.combUserUniqueKey != speakerUniqueId
                    ) {
                        sumUsers.add(combUser)
                    }
                }
            }
            return@combUserSafeRun sumUsers
        }
        // The HashSet drops entries that are equal by CombUser's equals.
        return HashSet(data)
    }

    fun isLocalShareIng(): Boolean {
        return screenShare.value?.data?.isLocalShareIng ?: false
    }

    fun isScreenShareIng(): Boolean {
        return screenShare.value?.data?.isShareIng ?: false
    }

    /**
     * True only while the stored action equals "start.record".
     */
    fun isYunRecording(): Boolean {
        return yunRecordInfoBus?.value?.data?.action == "start.record"
    }

    /**
     * A missing list counts as size 1, so this is true only for two or more listed devices.
     */
    fun hasMultiDevice() = (multiDeviceListBus.value?.data?.size ?: 1) > 1

    internal fun setApplySpeakStatus(value: ApplySpeakStatusBus) {
        ThreadManager.getInstance().runOnUi {
            meetingApplySpeakStatusBus.value = value
        }
    }

    fun setAudioRouteStatus(stateLiveData: Int, fromType: Int? = 0) {
        ThreadManager.getInstance().runOnUi {
            LogUtil.d(TAG, "setAudioRouteStatus | stateLiveData = $stateLiveData  fromType = $fromType")
            setAudioRouteStatus(audioRouteStatusData, stateLiveData, fromType)
        }
    }

    /**
     * A null holder does nothing. On the first call the holder briefly gets
     * AudioRouteStatus(stateLiveData) without fromType, then is overwritten at once, so an active
     * observer receives both values. Values 0 to 5 pass through, and anything else becomes -1; for
     * example, 7 is stored as -1.
     */
    fun setAudioRouteStatus(rtcStatus: StateLiveData<Int>?, stateLiveData: Int, fromType: Int? = 0) {
        if (rtcStatus?.value == null) {
            val status = AudioRouteStatus(stateLiveData)
            rtcStatus?.value = status
        }
        rtcStatus?.value = when (stateLiveData) {
            0 -> AudioRouteStatus(0, fromType)
            1 -> AudioRouteStatus(1, fromType)
            2 -> AudioRouteStatus(2, fromType)
            3 -> AudioRouteStatus(3, fromType)
            4 -> AudioRouteStatus(4, fromType)
            5 -> AudioRouteStatus(5, fromType)
            else -> AudioRouteStatus(-1, fromType)
        }
    }

    /**
     * The bus write goes through runOnUi. A caller such as setLocalUserAudioStatus changes the
     * source bean right away, while this status update takes effect when runOnUi runs the block.
     */
    fun setAudioStatus(stateLiveData: Int, fromType: Int? = 0) {
        ThreadManager.getInstance().runOnUi {
            LogUtil.d(TAG, "setAudioStatus | stateLiveData = $stateLiveData  fromType = $fromType")
            setRtcStatus(audioStatusData, stateLiveData, fromType)
        }
    }

    fun setCameraStatus(stateLiveData: Int, fromType: Int? = 0) {
        ThreadManager.getInstance().runOnUi {
            LogUtil.d(TAG, "setCameraStatus | stateLiveData = $stateLiveData  fromType = $fromType")
            setRtcStatus(cameraStatusData, stateLiveData, fromType)
        }
    }

    fun setMicroStatus(stateLiveData: Int, fromType: Int? = 0) {
        ThreadManager.getInstance().runOnUi {
            LogUtil.d(TAG, "setMicroStatus | stateLiveData = $stateLiveData  fromType = $fromType")
            setRtcStatus(microStatusData, stateLiveData, fromType)
        }
    }

    fun setSpeakerStatus(stateLiveData: Int, fromType: Int? = 0) {
        ThreadManager.getInstance().runOnUi {
            LogUtil.d(TAG, "setSpeakerStatus | stateLiveData = $stateLiveData fromType = $fromType")
            setRtcStatus(speakerStatusData, stateLiveData, fromType)
        }
    }

    /**
     * Same first-call two-step write as setAudioRouteStatus. Values 1 to 4 pass through and every
     * other value becomes 0; for example, -3 is stored as 0 and 4 stays 4.
     */
    fun setRtcStatus(rtcStatus: StateLiveData<Int>?, stateLiveData: Int, fromType: Int? = 0) {
        if (rtcStatus?.value == null) {
            val status = RTCStatus(stateLiveData)
            rtcStatus?.value = status
        }
        rtcStatus?.value = when (stateLiveData) {
            1 -> RTCStatus(1, fromType)
            2 -> RTCStatus(2, fromType)
            3 -> RTCStatus(3, fromType)
            4 -> RTCStatus(4, fromType)
            else -> RTCStatus(0, fromType)
        }
    }

    /**
     * As with the other set* methods below, the write goes through runOnUi, and a null argument
     * clears the bus.
     */
    internal fun setCreator(creator: BaseUserBus?) {
        ThreadManager.getInstance().runOnUi {
            this.creator.value = creator
        }
    }

    internal fun setDurationBalanceBus(durationBalanceBus: DurationBalanceBus?) {
        ThreadManager.getInstance().runOnUi {
            this.durationBalanceBus.value = durationBalanceBus
        }
    }

    internal fun setHost(host: BaseUserBus?) {
        ThreadManager.getInstance().runOnUi {
            this.host.value = host
        }
    }

    internal fun setMeetingApplyList(meetingApplyList: MeetingApplyListBus?) {
        ThreadManager.getInstance().runOnUi {
            meetingApplyListBus.value = meetingApplyList
        }
    }

    internal fun setMeetingApplySpeakList(value: ApplySpeakListBus) {
        ThreadManager.getInstance().runOnUi {
            meetingApplySpeakListBus.value = value
        }
    }

    internal fun setMeetingControlSate(meetingControlSate: MeetingControlStateBus?) {
        ThreadManager.getInstance().runOnUi {
            meetingControlSateBus.value = meetingControlSate
        }
    }

    internal fun setMeetingFile(meetingFile: MeetingFileBus?) {
        ThreadManager.getInstance().runOnUi {
            meetingFileBus.value = meetingFile
        }
    }

    internal fun setMeetingInfo(meetingInfo: MeetingInfoBus?) {
        ThreadManager.getInstance().runOnUi {
            meetingInfoBus.value = meetingInfo
        }
    }

    internal fun setRtcInfoBus(rtcInfo: RtcDetailInfoBus?) {
        ThreadManager.getInstance().runOnUi {
            rtcDetailInfoBus.value = rtcInfo
        }
    }

    internal fun setScreenShare(screenShare: ScreenShareBeanBus?) {
        ThreadManager.getInstance().runOnUi {
            this.screenShare.value = screenShare
        }
    }

    internal fun setSocketEvent(socketEvent: SocketEventBus?) {
        ThreadManager.getInstance().runOnUi {
            this.socketEvent.value = socketEvent
        }
    }

    internal fun setSpeaker(speaker: BaseUserBus?) {
        ThreadManager.getInstance().runOnUi {
            this.speaker.value = speaker
        }
    }

    internal fun setUnJoinedUserList(unJoinedUserList: MeetingUnJoinUserListBus?) {
        ThreadManager.getInstance().runOnUi {
            meetingUnJoinedUserList.value = unJoinedUserList
        }
    }

    internal fun setYunRecordInfo(value: YunRecordInfoBus) {
        ThreadManager.getInstance().runOnUi {
            yunRecordInfoBus.value = value
        }
    }

    internal fun userUpdate(userUpdate: UserUpdateBus?) {
        ThreadManager.getInstance().runOnUi {
            userUpdateBus.value = userUpdate
        }
    }
}
