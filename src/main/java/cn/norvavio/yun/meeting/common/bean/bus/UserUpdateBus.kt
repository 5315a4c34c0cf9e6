/*
 * Event bus for user-list changes: the event name says whether a user was deleted, added or
 * updated, and the UserUpdate payload identifies that user. A UserUpdate is filled by one of the
 * copy overloads, which write into this same instance and return it so calls can be chained; a
 * null source leaves the instance unchanged. combUserUniqueKey builds a single key from uniqueId,
 * falling back to wpsUserId and then to meetingRoomId.
 */
package cn.norvavio.yun.meeting.common.bean.bus

import android.text.TextUtils
import androidx.annotation.IntDef
import cn.norvavio.yun.meeting.common.debug.LogHelper
import java.io.Serializable

/**
 * describe: 用户列表更新会用的Bus
 */
class UserUpdateBus(busEvent: String) :
    NotifyBeanBus<UserUpdateBus.UserUpdate>(busEvent) {

    constructor() : this("")

    companion object {
        /**
         * 删除用户
         */
        const val DELETE_USER = "delete.user"

        /**
         * 新增用户
         */
        const val ADD_USER = "add.user"

        /**
         * 修改用户
         */
        const val UPDATE_USER = "update.user"

        /**
         * 更新用户的类型
         */
        @Retention(AnnotationRetention.RUNTIME)
        annotation class UserUpdateType

    }


    class UserUpdate : Serializable {

        companion object {

            /**
             *
             * 已加入的用户
             */
            const val JOINED_USER = 0

            /**
             *
             * 未加入的用户
             */
            const val UN_JOINED_USER = 1
        }


        /**
         * 更新事件类型
         */
        var itemUpdateType: Int = 0
            internal set


        /**
         * Copies only wpsUserId from an unjoined user; every other field keeps whatever value it
         * already had.
         */
        fun copy(userBean: MeetingUnjoinedUser?): UserUpdate {
            if (userBean == null) {
                return this
            }

            wpsUserId = userBean.wpsUserId
            return this
        }

        /**
         * Copies six identity fields; userType, itemUpdateType and the two old agora ids are left
         * as they were.
         */
        fun copy(userBean: MeetingUserBean?): UserUpdate {
            if (userBean == null) {
                return this
            }
            wpsUserId = userBean.wpsUserId
            userId = userBean.userId
            agoraUserId = userBean.agoraUserId
            screenAgoraUserId = userBean.screenAgoraUserId
            meetingRoomId = userBean.meetingRoomId
            uniqueId = userBean.uniqueId
            return this
        }


        /**
         * Lint annotation that limits annotated ints to JOINED_USER or UN_JOINED_USER; it is
         * applied to userType below.
         */
        @IntDef(JOINED_USER, UN_JOINED_USER)
        @Retention(AnnotationRetention.RUNTIME)
        annotation class MeetingUserType

        /**
         * Example: with uniqueId null, wpsUserId 0 and meetingRoomId 42, the key is "42". If none
         * of the three is non-empty or positive, the key is empty, so every such user gets the
         * same key.
         */
        val combUserUniqueKey: String get() {
            return if (TextUtils.isEmpty(uniqueId)) {
                if (wpsUserId > 0) {
                    "" + wpsUserId
                } else if (meetingRoomId > 0) {
                    "" + meetingRoomId
                } else {
                    ""
                }
            } else {
                uniqueId ?: ""
            }
        }


        @MeetingUserType
        var userType: Int = 0
            internal set

        var uniqueId: String? = null
            internal set


        /**
         * [UserUpdate.userType]通过用户类型确定的ID
         */
        var wpsUserId: Long = 0
            internal set

        /**
         * 注意不是userUserId
         */
        var userId: String? = null
            internal set

        var agoraUserId: Int = 0
            internal set

        var screenAgoraUserId: Int = 0
            internal set

        /**
         * Neither copy overload sets the old agora ids, so they stay 0 unless they are assigned
         * inside this module.
         */
        var oldAgoraUserId: Int = 0
            internal set

        var oldScreenAgoraUserId: Int = 0
            internal set
        var meetingRoomId: Long = 0
            internal set

        override fun toString(): String {
            // itemUpdateType is printed through LogHelper.getRefreshType instead of as its raw
            // number.
            return "UserUpdate(userType=$userType, itemUpdateType=${LogHelper.getRefreshType(itemUpdateType)}, " +
                    "wpsUserId=$wpsUserId, userId=$userId, " +
                    "agoraUserId=$agoraUserId, screenAgoraUserId=$screenAgoraUserId, " +
                    "oldAgoraUserId=$oldAgoraUserId, oldScreenAgoraUserId=$oldScreenAgoraUserId," +
                    " meetingRoomId=$meetingRoomId" +
                    ")"
        }


    }
}
