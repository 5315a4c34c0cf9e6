/*
 * Runnable that stores a resource id as a menu button's tag; a null view does nothing.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.footer.phone

import cn.norvavio.yun.meetingsdk.widget.MenuItemView

class BtnTagRunnable(private val menuItemView: MenuItemView?, private val resId: Int) : Runnable {
    override fun run() {
        menuItemView?.tag = resId
    }

}
