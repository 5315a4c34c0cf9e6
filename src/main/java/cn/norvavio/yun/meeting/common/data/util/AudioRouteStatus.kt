/*
 * Holds an Int status that defaults to -1, and that Int is also passed up as the base status.
 */
package cn.norvavio.yun.meeting.common.data.util

data class AudioRouteStatus(val data: Int = -1, override var fromType: Int? = 0) :
    MeetingRTCStatus<Int>(data, fromType)
