/*
 * Lets the user edit the booking form's participants in a dialog. onCreate copies the entries of
 * the "data" argument whose type is 0 into members, and showMembers rebuilds one row per member
 * after every change. In TYPE_MEMBERS mode a delete button removes deletable members who are not
 * host. In TYPE_HOST mode tapping a row makes that member the only host by setting isHost on each
 * bean. Done passes a copy of the list to the ResultListener, while cancel closes without calling
 * it.
 */
package cn.norvavio.yun.meetingsdk.ui.booking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.ui.booking.viewholder.pad.MeetingPadBookingAdapter;
import cn.norvavio.yun.meetingsdk.web.IWebMeetingCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * All participants of the booking form (argument "data"). With "type" 0 members can be removed;
 * with 1 a tap makes a member the host. "Done" hands the changed list back.
 */
public class MeetingBookUserListFragment extends DialogFragment {
    public static final int TYPE_MEMBERS = 0;
    public static final int TYPE_HOST = 1;

    private final List<MeetingPadBookingAdapter.MeetingJoinerBean> members = new ArrayList<>();
    private int type;
    private IWebMeetingCallback callBack;
    private ResultListener listener;
    private LinearLayout listLayout;

    public void setCallBack(IWebMeetingCallback callBack) {
        this.callBack = callBack;
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "type" reads as 0, which is TYPE_MEMBERS; requireArguments throws when the
        // fragment has no arguments.
        type = requireArguments().getInt("type");
        Serializable data = requireArguments().getSerializable("data");
        if (data instanceof List) {
            for (MeetingPadBookingAdapter.MeetingJoinerBean bean : (List<MeetingPadBookingAdapter.MeetingJoinerBean>) data) {
                // Only beans of type 0 are kept, so entries of other types are neither shown nor
                // returned by Done.
                if (bean.type == 0) {
                    members.add(bean);
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.meetingsdk_booking_user_list, container, false);
        ((TextView) root.findViewById(R.id.tv_title)).setText(type == TYPE_HOST ? "更换主持人" : "参会人(" + members.size() + ")");
        listLayout = root.findViewById(R.id.ll_items);
        // The allowing-state-loss variant still closes the dialog after the host has saved its
        // state, where dismiss would throw.
        root.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismissAllowingStateLoss());
        root.findViewById(R.id.tv_done).setOnClickListener(v -> {
            if (listener != null) {
                // A new list is handed over, so rows deleted after Done do not change the
                // listener's list; the beans inside are the same objects.
                listener.onResult(new ArrayList<>(members));
            }
            dismissAllowingStateLoss();
        });
        showMembers();
        return root;
    }

    private void showMembers() {
        // Each call clears and rebuilds every row, so a deletion or host change shows at once.
        listLayout.removeAllViews();
        for (MeetingPadBookingAdapter.MeetingJoinerBean bean : members) {
            View row = LayoutInflater.from(listLayout.getContext()).inflate(R.layout.meetingsdk_booking_joiner_row, listLayout, false);
            ((TextView) row.findViewById(R.id.tv_name)).setText(bean.name);
            row.findViewById(R.id.tv_host).setVisibility(bean.isHost ? View.VISIBLE : View.GONE);
            View delete = row.findViewById(R.id.iv_delete);
            // The delete button appears only in members mode, and only for members marked
            // deletable who are not host.
            delete.setVisibility(type == TYPE_MEMBERS && bean.isCanDelete && !bean.isHost ? View.VISIBLE : View.GONE);
            delete.setOnClickListener(v -> {
                members.remove(bean);
                showMembers();
            });
            if (type == TYPE_HOST) {
                row.setOnClickListener(v -> {
                    for (MeetingPadBookingAdapter.MeetingJoinerBean member : members) {
                        // Every member's flag is set, so afterwards the tapped member is the only
                        // host.
                        member.isHost = member == bean;
                    }
                    showMembers();
                });
            }
            listLayout.addView(row);
        }
    }

    public interface ResultListener {
        void onResult(List<MeetingPadBookingAdapter.MeetingJoinerBean> data);
    }
}
