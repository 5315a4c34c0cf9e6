package cn.norvavio.yun.meetingsdk.ui.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.norvavio.yun.meetingbase.common.base.CommonDialogFragment;
import cn.norvavio.yun.meetingsdk.R;

/**
 * The meeting's share panel on a phone: its access code (argument "extra_access_code") and the
 * ways to pass it on: copy (1), WeChat (2), QQ (3), other apps (4).
 */
public class MeetingShareFragment extends CommonDialogFragment {

    public interface ShareMeetingListener {
        void onClick(int type);
    }

    private ShareMeetingListener shareMeetingListener;

    public void setShareMeetingListener(ShareMeetingListener listener) {
        this.shareMeetingListener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.meetingsdk_layout_meeting_share, container, false);
        Bundle args = getArguments();
        ((TextView) root.findViewById(R.id.tv_share_access_code)).setText(args == null ? "" : args.getString("extra_access_code"));
        bind(root, R.id.tv_share_copy, 1);
        bind(root, R.id.tv_share_wechat, 2);
        bind(root, R.id.tv_share_qq, 3);
        bind(root, R.id.tv_share_normal, 4);
        return root;
    }

    private void bind(View root, int id, int type) {
        root.findViewById(id).setOnClickListener(v -> {
            if (shareMeetingListener != null) {
                shareMeetingListener.onClick(type);
            }
            dismissAllowingStateLoss();
        });
    }
}
