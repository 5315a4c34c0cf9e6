package cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.childview

import android.view.View

import cn.norvavio.yun.meetingsdk.ui.meeting.view.MeetingChildBaseView
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.IMeetingBottomView
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.IMeetingBottomViewCallBack
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.menu.iinterface.MenuActionCallback
import cn.norvavio.yun.meetingsdk.widget.MenuItemView

/********************************************
 *                                          *
 * * 会议身体多功能区View基类                    *
 * * PS:预留多个功能视图 聊天面板Fragment等        *
 ********************************************/
abstract class TopBarMultiFuncBaseView : MeetingChildBaseView<IMeetingBottomViewCallBack>(),IMeetingBottomView,MenuActionCallback{
    /**
     * Every IMeetingBottomView and MenuActionCallback member gets an empty body here, so
     * subclasses override only the ones their view uses.
     */
    override fun updateMemberCountView(newMemberCount: Int) {
    }

    override fun showShareStatusBar(isShow: Boolean) {
    }

    override fun setListener() {
    }

    /**
     * This base holds no menu items, so every lookup returns null.
     */
    override fun getMenuItemView(menuId: Int): MenuItemView? {
        return null
    }

    override fun updateHostChangePanel() {

    }

    override fun updateShareBarVisible() {
    }

    override fun MenuCheckStatusChanged(menuId: Int, status: Boolean, menuItemView: View) {

    }

    override fun showChatRoomFragment() {

    }

    override fun onClickOverMeetingBtn() {
    }

    override fun updateMorePopUpMenu() {
    }

    override fun onClickLeaveMeeting(isLeaveWithLinkDevice: Boolean) {
    }

    override fun updateUnReadView(count: Int) {

    }

    /**
     * Reports that no dialog panel is open, so callers asking this base never wait on one.
     */
    override fun hasDialogPanelShow(): Boolean {
        return false
    }

    override fun dismissMorePanel() {
    }

    override fun dismissSharePanel() {
    }

    override fun dismissAllNativePanel() {
    }

    override fun notifyPDFShareModeChange(screenFloat: Int, moveType: Int) {
    }

    override fun notifyWPPShareModeChange(moveType: Int) {
    }

    override fun dismissOverMeetingDialog() {
    }
}
