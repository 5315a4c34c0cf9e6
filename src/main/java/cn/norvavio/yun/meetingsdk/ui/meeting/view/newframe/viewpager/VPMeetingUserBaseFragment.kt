/*
 * Base class for view pager pages that show meeting users. It implements IMeetingBodyView with
 * empty defaults for document sharing, screen sharing, web view and fullscreen callbacks, so
 * subclasses override only what they display. Session lookups go through the session manager from
 * getMeetingData(), and they return null when no manager is present. The boolean hooks all answer
 * false by default.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager

import cn.norvavio.yun.meeting.common.bean.bus.MeetingFileBus
import cn.norvavio.yun.meeting.common.bean.rtc.AudioSession
import cn.norvavio.yun.meetingsdk.bean.rtc.SessionManager
import cn.norvavio.yun.meetingsdk.bean.rtc.VideoSession
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.IMeetingBodyView
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.IMeetingBodyViewCallBack
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.Iinterface.MeetingUserUpdateCallBlack

abstract class VPMeetingUserBaseFragment : MeetingViewPageChildView<IMeetingBodyViewCallBack>(),
        IMeetingBodyView, MeetingUserUpdateCallBlack {

    open fun getSessionManager(): SessionManager? {
        return getMeetingData().sessionManager
    }

    /**
     * Calls getSessionManager twice, once for the null check and once for the lookup, so a
     * subclass override is consulted both times.
     */
    open fun getAudioSession(uid: Int): AudioSession? {
        return if (getSessionManager() != null) {
            getSessionManager()!!.getAudioSession(uid)
        } else null
    }

    open fun getVideoSession(uid: Int): VideoSession? {
        return if (getSessionManager() != null) {
            getSessionManager()!!.getVideoSession(uid)
        } else null
    }

    override fun enterScreenShareView() {
        //ignore
    }

    override fun enterDocShareView() {
        //ignore
    }

    override fun enterContentShareItem() {
        //ignore
    }

    override fun hideWebView() {
        //ignore
    }

    override fun evaluateJavascript(scipt: String) {
        //ignore
    }

    override fun notifyFileChanged() {
        //ignore
    }

    override fun fileShareSwitchStatus(change: Boolean, meetingFile: MeetingFileBus.MeetingFile?) {
        //ignore
    }

    override fun triggerDocFollow() {
        //ignore
    }

    override fun setUA(setting: String) {
        //ignore
    }

    override fun notifyFileDisplaySync(isContinue: Boolean) {
        //ignore
    }

    override fun notifyFileLoaded() {
        //ignore
    }

    override fun refreshDocWebView() {
        //ignore
    }

    override fun openDocFile(meetingFile: MeetingFileBus.MeetingFile) {
        //ignore
    }

    override fun setDocFollowViewVisible(isVisible: Boolean) {
        //ignore
    }

    /**
     * Returning false leaves the back press unconsumed, so it is handled elsewhere.
     */
    override fun handleBack(): Boolean {
        return false
    }

    override fun docFullscreen(isFullscreen: Boolean) {
        //ignore
    }

    override fun screenShareSwitchStatus(change: Boolean) {
        //ignore
    }

    override fun resetScreenShareData() {
        //ignore
    }

    /**
     * By default the screen-share view never asks for an update, whatever the device size.
     */
    override fun mustUpdateScreenShareView(deviceWidth: Int, deviceHeight: Int): Boolean {
        return false
    }

    override fun updateScreenShareView() {
        //ignore
    }

    override fun screenShareFullscreen(isFullscreen: Boolean) {
        //ignore
    }

    override fun doFullscreenHandler() {
        //ignore
    }

    override fun shareBarVisibleChange(isShow: Boolean) {
        //ignore
    }

    override fun hideMeetingView() {
        //ignore
    }

    override fun showMeetingView() {
        //ignore
    }

    /**
     * Reports the side panel as closed unless a subclass overrides this.
     */
    override fun isAsidePanelOpened(): Boolean {
        return false
    }

    /**
     * Subclasses that render user video override this to change a user's render mode.
     */
    override fun updateListItemRenderMode(uid: Int) {
        //ignore
    }
}
