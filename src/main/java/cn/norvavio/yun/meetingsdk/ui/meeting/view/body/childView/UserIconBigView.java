package cn.norvavio.yun.meetingsdk.ui.meeting.view.body.childView;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.meeting.image.MeetingImageLoader;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.childView.base.MeetingBodyChildBaseView;

/**
 * The selected member's avatar and name, big, in the pad body: what shows while the member's
 * camera is off (the big video lies over it while on).
 */
public class UserIconBigView extends MeetingBodyChildBaseView {

    private ImageView ivAvatar;
    private TextView tvName;

    public UserIconBigView(Context context, FrameLayout container) {
        super(context, container);
    }

    @Override
    public int getLayoutId() {
        return R.layout.meetingsdk_body_user_icon_big;
    }

    @Override
    public void initViews() {
        super.initViews();
        if (rootView != null) {
            ivAvatar = rootView.findViewById(R.id.iv_big_avatar);
            tvName = rootView.findViewById(R.id.tv_big_avatar_name);
        }
    }

    public FrameLayout getContainer() {
        return rootView;
    }

    public void setIvAvatarVisible(boolean visible) {
        if (ivAvatar != null) {
            ivAvatar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /** Shows this member: its picture (the default avatar without one) and name. */
    public void setUser(String name, String pictureUrl) {
        if (tvName != null) {
            tvName.setText(name == null ? "" : name);
        }
        if (ivAvatar != null) {
            MeetingImageLoader.loadImage(pictureUrl, ivAvatar, R.drawable.ic_index_default_avatar);
        }
    }
}
