/*
 * Groups the linked devices of one person into a single meeting user. Each device is a
 * MeetingUserBean kept in multiLinkUserMap under its userId, and the lookups, id lists and summary
 * values are worked out by walking that map. Devices are added through addLinkDevices, which also
 * tracks minJoinTimeSec, and leave through removeLinkDevice or clearLinkDevices. audioUser and
 * cameraUser are separate slots with no link to the map. equals and hashCode use only
 * combUserUniqueKey, so two instances holding different devices can still be equal.
 */
package cn.norvavio.yun.meeting.common.bean.bus

import androidx.collection.ArrayMap

import cn.norvavio.yun.meetingbase.bean.websocket.MeetingUserIdBean
import cn.norvavio.yun.meetingbase.common.recycler.IRecyclerItemType
import cn.norvavio.yun.meetingbase.util.LogUtil

import com.google.gson.annotations.SerializedName

import java.util.Objects

/**
 * 聚合用户
 *
 * 聚合用户包含多个连麦设备，每个设备有对应的agora id，以及对应的实体用户
 */

class CombUser : MeetingUserBase(), IRecyclerItemType {
    var weight: Int = 0
    //多码流用户的连麦设备，key为设备用户的userId
    var multiLinkUserMap: ArrayMap<String, MeetingUserBean>? = ArrayMap()
        /**
         * Only module code can replace the map. addLinkDevices recreates it if it is null, and
         * every reader treats a null map the same as an empty one.
         */
        internal set
    //连麦设备中最小的加入时间
    var minJoinTimeSec:Long = 0L
        /**
         * Zero means unset. removeLinkDevice and clearLinkDevices leave this value unchanged.
         */
        internal set
    //设备类型，为空时取连麦设备的设备类型
    @SerializedName("device_type")
    var deviceType: String? = null
        get() {
            // Each device's deviceType is assigned in turn, so the last one in map order wins,
            // even when it is null. A non-null result is cached; with no devices the scan runs
            // again on the next read.
            if (field == null) {
                multiLinkUserMap?.values?.forEach {
                    field = it?.deviceType
                }
            }
            return field
        }
        internal set

    var audioUser: MeetingUserBean? = null
        internal set(value) {
            LogUtil.d(TAG, "setAudioUser ${if (value == null) "audioUser=null" else "deviceName=${value.deviceName} userName=${value.name}"}")
            field = value
        }

    var cameraUser: MeetingUserBean? = null
        internal set(value) {
            LogUtil.d(TAG, "setCameraUser ${if (value == null) "cameraUser=null" else "deviceName=${value.deviceName} userName=${value.name}"}")
            field = value
        }

    fun hasLinkDevices(): Boolean {
        // Elvis binds tighter than >, so a null map counts as size 0 and the result is false.
        return multiLinkUserMap?.size ?: 0 > 0
    }

    /**
     * 添加多设备连麦样式的用户
     *
     */
    fun addLinkDevices(meetingUser: MeetingUserBean?) {
        if (meetingUser == null) {
            return
        }
        //保存最小的加入时间
        if(meetingUser.joinTime < minJoinTimeSec || minJoinTimeSec == 0L){
            // Example: joins at 30, 20, 50 give 30, 20, 20. A joinTime of 0 stores 0, which the
            // next add then treats as unset.
            minJoinTimeSec = meetingUser.joinTime
        }

        if (multiLinkUserMap == null) {
            multiLinkUserMap = ArrayMap()
        }

        // A device with the same userId replaces the earlier one.
        multiLinkUserMap?.put(meetingUser.userId, meetingUser)
        LogUtil.d(TAG, "addLinkDevices userId=${meetingUser.userId}meetingUser.deviceName=${meetingUser.deviceName} meetingUser.deviceType=${meetingUser.deviceType} multiLinkUserMap.size=${multiLinkUserMap?.size} minJoinTimeSec=$minJoinTimeSec")
    }

    fun getLinkDeviceList(): List<MeetingUserBean>? {
        if (!hasLinkDevices()) {
            // Returns null rather than an empty list, unlike the id getters below. Otherwise it
            // builds a fresh list in map order.
            return null
        }
        val users = arrayListOf<MeetingUserBean>()
        multiLinkUserMap?.forEach {
            users.add(it.value)
        }
        return users
    }

    /** The linked devices' user ids, as a property for Kotlin readers. */
    @get:JvmName("multiUserIdsValue") val multiUserIds: List<String> get() = getMultiUserIds()

    /** 获取关联设备的userId */
    fun getMultiUserIds(): List<String> {
        val users = arrayListOf<String>()
        if (!hasLinkDevices()) {
            return users
        }

        multiLinkUserMap?.forEach {
            // A null userId is added as an empty string, so the list keeps one entry per device.
            it.value?.let { meetingUserBean ->
                users.add(meetingUserBean.userId ?: "")
            }
        }
        return users
    }

    fun getUserIdBeans(): List<MeetingUserIdBean> {
        val users = arrayListOf<MeetingUserIdBean>()
        if (!hasLinkDevices()) {
            return users
        }

        multiLinkUserMap?.forEach {
            it.value?.let { meetingUserBean ->
                val userIdBean =
                    MeetingUserIdBean(meetingUserBean.userId, meetingUserBean.wpsUserId, meetingUserBean.uniqueId)
                users.add(userIdBean)
            }
        }
        return users
    }

    /** 获取关联设备ids */
    fun getLinkDeviceAgoraUserIds(): List<Int> {
        val deviceIds = arrayListOf<Int>()
        if (!hasLinkDevices()) {
            return deviceIds
        }

        multiLinkUserMap?.forEach {
            // Every agoraUserId is included as is, even the zero or negative ones that
            // getDefaultAgoraId skips.
            deviceIds.add(it.value.agoraUserId)
        }
        return deviceIds
    }

    fun getDefaultAgoraId(): Int {
        multiLinkUserMap?.forEach {
            val value = it?.value
            // Only positive ids count, and the first one in map order is returned. -1 means no
            // device has one.
            if (value != null && value.agoraUserId > 0) {
                return value.agoraUserId
            }
        }
        return -1
    }

    /**
     * 默认获取第一个user
     */
    private fun getFirstUser(list: List<MeetingUserBean>?): MeetingUserBean? {
        list?.forEach {
            // Returns on the first element, so the result is the first item, or null for a null or
            // empty list.
            return it
        }
        return null
    }

    /**
     * 获取第一个连麦设备
     */
    fun getFirstDevice(): MeetingUserBean? {
        return getFirstUser(getLinkDeviceList())
    }

    /**
     * 根据agoraId获取设备
     */
    fun findLinkDeviceByAgoraUserId(agoraUserId: Int): MeetingUserBean? {
        if (!hasLinkDevices()) {
            return null
        }

        // hasLinkDevices just returned true, so the map was non-null at that point. The linear
        // scan returns the first device whose agoraUserId matches.
        multiLinkUserMap!!.forEach { entry ->
            val meetingUserBean = entry.value
            if (meetingUserBean.agoraUserId == agoraUserId) {
                return meetingUserBean
            }
        }
        return null
    }

    /**
     * 根据userId获取设备
     */
    fun getLinkDevice(userId: String?): MeetingUserBean? {
        // ArrayMap accepts a null key, so a null userId finds only a device stored under null.
        val linkUser = multiLinkUserMap?.get(userId)
        if (linkUser != null) {
            return linkUser
        }
        return null
    }

    /**
     * 移除指定关联设备
     */
    fun removeLinkDevice(userId: String) {
        val linkUser = getLinkDevice(userId)
        if (linkUser != null) {
            // Removes the device only if it exists. The log runs either way and prints a null
            // linkUser when nothing was found.
            multiLinkUserMap?.remove(userId)
        }
        LogUtil.d(TAG, "removeLinkDevice userId=$userId" + "linkUser=$linkUser multiLinkUserMap.size=${multiLinkUserMap?.size}")
    }

    /**
     * 清空所有关联设备
     */
    fun clearLinkDevices() {
        // The cached deviceType, audioUser, cameraUser and minJoinTimeSec are kept.
        multiLinkUserMap?.clear()
    }

    /**
     * 根据聚合用户的唯一key判断是否为同一用户
     */
    override fun equals(other: Any?): Boolean {
        if (other is CombUser) {
            // Devices and names are ignored. hashCode hashes the same key, so the two stay
            // consistent in hash-based collections.
            return other.combUserUniqueKey == combUserUniqueKey
        }
        return false
    }

    override fun toString(): String {
        return "{" +
                "name: $name" +
                ", wpsUserId: $wpsUserId" +
                ", meetingRoomId: $meetingRoomId" +
                "}"
    }

    override fun hashCode(): Int {
        return Objects.hash(combUserUniqueKey)
    }

    override fun getItemType(): Int {
        return 0
    }

    companion object {
        private const val TAG = "MeetingUser"

        /**
         * 根据实体用户的信息生成聚合用户
         */
        fun createMultiCombineUser(userBean: MeetingUserBean): CombUser {
            return CombUser().apply {
                // Copies only profile fields. The bean itself is not added as a link device.
                name = userBean.name
                contactName = userBean.contactName
                pictureUrl = userBean.pictureUrl
                wpsUserId = userBean.wpsUserId
                meetingRoomId = userBean.meetingRoomId
                uniqueId = userBean.uniqueId
            }
        }

        /**
         * 创建一个只设置了uniqueId的聚合用户，便于后续的操作
         */
        fun createMultiCombineUser(uniqueId: String): CombUser {
            return CombUser().apply {
                // Only uniqueId is set; every other field keeps its default.
                this.uniqueId = uniqueId
            }
        }
    }

    /**
     * SOURCE retention keeps the marker out of compiled classes.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class UserShowStatus

    //用户显示状态，为空时按默认值8处理
    @UserShowStatus
    var userShowStatus: Int? = 8
        get() = field ?: 8

    /**
     * Takes a non-null Int. The property setter still accepts null, which the getter reads as 8.
     */
    fun setUserShowStatus(userShowStatus: Int) {
        this.userShowStatus = userShowStatus
    }

    /**
     * Null reads as 8, so only an explicit 4 counts as invisible.
     */
    fun isInVisible(): Boolean {
        // 4: 不可见
        return 4 == userShowStatus
    }

    /**
     * 获取网络状态值最大的连麦设备（忽略状态0和8），没有时返回空用户
     */
    fun getNetworkStateUser(): MeetingUserBean {
        var stateUser: MeetingUserBean? = null
        // Example: states 3, 0, 5 and 8 give the device with 5. When two states are equal, the
        // strict comparison keeps the earlier device in map order.
        multiLinkUserMap?.values?.forEachIndexed { _, bean ->
            if (bean != null && bean.networkState != 0 && bean.networkState != 8) {
                if (stateUser == null || stateUser!!.networkState < bean.networkState) {
                    stateUser = bean
                }
            }
        }
        // Never null. With no qualifying device, a new default bean is returned.
        return stateUser ?: MeetingUserBean()
    }

    /**
     * 获取连麦设备中最小的用户状态，没有连麦设备时为2
     */
    fun getUserStatus(): Int {
        return if (hasLinkDevices()) {
            // Starting at 2 caps the result: statuses 3 and 1 give 1, and statuses 3 and 4 give 2.
            var status = 2
            multiLinkUserMap?.forEach {
                if (status > it.value.userStatus) {
                    status = it.value.userStatus
                }
            }
            // Exits the function from inside the branch. The else value of 2 covers an empty or
            // null map.
            return status
        } else 2
    }
}
