/*
 * Turns a user-list response from the server into the sorted list of combined users carried on a
 * MeetingUserListBus. map splits the response into hidden and joined users, refreshes the source
 * user store in DataEngine.dataHelper from the joined ones, and rebuilds combined users by
 * grouping source users on combUserUniqueKey. It then records the local user's other devices and
 * attaches audio and camera users from the RTC user list. All of this is shared state in
 * DataEngine.dataHelper, so the order matters: combined users must exist before RTC users are
 * attached, and sorting reads the finished combined list.
 */
package cn.norvavio.yun.meeting.common.bean.mapper

import android.text.TextUtils
import cn.norvavio.yun.meeting.common.bean.bus.CastUserNotify
import cn.norvavio.yun.meeting.common.bean.bus.CombUser
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBean
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserListBus
import cn.norvavio.yun.meeting.common.bean.server.UserListGetResponse
import cn.norvavio.yun.meeting.common.bean.server.WSUserBean
import cn.norvavio.yun.meeting.common.bean.websocket.multidevice.MeetingRTCUserBean
import cn.norvavio.yun.meeting.common.data.engine.DataEngine
import cn.norvavio.yun.meeting.common.util.SortTool
import cn.norvavio.yun.meetingbase.util.CommonUtil
import cn.norvavio.yun.meetingbase.util.LogUtil
import org.greenrobot.eventbus.EventBus

/**
 * The type arguments bind the response data, the MeetingUserListBus notify type and a mutable
 * CombUser list as payload, which map refills in place.
 */
open class MeetingUserListDataMapper : NotifyDataMapper<UserListGetResponse.UserListGetResponseData,
        MeetingUserListBus, MutableList<CombUser>>() {


    companion object {

        const val TAG = "MeetingUserListDataMapper"

        /**
         * 只投屏/检索的user
         */
        fun isHideUser(meetingUserBean: MeetingUserBean?): Boolean {
            // True only for a non-null user whose hidden flag is set.
            return meetingUserBean != null && meetingUserBean.hidden
        }

        /**
         * 只投屏/检索的user
         */
        fun isHideUser(wsUserBean: WSUserBean?): Boolean {
            // Same rule for the server-side WSUserBean, which map checks before the join check.
            return wsUserBean != null && wsUserBean.hidden
        }

        /**
         * 已经有加入meeting的user
         */
        fun isJoinedUser(wsUserBean: WSUserBean?): Boolean {
            // A user counts as joined when it is non-null and its combUserUniqueKey is neither
            // null nor empty.
            return wsUserBean != null && !TextUtils.isEmpty(wsUserBean.combUserUniqueKey)
        }
    }

    override fun createNotifyData(): MeetingUserListBus {
        return MeetingUserListBus()
    }

    override fun createBusData(): MutableList<CombUser> {
        return mutableListOf()
    }

    // 添加当前用户的其他设备进去
    private fun addLocalMultiDevice(users: List<MeetingUserBean>?) {
        // 去除其余设备的user
        DataEngine.dataHelper.removeAllMultiDevice()
        // Keeps only users with a valid key equal to the local user's key, so the local user's own
        // entry also matches. With keys A, A, B and local key A, two entries are added. With no
        // local user, nothing matches.
        val localUser = DataEngine.dataHelper?.getLocalUserValue()
        val deviceList = users?.filter {
            CommonUtil.isStrValid(it.combUserUniqueKey) && localUser?.combUserUniqueKey == it.combUserUniqueKey
        }
        if (deviceList != null) {
            DataEngine.dataHelper.addMultiDevices(deviceList)
        }
    }

    // 根据MeetingUserBean里面组装多设备列表
    private fun createMultiUserList() {
        // 清空之前的CombUserList
        DataEngine.dataHelper?.clearCombUserList()
        // Groups source users by combUserUniqueKey: keys K1, K1, K2 give two CombUsers, with K1
        // linking two devices. An invalid source list returns early, with the combined list
        // already cleared.
        val userList = DataEngine.dataHelper.getSourceUserListCopy()
        if (!CommonUtil.isListValid(userList)) {
            return
        }
        DataEngine.dataHelper?.clearCombUserMap()
        userList?.forEach {
            val combUser = DataEngine.dataHelper.getCombUser(it.combUserUniqueKey)
            if (combUser == null) {
                // The first user seen for a key creates the CombUser and is also linked as its
                // first device.
                val xCombUser = CombUser.createMultiCombineUser(it)
                xCombUser.addLinkDevices(it)
                DataEngine.dataHelper.putCombUser(xCombUser.combUserUniqueKey, xCombUser)
            } else {
                combUser.addLinkDevices(it)
            }
        }
    }

    /**
     * 通过rtc推过来的用户,组装设备
     */
    private fun selectRtcDeviceByRtcIds(rtcUsers: MutableList<MeetingRTCUserBean>) {
        // When CommonUtil.isListNull flags the list, the stored RTC users are left unchanged.
        if (CommonUtil.isListNull(rtcUsers)) {
            LogUtil.w(
                "MeetingUserListDataMapper",
                "devices List is null"
            )
            return
        }
        // 对rtcUsers 选择对应的source中的user
        rtcUsers.forEach {
            val audioUser = DataEngine.dataHelper?.getSourceUserByUserId(it.audioUserId)
            val cameraUser = DataEngine.dataHelper?.getSourceUserByUserId(it.cameraUserId)
            // Relies on createMultiUserList having built the combined users. An RTC entry whose
            // key has no CombUser is skipped, while an unknown audio or camera id sets that slot
            // to null.
            val combuser = DataEngine.dataHelper?.getCombUser(it.combUserUniqueKey)
            combuser?.also { comb ->
                comb.audioUser = audioUser
                comb.cameraUser = cameraUser
            }
        }
        // 清除并添加所有的rtcUsers
        DataEngine.dataHelper?.clearAndAddAllRtcUsers(rtcUsers)
    }

    /**
     * 1.清除并更新用户列表
     */
    private fun updateUsersFromUserListGetResponse(users: List<MeetingUserBean>) {
        // With no joined users, the method returns before pruning, so the source and combined
        // stores keep their previous contents.
        if (users.isEmpty()) {
            return
        }
        // 所有的source user id 与 combUser key
        val allSourceUserIds = HashSet<String>()
        val allCombUserIds = HashSet<String>()
        users.forEach {
            val sourceUser = DataEngine.dataHelper.getSourceUserByUserId(it?.userId)
            // An existing entry with the same userId is updated through copyProperties and stored
            // again as the same object; otherwise the new bean is stored.
            if (sourceUser == null) {
                DataEngine.dataHelper.putSourceUser(it.userId, it)
            } else {
                sourceUser.copyProperties(it)
                DataEngine.dataHelper.putSourceUser(sourceUser.userId, sourceUser)
            }
            // The collected ids and keys drive the pruning below. If the store held u1 and u2 and
            // the response has u1 and u3, then u1 is updated, u3 is added and u2 is removed.
            it?.userId?.also { userId -> allSourceUserIds.add(userId) }
            it?.combUserUniqueKey?.also { userKey -> allCombUserIds.add(userKey) }
        }
        // 清除之前多余的 user
        DataEngine.dataHelper.retainAllSourceUsers(allSourceUserIds)
        // 清除之前多余的 combUser
        DataEngine.dataHelper.retainAllCombUsers(allCombUserIds)
        //根据dataHelper 里面所有的source user组装设备列表
        createMultiUserList()
    }

    override fun map(serverData: UserListGetResponse.UserListGetResponseData, busData: MutableList<CombUser>): Boolean {

        // Returns false with busData untouched when the response carries no user list.
        serverData.users?.users?.apply {
            val mutableHide = mutableListOf<MeetingUserBean>()
            var hasCast = false
            val mutableJoined = mutableListOf<MeetingUserBean>()
            for (user in this) {
                // Hidden users skip the join check, and a hidden user with scene projection marks
                // that a cast user is present.
                if (isHideUser(user)) {
                    if (user?.scene == "projection") {
                        LogUtil.i(
                            "MeetingUserListDataMapper",
                            "has Cast User : ${user.combUserUniqueKey}"
                        )
                        hasCast = true
                    }
                    mutableHide.add(MeetingUserBean.createFromWS(user))
                    continue
                }
                // Non-hidden users without a combUserUniqueKey are dropped.
                if (isJoinedUser(user)) {
                    mutableJoined.add(MeetingUserBean.createFromWS(user))
                }
            }

            if (hasCast) {
                // Posted once per response, however many cast users it holds.
                EventBus.getDefault().post(CastUserNotify())
            }

            updateUsersFromUserListGetResponse(mutableJoined)

            // 只是用来投屏对应的 user
            LogUtil.i(
                "MeetingUserListDataMapper",
                "hideUserList size : ${mutableHide.size}"
            )
            // Hidden users are stored only after the pruning step, whose id set covered joined
            // users only, and after the combined users were built.
            DataEngine.dataHelper.putSourceUsers(mutableHide)

            addLocalMultiDevice(mutableJoined)

            val rtcUsers = serverData.rtcUsers
            // 使用已经在source中的user 与rtcUsers,组装设备
            selectRtcDeviceByRtcIds(rtcUsers)

            // 对dataHelper 中的combUserList排序
            val sortCombUserList = SortTool.sortCombUserList(
                DataEngine.dataHelper.getCombUserListCopy().toMutableList(),
                DataEngine.dataHelper.getSpeakerUniqueId(), DataEngine.dataHelper.getHostUniqueId(),
                DataEngine.dataHelper.getLocalCombUserUniqueKey()
            )
            // Clearing and refilling keeps the same list object, which notifyMapper may have taken
            // from the existing bus.
            busData.clear()
            busData.addAll(sortCombUserList)
            return true
        }
        return false
    }


}
