/*
 * Keeps the meeting's joined and unjoined participant lists in the shared data helper current from
 * socket traffic. A full user-list response is mapped with the "list.create" action against the
 * helper's current list buses, and the results are stored back. Single-user and unjoined-user
 * notifications are mapped into UserUpdateBus events and pushed through userUpdate. For joined
 * users, a flagged device change is also compared with the helper's RTC record, and when they
 * differ the RTC device info goes to a multi-device plugin found through MServiceLoader.
 */
package cn.norvavio.yun.meeting.common.data.plugin.imp

import android.text.TextUtils

import cn.norvavio.yun.meeting.common.bean.bus.CombUser
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUnJoinUserListBus
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserListBus
import cn.norvavio.yun.meeting.common.bean.bus.UserUpdateBus
import cn.norvavio.yun.meeting.common.bean.mapper.MeetingUnJoinUserListDataMapper
import cn.norvavio.yun.meeting.common.bean.mapper.MeetingUnJoinUserUpdateDataMapper
import cn.norvavio.yun.meeting.common.bean.mapper.MeetingUserListDataMapper
import cn.norvavio.yun.meeting.common.bean.mapper.MeetingUserUpdateDataMapper
import cn.norvavio.yun.meeting.common.bean.mapper.NotifyDataMapper
import cn.norvavio.yun.meeting.common.bean.server.NotificationMeetingUserListUpdate
import cn.norvavio.yun.meeting.common.bean.server.UnjoinUserUpdateNotification
import cn.norvavio.yun.meeting.common.bean.server.UserListGetResponse
import cn.norvavio.yun.meeting.common.bean.server.UserUpdateNotification
import cn.norvavio.yun.meeting.common.bean.websocket.multidevice.MeetingRTCUserBean
import cn.norvavio.yun.meeting.common.bean.websocket.multidevice.NotificationRtcDeviceChange
import cn.norvavio.yun.meeting.common.data.engine.DataEngine
import cn.norvavio.yun.meeting.common.data.interfaces.MultiDevicePluginInterface
import cn.norvavio.yun.meeting.common.data.plugin.DataPluginBase
import cn.norvavio.yun.meeting.common.net.socket.callback.MSNotifyCallBackAdapter
import cn.norvavio.yun.meeting.common.net.socket.callback.MSResponseCallBackAdapter
import cn.norvavio.yun.meetingbase.util.LogUtil

import com.dalralia.annotationmanager.service.MServiceLoader

class MeetingUserListPlugin : DataPluginBase() {
    private val notifyCallBack: MSNotifyCallBackAdapter = object : MSNotifyCallBackAdapter() {
        override fun notifyMeetingUserListUpdate(data: NotificationMeetingUserListUpdate) {
        }

        override fun notifyUnJoinUserUpdate(data: UnjoinUserUpdateNotification) {
            LogUtil.i(TAG, "notifyUnJoinUserUpdate: ")
            // The numeric action string is converted with MeetingUserUpdateDataMapper.getAction
            // and mapped with no prior bus. The helper is called only when the mapper returns a
            // non-null event.
            data?.run {
                val dataMapper: NotifyDataMapper<UnjoinUserUpdateNotification.UnjoinUserUpdateNotificationData, UserUpdateBus, UserUpdateBus.UserUpdate> =
                    MeetingUnJoinUserUpdateDataMapper()
                this.data?.run {
                    val eventData: UserUpdateBus? =
                        dataMapper.notifyMapper(MeetingUserUpdateDataMapper.getAction(this.action.toInt()), this, null)
                    eventData?.let {
                        DataEngine.getDataHelper().userUpdate(it)
                    }
                }
            }


        }

        override fun notifyUserUpdate(data: UserUpdateNotification) {
            LogUtil.i(TAG, "notifyUserUpdate: ")
            if (null == data){
                return
            }
            // Updates for users whose isRealJoined is false are dropped before mapping. If data or
            // user is null this check passes and mapping goes ahead.
            if (null != data.data && null != data.data?.user && !data.data?.user!!.isRealJoined){
                LogUtil.i(TAG, "notifyUserUpdate | user isRealJoined is false")
                return
            }

            val dataMapper: NotifyDataMapper<UserUpdateNotification.UserUpdateNotificationData, UserUpdateBus, UserUpdateBus.UserUpdate> =
                MeetingUserUpdateDataMapper()
            data.data?.run {
                // The bus's isSend flag decides whether it is published. The device-change check
                // below runs whether or not it was sent.
                val bus: UserUpdateBus = dataMapper.notifyMapper(null, this, null)
                if (bus.isSend) DataEngine.getDataHelper().userUpdate(bus)

                // 是否是rtc device信息变更
                if ((data.data?.action?.toInt() ?: -1) == 1 && TextUtils.equals(
                        "update.user",
                        bus.event
                    ) && ((bus.data?.itemUpdateType ?: 0) and 0x10) != 0
                ) {
                    // All three conditions must hold: action 1, event "update.user", and bit 0x10
                    // set in itemUpdateType. For example, 0x12 passes and 0x02 does not.
                    // Exceptions from the sync are caught and printed, so they do not escape this
                    // notification callback.
                    try {
                        handleMultiDeviceNotSync(bus.data)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

        }

        // Looks up both the RTC bean and the combined user by combUserUniqueKey, and returns
        // quietly if either is missing. It also returns when the audio and camera user ids already
        // match the RTC bean's (TextUtils.equals counts two nulls as equal). Only on a mismatch is
        // the multi-device plugin told.
        private fun handleMultiDeviceNotSync(userUpdate: UserUpdateBus.UserUpdate?) {
            LogUtil.i(TAG, "handleMultiDeviceNotSync: ")
            userUpdate?.let {
                val rtcUser: MeetingRTCUserBean? =
                    DataEngine.getDataHelper()?.getRTCUserBean(it.combUserUniqueKey)
                val combUser: CombUser? = DataEngine.getDataHelper()?.getCombUser(it.combUserUniqueKey)
                combUser?.run {
                    if (rtcUser != null) {
                        if (TextUtils.equals(
                                audioUser?.userId,
                                rtcUser.audioUserId
                            ) && TextUtils.equals(cameraUser?.userId, rtcUser.cameraUserId)
                        ) {
                            return
                        }
                        // The plugin is resolved by the name "MultiDevicePlugin" on every call,
                        // and nothing happens if the loader yields null. The notification carries
                        // a new MeetingRTCUserBean filled by copyProperties(rtcUser).
                        val mdpi = MServiceLoader.load(MultiDevicePluginInterface::class.java)
                            .get("MultiDevicePlugin") as MultiDevicePluginInterface?
                        mdpi?.let {
                            val notificationRtcDeviceChange = NotificationRtcDeviceChange()
                            notificationRtcDeviceChange.rtcDeviceInfo = MeetingRTCUserBean().copyProperties(rtcUser)
                            mdpi.onRtcDeviceChange(notificationRtcDeviceChange)
                        }
                    }
                }
            }
        }
    }

    override fun getMSNotifyCallBack(): MSNotifyCallBackAdapter {
        return notifyCallBack
    }

    private val responseCallBack: MSResponseCallBackAdapter =
        object : MSResponseCallBackAdapter(null) {
            // Runs two separate passes over the same response. The joined list is always mapped
            // when data is present. The unjoined list is updated only when unjoinedUsers is
            // non-null, so a response without it leaves the stored unjoined list untouched.
            override fun onUserList(data: UserListGetResponse) {
                LogUtil.i(TAG, "onUserList: ")
                data?.run {
                    this.data?.let {
                        val dataMapper: NotifyDataMapper<UserListGetResponse.UserListGetResponseData, MeetingUserListBus, MutableList<CombUser>> =
                            MeetingUserListDataMapper()
                        // The current CombUser list bus is passed into the mapper, so
                        // "list.create" builds its result with the existing bus in hand.
                        DataEngine.getDataHelper().setCombUserList(dataMapper.notifyMapper("list.create", it, DataEngine.getDataHelper().getCombUserListBus()))
                    }
                }

                data?.run {
                    this.data?.let { data ->
                        data.unjoinedUsers?.let {
                            val dataMapper = MeetingUnJoinUserListDataMapper()
                            // The mapper's result is cast to MeetingUnJoinUserListBus? before
                            // storing.
                            DataEngine.getDataHelper().setUnJoinedUserList(dataMapper.notifyMapper(
                                "list.create",
                                it,
                                DataEngine.getDataHelper().getUnJoinedUserListBus()
                            ) as MeetingUnJoinUserListBus?)
                        }
                    }
                }
            }
        }

    override fun getMSResponseCallBack(): MSResponseCallBackAdapter {
        return responseCallBack
    }

    companion object {
        private const val TAG = "MUserListPlugin"
    }
}
