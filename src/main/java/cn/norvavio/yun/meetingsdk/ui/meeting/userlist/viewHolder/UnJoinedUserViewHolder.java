package cn.norvavio.yun.meetingsdk.ui.meeting.userlist.viewHolder;

import android.view.View;
import android.widget.TextView;

import cn.norvavio.yun.meeting.common.bean.bus.MeetingUnjoinedUser;
import cn.norvavio.yun.meetingsdk.R;

/**
 * An invited member who has not joined: name and its state (invited, declined...).
 */
public class UnJoinedUserViewHolder extends UserRowViewHolder {

    private final TextView tvState;

    public UnJoinedUserViewHolder(View itemView) {
        super(itemView);
        tvState = itemView.findViewById(R.id.tv_state);
    }

    public void setViews(MeetingUnjoinedUser user) {
        tvName.setText(user == null ? "" : user.getName());
    }

    /** The state shows to the host only. */
    public void fillViewByUnJoinedUser(MeetingUnjoinedUser user, boolean isHost) {
        tvState.setText(R.string.meetingsdk_user_unjoined);
        tvState.setVisibility(isHost && user != null ? View.VISIBLE : View.GONE);
    }
}
