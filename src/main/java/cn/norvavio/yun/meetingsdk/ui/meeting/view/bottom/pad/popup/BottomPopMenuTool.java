/*
 * Builds and shows a list popup above a bar button. Its items, chosen marks and click callback are
 * set first through chained setters that each return this. createPopMenu must run before
 * showPopUpMenu, which does nothing while no window exists. Each row's text is the item's name,
 * and its activated state comes from isSelected. A tap closes the popup, then hands the tapped
 * item and its row to the callback.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.pad.popup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvavio.yun.meetingbase.common.iInterface.ClickCallback;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.bean.MenuBean;
import cn.norvavio.yun.meetingsdk.ui.dialog.PopMenuToolBase;
import cn.norvavio.yun.meetingsdk.ui.meeting.userlist.popwindow.CommonPopupWindow;
import cn.norvavio.yun.meetingsdk.ui.meeting.userlist.popwindow.LayoutGravity;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu that pops up above a button of the pad's bottom bar (share choice, more, layout, slide
 * play): a list of items by name; a pick closes the menu and goes to the click callback.
 */
public class BottomPopMenuTool extends PopMenuToolBase {
    /**
     * This is the one list the adapter is built on, so setDataList refills what an open menu shows
     * and updateView only needs to redraw it.
     */
    private final List<MenuBean> dataList = new ArrayList<>();
    private ClickCallback<MenuBean> clickCallback;
    /** Items marked as chosen: by their code (setDataList's keys) or as the selected item. */
    private final List<String> selectedCodes = new ArrayList<>();
    private MenuBean selectedItem;
    private ArrayAdapter<MenuBean> adapter;

    public BottomPopMenuTool(Activity activity) {
        super(activity);
    }

    public BottomPopMenuTool setDataList(List<MenuBean> list) {
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
        return this;
    }

    /** The items, those whose code is one of selectedCodes marked as chosen. */
    public BottomPopMenuTool setDataList(List<MenuBean> list, String[] selectedCodes) {
        // The codes are reset before the list is set, so codes from an earlier call never mark
        // items of a new list; a null array leaves no code chosen.
        this.selectedCodes.clear();
        if (selectedCodes != null) {
            this.selectedCodes.addAll(java.util.Arrays.asList(selectedCodes));
        }
        return setDataList(list);
    }

    /** Marks the item equal to this one (same id) as chosen. */
    public BottomPopMenuTool setSelectedItem(MenuBean item) {
        selectedItem = item;
        return this;
    }

    /** Shows the current items in the open menu. */
    public void updateView() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * An item counts as chosen when it equals the selected item or when its non-null code is among
     * selectedCodes; with neither set, no row is marked.
     */
    private boolean isSelected(MenuBean bean) {
        return bean.equals(selectedItem) || (bean.menuCode != null && selectedCodes.contains(bean.menuCode));
    }

    public BottomPopMenuTool setClickCallback(ClickCallback<MenuBean> clickCallback) {
        this.clickCallback = clickCallback;
        return this;
    }

    public BottomPopMenuTool createPopMenu() {
        if (activity == null) {
            return this;
        }
        // dismiss() from the base runs before window is replaced by a new one.
        dismiss();
        layoutGravity = new LayoutGravity(LayoutGravity.TO_ABOVE | LayoutGravity.CENTER_HORI);
        window = new CommonPopupWindow(activity, R.layout.meetingsdk_layer_meeting_bottom_pop_menu,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            private ListView listView;

            @Override
            protected void initView() {
                listView = contentView.findViewById(R.id.data_list);
                adapter = new ArrayAdapter<MenuBean>(activity, R.layout.meetingsdk_bottom_pop_menu_item, dataList) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // The row layout's root must be a TextView, because recycled and new rows
                        // alike are cast to it.
                        TextView row = (TextView) (convertView != null ? convertView : LayoutInflater.from(activity)
                                .inflate(R.layout.meetingsdk_bottom_pop_menu_item, parent, false));
                        row.setText(getItem(position).menuName);
                        // Activated rather than selected, so the row's state drawables can show
                        // the chosen look.
                        row.setActivated(isSelected(getItem(position)));
                        return row;
                    }
                };
                listView.setAdapter(adapter);
            }

            @Override
            protected void initEvent() {
                listView.setOnItemClickListener((parent, view, position, id) -> {
                    // The popup closes before the callback runs, so a callback that opens another
                    // menu starts from a closed one.
                    getPopupWindow().dismiss();
                    if (clickCallback != null) {
                        clickCallback.result(dataList.get(position), view);
                    }
                });
            }
        };
        return this;
    }

    public boolean isShowing() {
        // False before createPopMenu has built a window.
        return window != null && window.getPopupWindow().isShowing();
    }

    public void showPopUpMenu(View anchor) {
        // Needs createPopMenu first and a non-null anchor; otherwise the call is ignored.
        if (window != null && anchor != null) {
            window.showBashOfAnchor(anchor, layoutGravity, 0, 0, true);
        }
    }
}
