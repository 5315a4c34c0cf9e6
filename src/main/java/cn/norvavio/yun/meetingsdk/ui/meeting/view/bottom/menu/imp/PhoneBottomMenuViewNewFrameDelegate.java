/*
 * Builds a phone bottom bar in a container chosen by ID, reusing the parent's styling, margin and
 * evenly weighted addToParent. Clicks are wired to the icon background and name label and sent to
 * the MenuActionCallback after a post. Menu 207 gets a white background, its own icon and a larger
 * icon size. getMenuList keeps a copy of the factory's beans so setRotate can later find each
 * item's view by ID; getMenuList must therefore run before setRotate has anything to act on.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.menu.imp;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.norvavio.yun.meetingbase.widget.divider.Dp2Px;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.menu.MenuFactory;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.menu.iinterface.MenuActionCallback;
import cn.norvavio.yun.meetingsdk.widget.MenuItemView;

import java.util.ArrayList;
import java.util.List;

public class PhoneBottomMenuViewNewFrameDelegate extends PhoneBottomMenuViewDelegate {

    /**
     * Beans from the last getMenuList call; setRotate walks this list to find the views to rotate.
     */
    private final List<MenuItemView.MenuItemBean> menuItemBeanList = new ArrayList<>();
    private int containerId = -1;

    public PhoneBottomMenuViewNewFrameDelegate(MenuActionCallback menuActionCallback, int containerId) {
        super(menuActionCallback);
        this.containerId = containerId;
    }

    @Override
    public MenuItemView createMenuView(MenuItemView.MenuItemBean menuBean) {
        MenuItemView menuItemView = null;
        if (menuBean != null) {
            // Same style values as PhoneBottomMenuViewDelegate; skipped when context is null.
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
            // Unlike the parent, the whole item gets no click listener. Only the icon background
            // and the name label respond, each posting the action and dropping it when isFastClick
            // returns true.
            if (menuItemView.iconBgLayout != null) {
                menuItemView.iconBgLayout.setClickable(true);
                menuItemView.iconBgLayout.setOnClickListener((v) -> {
                    v.post(() -> {
                        if (isFastClick()) return;
                        if (menuActionCallback != null) {
                            menuActionCallback.doMenuAction(menuBean.getId(), v);
                        }
                    });
                });
            }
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
            // Menu 207 is restyled after binding, so these calls override what bindBean set from
            // the bean, and the item is forced visible. A context is required to read the icon
            // size.
            if (context != null && menuBean.getId() == 207) {
                menuItemView.setMenuBg(Color.WHITE);
                menuItemView.setMenuIcon(R.drawable.meetingsdk_over_meeting_icon_newframe);
                // icon size
                menuItemView.setSquareSize(menuItemView.iconView, context.getResources().getDimensionPixelSize(R.dimen.meetingsdk_view_size_42dp));
                menuItemView.setVisibility(View.VISIBLE);
            }
        }
        return menuItemView;
    }

    @Override
    public void initView(View rootView) {
        // With a null rootView, margin and llMiddle keep their previous values.
        if (rootView == null) {
            return;
        }
        margin = Dp2Px.convert(context, 4);
        // The container comes from the constructor's ID rather than the parent's fixed bottom-bar
        // ID.
        llMiddle = rootView.findViewById(containerId);
    }

    @Override
    public List<MenuItemView.MenuItemBean> getMenuList() {
        // The copy in menuItemBeanList is replaced on each call, so setRotate acts on the latest
        // list.
        List<MenuItemView.MenuItemBean> beans = MenuFactory.createPhoneNewFrame();
        menuItemBeanList.clear();
        menuItemBeanList.addAll(beans);
        return beans;
    }

    @Override
    public ViewGroup getContainer(int position) {
        return llMiddle;
    }

    public void setRotate(float rotate) {
        // Rotation is set, not added: calling setRotate(90) twice leaves each item at 90 degrees.
        // Beans whose view getMenuView cannot find are skipped, and with an empty list nothing
        // happens.
        for (int i = 0; i < menuItemBeanList.size(); i++) {
            MenuItemView.MenuItemBean menuItemBean = menuItemBeanList.get(i);
            LinearLayout menuView = getMenuView(menuItemBean.getId());
            if (menuView != null) {
                menuView.setRotation(rotate);
            }
        }
    }

    public void resetRotate(){
        // Returns every listed item to 0 degrees.
        setRotate(0);
    }



}
