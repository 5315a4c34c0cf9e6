/*
 * Turns server user-update notifications into UserUpdate bus events and keeps the user store
 * behind DataEngine's data helper in step. map first sets resultEvent from the action code (1 add,
 * 2 delete, anything else update) and filters out hidden users. It then applies the add, delete or
 * update to the per-device source users and to the combined users that group several devices under
 * one combUserUniqueKey. Each handler returns a bit mask of what changed, which drives the local
 * multi-device sync, the bus payload and whether the event is sent. The two temp Agora id fields
 * pass old ids from a handler to map within one call and are reset at its end.
 */
package cn.norvavio.yun.meeting.common.bean.mapper

import android.text.TextUtils
import android.util.Log

import cn.norvavio.yun.meeting.common.bean.bus.CastUserNotify
import cn.norvavio.yun.meeting.common.bean.bus.CombUser
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBean
import cn.norvavio.yun.meeting.common.bean.bus.MultiLinkDeviceEvent
import cn.norvavio.yun.meeting.common.bean.bus.UserUpdateBus
import cn.norvavio.yun.meeting.common.bean.bus.UserUpdateBus.UserUpdate
import cn.norvavio.yun.meeting.common.bean.server.UserUpdateNotification.UserUpdateNotificationData
import cn.norvavio.yun.meeting.common.bean.server.WSUserBean
import cn.norvavio.yun.meeting.common.bean.websocket.multidevice.MeetingRTCUserBean
import cn.norvavio.yun.meeting.common.data.engine.DataEngine
import cn.norvavio.yun.meeting.common.debug.LogHelper
import cn.norvavio.yun.meetingbase.util.LogUtil

import org.greenrobot.eventbus.EventBus

open class MeetingUserUpdateDataMapper :
    NotifyDataMapper<UserUpdateNotificationData, UserUpdateBus, UserUpdate>() {
    override fun createNotifyData(): UserUpdateBus {
        return UserUpdateBus()
    }

    override fun createBusData(): UserUpdate {
        return UserUpdate()
    }

    // 声网重新入会后userId会变，记录旧的声网id
    private var tempOldAgoaraId = -1
    private var tempOldScreenshareAgoraId = -1

    /**
     * 拦截会议中不显示的用户
     */
    private fun interceptHideUser(meetingUserBean: MeetingUserBean?): Boolean {
        // A null bean is never treated as hidden, so map goes on with the normal handlers.
        meetingUserBean ?: return false
        // Hidden users are still written to or removed from the source map so later lookups find
        // them, but they never reach the bus.
        if (MeetingUserListDataMapper.isHideUser(meetingUserBean)) {
            LogUtil.d(
                TAG, "interceptHideUser true ， action : " + resultEvent
                        + ",  userId : " + meetingUserBean.userId
                        + ",  scene : " + meetingUserBean.scene
                        + ",  hide : " + meetingUserBean.hidden
                        + ", "
            )
            // resultEvent has already been set by map, so this branch follows the incoming action,
            // not any rewrite a handler would make later.
            when (resultEvent) {
                "delete.user" -> {
                    // 从数据维护中移除
                    DataEngine.getDataHelper().removeSourceUser(meetingUserBean.userId)
                }
                "add.user",
                "update.user" -> {
                    // 添加到数据维护中
                    DataEngine.getDataHelper().putSourceUser(meetingUserBean.userId, meetingUserBean)
                }
                else -> {

                }
            }
            // Returning true makes map return false, so no bus event is sent for this user.
            return true
        }
        return false
    }

    override fun map(
        serverData: UserUpdateNotificationData,
        busData: UserUpdate
    ): Boolean {
        // Set first because interceptHideUser and checkNeedSend read resultEvent; the add and
        // delete handlers may overwrite it with "update.user" when the change is really an update
        // of an existing combined user.
        resultEvent = getAction(serverData.action.toInt())
        // When the notification carries no user payload, as a delete may not, the bean is filled
        // from the stored user with the same userID.
        val currentUser =
            serverData.user?.let { MeetingUserBean.createFromWS(it) }
                ?: MeetingUserBean().copyProperties(
                    DataEngine.getDataHelper().getSourceUserByUserId(serverData.userID)
                )

        if (interceptHideUser(currentUser)) {
            // Action 1 is an add; a hidden device joining with scene "projection" still raises a
            // CastUserNotify, even though no user event is sent.
            if (serverData.action.toInt() == 1) {

                // 屏幕投递用户通知
                if (currentUser?.scene == "projection") {
                    LogUtil.d(
                        TAG, "add Cast User " + "scene : " + currentUser?.scene
                                + ", "
                                + "userid : " + currentUser?.userId
                                + ", "
                                + "name : " + (currentUser?.name ?: null)
                                + ", "
                    )
                    EventBus.getDefault().post(CastUserNotify())
                }
            }

            // Hidden users stop here, before any multi-device or bus processing.
            return false
        }
        // 删除会议室多端会议信息
        deleteLocalMultiDevicesList(serverData)
        // 更新数据维护中的user
        val updateItemType =
            updateUserFromUserUpdateNotification(serverData.action, serverData.userID, currentUser)
        // updateItemType is the handler's bit mask: 0 means nothing changed, Int.MAX_VALUE means a
        // full refresh.
        LogUtil.d(TAG, "map | updateItemType = " + LogHelper.getRefreshType(updateItemType))
        // 更新本地多端设备信息
        updateLocalMultiDevicesList(serverData.action, serverData.user, updateItemType)
        // 更新EventBus数据
        busData.copy(currentUser).apply {
            // The temp ids are set only by the handlers during this same call; values of 0 or
            // below, including the -1 reset value, are not copied.
            if (tempOldAgoaraId > 0) {
                oldAgoraUserId = tempOldAgoaraId
            }
            if (tempOldScreenshareAgoraId > 0) {
                oldScreenAgoraUserId = tempOldScreenshareAgoraId
            }
            // The bus receives the same mask that checkNeedSend checks below.
            itemUpdateType = updateItemType
            userType = 0
        }
        // Reset so a later notification never reports old Agora ids left over from this one.
        tempOldAgoaraId = -1
        tempOldScreenshareAgoraId = -1
        // For example, an update whose states all match the stored user gives mask 0, and with
        // resultEvent "update.user" nothing is sent.
        return checkNeedSend(updateItemType, serverData.userID)
    }

    /**
     * Decides whether map's bus event should go out, using the mask and the possibly rewritten
     * resultEvent.
     */
    private fun checkNeedSend(updateItemType: Int, userId: String): Boolean {

        // The local check uses the notification's userID, not the bean's.
        val isLocalUser = DataEngine.getDataHelper().isLocalUserId(userId)
        Log.d(
            TAG,
            "WS_EVENT_USER_UPDATE: userUpdateAction = " + resultEvent
                    + " itemUpdateType = " + updateItemType + " isLocalUser = " + isLocalUser
        )

        // 本地用户的关联设备增减不发送
        if ((updateItemType == 16 || updateItemType == 32)
            && isLocalUser
        ) {
            // Only the exact values 16 and 32 are suppressed; a combined mask such as 8225 still
            // has other bits set and is sent.
            return false
        }

        // A zero mask is sent only when the event is an add or a delete, e.g. a delete for an
        // unknown user returns 0 but keeps "delete.user", so it is still sent.
        return updateItemType != 0
                || "update.user" != resultEvent
    }

    /**
     *  更新数据维护中的user, 并将更新的状态返回
     *  @return 类型标识，具备位运算组合性质
     */
    open fun updateUserFromUserUpdateNotification(
        action: Long?,
        userID: String?,
        user: MeetingUserBean?
    ): Int {
        // A null user yields 0 whatever the action, and so does an action other than 0, 1 or 2.
        user ?: return 0

        // Action 1 goes to the add handler, 2 to the delete handler and 0 to the update handler;
        // these match getAction.
        return if (action != null && action.toInt() == 1) {
            onNotificationUserAdd(userID, user)
        } else if (action != null && action.toInt() == 2) {
            onNotificationUserDelete(action, userID)
        } else if (action != null && action.toInt() == 0) {
            onNotificationUserUpdate(action, userID, user)
        } else {
            0
        }
    }

    /**
     * 本地用户
     */
    private fun addLocalMultiDevice(meUser: MeetingUserBean?) {
        // Adds the device to the local multi-device list only if it belongs to the local combined
        // user.
        if (meUser != null) {
            if (DataEngine.getDataHelper().isLocalCombUserId(meUser.combUserUniqueKey)) {
                DataEngine.getDataHelper()?.addMultiDevice(meUser)
            }
        }
    }


    /**
     * 添加多端用户
     */
    open fun addMultiUser2List(meetingUser: CombUser?) {
        // A null CombUser is ignored.
        meetingUser ?: return
        DataEngine.getDataHelper()?.addCombUser(meetingUser)
    }


    /**
     * 更新会议室多设备连接用户
     */
    open fun updateLocalMultiDevicesList(updateAction: Long?, user: WSUserBean?, type: Int) {
        // Without a WS payload there is nothing to sync.
        user ?: return

        val combUserUniqueKey = user.combUserUniqueKey ?: ""
        val userId = user.userId ?: ""
        // Only devices of the local combined user are tracked here; a missing key or id is turned
        // into an empty string first.
        if (DataEngine.getDataHelper().isLocalCombUserId(combUserUniqueKey)) {
            // Reads the stored user after the handler has run, so the states checked below are the
            // new ones.
            getUserByUserId(userId)?.apply {

                // A null action becomes -1 and matches no branch; deletes are handled earlier by
                // deleteLocalMultiDevicesList.
                when (updateAction?.toInt() ?: -1) {
                    1 -> {
                        addLocalMultiDevice(this)
                    }
                    0 -> {
                        // 更新摄像头、麦克风
                        val localMultiLinkUser =
                            DataEngine.getDataHelper().getLocalMultiLinkUser(this.userId)
                        // Bit 1 is set for camera changes and also when the Agora id changes; a
                        // camera state of 2 on a linked device raises "open_camera".
                        if (type and 1 != 0) {
                            if (localMultiLinkUser != null &&
                                (this.cameraState == 2)
                            ) {
                                MultiLinkDeviceEvent.onLinkUserRtcOn("open_camera")
                            }
                            DataEngine.getDataHelper()?.updateMultiDeviceCameraAbleStatus(this)
                        }
                        // Bit 2 comes from audioState changes; an audioState of 2 raises
                        // "open_audio".
                        if (type and 2 != 0) {
                            if (localMultiLinkUser != null &&
                                this.audioState == 2
                            ) {
                                MultiLinkDeviceEvent.onLinkUserRtcOn("open_audio")
                            }
                        }
                        // Bit 0x100 comes from micState changes; a micState of 2 raises
                        // "open_micro".
                        if (type and 0x100 != 0) {
                            if (localMultiLinkUser != null &&
                                this.micState == 2
                            ) {
                                MultiLinkDeviceEvent.onLinkUserRtcOn("open_micro")
                            }
                        }

                        // The audio status is refreshed once if either the audio bit or the mic
                        // bit is set, e.g. for mask 0x102 it is called only once.
                        if (type and 2 != 0
                            || type and 0x100 != 0
                        ) {
                            DataEngine.getDataHelper()?.updateMultiDeviceAudioAbleStatus(this)
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns Int.MAX_VALUE for a rejoin or a new combined user, and 16 when a device joins an
     * existing combined user.
     */
    private fun onNotificationUserAdd(userID: String?, user: MeetingUserBean?): Int {
        user ?: return 0
        val findUser = getUserByUserId(userID)
        // The same userId under the same combined key means the device rejoined, so the stored
        // bean is updated in place and not added again.
        if (findUser != null && findUser.combUserUniqueKey == user.combUserUniqueKey) {
            // 重新入会的用户
            LogUtil.d(
                TAG,
                "onNotificationUserAdd : 重新入会的用户，不重复添加 findUser.agoraUserId=" + findUser.agoraUserId + " user.agoraUserId" + user.agoraUserId
            )
            // Captured before copyProperties, which overwrites agoraUserId with the new value.
            val oldAgoraUserId = findUser.agoraUserId
            findUser.copyProperties(user)
            // 本地用户使用缓存的摄像头状态
            if (DataEngine.getDataHelper().isLocalUserId(findUser.userId)) {
                // The cached camera state is written after copyProperties runs.
                val cacheCameraStatus = DataEngine.getDataHelper().getCameraStatus()
                // Applied after the copy so it is not overwritten by the server's camera state.
                findUser.cameraState = cacheCameraStatus
            }
            // map passes the old id to the bus only when it really changed.
            if (oldAgoraUserId != user.agoraUserId) {
                tempOldAgoaraId = oldAgoraUserId
            }
            resultEvent = "update.user"
            // A rejoin always asks for a full refresh and is reported as an update.
            return Int.MAX_VALUE
        } else {
            LogUtil.d(TAG, "onNotificationUserAdd: findUser == null ")
            // Also reached when a stored user with this id has a different combined key; putUser
            // then replaces it in the source map.
            putUser(user)
        }

        // 合成用户查找
        var combineUser = DataEngine.getDataHelper()?.getCombUser(user.combUserUniqueKey)
        // No combined user for this key means this device is the first one, so a new CombUser is
        // built from it.
        if (combineUser == null) {
            // 需要将设备添加成一个用户, 创建CombineUser
            LogUtil.d(
                TAG,
                "onNotificationUserAdd: combineUser == null, create CombUser uniqueKey : ${user.combUserUniqueKey}"
            )

            combineUser = CombUser.createMultiCombineUser(user).apply {
                addLinkDevices(user)
            }
            // Registered in the map first and then in the list, so later getCombUser lookups,
            // including in refreshRtcDeviceUser, find it.
            putMultiUser(combineUser)
            addMultiUser2List(combineUser)

            // The combined-user list is re-sorted only when the new key is a role user.
            if (DataEngine.getDataHelper().isRoleUser(combineUser.combUserUniqueKey)) {
                // 更新会议角色用户列表
                DataEngine.getDataHelper().sortCombUserList()
            }

            // 通知添加了一个设备，需要刷新RTC
            refreshRtcDeviceUser(combineUser.combUserUniqueKey)
            // A new combined user always needs a full refresh.
            return Int.MAX_VALUE
        } else {
            LogUtil.d(TAG, "onNotificationUserAdd: combineUser != null, addLinkDevices")
            // An extra device joining an existing combined user is reported as an update of that
            // user with mask 16, which checkNeedSend suppresses for the local user.
            combineUser.addLinkDevices(user)
            resultEvent = "update.user"
            return 16
        }
    }

    /**
     * 删除用户
     */
    private fun onNotificationUserDelete(action: Long?, userID: String?): Int {
        // Without both an action and a userID nothing is removed, and the mask is 0.
        if (action != null && userID != null) {
            Log.d(TAG, "delete: data.userID=$userID")
            // An unknown userId returns 0 before any state is touched.
            var user = getUserByUserId(userID) ?: run {
                LogUtil.d(TAG, "delete: 没有找到对应的用户")
                return 0
            }

            Log.d(TAG, "delete: user=" + user.deviceName + " userName=" + user.name)

            // 声网重新入会后userId会变，记录旧的声网id
            tempOldAgoaraId = user.agoraUserId
            // Both old ids are recorded before removeUser drops the bean, so map can still pass
            // them on the bus.
            tempOldScreenshareAgoraId = user.screenAgoraUserId
            // May also remove the combined user when this was its last device.
            removeUser(user)

            // 判定是否为合成用户
            if (DataEngine.getDataHelper()?.getCombUser(user.combUserUniqueKey) != null) {
                // The combined user still exists, so other devices remain and the delete is
                // reported as an update of that user.
                LogUtil.d(TAG, "delete: this is a linkUser=${user.deviceName}")
                resultEvent =
                    getAction(0)
                // 8225 is 0x2021, which is bit 1 plus bit 32 plus bit 0x2000; since it is not
                // exactly 32, checkNeedSend still sends it for the local user.
                return 8225
            } else {
                LogUtil.d(
                    TAG,
                    "delete: 合并用户被直接移出用户列表 combUer : ${user.deviceName}"
                )
            }

            // The last device is gone, so resultEvent stays "delete.user" and a full refresh is
            // asked for.
            return Int.MAX_VALUE
        } else {
            return 0
        }
    }

    // 更新用户各种状态
    private fun onNotificationUserUpdate(
        action: Long = 0L,
        userID: String?,
        user: MeetingUserBean?
    ): Int {
        // Compares the incoming bean with the stored one field by field and ORs one bit per change
        // into type.
        user ?: return 0
        var type = 0
        val findUser = getUserByUserId(user.userId)
        if (findUser != null) {

            // Camera is bit 1, mic 0x100, speaker 0x200, audio 2 and userStatus 0x400.
            if (findUser.cameraState != user.cameraState) {
                type =
                    type or 1
                Log.d(
                    TAG,
                    "update: 视频刷新" + " cameraState=" + user.cameraState + " name=" + user.deviceName + " userId=" + user.userId
                )

            }

            if (findUser.micState != user.micState) {
                type =
                    type or 0x100
                Log.d(
                    TAG,
                    "update: 麦克风刷新 micState=" + user.micState + " name=" + user.deviceName + " userId=" + user.userId
                )
            }

            if (findUser.speakerState != user.speakerState) {
                type =
                    type or 0x200
                Log.d(
                    TAG,
                    "update: 扬声器状态刷新 speakerState=" + user.speakerState + " name=" + user.deviceName + " userId=" + user.userId
                )
            }

            if (findUser.audioState != user.audioState) {
                type =
                    type or 2
                Log.d(
                    TAG,
                    "update: 音频刷新 audioState=" + user.audioState + " name=" + user.deviceName + " userId=" + user.userId
                )
            }

            if (findUser.userStatus != user.userStatus) {
                type =
                    type or 0x400
                Log.d(
                    TAG,
                    "update: 用户在线状态刷新 userStatus=" + user.userStatus + " name=" + user.deviceName + " userId=" + user.userId
                )
            }

            // The network bit 8 is set only when none of the five checks above changed anything,
            // so network-only changes do not add to a larger refresh.
            if (type == 0) {
                if (findUser.networkState != user.networkState) {
                    type =
                        type or 8
                    Log.d(
                        TAG,
                        "update: 网络状态刷新 networkStateUser=" + user.networkState + " name=" + user.deviceName + " userId=" + user.userId
                    )
                }
            }

            // The screen-status bit is checked after the network rule, so it can appear together
            // with bit 8.
            if (findUser.screenStatus != user.screenStatus) {
                type =
                    type or 0x10000
                Log.d(
                    TAG,
                    "update: 屏幕共享状态变化 screenStatus=" + user.screenStatus + " name=" + user.deviceName + " userId=" + user.userId
                )
            }

            // A new Agora id marks a rejoin: bit 0x2000 together with the camera bit 1, so the
            // local multi-device camera sync also runs.
            if (findUser.agoraUserId != user.agoraUserId) {
                Log.d(
                    TAG,
                    "update: 重新入会的用户，声网id变了 findUser.agoraUserId=" + findUser.agoraUserId + " user.agoraUserId" + user.agoraUserId
                )
                // 声网重新入会后userId会变，记录旧的声网id
                tempOldAgoaraId = findUser.agoraUserId

                type =
                    type or 0x2000
                type =
                    type or 1
            }

            // The screen-share id change sets only 0x4000 and records the old id for map.
            if (findUser.screenAgoraUserId != user.screenAgoraUserId) {
                Log.d(
                    TAG,
                    "update: 重新入会的用户，屏幕共享的声网id变了 findUser.screenAgoraUserId=" + findUser.screenAgoraUserId + " user.screenAgoraUserId" + user.screenAgoraUserId
                )
                // 声网重新入会后userId会变，记录旧的屏幕共享声网id
                tempOldScreenshareAgoraId = findUser.screenAgoraUserId
                type =
                    type or 0x4000
            }

            // Name, contact name or picture changes set bit 4 and are copied to the combined user
            // so its display fields stay in step.
            if (findUser.name != user.name ||
                findUser.contactName != user.contactName ||
                findUser.pictureUrl != user.pictureUrl
            ) {
                type =
                    type or 4
                Log.d(
                    TAG,
                    "update: 用户基本信息变更" + "  name=" + user.name
                )

                // 更新合成用户的基本信息
                val combUserUniqueKey = user.combUserUniqueKey
                // A null combined key skips the CombUser update, but bit 4 is still set.
                if (combUserUniqueKey != null) {
                    val combUser = DataEngine.getDataHelper().getCombUser(combUserUniqueKey)
                    if (combUser != null) {
                        combUser.name = user.name
                        combUser.pictureUrl = user.pictureUrl
                        combUser.contactName = user.contactName
                    }
                }
            }

            // Copied last, after all comparisons, so they see the old stored values.
            findUser.copyProperties(user)
        } else {
            // An update for an unknown user asks for a full refresh and stores nothing.
            type = Int.MAX_VALUE
            LogUtil.d(
                TAG, "update: 没有找到对应的user" + " userId= " + userID + " action " + action.toString() +
                        " name=" + user.deviceName
            )
        }
        return type
    }

    /**
     * Synchronized so that removing the device and checking for remaining link devices happen as
     * one step on this mapper.
     */
    @Synchronized
    private fun removeUser(user: MeetingUserBean?) {
        user ?: return
        // The source entry is removed first, whatever happens to the combined user.
        DataEngine.getDataHelper()?.removeSourceUser(user.userId)
        val combineUser =
            DataEngine.getDataHelper()?.getCombUser(user.combUserUniqueKey)
        combineUser?.apply {
            user.userId?.let {
                removeLinkDevice(it)
            }

            // 没有关联设备时移除合成用户
            if (!hasLinkDevices()) {
                // The combined user is taken from the map and then, if it was there, from the list
                // as well.
                DataEngine.getDataHelper()?.removeCombUserFromMap(
                    combUserUniqueKey
                )?.apply {
                    DataEngine.getDataHelper()?.removeCombUser(this)
                }
                // Its RTC bean goes with it, so a later rejoin under this key builds a new one in
                // refreshRtcDeviceUser.
                DataEngine.getDataHelper()?.removeRTCUserBean(combUserUniqueKey)
            }
        }
    }

    /**
     * 刷新RtcBean
     *  combUserUniqueKey : 合成用户key
     */
    open fun refreshRtcDeviceUser(combUserUniqueKey: String) {
        // Makes sure the combined user has an RTC bean, creating one with its ids if none exists.
        val combineUser =
            DataEngine.getDataHelper()?.getCombUser(combUserUniqueKey)
        var setData = "refreshRtcDeviceUser：combineUser = null, rtcUsers = null"
        combineUser?.also {
            val rtcUserBean =
                DataEngine.getDataHelper()?.getRTCUserBean(combUserUniqueKey)
            // A new bean copies wpsUserId, meetingRoomId and uniqueId from the combined user.
            if (rtcUserBean == null) {
                val newRtcUserBean = MeetingRTCUserBean()
                newRtcUserBean.wpsUserId = it.wpsUserId
                newRtcUserBean.meetingRoomId = it.meetingRoomId
                newRtcUserBean.uniqueId = it.uniqueId

                DataEngine.getDataHelper()?.addRTCUserBean(newRtcUserBean)
                setData =
                    "refreshRtcDeviceUser：新增一个用户，添加到rtcUserId列表 $combUserUniqueKey"
            } else {
                Log.d(
                    TAG,
                    "refreshRtcDeviceUser：新增一个用户，rtcUserId列表已有缓存信息" + rtcUserBean?.combUserUniqueKey
                )
                // userId为空时置空
                if (TextUtils.isEmpty(rtcUserBean.audioUserId)) {
                    // With an existing bean, its stored audio and camera user ids are looked up
                    // again so the combined user points at the current beans; an empty id clears
                    // the reference.
                    it.audioUser = null
                } else {
                    it.audioUser = getUserByUserId(rtcUserBean.audioUserId)
                }

                if (TextUtils.isEmpty(rtcUserBean.cameraUserId)) {
                    it.cameraUser = null
                } else {
                    it.cameraUser = getUserByUserId(rtcUserBean.cameraUserId)
                }
                // This branch returns early, so setData is logged only on the create path or when
                // no combined user exists.
                return
            }
        }
        // With no combined user the default message is logged and nothing changes.
        Log.d(TAG, setData)
    }

    /**
     * 根据服务端下发的userId获取
     */
    open fun getUserByUserId(userId: String?): MeetingUserBean? {
        // All source-user lookups in this mapper go through this method.
        return DataEngine.getDataHelper()?.getSourceUserByUserId(userId)
    }

    open fun putUser(meetingUser: MeetingUserBean?) {
        if (meetingUser != null) {
            // A null bean is ignored; the entry is stored under its own userId.
            DataEngine.getDataHelper().putSourceUser(meetingUser.userId, meetingUser)
        }
    }

    /**
     * 添加多端用户
     */
    open fun putMultiUser(meetingUser: CombUser?) {
        if (meetingUser != null) {
            // Stored under the CombUser's combUserUniqueKey.
            DataEngine.getDataHelper()
                ?.putCombUser(meetingUser.combUserUniqueKey, meetingUser)
        }
    }

    /**
     * 删除本地中多端用户设备信息
     */
    open fun deleteLocalMultiDevicesList(data: UserUpdateNotificationData) {

        // Runs in map before the delete handler, because removeUser drops the source user and the
        // deviceId lookup here would then fail.
        if (data.action.toInt() == 2) {
            getUserByUserId(data.userID)?.also {
                if (DataEngine.getDataHelper().isLocalCombUserId(it.combUserUniqueKey)) {
                    DataEngine.getDataHelper()?.removeMultiDeviceByDeviceId(it.deviceId)
                }
            }
        }
    }

    companion object {
        const val TAG = "UserUpdateDataMapper"

        /**
         * Any code other than 1 or 2, including 0, maps to "update.user".
         */
        fun getAction(type: Int) : String {
            return when (type) {
                1 -> "add.user"
                2 -> "delete.user"
                else ->
                    "update.user"
            }
        }
    }
}
