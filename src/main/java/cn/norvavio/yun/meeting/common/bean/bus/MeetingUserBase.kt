/*
 * Holds one meeting participant's identity and presence fields, filled by Gson through the
 * SerializedName keys or copied from a WSUserBase or from another instance. Setters are internal,
 * so only code in this module writes them. The display getters prefer contactName over the stored
 * name, and combUserUniqueKey builds one lookup key from the three id fields.
 */
package cn.norvavio.yun.meeting.common.bean.bus

import android.text.TextUtils
import cn.norvavio.yun.meeting.common.bean.server.WSUserBase
import cn.norvavio.yun.meetingbase.util.CommonUtil
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import l.sa_2

/**
 * 基本的用户的数据结构
 */
open class MeetingUserBase : Serializable {
    //user name
    @SerializedName("name")
    var name: String? = null
        get() {
            return if (!TextUtils.isEmpty(contactName)) {
                contactName
            } else {
                // The stored name is used only when contactName is null or empty, so a non-empty
                // contactName always hides it.
                CommonUtil.getNotNull(field)
            }
        }
        internal set

    //user contact name
    @SerializedName("contact_name")
    var contactName: String? = null
        internal set

    //wps user id
    @SerializedName("wps_user_id")
    var wpsUserId: Long = 0
        internal set

    //user avatar
    @SerializedName("picture_url")
    var pictureUrl: String? = null
        internal set(value) {
            // Only assignments through this setter, such as copyProperties and createFromWS, pass
            // the value through sa_2.sa; Gson writes the backing field by reflection and skips it.
            field = sa_2.sa(value)
        }

    //user meeting state
    @SerializedName("state")
    var state: Int = 0
        internal set

    //user meeting join time
    @SerializedName("join_time")
    var joinTime: Long = 0
        internal set

    //用于移动端显示的联系人
    val shortName: String?
        get() = getShowName(if (TextUtils.isEmpty(contactName)) name else contactName)

    /**
     * A name longer than 5 characters becomes its first 5 plus "...": a 9-character name gives 8
     * characters, and a 5-character name is returned as is. Null or empty input is returned
     * unchanged.
     */
    private fun getShowName(fullName: String?): String? {
        if (TextUtils.isEmpty(fullName)) return fullName
        return if (fullName!!.length > 5) {
            fullName.substring(0, 5) + "..."
        } else {
            fullName
        }
    }

    /**
     * 仅仅进入到创建会议室的用户
     * 此时wps_user_id 是0或等于meeting_room_id， meeting_room_id > 0
     */
    fun isOnlyMeetingRoomUser(): Boolean {
        // For example, wpsUserId 0 with meetingRoomId 42 gives true, wpsUserId 42 with
        // meetingRoomId 42 gives true, wpsUserId 7 with meetingRoomId 42 gives false, and any
        // meetingRoomId of 0 gives false.
        return (wpsUserId == 0L || meetingRoomId == wpsUserId) && meetingRoomId > 0L
    }

    /**
     * meeting_room_id
     */
    @SerializedName("meeting_room_id")
    var meetingRoomId: Long = 0
        internal set

    @SerializedName("unique_id")
    var uniqueId: String? = null

    override fun toString(): String {
        return "MeetingUserBase(name=$name, contactName=$contactName, wpsUserId=$wpsUserId, pictureUrl=$pictureUrl, state=$state, shortName=$shortName)"
    }

    /**
     * 复制成员变量
     */
    fun copyProperties(bean: MeetingUserBase?) {
        if (bean == null) return
        // This reads through the name getter, so a source with a contactName stores that contact
        // name as this object's name; joinTime is not copied.
        name = bean.name
        pictureUrl = bean.pictureUrl
        wpsUserId = bean.wpsUserId
        state = bean.state
        contactName = bean.contactName
        uniqueId = bean.uniqueId
        meetingRoomId = bean.meetingRoomId
    }

    companion object {
        /**
         * Copies the same seven fields as copyProperties and leaves joinTime at 0; pictureUrl goes
         * through its setter.
         */
        fun createFromWS(wsUserBase: WSUserBase): MeetingUserBase {
            val userBase = MeetingUserBase()
            userBase.name = wsUserBase.name
            userBase.pictureUrl = wsUserBase.pictureUrl
            userBase.wpsUserId = wsUserBase.wpsUserId
            userBase.state = wsUserBase.state
            userBase.contactName = wsUserBase.contactName
            userBase.meetingRoomId = wsUserBase.meetingRoomId
            userBase.uniqueId = wsUserBase.uniqueId
            return userBase
        }
    }

    /**
     * 优先使用 [uniqueId]，其次 wpsUserId，再次 meetingRoomId
     */
    val combUserUniqueKey: String get() {
        // The order of these checks sets the priority: a non-empty uniqueId wins even when ids are
        // set. For example, an empty uniqueId with wpsUserId 0 and meetingRoomId 42 gives "42".
        if (!TextUtils.isEmpty(uniqueId)) {
            return this.uniqueId ?: ""
        }

        if (wpsUserId > 0) {
            return "" + wpsUserId
        }

        if (meetingRoomId > 0) {
            return "" + meetingRoomId
        }

        // When all three ids are absent or not positive, the key is empty, so every such user
        // shares the same key.
        return ""
    }
}
