package cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.popupwindow;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cn.norvavio.yun.meetingsdk.bean.MenuBean;
import cn.norvavio.yun.meetingsdk.bean.MeetingShareBean;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.pad.popup.SecondPopMenuTool;

/**
 * The "more" menu of the shared document on the share page: the document's permission (its
 * current setting shown in the item) and casting the document to a screen.
 */
public class FileShareMenuPopupWindow {

    /** The document permission item (the bottom menu's id 224). */
    public static final int MENU_DOC_PERMISSION = 224;
    /** Cast the shared document to a TV or meeting-room screen. */
    public static final int MENU_CAST = 229;

    private final Activity activity;
    private final IMeetingEngine mEngine;
    private SecondPopMenuTool menuTool;
    private String docPermission;

    public FileShareMenuPopupWindow(Activity activity, IMeetingEngine engine) {
        this.activity = activity;
        this.mEngine = engine;
    }

    /** Builds the menu; null without an activity to show it in. */
    public FileShareMenuPopupWindow createDevicePopMenu() {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        menuTool = new SecondPopMenuTool(activity)
                .setDataList(menuList())
                .setClickCallback((bean, view) -> onItem(bean))
                .createPopMenu();
        return this;
    }

    private List<MenuBean> menuList() {
        List<MenuBean> list = new ArrayList<>();
        String permission = TextUtils.isEmpty(docPermission) ? "文档权限" : "文档权限：" + docPermission;
        list.add(new MenuBean(MENU_DOC_PERMISSION, permission, String.valueOf(MENU_DOC_PERMISSION)));
        list.add(new MenuBean(MENU_CAST, "投屏", String.valueOf(MENU_CAST)));
        return list;
    }

    private void onItem(MenuBean bean) {
        if (bean == null || mEngine == null) {
            return;
        }
        if (bean.id == MENU_DOC_PERMISSION) {
            mEngine.showDocPermissionFragment();
        } else if (bean.id == MENU_CAST) {
            mEngine.showContentForScreen(new MeetingShareBean(1), activity);
        }
    }

    public void showPopUpMenu(View anchor) {
        if (menuTool != null) {
            menuTool.showPopUpMenu(anchor);
        }
    }

    /** The document's permission label (MeetingConstant.PERMISSION_MAP) the permission item shows. */
    public void setDocPermission(String permission) {
        docPermission = permission;
        if (menuTool != null) {
            menuTool.setDataList(menuList()).setSelectedItem(null);
        }
    }

    public boolean isShowing() {
        return menuTool != null && menuTool.isShow();
    }

    public void dismiss() {
        if (menuTool != null) {
            menuTool.dismiss();
        }
    }
}
