/*
 * Fills the phone's single bottom bar. initView finds one container, getMenuList takes beans from
 * MenuFactory.create, createMenuView styles each bean and attaches the inherited default click
 * listener, and addToParent spreads the items evenly. margin and llMiddle are public so subclasses
 * in this package can set them from their own initView and still use this addToParent and destroy.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.menu.imp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.norvavio.yun.meetingbase.widget.divider.Dp2Px;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.menu.MenuFactory;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.menu.MenuViewInflateBaseDelegate;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.menu.iinterface.MenuActionCallback;
import cn.norvavio.yun.meetingsdk.widget.MenuItemView;

import java.util.List;

/**
 * Desc: 底部菜单填充
 */
public class PhoneBottomMenuViewDelegate extends MenuViewInflateBaseDelegate {


    public int margin;
    public LinearLayout llMiddle;

    public PhoneBottomMenuViewDelegate(MenuActionCallback menuActionCallback) {
        super(menuActionCallback);
    }

    @Override
    public void initView(View rootView) {
        if (rootView == null) {
            return;
        }
        // Four converted by Dp2Px, used as each item's left and right margin in addToParent.
        margin = Dp2Px.convert(context, 4);
        llMiddle = rootView.findViewById(R.id.ll_bottom_bar);
    }

    @Override
    public List<MenuItemView.MenuItemBean> getMenuList() {
        return MenuFactory.create();
    }

    @Override
    public MenuItemView createMenuView(MenuItemView.MenuItemBean menuBean) {
        MenuItemView menuItemView = null;
        if (menuBean != null) {
            // Without a context the bean keeps its incoming style.
            if (context != null) {
                menuBean.setIconSize(context.getResources().getDimensionPixelSize(R.dimen.meetingbase_view_size_20dp))
                        .setMenuNameSize(context.getResources().getDimensionPixelSize(R.dimen.meetingsdk_txt_icon_subTitle))
                        .setIconBgSize(context.getResources().getDimensionPixelSize(R.dimen.meetingsdk_button_height))
                        .setTagLeftMargin(-10)
                        .setPadding(0, 4, 0, 4)
                        .setIconBg(R.drawable.meetingsdk_bottom_menu_bg);
            }
            menuItemView = new MenuItemView(context);
            menuItemView.bindBean(menuBean);
            // The whole item gets the inherited default click listener; no item is treated as
            // checkable here.
            menuItemView.setOnClickListener(defaultOnclickListener);
        }

        return menuItemView;
    }

    @Override
    public void addToParent(MenuItemView menuView, ViewGroup parent) {
        ViewGroup.MarginLayoutParams layoutParams;

        // In a LinearLayout each item gets zero width and weight 1, so in a horizontal bar the
        // items share the free width equally. For example, five items each take one fifth of what
        // is left after margins. Any other parent gets content-sized items.
        if (parent instanceof LinearLayout) {
            layoutParams = new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ((LinearLayout.LayoutParams) layoutParams).weight = 1;
        } else {
            layoutParams = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Applied after either branch, so both kinds of params get the same side margins.
        layoutParams.setMargins(margin, 0, margin, 0);
        parent.addView(menuView, layoutParams);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (llMiddle != null) {
            llMiddle.removeAllViews();
            // After destroy, getContainer returns null.
            llMiddle = null;
        }
    }

    @Override
    public ViewGroup getContainer(int position) {
        // Any ID maps to the single bar.
        return llMiddle;
    }

    @Override
    public void afterInitViews() {
    }

}
