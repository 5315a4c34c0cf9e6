/*
 * Base for bottom-menu layouts, where initViews runs a fixed sequence. First the subclass
 * initView, then getMenuList copied into menuItemBeanList. Then, for each bean, createMenuView,
 * getContainer and addToParent, with the view registered in viewMap and viewList. Finally
 * afterInitViews. The shared click and check listeners post their work, throttle it through
 * isFastClick, and forward it to menuActionCallback. Lookups, visibility and alpha changes then go
 * through the built views.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.menu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.menu.iinterface.MenuActionCallback;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.menu.iinterface.MenuViewsInflateDelegate;
import cn.norvavio.yun.meetingsdk.widget.MenuItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MenuViewInflateBaseDelegate implements MenuViewsInflateDelegate {
    public Context   context;

    public View         rootView;


    //menu bean callback
    public MenuActionCallback menuActionCallback;

    /**
     * This list is refilled on each initViews, and its order is the order in which views are
     * created and added.
     */
    public final List<MenuItemView.MenuItemBean> menuItemBeanList = new ArrayList<>();

    //<menuId,MenuItemView>
    public final Map<Integer, MenuItemView> viewMap = new HashMap<>();

    /**
     * Holds the same views as viewMap, in build order. If two beans share an ID, both views stay
     * here but only the later one stays in the map.
     */
    public final List<MenuItemView> viewList =  new ArrayList<>();

    public MenuViewInflateBaseDelegate(MenuActionCallback menuActionCallback) {

        this.menuActionCallback = menuActionCallback;
    }

    private void buildMenuViews() {

        // Clearing before the rebuild stops a second initViews from keeping the previous pass's
        // views in lookups.
        viewMap.clear();
        //generate menu view
        viewList.clear();
        for (int i = 0; i < menuItemBeanList.size(); i++) {
            MenuItemView.MenuItemBean menuItemBean = menuItemBeanList.get(i);
            //create menuitemview
            MenuItemView menuView = createMenuView(menuItemBean);
            //get containerview
            ViewGroup container = getContainer(menuItemBean.id);
            // Any container that receives at least one menu is made visible. Containers that
            // receive none keep their current visibility.
            if (container.getVisibility() != View.VISIBLE){
                container.setVisibility(View.VISIBLE);
            }
            addToParent(menuView, container);
            viewMap.put(menuItemBean.getId(), menuView);
            viewList.add(menuView);
        }
    }

    public abstract void addToParent(MenuItemView itemView, ViewGroup container);

    public abstract ViewGroup getContainer(int menuId);

    public abstract MenuItemView createMenuView(MenuItemView.MenuItemBean itemBean);


    private void buildMenus() {
        menuItemBeanList.clear();
        menuItemBeanList.addAll(getMenuList());
    }

    @Override
    public void destroy() {
        // After this the callback is null, so actions already posted by the listeners find no
        // callback and do nothing.
        viewMap.clear();
        menuItemBeanList.clear();

        context = null;

        rootView = null;

        menuActionCallback = null;

    }

    @Override
    public MenuItemView getMenuView(int id) {

        return viewMap.get(id);
    }


    @Override
    public void initViews(View rootView) {
        // A null root keeps the previous rootView and context but is still passed to initView.
        if (rootView != null) {
            this.rootView = rootView;
            context = rootView.getContext();
        }
        // Order matters. initView runs first so subclasses can locate containers before
        // getContainer is called. Beans are built before views because views are made from them.
        // afterInitViews runs last so it sees a complete viewMap.
        initView(rootView);
        buildMenus();


        buildMenuViews();
        afterInitViews();

    }

    public abstract void initView(View rootView);

    public abstract void afterInitViews();


    private long lastClickTime = 0 ;
    /**
     * Uses a 200 ms window. With lastClickTime at 1000, a call at 1150 returns true and leaves the
     * time unchanged. A call at 1250 returns false and stores 1250. Rejected calls do not extend
     * the window. The click and check listeners share this state, so either one suppresses the
     * other within 200 ms.
     */
    public synchronized boolean isFastClick() {

        long time = System.currentTimeMillis();

        if (time - lastClickTime < 200) {
            return true;
        }
        lastClickTime = time;
        return false;
    }


    public MenuItemView.OnCheckedChangeListener defaultOnCheckedChangeListener = (v, isChecked) -> {
        if (v instanceof MenuItemView) {

            final int menuId = ((MenuItemView) v).getMenuId();

            // The check runs later on the view's message queue, so the throttle measures when the
            // posted action runs, not when the tap happened.
            v.post(() -> {
                if (isFastClick())
                    return;

                // Reading the field once means the null check and the call use the same reference,
                // even if destroy runs in between.
                MenuActionCallback callback = menuActionCallback;
                if (callback != null) {
                    callback.MenuCheckStatusChanged(menuId, isChecked, v);
                }
            });
        }
    };


    /**
     * Same posting, throttling and callback handoff as the check listener, but this one reports a
     * plain action rather than a check state.
     */
    public View.OnClickListener defaultOnclickListener = v -> {
        if (v instanceof MenuItemView) {

            final int menuId =  ((MenuItemView) v).getMenuId();
            v.post(() -> {
                if (isFastClick())
                    return;
                MenuActionCallback callback = menuActionCallback;
                if (callback != null) {
                    callback.doMenuAction(menuId, v);
                }
            });
        }
    };

    public abstract List<MenuItemView.MenuItemBean> getMenuList();


    /**
     * These three are empty in the base class, so they have no effect unless a subclass overrides
     * them.
     */
    @Override
    public void cancelAllCheckedStatusExclude(String key) {

    }

    @Override
    public void cancelAllCheckedStatusExclude(int id) {

    }

    @Override
    public void cancelCheckedStatus(String key) {

    }

    @Override
    public void setAllViewAlpha(float alpha) {
        // Applies to every built view, including views hidden with GONE.
        if (viewList.size()>0){
            for (MenuItemView itemView : viewList) {
                itemView.setAlpha(alpha);
            }
        }
    }

    @Override
    public void setMenuViewVisible(int id, boolean visible) {

        MenuItemView menuView = getMenuView(id);
        if (menuView != null){
            // Hiding uses GONE, so the item gives up its layout space instead of leaving a gap. An
            // unknown ID is ignored.
            menuView.setVisibility(visible?View.VISIBLE:View.GONE);
        }
    }
}
