/*
 * Bottom sheet with copy, share and cancel buttons, each closing the sheet afterwards. The meeting
 * code is read from the arguments each time it is needed and falls back to an empty string; the
 * share link is read as a Serializable and left out of the text when empty. With no listener the
 * sheet copies the invite text to the clipboard or opens the system chooser itself; with one, it
 * only reports TYPE_COPY or TYPE_SHARE.
 */
package cn.norvavio.yun.meetingsdk.ui.detail;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.norvavio.yun.meetingbase.util.ToastUtil;
import cn.norvavio.yun.meetingsdk.R;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Invites people to a meeting (arguments extra_access_code, extra_share_url): copy the meeting's
 * code and link (1), or send the link through another app (4). A listener, where one is set, does
 * the chosen action instead (its copy button then names the code alone).
 */
public class MeetingShareFragment extends BottomSheetDialogFragment {
    public static final int TYPE_COPY = 1;
    public static final int TYPE_SHARE = 4;

    private ShareMeetingListener shareMeetingListener;

    /**
     * Has to be set before the view is created for the copy button's label to change, though each
     * tap checks the listener current at that moment.
     */
    public void setShareMeetingListener(ShareMeetingListener listener) {
        this.shareMeetingListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.meetingsdk_meeting_share, container, false);
        ((TextView) root.findViewById(R.id.tv_code)).setText("会议号：" + code());
        root.findViewById(R.id.tv_copy).setOnClickListener(v -> choose(TYPE_COPY));
        // a listener's copy (the meeting screen's) is the meeting's code alone
        if (shareMeetingListener != null) ((TextView) root.findViewById(R.id.tv_copy)).setText(R.string.meetingsdk_share_copy);
        root.findViewById(R.id.tv_share).setOnClickListener(v -> choose(TYPE_SHARE));
        root.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismissAllowingStateLoss());
        return root;
    }

    private String code() {
        return getArguments() == null ? "" : getArguments().getString("extra_access_code", "");
    }

    private String inviteText() {
        String url = getArguments() == null ? null : (String) getArguments().getSerializable("extra_share_url");
        // Example: with code 123456 and a non-empty link the text is 会议号：123456, a newline, then
        // the link; with no link it is the first line alone.
        return "会议号：" + code() + (TextUtils.isEmpty(url) ? "" : "\n" + url);
    }

    private void choose(int type) {
        if (shareMeetingListener != null) {
            shareMeetingListener.onClick(type);
        } else if (type == TYPE_COPY) {
            ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("meeting", inviteText()));
            ToastUtil.showCenterToast("已复制");
        } else {
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, inviteText());
            startActivity(Intent.createChooser(send, "邀请参会"));
        }
        // Every path closes the sheet, including after handing the choice to a listener; allowing
        // state loss keeps a tap that lands after the activity saved its state from throwing.
        dismissAllowingStateLoss();
    }

    public interface ShareMeetingListener {
        void onClick(int type);
    }
}
