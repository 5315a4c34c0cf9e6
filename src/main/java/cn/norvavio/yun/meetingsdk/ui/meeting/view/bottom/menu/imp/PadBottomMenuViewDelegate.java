/*
 * Lays out the pad's bottom bar across three containers (left, middle and right) and manages which
 * menus are checked. Static tables decide, per menu ID, whether an item starts hidden, shows an
 * expand arrow, gets a name string or is checkable, and which fragment class name selects it.
 * createMenuView applies those tables to each bean from MenuFactory.create before binding, and
 * getContainer routes each ID to its container. The cancel methods leave only the chosen checkable
 * menu checked as fragments open and close.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Desc: 底部bar填充
 */
public class PadBottomMenuViewDelegate extends MenuViewInflateBaseDelegate {
    // fragment 类名 到 可选中的底部UI菜单 的 map
    public static final Map<String, Integer> TAG_TO_MENU = new HashMap<>();
    // 可选中的 底部点击UI菜单
    public static final ArrayList<Integer> CHECKABLE_MENU = new ArrayList<>();
    // 需要默认隐藏的 底部点击UI菜单
    public static final ArrayList<Integer> GONE_VIEW_IDS = new ArrayList<>();

    /**
     * IDs whose item shows an expand arrow. createMenuView sets the flag, and 205 is the only
     * entry.
     */
    public static final ArrayList<Integer> EXPAND_ARROW_IDS = new ArrayList<>();

    static {
        // Keys must match the string passed to the cancel methods exactly. 220 is not in
        // CHECKABLE_MENU, so selecting its class name unchecks every checkable menu and checks
        // none.
        TAG_TO_MENU.put("cn.norvavio.yun.meetingsdk.ui.chatroom.ChatPanelFragment", 209);
        TAG_TO_MENU.put("cn.norvavio.yun.meetingsdk.ui.meeting.setting.ControlFragment", 210);
        TAG_TO_MENU.put("cn.norvavio.yun.meetingsdk.ui.meeting.control.SettingFragment", 220);
        TAG_TO_MENU.put("cn.norvavio.yun.meetingsdk.ui.meeting.userlist.UserListFragment", 208);
    }

    static {
        // Items with these IDs get the checked-change listener instead of the click listener. They
        // are the only views the cancel methods change.
        CHECKABLE_MENU.add(208);
        CHECKABLE_MENU.add(209);
        CHECKABLE_MENU.add(210);
        CHECKABLE_MENU.add(205);
    }

    static {
        // 209 is both hidden here and checkable, so it can be checked through TAG_TO_MENU while
        // its item is not shown.
        GONE_VIEW_IDS.add(216);
        GONE_VIEW_IDS.add(217);
        GONE_VIEW_IDS.add(218);
        GONE_VIEW_IDS.add(209);
    }

    static {
        EXPAND_ARROW_IDS.add(205);
    }

    /**
     * Names of the items that no state update names, so each shows a word under its icon.
     */
    private static final Map<Integer, Integer> NAME_IDS = new HashMap<>();

    static {
        NAME_IDS.put(201, R.string.meetingsdk_full_screen);
        NAME_IDS.put(202, R.string.meetingsdk_view_layout);
        NAME_IDS.put(206, R.string.meetingsdk_more_share);
        NAME_IDS.put(207, R.string.meetingsdk_index_leave_meeting);
        NAME_IDS.put(209, R.string.meetingsdk_chat);
        NAME_IDS.put(210, R.string.meetingsdk_more_control);
        NAME_IDS.put(211, R.string.meetingsdk_more);
        NAME_IDS.put(216, R.string.meetingsdk_stop_share);
        NAME_IDS.put(217, R.string.meetingsdk_doc_add_mark);
    }

    /**
     * Left and right margin for each item, set in initView by converting 4 through Dp2Px.
     */
    private int margin;
    private LinearLayout llLeft;
    private LinearLayout llMiddle;
    private LinearLayout llRight;

    public PadBottomMenuViewDelegate(MenuActionCallback menuActionCallback) {
        super(menuActionCallback);
    }

    @Override
    public void initView(View rootView) {
        // A null rootView leaves all three containers null. getContainer then returns null, and
        // destroy skips clearing.
        if (rootView == null) {
            return;
        }
        margin = Dp2Px.convert(context, 4);
        llLeft = rootView.findViewById(R.id.ll_menu_bar_left);
        llMiddle = rootView.findViewById(R.id.ll_menu_bar_middle);
        llRight = rootView.findViewById(R.id.ll_menu_bar_right);
    }

    @Override
    public List<MenuItemView.MenuItemBean> getMenuList() {
        // Uses the same factory list as PhoneBottomMenuViewDelegate.
        return MenuFactory.create();
    }

    @Override
    public MenuItemView createMenuView(MenuItemView.MenuItemBean menuBean) {
        MenuItemView menuItemView = null;
        if (menuBean != null) {
            // Every bean gets top padding 6 and bottom padding 4, replacing any padding it came
            // with. All bean changes happen before bindBean, so the view is bound with the final
            // values.
            menuBean.setPadding(0, 6, 0, 4);
            if (GONE_VIEW_IDS.contains(menuBean.getId())) {
                menuBean.setVisible(false);
            }
            if (EXPAND_ARROW_IDS.contains(menuBean.getId())) {
                menuBean.setShowExpandArrow(true);
            }
            // Only IDs in NAME_IDS get a name here. For example, 207 is given the leave-meeting
            // string, while 203 keeps whatever name the bean already had.
            if (NAME_IDS.containsKey(menuBean.getId())) {
                menuBean.setMenuName(context.getString(NAME_IDS.get(menuBean.getId())));
            }
            menuItemView = new MenuItemView(context);
            menuItemView.bindBean(menuBean);
            // Checkable IDs get only the checked-change listener and non-checkable IDs only the
            // click listener, never both.
            if (isCheckableMenu(menuBean.getId())) {
                menuItemView.setOnCheckedChangeListener(defaultOnCheckedChangeListener);
            } else {
                menuItemView.setOnClickListener(defaultOnclickListener);
            }

        }
        return menuItemView;
    }

    @Override
    public void addToParent(MenuItemView menuView, ViewGroup parent) {
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The margin applies on both sides, so two adjacent items are 2 × margin apart. With no
        // weight, each item takes its content width.
        layoutParams.setMargins(margin, 0, margin, 0);
        parent.addView(menuView, layoutParams);
    }

    public boolean isCheckableMenu(int menuId) {
        return CHECKABLE_MENU.contains(menuId);
    }

    /**
     * 选中指定菜单，取消其它可选中菜单的选中状态
     */
    @Override
    public void cancelAllCheckedStatusExclude(int menuId1) {
        // Walks every built view; non-checkable views are never touched. For menuId1 = 209, views
        // 208, 210 and 205 are unchecked and 209 is checked. For an ID not in CHECKABLE_MENU, all
        // checkable views end unchecked.
        if (viewList.size() > 0) {
            for (MenuItemView v : viewList) {
                if (isCheckableMenu(v.getMenuId())) {
                    if (menuId1 != v.getMenuId()) {
                        v.setChecked(false);
                    } else {
                        // setChecked(true) is called only when the view is not already checked, so
                        // an already selected menu is left as it is.
                        if (!v.isChecked()) {
                            v.setChecked(true);
                        }
                    }
                }
            }
        }

    }

    /**
     * 按 fragment 类名 选中对应菜单
     */
    @Override
    public void cancelAllCheckedStatusExclude(String clazzName) {
        // Class names missing from TAG_TO_MENU are ignored, leaving all check states unchanged.
        if (TAG_TO_MENU.containsKey(clazzName)) {
            Integer menuId = TAG_TO_MENU.get(clazzName);
            if (menuId != null) {
                cancelAllCheckedStatusExclude(menuId.intValue());
            }

        }

    }

    /**
     * 按 fragment 类名 取消对应菜单选中
     */
    @Override
    public void cancelCheckedStatus(String clazzName) {
        // Unchecks only the mapped menu and leaves the others alone; unlike the overload above, it
        // never checks anything.
        if (TAG_TO_MENU.containsKey(clazzName)) {
            Integer menuId = TAG_TO_MENU.get(clazzName);
            if (menuId != null) {
                MenuItemView menuItemView = getMenuView(menuId);
                menuItemView.setChecked(false);
            }
        }

    }

    @Override
    public void destroy() {
        super.destroy();
        // Only llLeft is tested; initView assigns all three containers together, so the other two
        // are taken to be set when it is.
        if (llLeft != null) {
            llLeft.removeAllViews();
            llMiddle.removeAllViews();
            llRight.removeAllViews();
        }
    }

    @Override
    public ViewGroup getContainer(int position) {
        // The argument is compared with menu IDs. 201 and 202 go left, 203 to 207 and 216 to 218
        // go to the middle, and anything else, such as 208 to 211, goes right.
        switch (position) {
            case 201:
            case 202:
                return llLeft;

            case 203:
            case 204:
            case 205:
            case 206:
            case 207:

            case 216:
            case 217:
            case 218:
                return llMiddle;
            default:
                return llRight;
        }
    }

    @Override
    public void afterInitViews() {
    }

}
