/*
 * Extends MeetingUserBase with one participant's media, screen-share, device and layout state,
 * filled by Gson from the SerializedName keys or from a WSUserBean. The two copyProperties
 * overloads merge a newer snapshot into an existing instance, and createFromWS builds a fresh one.
 * The merges keep some current values when the source's are empty; the factory copies every value
 * as it is.
 */
package cn.norvavio.yun.meeting.common.bean.bus

import android.text.TextUtils
import android.util.Log
import cn.norvavio.yun.meeting.common.bean.server.WSUserBean
import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class MeetingUserBean : MeetingUserBase, Serializable {
    // user id
    @SerializedName("user_id")
    var userId: String? = null
        internal set

    /**
     * Defaults to -1 rather than 0; createFromWS and both copyProperties overloads overwrite it
     * with the source value.
     */
    @SerializedName("agora_user_id")
    var agoraUserId: Int = -1
        internal set

    // screen share agora user id
    @SerializedName("rtc_screen_agora_user_id")
    var screenAgoraUserId: Int = -1
        internal set

    //共享屏幕状态
    @SerializedName("rtc_screen_state")
    var screenStatus: Int = 0
        internal set

    // platform
    @Deprecated("")
    @SerializedName("platform")
    var platform: Int = 0
        internal set

    @SerializedName("serial_number")
    var serialNumber: Long = 0
        internal set

    @SerializedName("rtc_state")
    var rtcState: Int = 0
        internal set

    @SerializedName("audio_state")
    var audioState: Int = 0
        internal set

    // mic state
    @SerializedName("mic_state")
    var micState: Int = 0
        internal set

    @SerializedName("camera_state")
    var cameraState: Int = 0
        internal set

    @SerializedName("user_status")
    var userStatus: Int = 0
        internal set

    @SerializedName("network_state")
    var networkState: Int = 0
        internal set

    @SerializedName("loudspeaker_state")
    var speakerState: Int = 0
        internal set

    @SerializedName("layout_mode")
    var layoutMode: Int = 0
        internal set

    /**
     * 设备类型
     */
    @SerializedName("device_type")
    var deviceType: String? = null
        internal set

    /**
     * 设备唯一标识
     */
    @SerializedName("device_id")
    var deviceId: String? = null
        internal set

    /**
     * 设备名字
     */
    @SerializedName("device_name")
    var deviceName: String? = null
        internal set

    /**
     * meeting wss场景
     */
    @SerializedName("scene")
    var scene: String = ""
        internal set

    /**
     * 是否隐藏
     */
    @SerializedName("hidden")
    var hidden: Boolean = false
        internal set

    /**
     * createFromWS uses this constructor; both constructors leave every field at its default
     * except userId.
     */
    constructor() {}

    constructor(userId: String?) {
        this.userId = userId
    }

    /**
     * Kotlin picks this overload when the argument's static type is MeetingUserBean. A value typed
     * as MeetingUserBase reaches the base copyProperties instead, which copies only the base
     * fields. Returns this, also when copyUser is null, so calls can chain.
     */
    fun copyProperties(copyUser: MeetingUserBean?): MeetingUserBean {
        if (copyUser == null) {
            return this
        }
        Log.d(TAG, "copyProperties")
        userId = copyUser.userId
        // This reads through the name getter, so the source's non-empty contactName is stored here
        // as name.
        name = copyUser.name
        state = copyUser.state
        contactName = copyUser.contactName
        // The avatar is taken from the source only when this bean has none, so an existing
        // pictureUrl is kept even if the source's differs.
        if (TextUtils.isEmpty(pictureUrl)) {
            pictureUrl = copyUser.pictureUrl
        }
        wpsUserId = copyUser.wpsUserId
        meetingRoomId = copyUser.meetingRoomId
        agoraUserId = copyUser.agoraUserId
        // platform is deprecated but still merged, so readers of it keep getting the source value.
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
        // A source joinTime of 0 never erases a known join time: with 1000 here and 0 in the
        // source, 1000 stays.
        if (copyUser.joinTime > 0L) joinTime = copyUser.joinTime
        // The device fields merge the same way: a null or empty source value leaves the current
        // one.
        if (!TextUtils.isEmpty(copyUser.deviceName)) {
            deviceName = copyUser.deviceName
        }
        if (!TextUtils.isEmpty(copyUser.deviceId)) {
            deviceId = copyUser.deviceId
        }
        if (!TextUtils.isEmpty(copyUser.deviceType)) {
            deviceType = copyUser.deviceType
        }
        // uniqueId, scene and hidden are overwritten even when empty, so a null source uniqueId
        // clears this one and combUserUniqueKey falls back to wpsUserId.
        uniqueId = copyUser.uniqueId
        scene = copyUser.scene
        hidden = copyUser.hidden
        return this
    }

    /**
     * Applies the same merge rules as the MeetingUserBean overload to a WSUserBean, but returns
     * nothing, so it cannot be chained.
     */
    fun copyProperties(copyUser: WSUserBean?) {
        if (copyUser == null) {
            return
        }
        Log.d(TAG, "copyProperties")
        meetingRoomId = copyUser.meetingRoomId
        userId = copyUser.userId
        name = copyUser.name
        state = copyUser.state
        contactName = copyUser.contactName
        if (TextUtils.isEmpty(pictureUrl)) {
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
        if (copyUser.joinTime > 0L) joinTime = copyUser.joinTime
        if (!TextUtils.isEmpty(copyUser.deviceName)) {
            deviceName = copyUser.deviceName
        }
        if (!TextUtils.isEmpty(copyUser.deviceId)) {
            deviceId = copyUser.deviceId
        }
        if (!TextUtils.isEmpty(copyUser.deviceType)) {
            deviceType = copyUser.deviceType
        }
        uniqueId = copyUser.uniqueId
        scene = copyUser.scene
        hidden = copyUser.hidden
    }

    //判断用户是否正在共享屏幕
    fun isSharingScreen() = screenAgoraUserId > 0 && screenStatus == 3

    /**
     * Lists only this class's fields; base fields such as name, wpsUserId and uniqueId do not
     * appear.
     */
    override fun toString(): String {
        return "MeetingUserBean(userId=$userId, agoraUserId=$agoraUserId, " +
                "screenAgoraUserId=$screenAgoraUserId, screenStatus=$screenStatus, " +
                "platform=$platform, serialNumber=$serialNumber, rtcState=$rtcState, " +
                "audioState=$audioState, micState=$micState, speakerState=$speakerState, " +
                "cameraState=$cameraState, layoutMode=$layoutMode, " +
                "userStatus=$userStatus, networkState=$networkState, " +
                "deviceName=$deviceName, deviceId=$deviceId, deviceType=$deviceType, scene='$scene', hidden=$hidden)"
    }

    companion object {
        private const val TAG = "MeetingUserBean"

        /**
         * A null source yields a bean with every default. Unlike copyProperties, this copies
         * pictureUrl, the device fields and joinTime as they are, even when empty or 0.
         */
        fun createFromWS(copyUser: WSUserBean?): MeetingUserBean {
            val userBean = MeetingUserBean()
            if (copyUser == null) {
                return userBean
            }
            userBean.meetingRoomId = copyUser.meetingRoomId
            userBean.userId = copyUser.userId
            userBean.name = copyUser.name
            userBean.state = copyUser.state
            userBean.contactName = copyUser.contactName
            userBean.pictureUrl = copyUser.pictureUrl
            userBean.wpsUserId = copyUser.wpsUserId
            userBean.agoraUserId = copyUser.agoraUserId
            userBean.platform = copyUser.platform
            userBean.screenAgoraUserId = copyUser.screenAgoraUserId
            userBean.rtcState = copyUser.rtcState
            userBean.audioState = copyUser.audioState
            userBean.micState = copyUser.micState
            userBean.cameraState = copyUser.cameraState
            userBean.userStatus = copyUser.userStatus
            userBean.serialNumber = copyUser.serialNumber
            userBean.networkState = copyUser.networkState
            userBean.screenStatus = copyUser.screenStatus
            userBean.speakerState = copyUser.speakerState
            userBean.layoutMode = copyUser.layoutMode
            userBean.deviceName = copyUser.deviceName
            userBean.deviceId = copyUser.deviceId
            userBean.deviceType = copyUser.deviceType
            userBean.scene = copyUser.scene
            userBean.hidden = copyUser.hidden
            userBean.uniqueId = copyUser.uniqueId
            userBean.joinTime = copyUser.joinTime
            return userBean
        }
    }
}
