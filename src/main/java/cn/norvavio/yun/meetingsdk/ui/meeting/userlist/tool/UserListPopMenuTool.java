/*
 * Shows a list of MenuBean items as a popup of text rows beside an anchor view and reports the
 * tapped item through ClickCallback. Callers set the data list and click callback, call
 * createUserPopMenu to build the PopupWindow from the list as it is then, and call showPopUpMenu
 * to place it. Rows are built once, so setDataList after building does not change them, though
 * showPopUpMenu checks the new list for emptiness. One PopupWindow is held at a time, and building
 * again first dismisses the one showing.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.userlist.tool;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.norvavio.yun.meetingbase.widget.divider.Dp2Px;
import cn.norvavio.yun.meetingsdk.bean.MenuBean;
import cn.norvavio.yun.meetingsdk.ui.meeting.Iinterface.MenuCallback;

/**
 * A small menu over a member-list button: one row a menu item; a tap closes it and reports the
 * item. In landscape on a phone it opens to the anchor's left, else below it.
 */
public class UserListPopMenuTool {

    /**
     * Receives the tapped item and the row view that was tapped, after the popup has closed.
     */
    public interface ClickCallback {
        void onClick(MenuBean menuBean, View view);
    }

    private final Activity activity;
    /**
     * Owned here: setDataList copies the caller's items in, so later changes to the caller's list
     * do not reach this one.
     */
    private final List<MenuBean> dataList = new ArrayList<>();
    private ClickCallback clickCallback;
    private MenuCallback menuCallback;
    private PopupWindow popupWindow;

    public UserListPopMenuTool(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public UserListPopMenuTool setMenuCallback(MenuCallback menuCallback) {
        this.menuCallback = menuCallback;
        return this;
    }

    /**
     * A null list leaves this empty, and showPopUpMenu then shows nothing.
     */
    public UserListPopMenuTool setDataList(List<MenuBean> list) {
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
        return this;
    }

    public UserListPopMenuTool setClickCallback(ClickCallback callback) {
        this.clickCallback = callback;
        return this;
    }

    /** Builds the menu's rows from the data list. */
    public UserListPopMenuTool createUserPopMenu() {
        // Closes a window still showing before the field is replaced by a new one.
        dismiss();
        if (activity == null) {
            return this;
        }
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xFF2A2D33);
        // 12dp converted to pixels; each row gets this padding on three sides and twice it on the
        // right.
        int pad = Dp2Px.convert(activity, 12f);
        for (MenuBean bean : dataList) {
            TextView row = new TextView(activity);
            row.setText(bean.menuName);
            row.setTextColor(0xFFFFFFFF);
            row.setPadding(pad, pad, pad * 2, pad);
            // Each listener captures its own bean. It dismisses first, so the callback runs with
            // isShowing() already false.
            row.setOnClickListener(v -> {
                dismiss();
                if (clickCallback != null) {
                    clickCallback.onClick(bean, v);
                }
            });
            content.addView(row, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The fourth argument makes the popup focusable. Together with the background drawable and
        // outside-touchable flag, this lets a touch outside the popup close it.
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        return this;
    }

    /**
     * Returns silently if createUserPopMenu has not built a window, the anchor is null or the list
     * is empty.
     */
    public void showPopUpMenu(View anchor, boolean isLand) {
        if (popupWindow == null || anchor == null || dataList.isEmpty()) {
            return;
        }
        if (isLand) {
            View content = popupWindow.getContentView();
            // The content is not laid out yet, so it is measured unconstrained to get its natural
            // width. Example: a 200px-wide menu at a 48px-high anchor gets offsets (-200, -48).
            // That lifts it to the anchor's top and puts its right edge at the anchor's left edge.
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            content.measure(spec, spec);
            popupWindow.showAsDropDown(anchor, -content.getMeasuredWidth(), -anchor.getHeight(), Gravity.START);
        } else {
            // Portrait or non-phone: the default place, just below the anchor with their left
            // edges aligned.
            popupWindow.showAsDropDown(anchor);
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Does nothing when no window was built or it is already closed.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
