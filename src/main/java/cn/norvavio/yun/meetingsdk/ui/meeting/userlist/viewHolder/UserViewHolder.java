/*
 * Binds one joined member to a row. setViews stores the member and shows its name,
 * fillViewByJoinedUser sets the role label and the mic and camera icons, and setAudioVolume marks
 * the mic while the member speaks. The four click setters hand the stored member to their listener
 * at click time. setViews must therefore run for the row's current member before clicks report the
 * right one.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.userlist.viewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.yun.meeting.common.bean.bus.CombUser;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBean;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.ui.meeting.index.viewModel.MeetingDataBase;
import cn.norvavio.yun.meetingsdk.ui.meeting.userlist.iinterface.ViewHolderClickInterface;

/**
 * A member in the meeting: name, role (host, presenter, this client), microphone (with its level
 * while speaking) and camera, and the more button that opens the member's menu.
 */
public class UserViewHolder extends UserRowViewHolder implements ViewHolderClickInterface {

    private final TextView tvRole;
    private final ImageView ivMic;
    private final ImageView ivCamera;
    private final View ivMore;
    /**
     * The member last given to setViews; every click lambda reads it when the click happens.
     */
    private CombUser user;

    public UserViewHolder(View itemView) {
        super(itemView);
        tvRole = itemView.findViewById(R.id.tv_role);
        ivMic = itemView.findViewById(R.id.iv_mic);
        ivCamera = itemView.findViewById(R.id.iv_camera);
        ivMore = itemView.findViewById(R.id.iv_more);
    }

    public void setViews(CombUser user) {
        this.user = user;
        tvName.setText(user == null ? "" : user.getName());
    }

    /** The member's role and its microphone and camera as the server last said. */
    public void fillViewByJoinedUser(CombUser user, MeetingDataBase meetingData) {
        if (user == null) {
            return;
        }
        String key = user.getCombUserUniqueKey();
        String role = "";
        // Host wins over presenter, and this client's label is appended after a dot. Example: a
        // host who is this client shows the host label, a dot, then the own label. A plain
        // attendee gets an empty role, and the label is hidden.
        if (meetingData != null) {
            if (meetingData.isHost(key)) {
                role = itemView.getContext().getString(R.string.meetingsdk_user_role_host);
            } else if (meetingData.isSpeaker(key)) {
                role = itemView.getContext().getString(R.string.meetingsdk_user_role_speaker);
            }
            if (meetingData.isLocalUser(key)) {
                role = role.isEmpty() ? itemView.getContext().getString(R.string.meetingsdk_user_role_me)
                        : role + "·" + itemView.getContext().getString(R.string.meetingsdk_user_role_me);
            }
        }
        tvRole.setText(role);
        tvRole.setVisibility(role.isEmpty() ? View.GONE : View.VISIBLE);
        MeetingUserBean audio = user.getAudioUser();
        // The mic is activated only with an audio user whose mic state is exactly 2; the camera
        // uses the same rule with its state.
        ivMic.setActivated(audio != null && audio.getMicState() == 2);
        MeetingUserBean camera = user.getCameraUser();
        ivCamera.setActivated(camera != null && camera.getCameraState() == 2);
    }

    /** Shows the speaking level (volume 0..255, -1 none known) while the microphone is on. */
    public void setAudioVolume(int volume, CombUser user) {
        // Uses the member passed in, not the stored one. Example: volume 120 with mic state 2
        // selects the icon. Volume 0 or -1 clears it, and so does any other mic state whatever the
        // volume.
        MeetingUserBean audio = user == null ? null : user.getAudioUser();
        boolean speaking = audio != null && audio.getMicState() == 2 && volume > 0;
        ivMic.setSelected(speaking);
    }

    @Override
    public void setMoreClickListener(UserClickListener listener) {
        // The listener must not be null, since it is called without a check when the button is
        // tapped.
        ivMore.setOnClickListener(v -> listener.onClick(user, v));
    }

    @Override
    public void setNickNameClickListener(UserClickListener listener) {
        tvName.setOnClickListener(v -> listener.onClick(user, v));
    }

    @Override
    public void setCameraClickListener(UserClickListener listener) {
        ivCamera.setOnClickListener(v -> listener.onClick(user, v));
    }

    @Override
    public void setAudioClickListener(UserClickListener listener) {
        ivMic.setOnClickListener(v -> listener.onClick(user, v));
    }
}
