/*
 * Base mapper from server data S to BaseUserBus with a SimpleUser payload. Its map returns false
 * and changes nothing, and the companion isDiff helpers decide whether an incoming user differs
 * from the stored SimpleUser.
 */
package cn.norvavio.yun.meeting.common.bean.mapper

import cn.norvavio.yun.meeting.common.bean.bus.BaseUserBus
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBean
import cn.norvavio.yun.meeting.common.bean.server.WSUserBean

open class MeetingUserDataMapper<S> : NotifyDataMapper<S, BaseUserBus, BaseUserBus.SimpleUser>() {

    override fun createBusData(): BaseUserBus.SimpleUser {
        return BaseUserBus.SimpleUser()
    }

    override fun createNotifyData(): BaseUserBus {
        return BaseUserBus()
    }

    override fun map(serverData: S, busData: BaseUserBus.SimpleUser): Boolean {
        return false
    }

    companion object {

        /**
         * True when both users are present and their userId or combUserUniqueKey differ, or when
         * oldUser is null or has an empty key. Example: old id 5 key "a" against new id 6 gives
         * true; a null newUser with old key "a" gives false.
         */
        fun isDiff(newUser: MeetingUserBean?, oldUser: BaseUserBus.SimpleUser?): Boolean {
            return if (
                    null != oldUser &&
                    null != newUser &&
                    (oldUser.userId != newUser.userId ||
                            oldUser.combUserUniqueKey != newUser.combUserUniqueKey)
            ) {
                true
            } else null == oldUser || oldUser.combUserUniqueKey == ""
        }

        /**
         * Same rule as the MeetingUserBean overload, applied to a WSUserBean.
         */
        fun isDiff(newUser: WSUserBean?, oldUser: BaseUserBus.SimpleUser?): Boolean {
            return if (
                    null != oldUser &&
                    null != newUser &&
                    (oldUser.userId != newUser.userId ||
                            oldUser.combUserUniqueKey != newUser.combUserUniqueKey)
            ) {
                true
            } else null == oldUser || oldUser.combUserUniqueKey == ""
        }
    }
}
