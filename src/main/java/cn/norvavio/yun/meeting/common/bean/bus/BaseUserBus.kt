/*
 * Carries one user's identity as the payload of a bus event whose key the caller passes in, such
 * as the creator, speaker or host change constants. SimpleUser copies fields from either a
 * MeetingUserBean or a WSUserBean and derives a single lookup key from them. The three changed
 * flags can only be set from inside the module.
 */
package cn.norvavio.yun.meeting.common.bean.bus

import android.text.TextUtils
import android.util.Log
import cn.norvavio.yun.meeting.common.bean.server.WSUserBean
import java.io.Serializable

open class BaseUserBus : NotifyBeanBus<BaseUserBus.SimpleUser> {
    var userIdChanged: Boolean = false
        internal set
    var wpsUserIdChanged: Boolean = false
        internal set
    var uniqueIdChanged: Boolean = false
        internal set


    class SimpleUser : Serializable {
        /**
         * The -1 defaults mean "no id" to combUserUniqueKey, which accepts only positive numbers.
         */
        var wpsUserId: Long = -1
            internal set
        var userId: String = ""
            internal set
        var meetingRoomId: Long = -1
            internal set
        var userName: String? = ""
            internal set
        var uniqueId: String? = ""
            internal set

        /**
         * Returns the same instance via apply so that calls can be chained. A null argument
         * returns it unchanged, and a null userId is stored as "".
         */
        fun copyProperties(copyUser: MeetingUserBean?): SimpleUser = apply {
            if (copyUser == null) {
                return this
            }

            Log.d(TAG, "copyProperties")

            this.userId = copyUser.userId ?: ""
            this.wpsUserId = copyUser.wpsUserId
            this.meetingRoomId = copyUser.meetingRoomId
            this.userName = copyUser.name
            this.uniqueId = copyUser.uniqueId
        }

        /**
         * Unlike the other overload, this one returns nothing. userName prefers a non-empty
         * contactName, so contactName "" with name "Li" yields "Li".
         */
        fun copyProperties(copyUser: WSUserBean?) {
            if (copyUser == null) {
                return
            }
            Log.d(TAG, "copyProperties")

            this.userId = copyUser.userId ?: ""
            this.wpsUserId = copyUser.wpsUserId
            this.meetingRoomId = copyUser.meetingRoomId
            this.userName =
                if (!TextUtils.isEmpty(copyUser.contactName)) copyUser.contactName else copyUser.name
            this.uniqueId = copyUser.uniqueId
        }

        /**
         * Uses a non-empty uniqueId first, then a positive wpsUserId, then a positive
         * meetingRoomId, else "". Example: uniqueId null and wpsUserId 5 give "5".
         */
        val combUserUniqueKey: String get() {
            return if (!TextUtils.isEmpty(uniqueId)) uniqueId ?: ""
            else if (wpsUserId > 0) "$wpsUserId"
            else if (meetingRoomId > 0) "$meetingRoomId"
            else ""
        }

        override fun toString(): String {
            return "SimpleUser(wpsUserId=$wpsUserId, userId='$userId')"
        }


    }

    /**
     * With no argument, the event key passed to the base class is the empty string.
     */
    constructor() : this("")
    constructor(busEvent: String) : super(busEvent)

    /**
     * Appends only userIdChanged and wpsUserIdChanged after the base class's string.
     */
    override fun toString(): String {
        return super.toString() + "BaseUserBus(userIdChanged=$userIdChanged, wpsUserIdChanged=$wpsUserIdChanged)"
    }

    companion object {
        const val TAG: String = "BaseUserBus"

        const val CREATOR_CHANGE: String = "creator.change"
        const val SPEAKER_CHANGE: String = "speaker.change"
        const val HOST_CHANGE: String = "host.change"
    }
}
