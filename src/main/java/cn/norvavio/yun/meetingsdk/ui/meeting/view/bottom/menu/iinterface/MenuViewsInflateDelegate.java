package cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.menu.iinterface;

import android.view.View;

import cn.norvavio.yun.meetingsdk.widget.MenuItemView;

/**
 * Builds a bar's menu item views into its layout and gives them out by menu id.
 */
public interface MenuViewsInflateDelegate {
    void initViews(View rootView);

    MenuItemView getMenuView(int id);

    void setMenuViewVisible(int id, boolean visible);

    void setAllViewAlpha(float alpha);

    void cancelAllCheckedStatusExclude(String key);

    void cancelAllCheckedStatusExclude(int id);

    void cancelCheckedStatus(String key);

    void destroy();
}
