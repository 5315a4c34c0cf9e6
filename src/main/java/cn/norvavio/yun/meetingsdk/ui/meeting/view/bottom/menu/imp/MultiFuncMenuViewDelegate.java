/*
 * Builds the multi-function menu row. getMenuList takes beans from
 * MenuFactory.createPhoneMultiFunc, createMenuView restyles each bean and wraps it in a
 * MenuItemView, and getContainer hands back the one container found in initView for every ID. The
 * inherited addToParent then places the items using the public margin and llMiddle fields of
 * PhoneBottomMenuViewDelegate, so initView must run before items are added. Clicks go straight to
 * the MenuActionCallback with the bean's ID rather than through the inherited default click
 * listener.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.menu.imp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.norvavio.yun.meetingbase.widget.divider.Dp2Px;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.menu.MenuFactory;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.menu.iinterface.MenuActionCallback;
import cn.norvavio.yun.meetingsdk.widget.MenuItemView;

import java.util.ArrayList;
import java.util.List;

public class MultiFuncMenuViewDelegate extends PhoneBottomMenuViewDelegate {

    private final List<MenuItemView.MenuItemBean> menuItemBeanList = new ArrayList<>();
    /**
     * Set by the constructor and looked up in initView in place of a fixed layout ID.
     */
    private int containerId = -1;

    public MultiFuncMenuViewDelegate(MenuActionCallback menuActionCallback, int containerId) {
        super(menuActionCallback);
        this.containerId = containerId;
    }

    /**
     * 获取默认的菜单样式
     */
    public static MenuItemView.MenuItemBean getDefaultMenuStyle(int menuId, Context context){

        // Applies to a fresh bean for the given ID the same style values that createMenuView sets.
        // Here context must be non-null, whereas createMenuView skips styling when context is
        // null.
        MenuItemView.MenuItemBean bean = new MenuItemView.MenuItemBean(menuId);
        bean.setIconSize(context.getResources().getDimensionPixelSize(R.dimen.meetingbase_view_size_16dp))
                .setMenuNameSize(context.getResources().getDimensionPixelSize(R.dimen.meetingsdk_txt_icon_subTitle))
                .setIconBgSize(context.getResources().getDimensionPixelSize(R.dimen.meetingsdk_view_size_36dp))
                .setMenuName(null)
                .setTagLeftMargin(-7)
                .setPadding(0, 0, 0, 0)
                .setIconBg(R.drawable.meetingsdk_multi_func_menu_bg_black);

        return bean;

    }

    @Override
    public MenuItemView createMenuView(MenuItemView.MenuItemBean menuBean) {
        MenuItemView menuItemView = null;
        if (menuBean != null) {

            // When context is null the bean keeps its incoming style.
            if (context != null) {
                menuBean.setIconSize(context.getResources().getDimensionPixelSize(R.dimen.meetingbase_view_size_16dp))
                        .setMenuNameSize(context.getResources().getDimensionPixelSize(R.dimen.meetingsdk_txt_icon_subTitle))
                        .setMenuName(null)
                        .setIconBgSize(context.getResources().getDimensionPixelSize(R.dimen.meetingsdk_view_size_36dp))
                        .setTagLeftMargin(-7)
                        .setPadding(0, 0, 0, 0)
                        .setIconBg(R.drawable.meetingsdk_multi_func_menu_bg_black);
            }

            menuItemView = new MenuItemView(context);
            menuItemView.bindBean(menuBean);
            // Every item in the row gets the same root width value, 36.
            menuItemView.setRootViewWidth(36);

            // Listeners go on the icon background and the name label, not on the whole item, so
            // only those two areas trigger an action. The inherited defaultOnclickListener is not
            // attached here.
            if (menuItemView.iconBgLayout != null) {
                menuItemView.iconBgLayout.setClickable(true);
                menuItemView.iconBgLayout.setOnClickListener((v) -> {
                    // The action runs in a posted runnable after the current click dispatch.
                    // isFastClick is checked when the runnable runs, and a true result drops the
                    // click.
                    v.post(() -> {
                        if (isFastClick()) return;
                        if (menuActionCallback != null) {
                            menuActionCallback.doMenuAction(menuBean.getId(), v);
                        }
                    });
                });
            }
            // Same handling as the icon background, so tapping the label sends the same menu ID to
            // the callback.
            if (menuItemView.menuNameView != null) {
                menuItemView.menuNameView.setClickable(true);
                menuItemView.menuNameView.setOnClickListener((v) -> {
                    v.post(() -> {
                        if (isFastClick()) return;
                        if (menuActionCallback != null) {
                            menuActionCallback.doMenuAction(menuBean.getId(), v);
                        }
                    });
                });
            }
        }

        return menuItemView;
    }

    @Override
    public void initView(View rootView) {
        // With a null rootView, llMiddle stays unset and getContainer returns null.
        if (rootView == null) {
            return;
        }
        // Twelve converted by Dp2Px becomes the left and right margin that the inherited
        // addToParent puts on each item, so neighbours sit two margins apart.
        margin = Dp2Px.convert(context, 12);
        llMiddle = rootView.findViewById(containerId);
    }

    @Override
    public List<MenuItemView.MenuItemBean> getMenuList() {
        // menuItemBeanList is refreshed with the same beans, but the list returned is the
        // factory's own, not that copy.
        List<MenuItemView.MenuItemBean> beans = MenuFactory.createPhoneMultiFunc();
        menuItemBeanList.clear();
        menuItemBeanList.addAll(beans);
        return beans;
    }

    @Override
    public ViewGroup getContainer(int menuId) {
        return llMiddle;
    }



}
