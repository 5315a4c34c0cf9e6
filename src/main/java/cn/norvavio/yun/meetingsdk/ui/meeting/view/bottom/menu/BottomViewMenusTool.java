/*
 * Wraps one bottom-menu delegate, chosen by MenuFactory at construction, and forwards each
 * MenuViewsInflateDelegate call to it. Every forwarded call first checks the delegate field. After
 * destroy() nulls that field, all later calls do nothing and getMenuView returns null. handleBack
 * never consults the delegate.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.menu;

import android.view.View;

import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.menu.iinterface.MenuActionCallback;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.menu.iinterface.MenuViewsInflateDelegate;
import cn.norvavio.yun.meetingsdk.widget.MenuItemView;

public class BottomViewMenusTool implements MenuViewsInflateDelegate {

    private MenuViewInflateBaseDelegate inflateBaseDelegate;

    public BottomViewMenusTool(MenuActionCallback menuActionCallback) {
        // The pad or phone delegate is picked once, here, and is not replaced for the life of this
        // object.
        inflateBaseDelegate = MenuFactory.createMenuViewDelegate(menuActionCallback);
    }

    @Override
    public void cancelAllCheckedStatusExclude(String key) {
        if (inflateBaseDelegate !=null) {
            inflateBaseDelegate.cancelAllCheckedStatusExclude(key);
        }
    }

    @Override
    public void cancelAllCheckedStatusExclude(int id) {
        if (inflateBaseDelegate !=null) {
            inflateBaseDelegate.cancelAllCheckedStatusExclude(id);
        }
    }

    @Override
    public void cancelCheckedStatus(String key) {
        if (inflateBaseDelegate !=null) {
            inflateBaseDelegate.cancelCheckedStatus(key);
        }
    }

    @Override
    public void destroy() {
        if (inflateBaseDelegate !=null) {
            inflateBaseDelegate.destroy();
            // Nulling the field turns every later call, including a second destroy, into a no-op
            // instead of reaching a torn-down delegate.
            inflateBaseDelegate = null;
        }
    }


    @Override
    public MenuItemView getMenuView(int id) {
        if (inflateBaseDelegate !=null) {
            return inflateBaseDelegate.getMenuView(id);
        }
        return null;
    }


    @Override
    public void initViews(View rootView) {
        // A null root stops here, so the delegate's initViews never runs with null through this
        // wrapper.
        if (rootView == null) return;

        if (inflateBaseDelegate !=null) {
            inflateBaseDelegate.initViews(rootView);
        }
    }


    /**
     * Always returns false, so back presses are never consumed by the bottom menu.
     */
    public boolean handleBack() {
        return false;
    }

    @Override
    public void setAllViewAlpha(float alpha) {
        if (inflateBaseDelegate !=null) {
            inflateBaseDelegate.setAllViewAlpha(alpha);
        }
    }


    @Override
    public void setMenuViewVisible(int id, boolean visible) {
        if (inflateBaseDelegate != null) {
            inflateBaseDelegate.setMenuViewVisible(id,visible);
        }
    }
}
