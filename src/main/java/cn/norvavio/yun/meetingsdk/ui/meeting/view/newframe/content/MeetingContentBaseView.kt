/*
 * Supplies do-nothing defaults for every member of the body-view interface, on top of the
 * tab-controlled child view typed to the body-view callback, so a concrete content view overrides
 * only what it uses. Each method without a result has an empty body, and every Boolean query
 * answers false.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.content

import android.graphics.Rect
import cn.norvavio.yun.meeting.common.bean.bus.MeetingFileBus
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.IMeetingBodyView
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.IMeetingBodyViewCallBack
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.MeetingTabControlChildView

/**
 * content内容区域，内部嵌套view
 */
abstract class MeetingContentBaseView : MeetingTabControlChildView<IMeetingBodyViewCallBack>(), IMeetingBodyView {

    /**
     * An empty Rect has all four edges at zero, so a caller measuring it gets a width and height
     * of 0.
     */
    override fun getRecycleViewValidateRect(): Rect {
        return Rect()
    }

    override fun doFullscreenHandler() {
    }

    override fun docFullscreen(enable: Boolean) {
    }

    override fun enterContentShareItem() {
    }

    override fun evaluateJavascript(js: String) {
    }

    override fun fileShareSwitchStatus(on: Boolean, meetingFile: MeetingFileBus.MeetingFile) {
    }

    /**
     * False reports that this view did not handle the back press.
     */
    override fun handleBack(): Boolean {
        return false
    }

    override fun handleEvent(event: String, params: Map<String, Any>?) {
    }

    override fun hideMeetingView() {
    }

    override fun hideWebView() {
    }

    override fun isAsidePanelOpened(): Boolean {
        return false
    }

    /**
     * False tells the caller that no screen-share view update is required, whatever ratio is
     * passed, for example 16 and 9.
     */
    override fun mustUpdateScreenShareView(ratioWidth: Int, ratioHeight: Int): Boolean {
        return false
    }

    override fun notifyFileChanged() {
    }

    override fun notifyFileDisplaySync(sync: Boolean) {
    }

    override fun notifyFileLoaded() {
    }

    override fun openDocFile(meetingFile: MeetingFileBus.MeetingFile) {
    }

    override fun refreshDocWebView() {
    }

    override fun resetScreenShareData() {
    }

    override fun screenShareFullscreen(enable: Boolean) {
    }

    override fun setDocFollowViewVisible(visible: Boolean) {
    }

    override fun setUA(ua: String) {
    }

    override fun shareBarVisibleChange(isShow: Boolean) {
    }

    override fun showMeetingView() {
    }

    override fun triggerDocFollow() {
    }

    override fun updateListItemRenderMode(agoraId: Int) {
    }

    override fun updateScreenShareView() {
    }

    override fun videoFullscreen(enable: Boolean) {
    }
}
