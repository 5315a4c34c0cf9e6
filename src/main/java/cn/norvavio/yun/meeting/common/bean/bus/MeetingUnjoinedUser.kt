package cn.norvavio.yun.meeting.common.bean.bus

import cn.norvavio.yun.meeting.common.bean.server.WSUnjoinedUser
import cn.norvavio.yun.meetingbase.common.recycler.IRecyclerItemType

/**
 * An invited user who has not joined; list item type 2. Users are equal by wpsUserId, so one built
 * from the id alone finds the listed user.
 */
class MeetingUnjoinedUser() : MeetingUserBase(), IRecyclerItemType {

    constructor(wpsUserId: Long) : this() {
        this.wpsUserId = wpsUserId
    }

    override fun getItemType(): Int = 2

    override fun equals(other: Any?): Boolean = other is MeetingUnjoinedUser && other.wpsUserId == wpsUserId

    override fun hashCode(): Int = wpsUserId.hashCode()

    companion object {
        fun createFromWS(user: WSUnjoinedUser): MeetingUnjoinedUser =
            MeetingUnjoinedUser().apply { copyProperties(MeetingUserBase.createFromWS(user)) }

        fun createFromWS(wpsUserId: Long): MeetingUnjoinedUser = MeetingUnjoinedUser(wpsUserId)
    }
}
