/*
 * Binds one raised-hand entry to a row. setViews shows the member's name and remembers the entry;
 * setClickCallback wires the ignore and agree buttons to listeners that receive that remembered
 * entry.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.userlist.viewHolder;

import android.view.View;

import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.bean.user.SpeakApplyUser;
import cn.norvavio.yun.meetingsdk.ui.meeting.userlist.iinterface.ViewHolderRaiseHandInterface;

/**
 * A member with a raised hand, with the host's ignore and let-speak buttons.
 */
public class SpeakApplyUserViewHolder extends UserRowViewHolder implements ViewHolderRaiseHandInterface {

    private final View btIgnore;
    private final View btAgree;
    private SpeakApplyUser user;

    public SpeakApplyUserViewHolder(View itemView) {
        super(itemView);
        btIgnore = itemView.findViewById(R.id.bt_ignore);
        btAgree = itemView.findViewById(R.id.bt_agree);
    }

    public void setViews(SpeakApplyUser user) {
        this.user = user;
        // A null entry or one without a member shows an empty name.
        tvName.setText(user == null || user.combUser == null ? "" : user.combUser.getName());
    }

    @Override
    public void setClickCallback(RaiseHandClickListener ignore, RaiseHandClickListener agree) {
        // The lambdas read the user field at click time, so after a recycled row is rebound, a
        // click reports the new entry.
        btIgnore.setOnClickListener(v -> ignore.onClick(user, v));
        btAgree.setOnClickListener(v -> agree.onClick(user, v));
    }
}
