/*
 * Translates assorted meeting notifications and responses into objects posted on the default
 * greenrobot EventBus. These cover expiry, close, toast, user leave, meeting lock, remaining
 * duration, rename results and connection errors. Most handlers post a NotifyBeanBus or
 * ResponseBean tagged with a string event name. The duration handler also stores a mapped
 * DurationBalanceBus in the shared data helper. Leave and lock notifications are posted only when
 * the notification's user id is the local user's, while connection errors post
 * "meeting.user.leave" unconditionally, and the integer in data tells the cases apart.
 */
package cn.norvavio.yun.meeting.common.data.plugin.imp

import android.util.Log

import cn.norvavio.yun.meeting.common.bean.bus.DurationBalanceBus
import cn.norvavio.yun.meeting.common.bean.bus.NotifyBeanBus
import cn.norvavio.yun.meeting.common.bean.bus.ResponseBean
import cn.norvavio.yun.meeting.common.bean.bus.ShowToastNotify
import cn.norvavio.yun.meeting.common.bean.mapper.DurationBalanceMapper
import cn.norvavio.yun.meeting.common.bean.server.DurationBalanceNotification
import cn.norvavio.yun.meeting.common.bean.server.NotificationCommon
import cn.norvavio.yun.meeting.common.data.engine.DataEngine
import cn.norvavio.yun.meeting.common.data.plugin.DataPluginBase
import cn.norvavio.yun.meeting.common.net.socket.callback.MSNotifyCallBackAdapter
import cn.norvavio.yun.meeting.common.net.socket.callback.MSResponseCallBackAdapter
import cn.norvavio.yun.meetingbase.bean.websocket.BaseNotificationMessage
import cn.norvavio.yun.meetingbase.bean.websocket.BaseResponseMessage
import cn.norvavio.yun.meetingbase.bean.websocket.ErrorResponse
import cn.norvavio.yun.meetingbase.bean.websocket.NotificationMeetingExpire
import cn.norvavio.yun.meetingbase.bean.websocket.NotificationShowToast
import cn.norvavio.yun.meetingbase.util.CommonUtil
import cn.norvavio.yun.meetingbase.util.LogUtil

import org.greenrobot.eventbus.EventBus

class OtherEventPlugin : DataPluginBase() {
    private val notifyCallBack: MSNotifyCallBackAdapter = object : MSNotifyCallBackAdapter() {
        override fun notifyMeetingExpire(data: NotificationMeetingExpire) {
            Log.i(TAG, "MeetingNotifyCB notifyMeetingExpire()")
            // The inner data object itself is posted, not wrapped in a NotifyBeanBus, so
            // subscribers receive it by its own type.
            data?.data?.let {
                EventBus.getDefault().post(it)
            }
        }

        override fun notifyMeetingClose(data: BaseNotificationMessage) {
            // The incoming message is not read; close is always reported with data true.
            val notifyBeanBus = NotifyBeanBus<Any>("meeting.close").apply {
                this.data = true
            }
            EventBus.getDefault().post(notifyBeanBus)
        }

        override fun notifyShowToast(data: NotificationShowToast) {
            Log.i(TAG, "MeetingNotifyCB notifyShowToast()")
            data?.data?.message?.let {
                EventBus.getDefault().post(ShowToastNotify().apply {
                    this.message = it
                })
            }
        }

        override fun notifyUserLeave(data: NotificationCommon) {
            LogUtil.i(TAG,"\uff0cnotification  WS_EVENT_USER_LEAVE")
            data?.let {
                // The map is untyped. A non-String user_id becomes "", which is then checked with
                // isLocalUserId. Any Number reason is truncated to Int, so 3.0 becomes 3, and a
                // missing reason gives -1.
                val userId =
                    (if (it.map["user_id"] is String) it.map["user_id"] as String else "")
                val reason = (it.map["reason"] as? Number)?.toInt() ?: -1
                if (DataEngine.getDataHelper().isLocalUserId(userId)) {
                    NotifyBeanBus<Any>("meeting.user.leave").apply {
                        this.data = reason
                    }.run { EventBus.getDefault().post(this) }
                }
            }
        }

        override fun notifyMeetingLock(data: NotificationCommon) {
            LogUtil.i(TAG,"\uff0cnotification  WS_EVENT_MEETING_LOCK")
            data?.let {
                // A null map ends the handler here, before user_id is read.
                it.map?:return
                val userId =
                    (if (it.map["user_id"] is String) (it.map["user_id"] as String) else "")
                if (DataEngine.getDataHelper().isLocalUserId(userId)){
                    NotifyBeanBus<Any>("meeting.user.leave").apply {
                        // Lock reuses the "meeting.user.leave" event with the fixed data value 10
                        // in place of a reason.
                        this.data = 10
                    }.run { EventBus.getDefault().post(this) }
                }
            }
        }

        override fun notifyDurationBalance(data: DurationBalanceNotification) {
            LogUtil.i(TAG, "Receive notification of the remaining time of the meeting")
            if (data == null || data?.data == null) {
                return
            }

            // The free duration is posted straight away. The same notification data is then mapped
            // and stored separately below.
            NotifyBeanBus<Any>("duration.free.time").apply {
                this.data = data?.data?.durationFree
            }.run { EventBus.getDefault().post(this) }

            data?.data?.run {
                // The anonymous mapper copies duration and durationFree into the target Data and
                // reports success. Its cast holds because the object passed in is the
                // notification's own data.
                val bus = object : DurationBalanceMapper<Any>() {
                    override fun map(
                        data: Any,
                        target: DurationBalanceBus.Data
                    ): Boolean {
                        data as DurationBalanceNotification.DurationBalanceNotificationData
                        target.duration = (data.duration)
                        target.durationFree = (data.durationFree)
                        return true
                    }
                }.notifyMapper(
                    "duration.free.time",
                    this,
                    null
                )
                DataEngine.getDataHelper().setDurationBalanceBus(bus)
            }
        }

    }

    override fun getMSNotifyCallBack(): MSNotifyCallBackAdapter {
        return notifyCallBack
    }

    /**
     * Unlike notifyCallBack, this adapter is a public property as well as being returned by
     * getMSResponseCallBack.
     */
    val responseCallBack: MSResponseCallBackAdapter =
        object : MSResponseCallBackAdapter(null) {
            override fun onReNameResponse(data: BaseResponseMessage) {
                data?.run {
                    // The server's errorCode and errorMsg are forwarded unchanged under
                    // "rename.user.result" for subscribers to read.
                    ResponseBean<Any>("rename.user.result").apply {
                        this.errorCode = data.errorCode
                        this.errorMessage = data.errorMsg
                    }.run { EventBus.getDefault().post(this) }
                }

            }

            override fun onConnectError(data: ErrorResponse) {
                // With no user check, any connect error is posted as "meeting.user.leave" carrying
                // the server error code, or -1 when the response is null.
                NotifyBeanBus<Any>("meeting.user.leave").apply {
                    this.data = (data?.errorCode ?: -1)
                }.run { EventBus.getDefault().post(this) }
            }
        }

    override fun getMSResponseCallBack(): MSResponseCallBackAdapter {
        return responseCallBack
    }

    companion object {
        private const val TAG = "OtherEventPlugin"
    }
}
