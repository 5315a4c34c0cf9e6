/*
 * A pad variant of the host-change list. createPopMenu builds a CommonPopupWindow from the
 * host-change layout with a width from Dp2Px.convert. Its initView sets up a single-choice list,
 * and its initEvent makes confirm report 1 to the Callback. The list fields stay null until that
 * initView runs, so before then updateListData and getSelectedItem do nothing. showPopUpWindow
 * places the window by the layoutGravity set in createPopMenu, so createPopMenu must come first.
 * The setters return this for chaining.
 */
package cn.norvavio.yun.meetingsdk.ui.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import cn.norvavio.yun.meeting.common.bean.bus.CombUser;
import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meetingbase.widget.divider.Dp2Px;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.data.MeetingData;
import cn.norvavio.yun.meetingsdk.ui.meeting.userlist.popwindow.CommonPopupWindow;
import cn.norvavio.yun.meetingsdk.ui.meeting.userlist.popwindow.LayoutGravity;

/**
 * The host leaves on a pad: a menu above the bottom bar's end button where the host picks who
 * becomes host among the other members, then confirms (1).
 */
public class HostChangePanelPopupWindowForPad extends PopMenuToolBase {

    public interface Callback {
        void onClick(int menuId);
    }

    private ListView listView;
    private ArrayAdapter<String> adapter;
    private final List<CombUser> members = new ArrayList<>();
    private Callback callback;

    public HostChangePanelPopupWindowForPad(Activity activity) {
        super(activity);
    }

    public HostChangePanelPopupWindowForPad setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public HostChangePanelPopupWindowForPad createPopMenu() {
        // Without an activity nothing is built, so window stays null and showPopUpWindow does
        // nothing.
        if (activity == null) {
            return this;
        }
        // Horizontally centered on the anchor and placed above it.
        layoutGravity = new LayoutGravity(LayoutGravity.CENTER_HORI | LayoutGravity.TO_ABOVE);
        window = new CommonPopupWindow(activity, R.layout.meetingsdk_popup_host_change,
                Dp2Px.convert(activity, 320f), android.view.ViewGroup.LayoutParams.WRAP_CONTENT) {
            @Override
            protected void initView() {
                listView = contentView.findViewById(R.id.lv_host_candidates);
                adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, new ArrayList<>());
                listView.setAdapter(adapter);
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            }

            @Override
            protected void initEvent() {
                contentView.findViewById(R.id.tv_host_change_confirm).setOnClickListener(v -> {
                    if (callback != null) {
                        // Reports 1 only; the chosen member comes from getSelectedItem.
                        callback.onClick(1);
                    }
                });
            }
        };
        return this;
    }

    /** Lists the members other than this client; a member still in the list stays selected. */
    public HostChangePanelPopupWindowForPad updateListData(MeetingData meetingData) {
        // adapter is set in initView, so before the window is built the call does nothing and
        // still returns this for chaining.
        if (adapter == null) {
            return this;
        }
        // This is taken before clearing, because the checked position refers to the old rows.
        CombUser selected = getSelectedItem();
        members.clear();
        adapter.clear();
        for (CombUser user : DataEngine.INSTANCE.getDataHelper().getCombUserListCopy()) {
            if (meetingData != null && TextUtils.equals(user.getCombUserUniqueKey(), meetingData.getLocalUniqueId())) {
                continue;
            }
            members.add(user);
            adapter.add(user.getName());
        }
        // Restores the old pick by unique key, since positions shift as members join or leave. If
        // no member matches, nothing stays checked.
        listView.clearChoices();
        if (selected != null) {
            for (int i = 0; i < members.size(); i++) {
                if (TextUtils.equals(members.get(i).getCombUserUniqueKey(), selected.getCombUserUniqueKey())) {
                    listView.setItemChecked(i, true);
                }
            }
        }
        return this;
    }

    /** The member picked as the new host, or null. */
    public CombUser getSelectedItem() {
        if (listView == null) {
            return null;
        }
        int position = listView.getCheckedItemPosition();
        // -1 (nothing checked), or a position past the members, gives null.
        return position >= 0 && position < members.size() ? members.get(position) : null;
    }

    /** Shows above the anchor. */
    public void showPopUpWindow(View anchor) {
        // Skips without a message if createPopMenu has not built a window or no anchor is given.
        if (window != null && anchor != null) {
            window.showBashOfAnchor(anchor, layoutGravity, 0, 0, false);
        }
    }
}
