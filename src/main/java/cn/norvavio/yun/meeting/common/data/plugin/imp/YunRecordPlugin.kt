/*
 * Tracks the meeting's cloud recording state. Start and stop notices are copied through a
 * YunRecordMapper into DataEngine.dataHelper's record info, and then a toast text is posted on
 * EventBus. A stop notice first clears the recorder's identity. Meeting info replies compare the
 * server's recordInfo with the stored record info, and store and toast only when the mapper result
 * has isSend set. Upload result notices are only logged.
 */
package cn.norvavio.yun.meeting.common.data.plugin.imp

import cn.norvavio.yun.meeting.common.bean.bus.ShowToastNotify
import cn.norvavio.yun.meeting.common.bean.bus.YunRecordInfoBus
import cn.norvavio.yun.meeting.common.bean.mapper.YunRecordMapper
import cn.norvavio.yun.meeting.common.bean.server.MeetingGetInfoResponse
import cn.norvavio.yun.meeting.common.bean.server.NotificationYunRecord
import cn.norvavio.yun.meeting.common.bean.server.NotificationYunRecordFileUploaded
import cn.norvavio.yun.meeting.common.data.engine.DataEngine
import cn.norvavio.yun.meeting.common.data.plugin.DataPluginBase
import cn.norvavio.yun.meeting.common.net.socket.callback.MSNotifyCallBackAdapter
import cn.norvavio.yun.meeting.common.net.socket.callback.MSResponseCallBackAdapter
import cn.norvavio.yun.meetingbase.util.LogUtil
import org.greenrobot.eventbus.EventBus

class YunRecordPlugin : DataPluginBase() {
    /**
     * Any event type other than start or stop gives no text, so nothing is posted; this covers the
     * "" used for unknown states.
     */
    private fun showRecordToast(eventType: String) {
        val toast = when(eventType) {
            "start.record" -> {
                "此会议正在被录制"
            }
            "stop.record" -> {
                "会议录制已停止"
            }
            else -> {
                null
            }
        }
        if (toast != null) {
            EventBus.getDefault().post(ShowToastNotify().also { it.message = toast })
        }
    }

    override fun getMSNotifyCallBack(): MSNotifyCallBackAdapter = object : MSNotifyCallBackAdapter() {
        /**
         * 开始录制
         */
        override fun notifyYunRecordStart(data: NotificationYunRecord) {
            super.notifyYunRecordStart(data)
            LogUtil.i(TAG, "notifyYunRecordStart()")
            // A notice without a payload returns before any state is stored or any toast is
            // posted.
            data ?: return
            data.data ?: return
            handleYunRecordStateUpdate("start.record", data.data)
        }

        /**
         * 结束录制
         */
        override fun notifyYunRecordStop(data: NotificationYunRecord) {
            super.notifyYunRecordStop(data)
            LogUtil.i(TAG, "notifyYunRecordEnd()")
            data ?: return
            data.data ?: return
            handleYunRecordStateUpdate("stop.record", data.data)
        }

        /**
         * 文件上传结果
         */
        override fun notifyYunRecordFileUploaded(data: NotificationYunRecordFileUploaded) {
            super.notifyYunRecordFileUploaded(data)
            // The upload result changes no stored state and posts no event.
            LogUtil.i(TAG, "notifyYunRecordFileUploaded() $data")
        }
    }

    /**
     * 更新录制状态
     */
    private fun handleYunRecordStateUpdate(eventType: String, bean: NotificationYunRecord.DataBean) {
        // 结束录制时重置录制者信息
        if (eventType == "stop.record") {
            // The incoming bean itself is changed, so the copyProperties call in the mapper
            // carries the cleared type, uid and nickname into the stored info.
            bean.record_type = -1
            bean.wps_uid = -1
            bean.wps_nickname = ""
        }
        // The mapper copies every bean property, stamps action with the event type and always
        // returns true.
        val dataManager = object : YunRecordMapper<NotificationYunRecord.DataBean>() {
            override fun map(serverData: NotificationYunRecord.DataBean, busData: YunRecordInfoBus.YunRecordInfo): Boolean {
                busData.copyProperties(serverData)
                busData.action = eventType
                return true
            }
        }
        // The mapper result is stored without any check, and then the toast follows. Every start
        // or stop notice that has data therefore shows a toast.
        DataEngine.dataHelper.setYunRecordInfo(dataManager.notifyMapper(eventType, bean, DataEngine.dataHelper.getYunRecordInfoBusValue()))
        showRecordToast(eventType)
    }

    override fun getMSResponseCallBack(): MSResponseCallBackAdapter = object : MSResponseCallBackAdapter(null) {
        override fun onMeetingInfo(data: MeetingGetInfoResponse) {
            super.onMeetingInfo(data)
            data ?: return
            data.data ?: return
            val info = data.data.meeting?.recordInfo ?: return
            var showToast = true
            // State 0 maps to stop, 1 to start, and any other value to "", which produces no
            // toast.
            val eventType = when (info.state) {
                0 -> "stop.record"
                1 -> "start.record"
                else -> ""
            }
            val dataManager = object : YunRecordMapper<MeetingGetInfoResponse.RecordInfo>() {
                override fun map(serverData: MeetingGetInfoResponse.RecordInfo, busData: YunRecordInfoBus.YunRecordInfo): Boolean {
                    val serverAction = when (serverData.state) {
                        0 -> "stop.record"
                        1 -> "start.record"
                        else -> ""
                    }
                    // Same recorder means the same type, uid and nickname as the stored info.
                    val isOptEquals = (busData.recordType == serverData.type
                            && busData.wpsUid == serverData.wpsUid
                            && busData.wpsNickName == serverData.nickName)
                    // Example: the stored action is "start.record" and the same recorder reports
                    // state 1, so isSend is false and nothing is stored or shown. If the recorder
                    // differs, the change is always sent. If the action also matches, the toast is
                    // suppressed, because only the recorder changed.
                    var isSend = if (isOptEquals) {
                        serverAction != busData.action
                    } else {
                        if (serverAction == busData.action) {
                            showToast = false
                        }
                        true
                    }

                    // The stored identity follows the server only while recording. Otherwise it is
                    // reset to the same -1/-1/"" values that a stop notice uses.
                    if (serverData.state == 1) {
                        busData.recordType = serverData.type
                        busData.wpsUid = serverData.wpsUid
                        busData.wpsNickName = serverData.nickName
                    } else {
                        busData.recordType = -1
                        busData.wpsUid = -1
                        busData.wpsNickName = ""
                    }
                    // action takes the outer eventType, which is "" when the state is neither 0
                    // nor 1.
                    busData.action = eventType
                    return isSend
                }
            }
            // 结束事件时，本地没有录制数据则不提示
            if (eventType == "stop.record") {
                // This check runs before notifyMapper, so it sees the record info as stored before
                // this reply.
                if (DataEngine.dataHelper.getYunRecordInfoBusValue().data == null) {
                    showToast = false
                }
            }
            // Only a result whose isSend is true is stored. A null result or isSend false leaves
            // the state unchanged and posts no toast.
            val notify = dataManager.notifyMapper(eventType, info, DataEngine.dataHelper.getYunRecordInfoBusValue()) as YunRecordInfoBus?

            if (notify?.isSend == true) {
                DataEngine.dataHelper.setYunRecordInfo(notify)
                if (showToast) {
                    showRecordToast(eventType)
                }
            }
        }
    }

    companion object {
        private const val TAG = "YunRecordPlugin"

        private const val DEFAULT_STATE = 0
    }
}
