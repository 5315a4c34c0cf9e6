/*
 * Supplies empty default bodies for the lifecycle, RTC-channel and meeting-control methods that
 * ShareCastMainViewBase declares, so a concrete share-cast main view overrides only the ones it
 * needs. Until a subclass overrides them, every call does nothing, setDebug gives null and
 * getViewLayoutMode gives 0.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.sharecast.mainview

import android.os.Bundle
import android.view.View

import cn.norvavio.yun.meetingbase.bean.IdName
import cn.norvavio.yun.meetingsdk.ui.meeting.view.main.IMeetingMainViewCallBack
import cn.norvavio.yun.meetingsdk.web.IWebMeeting

abstract class ShareCastMainBaseView : ShareCastMainViewBase() {
    override fun onCreate() {
    }

    override fun onCreateAfter(savedInstanceState: Bundle?) {
    }

    override fun onCreateViewAfter(rootView: View?) {
    }

    override fun finishMeeting() {
    }

    override fun joinRtcChannel() {
    }

    /**
     * Returns null instead of an IWebMeeting, so callers that chain on the result get nothing
     * unless a subclass returns a real instance.
     */
    override fun setDebug(isDebug: Boolean): IWebMeeting? {
        return null
    }

    override fun setCallBack(mMeetingCallback: IMeetingMainViewCallBack?) {
    }

    override fun leaveMeeting() {
    }

    override fun destroyMeeting() {
    }

    /**
     * Zero is the default layout mode reported when a subclass does not supply its own.
     */
    override fun getViewLayoutMode(): Int {
        return 0
    }

    override fun ShowOverMemberNumControlPanel(list: List<IdName>?) {
    }

    override fun leaveRtcChannel() {
    }

    override fun enterMeeting(joinUrl: String?, token: String?, uMeetingUA: String?) {
    }

    override fun resetMeeting() {
    }

    override fun showDeviceOfflineConnectToast(tips: String?) {
    }

    override fun showRTCDeviceLocalDialog(showType: Int) {
    }
}
