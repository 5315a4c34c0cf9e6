package cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.menu.iinterface;

import android.view.View;

/**
 * Receives the taps on a bar's menu items (ids as in the menu constant tables).
 */
public interface MenuActionCallback {
    /** The item with this menu id was tapped. */
    void doMenuAction(int menuId, View view);

    /** The checkable item with this menu id changed its checked state. */
    void MenuCheckStatusChanged(int menuId, boolean isChecked, View view);
}
