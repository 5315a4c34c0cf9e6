/*
 * Turns a server list of unjoined users into bus data while keeping DataEngine's cache of unjoined
 * users in step. map converts each WSUnjoinedUser, merges the results into the cache, then refills
 * busData from a copy of the whole cache, so the result reflects the cache rather than the raw
 * input.
 */
package cn.norvavio.yun.meeting.common.bean.mapper

import cn.norvavio.yun.meeting.common.bean.bus.MeetingUnJoinUserListBus
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUnjoinedUser
import cn.norvavio.yun.meeting.common.bean.server.WSUnjoinedUser
import cn.norvavio.yun.meeting.common.data.engine.DataEngine

open class MeetingUnJoinUserListDataMapper :
        NotifyDataMapper<List<WSUnjoinedUser>, MeetingUnJoinUserListBus, MutableList<MeetingUnjoinedUser>>() {

    /**
     * Null clears the cache. Otherwise each user reuses the cached instance with the same
     * wpsUserId after copying the new values into it, so objects already held elsewhere see the
     * update.
     */
    private fun updateUnJoinedUsersFromUserListGetResponse(unJoinedUsers: List<MeetingUnjoinedUser>?) {
        //未入会的
        if (unJoinedUsers == null) {
            DataEngine.getDataHelper()?.clearUnjoinedUserMap()
        } else {
            val unJoinedUsersTemp = ArrayList<MeetingUnjoinedUser>()
            for (user in unJoinedUsers) {
                val unJoinedUser =
                        DataEngine.getDataHelper()!!.getUnjoinedUser(user.wpsUserId)
                if (unJoinedUser == null) {
                    unJoinedUsersTemp.add(user)
                } else {
                    unJoinedUser.copyProperties(user)
                    unJoinedUsersTemp.add(unJoinedUser)
                }
            }
            DataEngine.getDataHelper()?.clearAndPutUnjoinedUsersForMap(unJoinedUsersTemp)
        }
    }

    override fun createNotifyData(): MeetingUnJoinUserListBus {
        return MeetingUnJoinUserListBus()
    }

    override fun createBusData(): MutableList<MeetingUnjoinedUser> {
        return ArrayList()
    }

    override fun map(
            serverData: List<WSUnjoinedUser>,
            busData: MutableList<MeetingUnjoinedUser>
    ): Boolean {
        // Sized to the input; an empty server list gives an empty list, not null.
        val unJoinedUsers = ArrayList<MeetingUnjoinedUser>(serverData.size)
        for (unJoinedUser in serverData) {
            unJoinedUsers.add(MeetingUnjoinedUser.createFromWS(unJoinedUser))
        }
        updateUnJoinedUsersFromUserListGetResponse(unJoinedUsers)

        // busData is cleared first so entries from an earlier call don't remain; when there is no
        // data helper it ends empty.
        busData.clear()
        busData.addAll(
                DataEngine.getDataHelper()?.getAllUnjoinedUsersCopy() ?: ArrayList()
        )
        return true
    }
}
