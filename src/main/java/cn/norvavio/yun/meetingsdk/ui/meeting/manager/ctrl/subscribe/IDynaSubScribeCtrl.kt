/*
 * Gives each lifecycle, callback and event member of IMeetingBaseCtrl an empty default, so an
 * implementer overrides only the hooks it needs.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.subscribe

import cn.norvavio.yun.meetingsdk.bean.meeting.CreateMeetingInfo
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.IMeetingBaseCtrl
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.rtc.IMeetingRtcCtrl
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.socket.IMeetingWSSCtrl

interface IDynaSubScribeCtrl : IMeetingBaseCtrl<Any> {
    override fun joinMeeting(result: CreateMeetingInfo?) {}
    override fun leaveMeeting() {}
    override fun destroyMeeting() {}
    override fun resetMeeting() {}
    override fun joinRtcChannel() {}
    override fun leaveRtcChannel() {}
    override fun setCallBack(c: Any?) {}

    override fun setRTCCallBack(meetingRtcCtrl: IMeetingRtcCtrl?) {}
    override fun setWSSCallBack(meetingWSSCtrl: IMeetingWSSCtrl?) {}
    override fun onCreateViewed() {}
    override fun enterMeeting(meetingUrl: String?, wpsSid: String?, meetingUA: String?) {}
    override fun finishMeeting() {}

    /**
     * By default events are ignored; DynaSubScribeCtrl overrides this to resubscribe a user's
     * video on event type 20.
     */
    override fun notifyEvent(eventType: Int, param: Any?) {}
}
