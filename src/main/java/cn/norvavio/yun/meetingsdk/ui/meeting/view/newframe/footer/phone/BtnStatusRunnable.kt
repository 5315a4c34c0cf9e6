/*
 * Runnable that applies a menu button's whole look in one pass: alpha, name, the shared
 * bottom-menu background, icon and status icon.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.footer.phone

import cn.norvavio.yun.meetingsdk.R
import cn.norvavio.yun.meetingsdk.widget.MenuItemView

class BtnStatusRunnable(private val menuItemView: MenuItemView?,
                        private val alpha: Float,
                        private val textId: Int,
                        private val iconId: Int,
                        private val statusResId: Int):Runnable {
    override fun run() {
        // A null view turns the run into a no-op.
        menuItemView?.let {
            it.setAlpha(alpha)
            it.setMenuName(textId)
            it.setMenuBg(R.drawable.meetingsdk_bottom_menu_bg)
            it.setMenuIcon(iconId)
            it.setStatusIcon(statusResId)
        }
    }


}
