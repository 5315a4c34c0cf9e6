/*
 * Wraps a LiveData Observer of MeetingRTCStatus so that subclasses implement one onStatusChanged
 * callback. onChanged passes RTCStatus and AudioRouteStatus values through that callback.
 */
package cn.norvavio.yun.meetingsdk.data.observer

import androidx.lifecycle.Observer
import cn.norvavio.yun.meeting.common.data.util.AudioRouteStatus
import cn.norvavio.yun.meeting.common.data.util.MeetingRTCStatus
import cn.norvavio.yun.meeting.common.data.util.RTCStatus

abstract class IStateObserver<T> : Observer<MeetingRTCStatus<T>> {
    /**
     * Only RTCStatus and AudioRouteStatus are forwarded, and other statuses are dropped.
     */
    override fun onChanged(t: MeetingRTCStatus<T>) {
        when (t) {
            is RTCStatus -> {
                onStatusChanged(t as RTCStatus)
            }

            is AudioRouteStatus -> {
                onStatusChanged(t as AudioRouteStatus)
            }
            else -> {
            }
        }
    }

    /**
     * Gets both status kinds, so implementations must check the runtime type themselves.
     */
    abstract fun onStatusChanged(status: MeetingRTCStatus<Int>)
}
