/*
 * Holds one meeting participant, filled by Gson from the keys in its SerializedName annotations.
 * From those fields it derives an identity key, a display name, a shortened name and a room-only
 * flag, and copyProperties overwrites all seven fields from another instance.
 */
package cn.norvavio.yun.meeting.common.bean.server

import android.text.TextUtils
import cn.norvavio.yun.meetingbase.util.CommonUtil
import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class WSUserBase : Serializable {

    @SerializedName("name")
    @JvmField
    var name: String? = null

    @SerializedName("wps_user_id")
    @JvmField
    var wpsUserId = 0L

    @SerializedName("meeting_room_id")
    var meetingRoomId: Long = 0 //与wps_user_id类似

    @SerializedName("picture_url")
    @JvmField
    var pictureUrl: String? = null

    @SerializedName("state")
    var state = 0 //参加会议室的状态

    @SerializedName("contact_name")
    var contactName: String? = null

    @SerializedName("unique_id")
    var uniqueId: String? = null //在会控系统中唯一的id，优先于wpsUserId、meetingRoomId

    /**
     * A null bean leaves this object untouched; otherwise every field is replaced, including with
     * nulls or zeros from the source.
     */
    fun copyProperties(bean: WSUserBase?) {
        bean ?: return
        name = bean.name
        pictureUrl = bean.pictureUrl
        wpsUserId = bean.wpsUserId
        meetingRoomId = bean.meetingRoomId
        state = bean.state
        contactName = bean.contactName
        uniqueId = bean.uniqueId
    }

    /**
     * Picks the first usable id in priority order: a non-empty uniqueId, then wpsUserId if
     * positive, then meetingRoomId if positive, else an empty key. For example, uniqueId null,
     * wpsUserId 0 and meetingRoomId 42 give "42".
     */
    val combUserUniqueKey: String
        get() {
            val uid = if (!TextUtils.isEmpty(uniqueId)) {
                uniqueId!!
            } else {
                if (wpsUserId > 0) {
                    wpsUserId.toString() + ""
                } else {
                    if (meetingRoomId > 0) {
                        meetingRoomId.toString() + ""
                    } else {
                        ""
                    }
                }
            }
            return uid
        }

    /**
     * Returns contactName when it is non-empty, else name passed through CommonUtil.getNotNull.
     * Because name is a JvmField, Kotlin code reading .name gets the raw field, not this choice.
     */
    fun getName(): String? {
        val displayName: String? = if (TextUtils.isEmpty(contactName)) {
            CommonUtil.getNotNull(name)
        } else {
            contactName
        }
        return displayName
    }

    fun setName(name: String?) {
        this.name = name
    }

    fun getNameWarp() : String? {
        return if (TextUtils.isEmpty(contactName)) {
            CommonUtil.getNotNull(name)
        } else {
            contactName
        }
    }


    /**
     * Cuts a name longer than five characters to its first five and appends three dots, so
     * "abcdefgh" becomes "abcde..."; null or empty input comes back unchanged.
     */
    private fun getShowName(fullName: String?): String? {
        var fullName = fullName
        if (TextUtils.isEmpty(fullName)) {
            return fullName
        }
        val maxLength = 5 //最长的展示字数 还需要加3个点
        if (fullName!!.length > maxLength) {
            fullName = fullName.substring(0, maxLength)
            fullName = "$fullName..."
        }
        return fullName
    }

    fun getShortName(): String? {
        return getShowName(if (TextUtils.isEmpty(contactName)) name else contactName)
    }

    //判断是否是纯会议室的用户 没有 wps_user_id（或与 meeting_room_id 相同）且 有 meeting_room_id
    val isOnlyMeetingRoomUser: Boolean
        get() = (wpsUserId == 0L || meetingRoomId == wpsUserId) and (meetingRoomId > 0)
}
