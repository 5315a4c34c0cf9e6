/*
 * Holds an Int status that defaults to 0, and its data-class equality ignores the inherited
 * mutable status.
 */
package cn.norvavio.yun.meeting.common.data.util

data class RTCStatus(val data: Int = 0, override var fromType: Int? = 0) :
    MeetingRTCStatus<Int>(data, fromType)
