package cn.norvavio.yun.meetingsdk.ui.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.menu.MenuFactory;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.menu.iinterface.MenuActionCallback;
import cn.norvavio.yun.meetingsdk.widget.MenuItemView;

/**
 * The phone bottom bar's "more" panel: the more menu's items (members, share, host control,
 * device manager, scan TV, settings, report, help; a tap goes to the bar's doMenuAction), then the
 * invite row and, while a document with a known permission is shared, the document permission
 * row (both go to the Callback). It slides up from the bottom in portrait and in from the right in
 * landscape.
 */
public class MorePanelPopupWindow {

    /** Rows of the panel that are not menu items: 3 the document permission, 4 share, 5 invite. */
    public interface Callback {
        void onClick(int clickType);
    }

    private static final SparseArray<String> NAMES = new SparseArray<>();

    static {
        NAMES.put(208, "成员");
        NAMES.put(206, "共享");
        NAMES.put(210, "管控");
        NAMES.put(228, "设备管理");
        NAMES.put(229, "扫码投屏");
        NAMES.put(220, "设置");
        NAMES.put(227, "举报");
        NAMES.put(221, "帮助");
    }

    private final Activity activity;
    private final MenuActionCallback menuActionCallback;
    private IMeetingEngine engine;
    private Callback callback;
    private PopupWindow popupWindow;
    private View contentView;
    private final SparseArray<MenuItemView> itemViews = new SparseArray<>();
    private TextView tvDocPermission;

    public MorePanelPopupWindow(Activity activity, MenuActionCallback menuActionCallback) {
        this.activity = activity;
        this.menuActionCallback = menuActionCallback;
        build();
    }

    public void setEngine(IMeetingEngine engine) {
        this.engine = engine;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    private void build() {
        if (activity == null) {
            return;
        }
        contentView = LayoutInflater.from(activity).inflate(R.layout.meetingsdk_more_panel_popup, null);
        GridLayout grid = contentView.findViewById(R.id.gl_more_panel_menus);
        for (MenuItemView.MenuItemBean bean : MenuFactory.createMoreMenus()) {
            bean.setMenuName(NAMES.get(bean.id));
            MenuItemView itemView = new MenuItemView(activity);
            itemView.bindBean(bean);
            itemView.setOnClickListener(v -> {
                if (engine != null) {
                    engine.resetFullScreenHandler();
                }
                if (menuActionCallback != null) {
                    menuActionCallback.doMenuAction(bean.id, v);
                }
            });
            itemViews.put(bean.id, itemView);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = 0;
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            grid.addView(itemView, params);
        }
        contentView.findViewById(R.id.tv_more_panel_invite).setOnClickListener(v -> click(5));
        tvDocPermission = contentView.findViewById(R.id.tv_more_panel_doc_permission);
        tvDocPermission.setOnClickListener(v -> click(3));
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
    }

    private void click(int type) {
        if (callback != null) {
            callback.onClick(type);
        }
    }

    /** The count shown on an item (the members on 208). */
    public void setMenuNum(int num, int menuId) {
        MenuItemView itemView = itemViews.get(menuId);
        if (itemView != null) {
            itemView.setMenuName(NAMES.get(menuId) + "(" + (num > 99 ? num + "+" : String.valueOf(num)) + ")");
        }
    }

    /** Shows the host control item (210) or not. */
    public void setControlViewVisible(boolean visible) {
        MenuItemView itemView = itemViews.get(210);
        if (itemView != null) {
            itemView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** The shared document's permission (its label); null hides the permission row. */
    public void setDocPermission(String permission) {
        if (tvDocPermission == null) {
            return;
        }
        if (permission == null) {
            tvDocPermission.setVisibility(View.GONE);
        } else {
            tvDocPermission.setText("文档权限：" + permission);
            tvDocPermission.setVisibility(View.VISIBLE);
        }
    }

    /** Help and share need the network: half transparent while it is down. */
    public void setHelpAndShareOpacity(boolean opaque) {
        float alpha = opaque ? 1f : 0.5f;
        for (int id : new int[]{221, 206}) {
            MenuItemView itemView = itemViews.get(id);
            if (itemView != null) {
                itemView.setAlpha(alpha);
            }
        }
    }

    /** Shows the panel over the meeting screen: at the bottom, or at the right in landscape. */
    public void show(View root, boolean land) {
        if (popupWindow == null || root == null || root.getWindowToken() == null) {
            return;
        }
        if (land) {
            popupWindow.setWidth(root.getResources().getDimensionPixelSize(R.dimen.meetingsdk_meeting_aside_panel_width));
            popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.showAtLocation(root, Gravity.END | Gravity.TOP, 0, 0);
        } else {
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /** Closes the panel; it may be shown again. */
    public void hide() {
        if (isShowing()) {
            popupWindow.dismiss();
        }
    }

    /** Closes the panel for good. */
    public void dismiss() {
        hide();
        engine = null;
        callback = null;
    }
}
