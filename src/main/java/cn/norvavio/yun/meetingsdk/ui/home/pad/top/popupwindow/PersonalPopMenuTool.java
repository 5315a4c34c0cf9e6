/*
 * Builds and shows a list popup for the personal menu, placed below its anchor and aligned to its
 * right edge. The calls go in order: setDataList stores the rows, createPopMenu builds a fresh
 * window over them, and showPopUpMenu shows that window at a view. The adapter works on its own
 * copy of the rows, taken in initView. Later changes to dataList don't reach a menu already built
 * that way.
 */
package cn.norvavio.yun.meetingsdk.ui.home.pad.top.popupwindow;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.bean.meetingmain.PopupMenuBean;
import cn.norvavio.yun.meetingsdk.ui.dialog.PopMenuToolBase;
import cn.norvavio.yun.meetingsdk.ui.meeting.userlist.popwindow.CommonPopupWindow;
import cn.norvavio.yun.meetingsdk.ui.meeting.userlist.popwindow.LayoutGravity;

import java.util.ArrayList;
import java.util.List;

/**
 * The personal menu under the top bar's avatar: one row per item, its title and subtitle; a tap
 * closes the menu and runs the item.
 */
public class PersonalPopMenuTool extends PopMenuToolBase {
    /**
     * Rows for the next menu built; setDataList replaces them and createPopMenu reads them.
     */
    private final List<PopupMenuBean> dataList = new ArrayList<>();

    public PersonalPopMenuTool(Activity activity) {
        super(activity);
    }

    /**
     * Clears the old rows first, so a null list leaves the menu empty; returns this so
     * createPopMenu can follow in the same chain.
     */
    public PersonalPopMenuTool setDataList(List<PopupMenuBean> list) {
        dataList.clear();
        if (list != null) {
            // Locks the caller's list while copying, so a caller that changes that list under the
            // same lock can't do so halfway through the copy.
            synchronized (list) {
                dataList.addAll(list);
            }
        }
        return this;
    }

    public PersonalPopMenuTool createPopMenu() {
        // With no activity no window is built, and showPopUpMenu then shows nothing unless an
        // older window is still kept.
        if (activity == null) {
            return this;
        }
        // Closes the current menu before its window is replaced, so no earlier popup stays on
        // screen unreferenced.
        dismiss();
        layoutGravity = new LayoutGravity(LayoutGravity.TO_BOTTOM | LayoutGravity.ALIGN_RIGHT);
        window = new CommonPopupWindow(activity, R.layout.meetingsdk_common_device_popup_list,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
            private ListView listView;

            @Override
            protected void initView() {
                listView = contentView.findViewById(R.id.data_list);
                // A copy, so the adapter's rows don't change under the ListView if dataList is set
                // again.
                listView.setAdapter(new MenuAdapter(new ArrayList<>(dataList)));
            }

            @Override
            protected void initEvent() {
                listView.setOnItemClickListener((parent, view, position, id) -> {
                    // The menu closes before the item's action runs; an item with no runnable only
                    // closes the menu.
                    getPopupWindow().dismiss();
                    Runnable runnable = ((PopupMenuBean) parent.getItemAtPosition(position)).runnable;
                    if (runnable != null) {
                        runnable.run();
                    }
                });
            }
        };
        return this;
    }

    public void showPopUpMenu(View anchor) {
        showPopUpMenu(anchor, 0, 0);
    }

    public void showPopUpMenu(View anchor, int xOffset, int yOffset) {
        // Does nothing before createPopMenu has built a window, or with a null anchor.
        if (window != null && anchor != null) {
            window.showBashOfAnchor(anchor, layoutGravity, xOffset, yOffset, false);
        }
    }

    private static class MenuAdapter extends BaseAdapter {
        private final List<PopupMenuBean> items;

        MenuAdapter(List<PopupMenuBean> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public PopupMenuBean getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The bean's own id becomes the row id the ListView passes to its click listener.
            return items.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.meetingsdk_personal_menu_item, parent, false);
            PopupMenuBean item = items.get(position);
            TextView title = row.findViewById(R.id.tv_title);
            // Only a freshly inflated title still has the layout's colours, so they are stored in
            // its tag once and travel with the row when it is reused.
            if (convertView == null) {
                title.setTag(title.getTextColors());
            }
            title.setText(item.title);
            // A title colour of 0 means none: the row falls back to the stored layout colours, so
            // a reused row doesn't keep a colour set for an earlier item. Any other value is a
            // colour resource resolved through the context.
            if (item.getTitleColor() != 0) {
                title.setTextColor(parent.getContext().getColor(item.getTitleColor()));
            } else {
                title.setTextColor((ColorStateList) title.getTag());
            }
            TextView subTitle = row.findViewById(R.id.tv_sub_title);
            subTitle.setText(item.subTitle);
            // A null or empty subtitle hides its view rather than leaving an empty line in the
            // row.
            subTitle.setVisibility(TextUtils.isEmpty(item.subTitle) ? View.GONE : View.VISIBLE);
            return row;
        }
    }
}
