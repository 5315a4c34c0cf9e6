package cn.norvavio.yun.meetingsdk.ui.meeting.userlist.iinterface;

import android.view.View;

import cn.norvavio.yun.meeting.common.bean.bus.CombUser;

/**
 * The taps of a member's row: its more button, its name, its camera and microphone icons.
 */
public interface ViewHolderClickInterface {

    interface UserClickListener {
        void onClick(CombUser user, View view);
    }

    void setMoreClickListener(UserClickListener listener);

    void setNickNameClickListener(UserClickListener listener);

    void setCameraClickListener(UserClickListener listener);

    void setAudioClickListener(UserClickListener listener);
}
