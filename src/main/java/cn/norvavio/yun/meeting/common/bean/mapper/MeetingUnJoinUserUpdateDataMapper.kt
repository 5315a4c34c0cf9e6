/*
 * Applies one unjoined-user update notification to DataEngine's cache and copies the user into a
 * UserUpdate bus payload. map builds a MeetingUnjoinedUser from the embedded user or, if there is
 * none, from wpsUserID alone. It then hands the action and id to
 * updateUnjoinUserFromUnjoinUserUpdateNotification before filling busData.
 */
package cn.norvavio.yun.meeting.common.bean.mapper

import cn.norvavio.yun.meeting.common.bean.bus.MeetingUnjoinedUser
import cn.norvavio.yun.meeting.common.bean.bus.UserUpdateBus
import cn.norvavio.yun.meeting.common.bean.server.UnjoinUserUpdateNotification
import cn.norvavio.yun.meeting.common.data.engine.DataEngine

open class MeetingUnJoinUserUpdateDataMapper :
        NotifyDataMapper<UnjoinUserUpdateNotification.UnjoinUserUpdateNotificationData, UserUpdateBus, UserUpdateBus.UserUpdate>() {

    override fun createNotifyData(): UserUpdateBus {
        return UserUpdateBus()
    }

    override fun createBusData(): UserUpdateBus.UserUpdate {
        return UserUpdateBus.UserUpdate()
    }

    override fun map(
            serverData: UnjoinUserUpdateNotification.UnjoinUserUpdateNotificationData,
            busData: UserUpdateBus.UserUpdate
    ): Boolean {
        val wsUnjoinedUser = serverData.user
        // Without an embedded user only the id is known, so both the cache update and busData get
        // a bare user built from wpsUserID.
        val unJoinedUser = if (wsUnjoinedUser != null) {
            MeetingUnjoinedUser.createFromWS(wsUnjoinedUser)
        } else {
            MeetingUnjoinedUser(serverData.wpsUserID)
        }
        updateUnjoinUserFromUnjoinUserUpdateNotification(
                serverData.action,
                serverData.wpsUserID,
                unJoinedUser
        )
        // 未入会用户类型
        busData.copy(unJoinedUser).userType = 1

        return true
    }

    /**
     * A null user or an id of zero or below returns at once, and so does a call that relies on the
     * default id of 0. The action is narrowed to Int: 2 removes, 0 adds or updates, and any other
     * value leaves the cache unchanged.
     */
    open fun updateUnjoinUserFromUnjoinUserUpdateNotification(action: Long = 0L, wpsUserID: Long = 0L, unJoinedUserFromNotification: MeetingUnjoinedUser?) {
        if (null == unJoinedUserFromNotification) return
        if (wpsUserID <= 0) return
        val action = action.toInt()
        if (2 == action) {   //删除用户
            val unJoinedUser =
                    DataEngine.getDataHelper()?.getUnjoinedUser(wpsUserID)
            if (null != unJoinedUser) {
                //同步删除缓存
                val userId = unJoinedUser.wpsUserId
                DataEngine.getDataHelper()?.removeUnjoinedUser(userId)
            }
        } else if (0 == action) {   //添加或更新用户
            // A cached user is updated; an unknown id is added to the cache.
            val modifyUser = DataEngine.getDataHelper()?.getUnjoinedUser(wpsUserID)
            if (modifyUser != null) {
                // Example: with user 42 already cached, an update for 42 copies the notification's
                // fields into the existing object instead of replacing it.
                modifyUser.copyProperties(unJoinedUserFromNotification)
            } else {
                DataEngine.getDataHelper()?.clearAndPutUnjoinedUsersForMap(listOf(unJoinedUserFromNotification))
            }
        }
    }
}
