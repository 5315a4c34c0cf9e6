/*
 * A generic mutable status paired with a nullable fromType that defaults to 0.
 */
package cn.norvavio.yun.meeting.common.data.util

open class MeetingRTCStatus<T>(var status: T, open var fromType: Int? = 0)
