/*
 * Builds a list popup above an anchor from chained setters and a MenuAdapter that reads dataList
 * directly. createPopMenu makes the window and showPopUpMenu shows it; before createPopMenu, or
 * with a null anchor, nothing shows. Each row reuses a device list layout with its icon hidden,
 * and isSelected decides whether its check mark shows. setSelectedItem redraws an already built
 * list at once. A tap reads the item, closes the popup and passes the item and its row to the
 * callback.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.pad.popup;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.norvavio.yun.meetingbase.bean.IdName;
import cn.norvavio.yun.meetingbase.common.iInterface.ClickCallback;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.bean.MenuBean;
import cn.norvavio.yun.meetingsdk.ui.dialog.PopMenuToolBase;
import cn.norvavio.yun.meetingsdk.ui.meeting.userlist.popwindow.CommonPopupWindow;
import cn.norvavio.yun.meetingsdk.ui.meeting.userlist.popwindow.LayoutGravity;

/**
 * A second-level menu of the pad's bottom bar (layout modes, document play, document permission),
 * shown above the item that opened it. A checkable menu marks its selected item; a tap closes the
 * menu and hands the item to the click callback.
 */
public class SecondPopMenuTool extends PopMenuToolBase {

    private final List<MenuBean> dataList = new ArrayList<>();
    /**
     * On by default; when off, no row shows a check, whatever item was selected.
     */
    private boolean checkable = true;
    /**
     * Either a MenuBean or an IdName; isSelected tells the two apart.
     */
    private Object selectedItem;
    private ClickCallback<MenuBean> clickCallback;
    private BaseAdapter adapter;

    public SecondPopMenuTool(Activity activity) {
        super(activity);
    }

    public SecondPopMenuTool setDataList(List<MenuBean> list) {
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
        return this;
    }

    public SecondPopMenuTool setCheckable(boolean checkable) {
        this.checkable = checkable;
        return this;
    }

    public SecondPopMenuTool setClickCallback(ClickCallback<MenuBean> clickCallback) {
        this.clickCallback = clickCallback;
        return this;
    }

    /**
     * Marks the selected item: a MenuBean of the list, or a choice (IdName) whose name is an
     * item's code.
     */
    public SecondPopMenuTool setSelectedItem(Object item) {
        selectedItem = item;
        // Once the window exists the list redraws now, so a changed selection shows in an open
        // menu; before that, the new adapter reads it when it is built.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        return this;
    }

    private boolean isSelected(MenuBean bean) {
        // Unchecked menus and a null selection mark nothing.
        if (!checkable || selectedItem == null) {
            return false;
        }
        if (selectedItem instanceof IdName) {
            // Matched by code, not by equality: an IdName whose name equals an item's menuCode
            // checks that item. TextUtils.equals also counts two null values as equal.
            return TextUtils.equals(bean.menuCode, ((IdName) selectedItem).name);
        }
        return bean.equals(selectedItem);
    }

    public SecondPopMenuTool createPopMenu() {
        if (activity == null) {
            return this;
        }
        layoutGravity = new LayoutGravity(LayoutGravity.CENTER_HORI | LayoutGravity.TO_ABOVE);
        window = new CommonPopupWindow(activity, R.layout.meetingsdk_common_device_popup_list,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            private ListView listView;

            @Override
            protected void initView() {
                listView = contentView.findViewById(R.id.data_list);
                adapter = new MenuAdapter();
                listView.setAdapter(adapter);
            }

            @Override
            protected void initEvent() {
                listView.setOnItemClickListener((parent, view, position, id) -> {
                    // The item is read before the popup closes.
                    MenuBean bean = dataList.get(position);
                    getPopupWindow().dismiss();
                    if (clickCallback != null) {
                        clickCallback.result(bean, view);
                    }
                });
            }
        };
        return this;
    }

    public void showPopUpMenu(View anchor) {
        if (window != null && anchor != null) {
            window.showBashOfAnchor(anchor, layoutGravity, 0, 0, false);
        }
    }

    private class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public MenuBean getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The list's item id is the bean's own id.
            return dataList.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.meetingsdk_item_speaker_route, parent, false);
            MenuBean bean = dataList.get(position);
            ((TextView) row.findViewById(R.id.tv_device_name)).setText(bean.menuName);
            // The shared row layout's icon is hidden in this menu.
            row.findViewById(R.id.iv_icon).setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the check's space, so unchecked rows line up with
            // the checked one.
            row.findViewById(R.id.iv_check).setVisibility(isSelected(bean) ? View.VISIBLE : View.INVISIBLE);
            return row;
        }
    }
}
