/*
 * Builds bottom-menu delegates and lists of MenuItemBean from constant menu tables. Each table is
 * a pair of parallel arrays, one of menu IDs and one of drawables, read at the same index. Every
 * list keeps the table's order. create() picks the pad or phone table through
 * MeetingSDKApp.isPad() and filters one ID by a function check. The other builders copy their
 * phone table unfiltered.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.menu;

import cn.norvavio.yun.meeting.common.bean.config.FunctionConfigManager;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.menu.constant.MultiFuncMenu;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.menu.constant.PadMenu;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.menu.constant.PhoneMenu;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.menu.constant.PhoneMoreMenu;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.menu.constant.PhoneNewFrameMenu;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.menu.iinterface.MenuActionCallback;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.menu.imp.PadBottomMenuViewDelegate;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.menu.imp.PhoneBottomMenuViewDelegate;
import cn.norvavio.yun.meetingsdk.widget.MenuItemView;

import java.util.ArrayList;
import java.util.List;

public class MenuFactory {


    /**
     * The device type is read at call time, and both delegate types receive the same callback.
     */
    public static MenuViewInflateBaseDelegate createMenuViewDelegate(MenuActionCallback menuActionCallback) {
        MenuViewInflateBaseDelegate delegate = null;
        if (MeetingSDKApp.getInstance().isPad()) {
            delegate = new PadBottomMenuViewDelegate(menuActionCallback);
        } else {
            delegate = new PhoneBottomMenuViewDelegate(menuActionCallback);
        }
        return delegate;
    }

    /**
     * 移动端 更多
     */
    public static List<MenuItemView.MenuItemBean> createMoreMenus() {
        List<MenuItemView.MenuItemBean> list = new ArrayList<>();
        // The drawable array must be at least as long as the ID array, or this throws
        // ArrayIndexOutOfBoundsException. There is no filtering, so every ID yields one bean.
        for (int i = 0; i < PhoneMoreMenu.PHONE_MENU_IDS.length; i++) {
            MenuItemView.MenuItemBean itemBean = new MenuItemView.MenuItemBean(PhoneMoreMenu.PHONE_MENU_IDS[i]);
            itemBean.drawableRes = PhoneMoreMenu.PHONE_DRAWABLES[i];
            list.add(itemBean);
        }
        return list;
    }

    /**
     * 移动端  多功能
     */
    public static List<MenuItemView.MenuItemBean> createPhoneMultiFunc() {
        List<MenuItemView.MenuItemBean> list = new ArrayList<>();

        // Same parallel-array copy as the "more" menu, using the multi-function table.
        for (int i = 0; i < MultiFuncMenu.PHONE_MENU_IDS.length; i++) {
            MenuItemView.MenuItemBean itemBean = new MenuItemView.MenuItemBean(MultiFuncMenu.PHONE_MENU_IDS[i]);
            itemBean.drawableRes = MultiFuncMenu.PHONE_DRAWABLES[i];
            list.add(itemBean);
        }
        return list;

    }

    /**
     * 移动端  新底栏
     */
    public static List<MenuItemView.MenuItemBean> createPhoneNewFrame() {
        List<MenuItemView.MenuItemBean> list = new ArrayList<>();

        // Same parallel-array copy, using the new-frame table.
        for (int i = 0; i < PhoneNewFrameMenu.PHONE_MENU_IDS.length; i++) {
            MenuItemView.MenuItemBean itemBean = new MenuItemView.MenuItemBean(PhoneNewFrameMenu.PHONE_MENU_IDS[i]);
            itemBean.drawableRes = PhoneNewFrameMenu.PHONE_DRAWABLES[i];
            list.add(itemBean);
        }
        return list;

    }


    // Menu 209 is only added when function 20 is available
    public static List<MenuItemView.MenuItemBean> create() {
        List<MenuItemView.MenuItemBean> list = new ArrayList<>();
        // The pad and phone branches differ only in which ID and drawable tables they read.
        if (MeetingSDKApp.getInstance().isPad()) {

            for (int i = 0; i < PadMenu.PAD_MENU_IDS.length; i++) {
                // The function check is re-queried for each entry. If it returns true, every entry
                // passes. Otherwise only entries equal to 209 are skipped. Because i still
                // advances for both arrays, a skipped entry keeps the drawables aligned. For
                // example, a three-entry table with 209 in the middle yields two beans, each with
                // its own drawable.
                if (FunctionConfigManager.getInstance().isFuncAvailable
                        (20) || PadMenu.PAD_MENU_IDS[i] != 209) {
                    MenuItemView.MenuItemBean itemBean = new MenuItemView.MenuItemBean(PadMenu.PAD_MENU_IDS[i]);
                    itemBean.drawableRes = PadMenu.PAD_DRAWABLES[i];
                    list.add(itemBean);
                }
            }
            return list;
        } else {

            for (int i = 0; i < PhoneMenu.PHONE_MENU_IDS.length; i++) {
                // Same filter as the pad branch, applied to the phone tables.
                if (FunctionConfigManager.getInstance().isFuncAvailable(20) || PhoneMenu.PHONE_MENU_IDS[i] != 209) {
                    MenuItemView.MenuItemBean itemBean = new MenuItemView.MenuItemBean(PhoneMenu.PHONE_MENU_IDS[i]);
                    itemBean.drawableRes = PhoneMenu.PHONE_DRAWABLES[i];
                    list.add(itemBean);
                }
            }
            return list;
        }

    }
}
