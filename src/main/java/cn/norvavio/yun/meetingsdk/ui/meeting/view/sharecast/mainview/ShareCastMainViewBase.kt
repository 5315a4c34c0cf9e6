package cn.norvavio.yun.meetingsdk.ui.meeting.view.sharecast.mainview

import cn.norvavio.yun.meetingsdk.ui.meeting.view.main.IMeetingMainViewCallBack
import cn.norvavio.yun.meetingsdk.ui.meeting.view.main.MeetingMainViewBase

/**
 * The meeting screen of a share cast: this phone joins the meeting a TV is in, only to put a file
 * on it. It is the meeting screen (MeetingMainViewBase: its layout, engine events and dialogs)
 * with the steps of the cast as hooks. Once this client left or ended the meeting the screen
 * closes (finishMeeting), with no feedback page; when the screen goes, the meeting goes with it
 * (destroyMeeting).
 */
abstract class ShareCastMainViewBase : MeetingMainViewBase() {

    /** Joins the meeting at this address (its last path segment names it). */
    abstract fun enterMeeting(joinUrl: String?, token: String?, uMeetingUA: String?)

    abstract fun joinRtcChannel()

    abstract fun leaveRtcChannel()

    /** This client leaves the meeting, which goes on on the TV. */
    abstract fun leaveMeeting()

    /** The cast is over: the screen closes. */
    abstract fun finishMeeting()

    abstract fun resetMeeting()

    /** Out of the meeting for good: its socket, channel and controllers close. */
    abstract fun destroyMeeting()

    abstract fun setCallBack(mMeetingCallback: IMeetingMainViewCallBack?)

    override fun meetingClose() {
        runOnUiThread {
            closeOrExitMeetingCommonDeal()
            finishMeeting()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyMeeting()
    }
}
