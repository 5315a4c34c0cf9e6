/*
 * Keeps the raise-hand state of the meeting. Push notifications and responses from the socket feed
 * dispatchApplySpeakStatus and dispatchApplySpeakList. These turn server data into bus objects
 * through NotifyDataMapper and store them in DataEngine.dataHelper. Status changes may also post a
 * toast and a mic-open event on the default EventBus. onMuteControlChanged and onHostRoleChanged
 * reset local state by sending made-up empty data down the same two paths.
 */
package cn.norvavio.yun.meeting.common.data.plugin.imp

import android.text.TextUtils
import android.util.Log
import cn.norvavio.yun.meeting.common.bean.bus.ApplySpeakListBus
import cn.norvavio.yun.meeting.common.bean.bus.ApplySpeakStatusBus
import cn.norvavio.yun.meeting.common.bean.bus.RemoteAVOptBus
import cn.norvavio.yun.meeting.common.bean.bus.ShowToastNotify
import cn.norvavio.yun.meeting.common.bean.mapper.NotifyDataMapper
import cn.norvavio.yun.meeting.common.bean.server.ApplySpeakListStatus
import cn.norvavio.yun.meeting.common.bean.server.NotificationApplySpeakListStatus
import cn.norvavio.yun.meeting.common.bean.server.NotificationApplySpeakStatus
import cn.norvavio.yun.meeting.common.bean.server.ResponseUserSpeakApply
import cn.norvavio.yun.meeting.common.bean.server.ResponseUserSpeakApplyCancel
import cn.norvavio.yun.meeting.common.bean.server.ResponseUserSpeakApplyList
import cn.norvavio.yun.meeting.common.data.engine.DataEngine
import cn.norvavio.yun.meeting.common.data.interfaces.ApplySpeakPluginInterface
import cn.norvavio.yun.meeting.common.data.plugin.DataPluginBase
import cn.norvavio.yun.meeting.common.net.socket.callback.MSNotifyCallBackAdapter
import cn.norvavio.yun.meeting.common.net.socket.callback.MSResponseCallBackAdapter
import cn.norvavio.yun.meetingbase.util.LogUtil
import org.greenrobot.eventbus.EventBus

/**
 *  描述： 申请发言接口实现
 */
class MeetingApplySpeakPlugin : DataPluginBase(), ApplySpeakPluginInterface {

    companion object {
        private const val DEFAULT_ZERO = 0
    }

    /**
     * These hand the base class the two adapter objects below, which override only the callbacks
     * this plugin handles.
     */
    override fun getMSNotifyCallBack() = notifyCallBack

    override fun getMSResponseCallBack() = responseCallBack

    private val notifyCallBack = object : MSNotifyCallBackAdapter() {
        override fun notifyApplySpeakStatus(data: NotificationApplySpeakStatus) {
            super.notifyApplySpeakStatus(data)
            // The inner data may be null; dispatchApplySpeakStatus then does nothing.
            dispatchApplySpeakStatus(data?.data)
        }

        override fun notifyApplySpeakStatusList(data: NotificationApplySpeakListStatus) {
            super.notifyApplySpeakStatusList(data)
            data?.data?.let {
                dispatchApplySpeakList(it)
            }
        }
    }

    private val responseCallBack = object : MSResponseCallBackAdapter() {

        // A fetched list goes through the same dispatchApplySpeakList as a pushed one, so both
        // update the stored queue in the same way.
        override fun onGetApplySpeakStatusList(data: ResponseUserSpeakApplyList) {
            super.onGetApplySpeakStatusList(data)
            Log.d("ApplySpeakPlugin", "onGetApplySpeakStatusList：$data")
            data?.data?.let {
                dispatchApplySpeakList(it)
            }
        }

        // Apply and cancel replies are only logged; within this class the stored status changes
        // only through dispatchApplySpeakStatus.
        override fun onApplySpeak(data: ResponseUserSpeakApply) {
            super.onApplySpeak(data)
            Log.d("ApplySpeakPlugin", "onApplySpeak：$data")
        }

        override fun onApplySpeakCancel(data: ResponseUserSpeakApplyCancel) {
            super.onApplySpeakCancel(data)
            Log.d("ApplySpeakPlugin", "onApplySpeakCancel：$data")
        }
    }


    //分发 申请发言状态
    fun dispatchApplySpeakStatus(data: NotificationApplySpeakStatus.DataBean?) {
        data?.let {
            // The anonymous mapper supplies a fresh ApplySpeakStatusBus and Data, copies the
            // server fields into the Data with copyFromTo and always returns true. Unlike the list
            // path, it passes null as the existing bus. The result is cast back to
            // ApplySpeakStatusBus.
            val notifyMapper = object : NotifyDataMapper<Any, ApplySpeakStatusBus, ApplySpeakStatusBus.Data?>() {
                override fun createBusData() = ApplySpeakStatusBus.Data()

                override fun createNotifyData() = ApplySpeakStatusBus()

                override fun map(serverData: Any, busData: ApplySpeakStatusBus.Data?): Boolean {
                    val dataFrom = serverData as NotificationApplySpeakStatus.DataBean
                    val dataTo = busData as ApplySpeakStatusBus.Data
                    ApplySpeakStatusBus.Data.copyFromTo(dataFrom, dataTo)
                    return true
                }
            }.notifyMapper("apply_speak_status_change", data, null) as ApplySpeakStatusBus
            notifyMapper.let { apply ->
                if (apply.isSend) {
                    LogUtil.d("ApplySpeakPlugin", "dispatchLocalApplySpeakStatus $apply")
                    var clearDataFlag =false
                    apply.data?.let { applyData ->
                        applyData.status.let {
                            // Status codes map to toasts: 1 says the user may speak, 0 confirms
                            // the raised hand, 3 and 5 say the host did not respond, and 4 says
                            // the request was cancelled. Any other value, including 2 and -1,
                            // shows no toast. Codes 1 to 5 all mark the data for clearing.
                            val toastMsg = when (it) {
                                1 -> {
                                    "您现在可以发言了"
                                }
                                0 -> {
                                    "举手申请发言"
                                }
                                5  -> {
                                    clearDataFlag = true
                                    "主持人没有回应[举手]"
                                }
                                3 -> {
                                    clearDataFlag = true
                                    "主持人没有回应[举手]"
                                }
                                4 -> {
                                    clearDataFlag = true
                                    "已取消发言申请"
                                }
                                else -> ""
                            }
                            if (!TextUtils.isEmpty(toastMsg)) {
                                EventBus.getDefault().post(ShowToastNotify().apply {
                                    this.message = toastMsg
                                })
                            }
                            // Only codes 1 and 2 fill the mic event: they target getHostUser()'s
                            // userId with on set true. Code 1 also sets needTip false, while 2
                            // leaves needTip and isSend as constructed. All other codes set isSend
                            // false, so nothing is posted.
                            val notify = RemoteAVOptBus("opt_mic")
                            notify.data = RemoteAVOptBus.Data().apply {
                                if (it == 1) {
                                    // 申请发言被批准时，向控制界面发送通知，自动打开麦克风
                                    userID =
                                        DataEngine.dataHelper.getHostUser()?.userId
                                    on = true
                                    needTip = false
                                    clearDataFlag = true
                                } else if (it == 2) {
                                    // 申请发言被强制时，向控制界面发送通知，自动打开麦克风
                                    userID =
                                        DataEngine.dataHelper.getHostUser()?.userId
                                    on = true
                                    clearDataFlag = true
                                } else if (it == 3 || it == 4 || it == 5) {
                                    notify.isSend = false
                                } else {
                                    notify.isSend = false
                                }
                            }
                            if (notify.isSend) {
                                EventBus.getDefault().post(notify)
                            }
                        }
                    }
                    // Replacing the data with an empty Data means a settled request leaves no
                    // pending state. For example, status 3 posts the no-response toast, posts no
                    // mic event and stores an empty Data. Status 0 keeps the server fields.
                    if (clearDataFlag){
                        apply.data = ApplySpeakStatusBus.Data()
                    }
                    DataEngine.dataHelper.setApplySpeakStatus(apply)
                }
            }
        }
    }

    //分发 申请发言队列
    fun dispatchApplySpeakList(data: ApplySpeakListStatus?) {
        // The current stored bus is read first and handed to the mapper as the existing notify
        // data. The mapped result then replaces it through setMeetingApplySpeakList. Null data
        // stores nothing.
        val engineInstance = DataEngine
        val meetingApplySpeakListBus = engineInstance.dataHelper.getMeetingApplySpeakListBus()
        data?.let { status ->
            engineInstance.dataHelper.setMeetingApplySpeakList(object : NotifyDataMapper<Any, ApplySpeakListBus, ApplySpeakListBus.Data?>() {
                override fun createBusData(): ApplySpeakListBus.Data = ApplySpeakListBus.Data()
                override fun createNotifyData(): ApplySpeakListBus = ApplySpeakListBus()
                override fun map(serverData: Any, busData: ApplySpeakListBus.Data?): Boolean {
                    val dataFrom = serverData as ApplySpeakListStatus
                    val dataTo = busData as ApplySpeakListBus.Data
                    ApplySpeakListBus.Data.copyFromTo(dataFrom, dataTo)
                    return true
                }
            }.notifyMapper("event_apply_speak_list_update", status, meetingApplySpeakListBus) as ApplySpeakListBus)
        }
    }

    //设置变更时，本地清空状态。
    override fun onMuteControlChanged() {
        LogUtil.d("ApplySpeakPlugin", "mute control changed, clear local speak status")
        // Status -1 falls into the else branches: no toast, no mic event, and clearDataFlag stays
        // false. The stored status therefore becomes -1 with an empty applyRecordId, as long as
        // the mapper marks the bus for sending.
        val data=NotificationApplySpeakStatus.DataBean().apply {
            status=-1
            applyRecordId=""
        }
        dispatchApplySpeakStatus(data)
    }

    override fun onHostRoleChanged() {
        LogUtil.d("ApplySpeakPlugin", "me's role has changed, clear local Apply speak status")
        // A total of 0 and an empty list go through the normal list path, so the stored queue is
        // replaced by an empty one.
        val data = ApplySpeakListStatus().apply {
            total=0
            list = ArrayList()
        }
        dispatchApplySpeakList(data)
    }
}
