/*
 * Turns meeting-permission socket notifications and request responses into bus objects and stores
 * them through DataEngine.getDataHelper(). Each handler builds a one-off NotifyDataMapper:
 * createBusData and createNotifyData supply fresh objects, and map copies server fields into the
 * bus data and returns whether anything changed. notifyMapper is then called with an event name,
 * the server payload and either the currently stored control state or null. For control-state
 * events, the result is written back only when its isSend flag is set, while apply-list results
 * are stored without that check. Camera-limit notifications skip the mapper and go straight to
 * OpenCameraNotifyHostEvent, and the two callback objects reach the base class through the getter
 * overrides at the end.
 */
package cn.norvavio.yun.meeting.common.data.plugin.imp

import cn.norvavio.yun.meeting.common.bean.bus.MeetingApplyListBus
import cn.norvavio.yun.meeting.common.bean.bus.MeetingControlStateBus
import cn.norvavio.yun.meeting.common.bean.bus.NotifyBeanBus
import cn.norvavio.yun.meeting.common.bean.bus.OpenCameraNotifyHostEvent
import cn.norvavio.yun.meeting.common.bean.bus.ShowToastNotify
import cn.norvavio.yun.meeting.common.bean.mapper.NotifyDataMapper
import cn.norvavio.yun.meeting.common.bean.server.NotificationApplyListUpdate
import cn.norvavio.yun.meeting.common.bean.server.NotificationEnterAuth
import cn.norvavio.yun.meeting.common.bean.server.NotificationMuteEnter
import cn.norvavio.yun.meeting.common.bean.server.NotifyHostOpenCameraBean
import cn.norvavio.yun.meeting.common.bean.server.NotifyPermissionSetOpenCamera
import cn.norvavio.yun.meeting.common.bean.server.ResponseSetEnterAuth
import cn.norvavio.yun.meeting.common.bean.server.ResponseSetMuteEnter
import cn.norvavio.yun.meeting.common.bean.server.SetOpenCameraPermissionStatus
import cn.norvavio.yun.meeting.common.data.engine.DataEngine
import cn.norvavio.yun.meeting.common.data.plugin.DataPluginBase
import cn.norvavio.yun.meeting.common.net.socket.callback.MSNotifyCallBackAdapter
import cn.norvavio.yun.meeting.common.net.socket.callback.MSResponseCallBackAdapter
import cn.norvavio.yun.meetingbase.util.LogUtil
import org.greenrobot.eventbus.EventBus

/**
 * Data plugin for meeting rights: join permission, join approval, mute-on-join,
 * open-camera-on-join and the pending join-apply list. The base class gets its socket handlers
 * from the two getters below.
 */
class MeetingRightPlugin : DataPluginBase() {

    companion object {
    }

    /**
     * Handlers for messages the server pushes without a request from this client. Each
     * control-state handler reads the stored state, lets its mapper update a copy of it, and
     * writes it back.
     */
    private val notifyCallBack = object : MSNotifyCallBackAdapter() {



        // Apply-list push. Nothing happens when the payload has no data object.
        override fun notifyApplyListUpdate(data: NotificationApplyListUpdate) {
            data?.data?.let {
                val mapper = object : NotifyDataMapper<Any?, MeetingApplyListBus, MeetingApplyListBus.Data>() {
                    override fun createBusData(): MeetingApplyListBus.Data {
                        return MeetingApplyListBus.Data()
                    }

                    override fun createNotifyData(): MeetingApplyListBus {
                        return MeetingApplyListBus()
                    }

                    // Copies the total and rebuilds the list entry by entry, mapping snake_case
                    // server fields to camelCase bus fields. For example, a payload with total 2
                    // and two entries yields busData.total = 2 and a new list of two ListDTO
                    // objects. If the server list is null, busData.list is not assigned here.
                    override fun map(serverData: Any?, busData: MeetingApplyListBus.Data): Boolean {
                        serverData as NotificationApplyListUpdate.DataBean
                        busData as MeetingApplyListBus.Data
                        busData.total = serverData.total
                        serverData.list?.let { list ->
                            busData.list = arrayListOf()
                            list.forEach {
                                busData.list?.add(
                                    MeetingApplyListBus.Data.ListDTO().apply {
                                        name = it.name
                                        accountId = it.account_id
                                        accountType = it.account_type
                                        pictureUrl = it.picture_url
                                        enterApplyRecordId = it.enter_apply_record_id
                                        applyType = it.apply_type
                                        applyTime = it.apply_time
                                        uniqueId = it.unique_id
                                    }
                                )
                            }
                        }
                        // Always reports a change, because no earlier list is passed in to compare
                        // with (the third argument below is null).
                        return true
                    }

                }.notifyMapper(
                    "event_apply_list_update",
                    it, null
                ) as MeetingApplyListBus
                // The mapped bus object replaces the stored apply list, with no isSend check,
                // unlike the control-state handlers.
                DataEngine.getDataHelper().setMeetingApplyList(mapper)
            }


        }

        // Push for who may join and whether joining needs approval. It updates only those two
        // fields of the shared control state.
        override fun notifyEnterAuth(data: NotificationEnterAuth) {
            data?.data?.let {
                object : NotifyDataMapper<Any?, MeetingControlStateBus, MeetingControlStateBus.MeetingControlState>() {
                    override fun createBusData(): MeetingControlStateBus.MeetingControlState {
                        return MeetingControlStateBus.MeetingControlState()
                    }

                    override fun createNotifyData(): MeetingControlStateBus {
                        return MeetingControlStateBus()
                    }

                    override fun map(serverData: Any?, busData: MeetingControlStateBus.MeetingControlState): Boolean {
                        serverData as NotificationEnterAuth.DataBean
                        busData as MeetingControlStateBus.MeetingControlState
                        // Skips the update when both fields match. For example, a stored range and
                        // approve flag equal to the pushed ones return false, log "no change", and
                        // the stored state stays untouched.
                        if (busData.allow_user_range == serverData.allow_user_range && busData.join_need_approve == serverData.join_need_approve) {
                            LogUtil.d("NotifyDataMapper", "notifyEnterAuth data no change")
                            return false
                        }
                        // Only these two fields are overwritten, so mute and camera settings
                        // already in the stored state carry over into the state written back.
                        busData.allow_user_range = serverData.allow_user_range
                        busData.join_need_approve = serverData.join_need_approve
                        return true
                    }

                }.notifyMapper(
                    "enter_meeting_auth",
                    it, DataEngine.getDataHelper().getMeetingControlSate()
                )?.apply {
                    // isSend on the returned bus object decides whether the stored control state
                    // is replaced, and the log before the write records the new value.
                    if (isSend) {
                        LogUtil.d("MeetingRightPlugin", "notifyEnterAuth send data is $this")
                        DataEngine.getDataHelper().setMeetingControlSate(this)
                    }
                }

            }
        }

        // Mute-on-join push. It copies the audience mute flag and the join mute status into the
        // control state.
        override fun notifyMuteMicEnterSwitch(data: NotificationMuteEnter) {
            data?.data?.let {
                object : NotifyDataMapper<Any?, MeetingControlStateBus, MeetingControlStateBus.MeetingControlState>() {
                    override fun createBusData(): MeetingControlStateBus.MeetingControlState {
                        return MeetingControlStateBus.MeetingControlState()
                    }

                    override fun createNotifyData(): MeetingControlStateBus {
                        return MeetingControlStateBus()
                    }

                    override fun map(serverData: Any?, busData: MeetingControlStateBus.MeetingControlState): Boolean {
                        serverData as NotificationMuteEnter.DataBean
                        busData as MeetingControlStateBus.MeetingControlState
                        // Unlike the join-permission mapper, this one does not compare old and new
                        // values. It returns true every time, so a repeated identical push still
                        // reaches the isSend check.
                        busData.muteMicEnter = serverData.audience_rtc_join_mute_mic
                        busData.muteMicEnterStatus = serverData.join_mute_mic
                        return true
                    }

                }.notifyMapper(
                    "mute.mic.enter",
                    it, DataEngine.getDataHelper().getMeetingControlSate()
                )?.apply {
                    if (isSend) {
                        LogUtil.d("MeetingRightPlugin", "notifyMuteMicEnterSwitch send data is $this")
                        DataEngine.getDataHelper().setMeetingControlSate(this)
                    }
                }
            }
        }

        // Tells the host that a member failed to open their camera. The sender may be null when
        // the payload or its data is missing, and it is passed on as is.
        override fun notifyHostOPenCameraFailed(data: NotifyHostOpenCameraBean) {
            val sender = data?.data?.sender
            OpenCameraNotifyHostEvent.notifyHostMemberOpenCameraFailed(sender)
        }

        // Upper-limit notice for camera streams. The payload is ignored and only the event is
        // raised.
        override fun notifyHostOpenCameraUpperLimit(data: NotifyHostOpenCameraBean) {
            OpenCameraNotifyHostEvent.notifyHostMaxStream()
        }

        // Confirmation of the upper-limit notice. As with the previous handler, the payload is not
        // read.
        override fun notifyHostOpenCameraUpperLimitConfirm(data: NotifyHostOpenCameraBean) {
            OpenCameraNotifyHostEvent.notifyHostMaxStreamConfirm()
        }

        // Push that sets whether participants must have video on. The payload data itself is the
        // mapped SetOpenCameraPermissionStatus.
        override fun notifyOpenCameraPermissionSet(data: NotifyPermissionSetOpenCamera) {
            data?.data?.let { dataBean ->
                object : NotifyDataMapper<Any?, MeetingControlStateBus, MeetingControlStateBus.MeetingControlState>() {
                    override fun createBusData(): MeetingControlStateBus.MeetingControlState {
                        return MeetingControlStateBus.MeetingControlState()
                    }

                    override fun createNotifyData(): MeetingControlStateBus {
                        return MeetingControlStateBus()
                    }

                    override fun map(serverData: Any?, busData: MeetingControlStateBus.MeetingControlState): Boolean {
                        serverData as SetOpenCameraPermissionStatus
                        busData as MeetingControlStateBus.MeetingControlState
                        // When the stored and received values differ, the received value is stored
                        // and a change is reported. For example, stored true and received false
                        // gives false stored and true returned. A null received value is stored as
                        // false.
                        if (busData.need_open_video != serverData.need_open_video == true) {
                            busData.need_open_video = serverData.need_open_video == true
                            return true
                        }
                        // Reaching here means the value is unchanged, so map reports no change.
                        return false
                    }

                }.notifyMapper(
                    "open.camera.enter",
                    dataBean, DataEngine.getDataHelper().getMeetingControlSate()
                )?.apply {
                    if (isSend) {
                        // Logs the raw notification rather than the mapped state.
                        LogUtil.d("MeetingRightPlugin", "notifyOpenCameraPermissionSet() : ${data}")
                        DataEngine.getDataHelper().setMeetingControlSate(this)
                        // The toast is posted only after the state has been stored, and only when
                        // the new need_open_video is false. The toast tells the user that the host
                        // allows turning video off. A true or null value posts nothing.
                        this.data?.need_open_video?.let {
                            if (!it) {
                                EventBus.getDefault().post(ShowToastNotify().apply {
                                    message = "主持人允许关闭视频"
                                })
                            }
                        }
                    }
                }
            }

        }
    }
    /**
     * Handlers for server responses to requests this client sent. Apply-list, join-permission and
     * mute-on-join responses use the same event names, and update the same stored data, as the
     * matching pushes above.
     */
    private val responseCallBack = object : MSResponseCallBackAdapter() {
        /**
         * 申请列表
         */
        override fun onMeetingApplyList(data: NotificationApplyListUpdate) {
            // Response to an apply-list query, mapped in the same way as the apply-list push.
            // total is copied, the list is rebuilt when present, and the result is stored without
            // an isSend check.
            data?.data?.let {
                val mapper = object : NotifyDataMapper<Any?, MeetingApplyListBus, MeetingApplyListBus.Data>() {
                    override fun createBusData(): MeetingApplyListBus.Data {
                        return MeetingApplyListBus.Data()
                    }

                    override fun createNotifyData(): MeetingApplyListBus {
                        return MeetingApplyListBus()
                    }

                    override fun map(serverData: Any?, busData: MeetingApplyListBus.Data): Boolean {
                        serverData as NotificationApplyListUpdate.DataBean
                        busData as MeetingApplyListBus.Data
                        // Same field copy as the push mapper. Any change to the ListDTO fields
                        // must be made in both places to keep pushed and queried lists alike.
                        busData.total = serverData.total
                        serverData.list?.let { list ->
                            busData.list = arrayListOf()
                            list.forEach {
                                busData.list?.add(
                                    MeetingApplyListBus.Data.ListDTO().apply {
                                        name = it.name
                                        accountId = it.account_id
                                        accountType = it.account_type
                                        pictureUrl = it.picture_url
                                        enterApplyRecordId = it.enter_apply_record_id
                                        applyType = it.apply_type
                                        applyTime = it.apply_time
                                        uniqueId = it.unique_id
                                    }
                                )
                            }
                        }
                        // Always true because no stored list is compared, matching the push
                        // handler.
                        return true
                    }

                }.notifyMapper(
                    "event_apply_list_update",
                    it, null
                ) as MeetingApplyListBus
                DataEngine.getDataHelper().setMeetingApplyList(mapper)
            }
        }

        /**
         * 成员改变权限
         */
        override fun onMeetingSetEnterAuth(data: ResponseSetEnterAuth) {
            // Response after the join permission is changed. It uses the "enter_meeting_auth"
            // event and the same two-field comparison as the push.
            data?.data?.let {
                object : NotifyDataMapper<Any?, MeetingControlStateBus, MeetingControlStateBus.MeetingControlState>() {
                    override fun createBusData(): MeetingControlStateBus.MeetingControlState {
                        return MeetingControlStateBus.MeetingControlState()
                    }

                    override fun createNotifyData(): MeetingControlStateBus {
                        return MeetingControlStateBus()
                    }

                    override fun map(serverData: Any?, busData: MeetingControlStateBus.MeetingControlState): Boolean {
                        serverData as ResponseSetEnterAuth.DataBean
                        busData as MeetingControlStateBus.MeetingControlState
                        // Identical values leave the stored control state untouched and only log
                        // "no change".
                        if (busData.allow_user_range == serverData.allow_user_range && busData.join_need_approve == serverData.join_need_approve) {
                            LogUtil.d("NotifyDataMapper", "onMeetingSetEnterAuth data no change")
                            return false
                        }
                        busData.allow_user_range = serverData.allow_user_range
                        busData.join_need_approve = serverData.join_need_approve
                        return true
                    }

                }.notifyMapper(
                    "enter_meeting_auth",
                    it, DataEngine.getDataHelper().getMeetingControlSate()
                )?.apply {
                    // The stored control state is replaced only when isSend is set on the returned
                    // object.
                    if (isSend) {
                        LogUtil.d("MeetingRightPlugin", "onMeetingSetEnterAuth send data is $this")
                        DataEngine.getDataHelper().setMeetingControlSate(this)
                    }
                }
            }
        }

        /**
         * 入会静音
         */
        override fun onMuteMicEnter(data: ResponseSetMuteEnter) {
            // Response after mute-on-join is set. Like the push, it writes both mute fields
            // without comparing them to the stored values.
            data?.data?.let {
                object : NotifyDataMapper<Any?, MeetingControlStateBus, MeetingControlStateBus.MeetingControlState>() {
                    override fun createBusData(): MeetingControlStateBus.MeetingControlState {
                        return MeetingControlStateBus.MeetingControlState()
                    }

                    override fun createNotifyData(): MeetingControlStateBus {
                        return MeetingControlStateBus()
                    }

                    override fun map(serverData: Any?, busData: MeetingControlStateBus.MeetingControlState): Boolean {
                        serverData as ResponseSetMuteEnter.DataBean
                        busData as MeetingControlStateBus.MeetingControlState
                        busData.muteMicEnter = serverData.audience_rtc_join_mute_mic
                        busData.muteMicEnterStatus = serverData.join_mute_mic
                        // Always true, so isSend alone decides whether the state is stored.
                        return true
                    }

                }.notifyMapper(
                    "mute.mic.enter",
                    it, DataEngine.getDataHelper().getMeetingControlSate()
                )?.apply {
                    if (isSend) {
                        LogUtil.d("MeetingRightPlugin", "onMuteMicEnter send data is $this")
                        DataEngine.getDataHelper().setMeetingControlSate(this)
                    }
                }
            }
        }

        // Only logs after the base handling. Unlike notifyOpenCameraPermissionSet, it neither
        // changes the stored control state nor posts a toast.
        override fun onOpenCameraPermissionSetResponse(data: NotifyPermissionSetOpenCamera) {
            super.onOpenCameraPermissionSetResponse(data)
            LogUtil.d("MeetingRightPlugin", "onOpenCameraPermissionSetResponse() : ${data}")
        }
    }

    /**
     * Gives the base class the push handler object. The same instance is returned on every call.
     */
    override fun getMSNotifyCallBack(): MSNotifyCallBackAdapter? {
        return notifyCallBack
    }

    /**
     * Gives the base class the response handler object. It is declared non-null, unlike the notify
     * getter.
     */
    override fun getMSResponseCallBack(): MSResponseCallBackAdapter {
        return responseCallBack
    }


}
