package cn.norvavio.yun.meetingsdk.ui.meeting.userlist.iinterface;

import android.view.View;

import cn.norvavio.yun.meetingsdk.bean.user.SpeakApplyUser;

/**
 * A raised hand's row: the host ignores it or lets the member speak.
 */
public interface ViewHolderRaiseHandInterface {

    interface RaiseHandClickListener {
        void onClick(SpeakApplyUser user, View view);
    }

    void setClickCallback(RaiseHandClickListener ignore, RaiseHandClickListener agree);
}
