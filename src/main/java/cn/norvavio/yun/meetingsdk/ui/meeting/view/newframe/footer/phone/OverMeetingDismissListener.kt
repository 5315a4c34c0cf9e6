/*
 * No-op dismiss listener shared by every meeting-over popup.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.footer.phone

import android.widget.PopupWindow

object OverMeetingDismissListener : PopupWindow.OnDismissListener {
    override fun onDismiss() {
    }

}
