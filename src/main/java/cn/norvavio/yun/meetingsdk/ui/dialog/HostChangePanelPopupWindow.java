/*
 * A bottom popup lists the meeting's members, except the local one, in a single-choice list. On
 * confirm it reports 1 to the Callback, and the caller then reads the pick through
 * getSelectedItem. The members list and the adapter are filled together, so one list position
 * indexes both. updateListDatas can be called again while the popup shows, and it keeps the
 * previous pick if that member is still present.
 */
package cn.norvavio.yun.meetingsdk.ui.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import cn.norvavio.yun.meeting.common.bean.bus.CombUser;
import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.data.MeetingData;

/**
 * The host leaves: picks who becomes host among the other members, then confirms (1).
 */
public class HostChangePanelPopupWindow extends PopupWindow {

    public interface Callback {
        void onClick(int changeHostF);
    }

    private final ListView listView;
    private final ArrayAdapter<String> adapter;
    private final List<CombUser> members = new ArrayList<>();
    private Callback callback;

    public HostChangePanelPopupWindow(Activity activity) {
        super(LayoutInflater.from(activity).inflate(R.layout.meetingsdk_popup_host_change, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View content = getContentView();
        listView = content.findViewById(R.id.lv_host_candidates);
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_single_choice, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Confirm passes no member. The listener must call getSelectedItem, which gives null if
        // nothing was chosen.
        content.findViewById(R.id.tv_host_change_confirm).setOnClickListener(v -> {
            if (callback != null) {
                callback.onClick(1);
            }
        });
        setOutsideTouchable(true);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Lists the members other than this client; a member still in the list stays selected. */
    public void updateListDatas(MeetingData meetingData) {
        // This is read before clearing, because the old checked position refers to the old rows.
        CombUser selected = getSelectedItem();
        members.clear();
        adapter.clear();
        for (CombUser user : DataEngine.INSTANCE.getDataHelper().getCombUserListCopy()) {
            // A null meetingData filters nobody, so the local user is listed too.
            if (meetingData != null && TextUtils.equals(user.getCombUserUniqueKey(), meetingData.getLocalUniqueId())) {
                continue;
            }
            members.add(user);
            adapter.add(user.getName());
        }
        // Checks are kept by position, so they are cleared and then restored by unique key. In
        // single-choice mode a later check replaces an earlier one, so with duplicate keys the
        // last match stays checked.
        listView.clearChoices();
        if (selected != null) {
            for (int i = 0; i < members.size(); i++) {
                if (TextUtils.equals(members.get(i).getCombUserUniqueKey(), selected.getCombUserUniqueKey())) {
                    listView.setItemChecked(i, true);
                }
            }
        }
    }

    /** The member picked as the new host, or null. */
    public CombUser getSelectedItem() {
        int position = listView.getCheckedItemPosition();
        // The range check turns -1 (nothing checked), or any position past the members, into null.
        return position >= 0 && position < members.size() ? members.get(position) : null;
    }

    public void show(View parent, boolean land) {
        if (land) {
            // In landscape the popup takes the right half, e.g. 960 px of a 1920 px wide parent.
            setWidth(parent.getWidth() / 2);
            showAtLocation(parent, Gravity.BOTTOM | Gravity.END, 0, 0);
        } else {
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
    }

    public void hide() {
        dismiss();
    }
}
