/*
 * Relays meeting hang-up expiry notices to the engine and sends hang-up cancellation over the
 * WebSocket. handleExpireTime turns a notice into one of two engine events, and
 * sendMeetingHangupCancelMsg asks the server to lift the hang-up for the current meeting.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.plugin

import android.app.Activity

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import cn.norvavio.yun.meeting.common.net.socket.callback.MeetingSocketCallBackAdapter
import cn.norvavio.yun.meetingbase.bean.websocket.NotificationMeetingExpire
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine
import cn.norvavio.yun.meetingsdk.ui.meeting.view.main.IMeetingMainView
import cn.norvavio.yun.meetingsdk.web.IWebMeetingCallback

class MEExpirePlugin(
    activity: FragmentActivity, engine: IMeetingEngine,
    meetingMainView: IMeetingMainView, fragmentManager: FragmentManager,
    callBack: IWebMeetingCallback?
) : MeetingEnginePluginBase(activity, engine, meetingMainView, fragmentManager, callBack), IMEExpirePlugin {

    companion object {
        const val TAG = "MEExpirePlugin"
        /**
         * Gives event ids 121 and 122: the first carries the remaining seconds as an Int, the
         * second carries no payload.
         */
        private const val BASE_VALUE = 100
        const val VIEWMODEL_NOTIFY_MEETING_HANGUP_EXPIRE = BASE_VALUE + 21 //会议挂起到期倒计时
        const val VIEWMODEL_NOTIFY_MEETING_HANGUP_CANCEL = BASE_VALUE + 22 //会议挂起解除
    }

    fun handleExpireTime(data: NotificationMeetingExpire.DataBean?) {
        data?.let {
            // Reason 1 is a countdown and reason 2 a cancellation; other reasons and a null notice
            // send nothing.
            when (it.expireReason) {
                1 -> {
                    // Remaining seconds are expireTime minus the current Unix time in seconds. For
                    // example, an expireTime 90 s ahead sends 90, and a time already passed gives
                    // a negative number.
                    mEngine?.notifyEvent(
                        VIEWMODEL_NOTIFY_MEETING_HANGUP_EXPIRE,
                        (it.expireTime - System.currentTimeMillis() / 1000).toInt()
                    )
                }

                2 -> {
                    mEngine?.notifyEvent(
                        VIEWMODEL_NOTIFY_MEETING_HANGUP_CANCEL,
                        null
                    )
                }
            }
        }
    }

    /**
     * 发送取消会议挂起消息
     */
    override fun sendMeetingHangupCancelMsg() {
        // Skipped if the engine, its socket control or the helper is missing; without meeting
        // data, empty strings are sent as the access code and user id.
        mEngine?.webSocketCtrl?.websocketApiHelper?.cancelHangup(
            getMeetingData()?.accessCode ?: "",
            getMeetingData()?.localUserId ?: ""
        )
    }

    var socketCallBack: MeetingSocketCallBackAdapter? = null

    fun getActivity(): Activity? {
        // Null if no host activity is held or it has been garbage-collected.
        return mHostActWeak?.get()
    }
}
