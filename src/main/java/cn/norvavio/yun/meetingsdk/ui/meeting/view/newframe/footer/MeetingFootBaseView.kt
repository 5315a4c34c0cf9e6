/*
 * Gives every member of the bottom-view interface a do-nothing default, on top of the
 * tab-controlled child view typed to the bottom-view callback, so a concrete footer overrides only
 * what it needs.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.footer

import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.IMeetingBottomView
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.IMeetingBottomViewCallBack
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.MeetingTabControlChildView
import cn.norvavio.yun.meetingsdk.widget.MenuItemView

/**
 * 新版：底部view
 */
abstract class MeetingFootBaseView : MeetingTabControlChildView<IMeetingBottomViewCallBack>(),
    IMeetingBottomView {

    override fun notifyWPPShareModeChange(mode: Int) {
    }

    /**
     * Null means no item exists for any menu id, so the footer view model's null-safe paths skip
     * restyling and relabelling.
     */
    override fun getMenuItemView(menuId: Int): MenuItemView? {
        return null
    }

    override fun updateMemberCountView(newCount: Int) {
    }

    override fun updateUnReadView(unReadCount: Int) {
    }

    override fun updateMorePopUpMenu() {
    }

    override fun showShareStatusBar(visible: Boolean) {
    }

    override fun updateHostChangePanel() {
    }

    override fun updateShareBarVisible() {
    }

    override fun notifyPDFShareModeChange(orientation: Int, mode: Int) {
    }

    override fun dismissAllNativePanel() {
    }

    override fun dismissMorePanel() {
    }

    override fun dismissOverMeetingDialog() {
    }

    override fun dismissSharePanel() {
    }

    override fun onClickLeaveMeeting(isLeaveWithLinkDevice: Boolean) {
    }

    override fun onClickOverMeetingBtn() {
    }

    override fun setListener() {
    }

    override fun showChatRoomFragment() {
    }
    /**
     * False reports that no dialog panel is open.
     */
    override fun hasDialogPanelShow(): Boolean {
        return false
    }

}
