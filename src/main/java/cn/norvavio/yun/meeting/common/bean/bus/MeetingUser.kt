/*
 * MeetingUser models one meeting participant that can also stand for a group of linked device
 * entries, each itself a MeetingUser, kept in a transient map keyed by userId. Aggregate queries
 * (agora id, network state, first non-tv device, id lists, agora lookup) check this user's own
 * fields first, then the linked entries. Setting the show status pushes it down to every linked
 * entry. Copy methods and the companion factory fill fields from a MeetingUserBean, another
 * MeetingUser or a WSUserBean, and only overwrite device details when the source has them.
 */
package cn.norvavio.yun.meeting.common.bean.bus

import android.text.TextUtils
import android.util.Log
import androidx.collection.ArrayMap
import cn.norvavio.yun.meeting.common.bean.server.WSUserBean
import cn.norvavio.yun.meetingbase.bean.websocket.MeetingUserIdBean
import cn.norvavio.yun.meetingbase.common.recycler.IRecyclerItemType
import cn.norvavio.yun.meetingbase.util.LogUtil
import java.io.Serializable
import java.util.Objects

/**
 * The constructor's userId is written in init to the userId property inherited from
 * MeetingUserBean, so a blank id ("") is accepted as given.
 */
class MeetingUser(userId: String) : MeetingUserBean(), Serializable, IRecyclerItemType {
    /**
     * Transient, so Java serialization skips the map and a deserialized user ends up with null
     * here; that is why every access is null-safe and addLinkDevices recreates the map.
     */
    @Transient
    private var multiLinkUserMap: ArrayMap<String, MeetingUser>? = ArrayMap()
    var weight = 0

    // Backing values, written directly when copying so that no log is produced
    private var audioUserValue: MeetingUser? = null
    private var cameraUserValue: MeetingUser? = null

    /**
     * Every assignment through this setter is logged; when clearing to null, the log names this
     * user's device and name instead of the audio user's.
     */
    var audioUser: MeetingUser?
        get() = audioUserValue
        set(audioUser){
            LogUtil.d(
                TAG,if(audioUser == null) "setAudioUser audioUser=null this user= $deviceName userName=$name"
            else "setAudioUser deviceName=${audioUser.deviceName} userName=${audioUser.name}")
            audioUserValue = audioUser
        }
    /**
     * Logs the same way as audioUser; copyProperties bypasses it through the backing field.
     */
    var cameraUser: MeetingUser?
        get() = cameraUserValue
        set(cameraUser){
            LogUtil.d(
                TAG,if(cameraUser == null) "setCameraUser cameraUser=null this user= $deviceName userName=$name"
            else "setCameraUser deviceName=${cameraUser.deviceName} userName=${cameraUser.name}")
            cameraUserValue = cameraUser
        }

    /**
     * Starts at 8; the annotation is only source-retained, so no allowed values are enforced at
     * runtime.
     */
    @UserShowStatus
    @Transient
    var userShowStatus = 8
        set(value) {
            field = value
            if (!hasLinkDevices()) {
                return
            }
            // Propagate the show status to every linked device
            multiLinkUserMap?.values?.forEach {
                it?.userShowStatus = field
            }
        }

    init {
        this.userId = userId
    }

    fun clearLinkDevices() {
        multiLinkUserMap?.clear()
    }

    /**
     * Resolves an agora id by preferring this user's positive id, then the first positive id among
     * linked entries in map order; e.g. own 0, links 0 and 1234 gives 1234, and no positive id
     * gives -1.
     */
    fun getDefaultAgoraId(): Int {
        if (agoraUserId > 0) {
            return agoraUserId
        }
        multiLinkUserMap?.let {
            for (value in it.values) {
                if (value != null && (value.agoraUserId) > 0) {
                    return value.agoraUserId
                }
            }
        }
        return -1
    }

    /**
     * The combined user gets an empty userId and agoraUserId -1, so getDefaultAgoraId on it always
     * falls through to its linked devices once they are added; state fields are not copied.
     */
    fun createMultiCombineUser(): MeetingUser {
        val result = MeetingUser("")
        result.agoraUserId = -1
        result.name = name
        result.contactName = contactName
        result.pictureUrl = pictureUrl
        result.wpsUserId = wpsUserId
        result.meetingRoomId = meetingRoomId
        result.uniqueId = this.uniqueId
        return result
    }

    /**
     * A null argument is ignored; an entry with the same userId replaces the earlier one rather
     * than adding a duplicate.
     */
    fun addLinkDevices(meetingUser: MeetingUser?) {
        if (meetingUser == null) {
            return
        }
        if (multiLinkUserMap == null) {
            multiLinkUserMap = ArrayMap()
        }
        multiLinkUserMap?.put(meetingUser.userId, meetingUser)
        LogUtil.d(
            TAG,
            "addLinkDevices userId=${userId}meetingUser.deviceName=${meetingUser.deviceName}" +
                    " meetingUser.deviceType=${meetingUser.deviceType} multiLinkUserMap.size=${multiLinkUserMap?.size ?: 0}")
    }

    /**
     * userId 对应 MeetingUserBean 中的 userId
     */
    fun getLinkDevice(userId: String): MeetingUser? {
        return multiLinkUserMap?.get(userId)
    }

    /**
     * Builds a fresh list on each read, so callers may change it without touching the map; with no
     * links it returns null rather than an empty list.
     */
    val linkDeviceList: MutableList<MeetingUser>?
        get() {
            val linkUserList: MutableList<MeetingUser> = mutableListOf()
            if (hasLinkDevices()) {
                multiLinkUserMap?.values?.forEach { linkUserList.add(it) }
                return linkUserList
            }
            return null
        }
    /**
     * A linked entry with a null userId contributes "" so the list keeps one element per entry.
     */
    fun getMultiUserIds(): MutableList<String> {
        val userIdList = mutableListOf<String>()
        if (hasLinkDevices()) {
            multiLinkUserMap?.values?.forEach {
                if (it != null) {
                    val userId: String = it.userId ?: ""
                    userIdList.add(userId)
                }
            }
        }
        return userIdList
    }
    /**
     * Bundles userId, wpsUserId and uniqueId of each linked entry; empty when there are no links.
     */
    fun getUserIdBeans(): MutableList<MeetingUserIdBean> {
        val userIdList = mutableListOf<MeetingUserIdBean>()
        if (hasLinkDevices()) {
            multiLinkUserMap?.values?.forEach {
                if (it != null) {
                    userIdList.add(MeetingUserIdBean(it.userId, it.wpsUserId, it.uniqueId))
                }
            }
        }
        return userIdList
    }
    fun hasLinkDevices(): Boolean {
        return multiLinkUserMap != null && multiLinkUserMap!!.size > 0
    }

    /**
     * [agoraUserId]  声网Id
     */
    fun findLinkDeviceByAgoraUserId(agoraUserId: Int): MeetingUser? {
        if (this.agoraUserId == agoraUserId) {
            return this
        }
        if (!hasLinkDevices()) {
            return null
        }
        multiLinkUserMap?.values?.forEach {
            if (it.agoraUserId == agoraUserId) {
                return it
            }
        }
        return null
    }

    /**
     * Logs even when no entry had that userId, in which case the map is left unchanged.
     */
    fun removeLinkDevice(userId: String) {
        val linkUser = getLinkDevice(userId)
        if (linkUser != null) {
            multiLinkUserMap?.remove(userId)
        }
        LogUtil.d(
            TAG,
            "removeLinkDevice userId=${userId}linkUser=${linkUser}" +
                    " multiLinkUserMap.size=${multiLinkUserMap?.size ?: 0}"
        )
    }

    fun getFirstDeviceNotTv(): MeetingUser? {
        val noTvLinkUsers = linkDeviceList
        return getNotTvUser(noTvLinkUsers)
    }

    /**
     * Returns the first entry whose deviceType is not exactly "tv"; a null deviceType counts as
     * not tv, and a null or empty list gives null.
     */
    private fun getNotTvUser(noTvLinkUsers: MutableList<MeetingUser>?): MeetingUser? {
        noTvLinkUsers?.forEach {
            if (!TextUtils.equals(it.deviceType, "tv")) {
                return it
            }
        }
        return null
    }

    /**
     * Two users are equal only when both userId and wpsUserId match; hashCode uses wpsUserId
     * alone, which still agrees with this rule.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is MeetingUser) {
            TextUtils.equals(other.userId, userId)
                    && other.wpsUserId == wpsUserId
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return Objects.hash(wpsUserId)
    }

    override fun getItemType(): Int {
        return 0
    }

    /**
     * Maps the device type to a Chinese label for computer, tablet, phone or TV; any other value,
     * including null, gives "".
     */
    fun getDeviceTypeName(): String {
        return when (deviceType) {
            "pc" -> "电脑"
            "pad" -> "平板"
            "phone" -> "手机"
            "tv" -> "电视"
            else -> ""
        }
    }
    /**
     * Without links it returns this user's raw state. With links it keeps the largest state among
     * this user and those linked entries whose state is neither 0 nor 8; e.g. own 2, links 0, 5
     * and 8 gives 5. This user's own state is never filtered, so own 8 with a link at 3 stays 8.
     */
    fun getNetworkStateInt(): Int {
        if (!hasLinkDevices()) {
            return networkState
        }
        var bean: MeetingUserBean? = this
        multiLinkUserMap?.values?.forEach { current ->
            if (current == null || (current.networkState != 0 && current.networkState != 8)) {
                val currentValue = current?.networkState ?: -1
                val compareToValue = bean?.networkState ?: -1
                if (compareToValue < currentValue) {
                    bean = current
                }
            }
        }
        return bean?.networkState ?: 0
    }

    override fun toString(): String {
        return "{name: $name, wpsUserId: $wpsUserId, agoraId: $agoraUserId}"
    }

    /**
     * userId and all state fields are overwritten unconditionally; pictureUrl is taken only when
     * this user has none, and device name, id and type only when the source value is non-empty.
     * Links, show status, audio user and camera user are left as they are.
     */
    fun copyProperties(copyUser: MeetingUserBean?, from: String) {
        if (copyUser == null) {
            return
        }
        Log.d(TAG, "copyProperties :$from")
        userId = copyUser.userId
        name = copyUser.name
        if(TextUtils.isEmpty(pictureUrl)) {
            pictureUrl = copyUser.pictureUrl
        }
        wpsUserId = copyUser.wpsUserId
        agoraUserId = copyUser.agoraUserId
        platform = copyUser.platform
        screenAgoraUserId = copyUser.screenAgoraUserId
        rtcState = copyUser.rtcState
        audioState = copyUser.audioState
        micState = copyUser.micState
        cameraState = copyUser.cameraState
        userStatus = copyUser.userStatus
        serialNumber = copyUser.serialNumber
        networkState = copyUser.networkState
        screenStatus = copyUser.screenStatus
        speakerState = copyUser.speakerState
        layoutMode = copyUser.layoutMode
        if (!TextUtils.isEmpty(copyUser.deviceName))
            deviceName = copyUser.deviceName
        if (!TextUtils.isEmpty(copyUser.deviceId))
            deviceId = copyUser.deviceId
        if (!TextUtils.isEmpty(copyUser.deviceType))
            deviceType = copyUser.deviceType
        meetingRoomId = copyUser.meetingRoomId
        uniqueId = copyUser.uniqueId
    }

    /**
     * Same rules as the bean overload, plus the audio and camera users, which are then shared by
     * reference between both objects.
     */
    fun copyProperties(copyUser: MeetingUser?, from: String) {
        if (copyUser == null) {
            return
        }
        Log.d(TAG, "copyProperties :$from")
        userId = copyUser.userId
        name = copyUser.name
        if(TextUtils.isEmpty(pictureUrl)) {
            pictureUrl = copyUser.pictureUrl
        }
        wpsUserId = copyUser.wpsUserId
        agoraUserId = copyUser.agoraUserId
        platform = copyUser.platform
        screenAgoraUserId = copyUser.screenAgoraUserId
        rtcState = copyUser.rtcState
        audioState = copyUser.audioState
        micState = copyUser.micState
        cameraState = copyUser.cameraState
        userStatus = copyUser.userStatus
        serialNumber = copyUser.serialNumber
        networkState = copyUser.networkState
        screenStatus = copyUser.screenStatus
        speakerState = copyUser.speakerState
        layoutMode = copyUser.layoutMode
        if (!TextUtils.isEmpty(copyUser.deviceName))
            deviceName = copyUser.deviceName
        if (!TextUtils.isEmpty(copyUser.deviceId))
            deviceId = copyUser.deviceId
        if (!TextUtils.isEmpty(copyUser.deviceType))
            deviceType = copyUser.deviceType
        // Written through the backing fields, so the audioUser and cameraUser setters and their
        // logs do not run.
        audioUserValue = copyUser.audioUserValue
        cameraUserValue = copyUser.cameraUserValue

        meetingRoomId = copyUser.meetingRoomId
        uniqueId = copyUser.uniqueId
    }

    companion object {
        private const val TAG = "MeetingUser"
        /**
         * A null source yields a user with an empty userId and default fields; otherwise it
         * applies the same field rules as copyProperties, without links or audio/camera users.
         */
        fun createMeetingUser(copyUser: WSUserBean?): MeetingUser {
            val result = MeetingUser("")
            if (copyUser == null) {
                return result
            }
            result.userId = copyUser.userId
            result.name = copyUser.name
            if (TextUtils.isEmpty(result.pictureUrl)) {
                result.pictureUrl = copyUser.pictureUrl
            }

            result.wpsUserId = copyUser.wpsUserId
            result.agoraUserId = copyUser.agoraUserId
            result.platform = copyUser.platform
            result.screenAgoraUserId = copyUser.screenAgoraUserId
            result.rtcState = copyUser.rtcState
            result.audioState = copyUser.audioState
            result.micState = copyUser.micState
            result.cameraState = copyUser.cameraState
            result.userStatus = copyUser.userStatus
            result.serialNumber = copyUser.serialNumber
            result.networkState = copyUser.networkState
            result.screenStatus = copyUser.screenStatus
            result.speakerState = copyUser.speakerState
            result.layoutMode = copyUser.layoutMode
            if (!TextUtils.isEmpty(copyUser.deviceName))
                result.deviceName = copyUser.deviceName
            if (!TextUtils.isEmpty(copyUser.deviceId))
                result.deviceId = copyUser.deviceId
            if (!TextUtils.isEmpty(copyUser.deviceType))
                result.deviceType = copyUser.deviceType
            result.meetingRoomId = copyUser.meetingRoomId
            result.uniqueId = copyUser.uniqueId
            return result
        }
    }


    @Retention(AnnotationRetention.SOURCE)
    annotation class UserShowStatus
}
