package cn.norvavio.yun.meeting.common.data.util

import cn.norvavio.yun.meeting.common.util.MeetingLiveData

/**
 * Holds a device status (RTCStatus / AudioRouteStatus) together with where the change came from.
 */
class StateLiveData<T> : MeetingLiveData<MeetingRTCStatus<T>>()
