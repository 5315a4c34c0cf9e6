package cn.norvavio.yun.meetingsdk.ui.meeting.view.body.childView;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.childView.base.MeetingBodyChildBaseView;

/**
 * The bar over the selected member's big view in the pad body: its name, whether it is the host,
 * its microphone (on, off, or not joined) and its network quality.
 */
public class UserStatusBarBigView extends MeetingBodyChildBaseView {

    private TextView tvName;
    private TextView tvHost;
    private ImageView ivMic;
    private ImageView ivNet;
    private TextView tvNet;

    public UserStatusBarBigView(Context context, FrameLayout container) {
        super(context, container);
    }

    @Override
    public int getLayoutId() {
        return R.layout.meetingsdk_body_user_status_bar_big;
    }

    @Override
    public void initViews() {
        super.initViews();
        if (rootView != null) {
            tvName = rootView.findViewById(R.id.tv_big_user_name);
            tvHost = rootView.findViewById(R.id.tv_big_user_host);
            ivMic = rootView.findViewById(R.id.iv_big_user_mic);
            ivNet = rootView.findViewById(R.id.iv_big_user_net);
            tvNet = rootView.findViewById(R.id.tv_big_user_net);
        }
    }

    public FrameLayout getContainer() {
        return rootView;
    }

    /**
     * Shows a member: its name, the host mark, and its microphone (micOn) unless it has not
     * joined (no microphone then).
     */
    public void setUser(String name, boolean isHost, boolean joined, boolean micOn) {
        if (tvName == null) {
            return;
        }
        tvName.setText(joined ? (name == null ? "" : name) : (name == null ? "" : name) + "（未入会）");
        tvHost.setVisibility(isHost ? View.VISIBLE : View.GONE);
        ivMic.setVisibility(joined ? View.VISIBLE : View.GONE);
        ivMic.setActivated(micOn);
        if (!joined) {
            refreshSelectedUserNetStatus(0, null);
        }
    }

    /** The network icon (0: none) and words for the selected member. */
    public void refreshSelectedUserNetStatus(int netResId, String netTxt) {
        if (ivNet == null) {
            return;
        }
        if (netResId == 0) {
            ivNet.setVisibility(View.GONE);
        } else {
            ivNet.setImageResource(netResId);
            ivNet.setVisibility(View.VISIBLE);
        }
        tvNet.setText(netTxt == null ? "" : netTxt);
        tvNet.setVisibility(TextUtils.isEmpty(netTxt) ? View.GONE : View.VISIBLE);
    }
}
