/*
 * Contract for the top bar of the meeting screen: it takes meeting-info refreshes, the timer
 * start, the access code and the recording indicator.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.top

interface ITopViewUpdateInterface {
    fun notifyMeetingInfoUpdate(isFirstUpdateMeetingInfo: Boolean)

    fun startChronometer(startTime: Long, isFirstUpdateMeetingInfo: Boolean)

    fun updateAccessCode(accessCode: String?)

    /**
     * 更新录制状态
     * @param show：boolean
     */
    fun updateYunRecordTextView(show: Boolean)
}
