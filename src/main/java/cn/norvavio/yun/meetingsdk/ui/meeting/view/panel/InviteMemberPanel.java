/*
 * Shows an invite panel filled from values passed through the chained setters, and copies an
 * invitation built from those values. The setters must run before onCreateView, which reads the
 * fields once and never refreshes them. onCreateView hands the inner panel to the animation base
 * class, then wires two buttons. Copy puts invitation() on the clipboard through the engine and
 * then hides the panel; close only hides it.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.panel;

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
import cn.norvavio.yun.meetingsdk.common.base.animBase.BaseAnimFragment;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine;

/**
 * The invite panel on a pad (from the member list): the host, the access code and the meeting's
 * link, with a button that copies an invitation made of them, and one that closes the panel.
 */
public class InviteMemberPanel extends BaseAnimFragment {

    private final IMeetingEngine engine;
    private String accessCode;
    private String meetingUrl;
    private String host;

    public InviteMemberPanel() {
        this(null);
    }

    /**
     * The engine field is final. Built through the no-argument constructor it stays null, and the
     * copy button then hides the panel without copying or showing the toast.
     */
    public InviteMemberPanel(IMeetingEngine engine) {
        this.engine = engine;
    }

    public InviteMemberPanel setAccessCode(String accessCode) {
        this.accessCode = accessCode;
        return this;
    }

    public InviteMemberPanel setMeetingUrl(String meetingUrl) {
        this.meetingUrl = meetingUrl;
        return this;
    }

    public InviteMemberPanel setHost(String host) {
        this.host = host;
        return this;
    }

    /** The invitation copied: who hosts, the access code and, when the meeting has one, its link. */
    String invitation() {
        StringBuilder text = new StringBuilder();
        // A null host or access code becomes an empty string inside its format, so those two lines
        // always appear. The link line is added only when meetingUrl is non-empty. For example, a
        // host and code with no URL give two lines.
        text.append(getString(R.string.meetingsdk_invite_host, host == null ? "" : host)).append('\n');
        text.append(getString(R.string.meetingsdk_invite_access_code, accessCode == null ? "" : accessCode));
        if (!TextUtils.isEmpty(meetingUrl)) {
            text.append('\n').append(getString(R.string.meetingsdk_invite_link, meetingUrl));
        }
        return text.toString();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.meetingsdk_invite_member_panel, container, false);
        View panel = root.findViewById(R.id.ll_invite_panel);
        // The inner panel is the view the base class animates; the root is registered separately.
        setAnimPanel(panel);
        setAnimaDirection(1);
        setRootView(root);
        ((TextView) root.findViewById(R.id.tv_invite_host)).setText(host);
        ((TextView) root.findViewById(R.id.tv_invite_access_code)).setText(accessCode);
        TextView link = root.findViewById(R.id.tv_invite_link);
        link.setText(meetingUrl);
        // With no URL the link row is GONE, so it takes no space, and invitation() leaves the link
        // out in the same case.
        link.setVisibility(TextUtils.isEmpty(meetingUrl) ? View.GONE : View.VISIBLE);
        root.findViewById(R.id.tv_invite_copy).setOnClickListener(v -> {
            if (engine != null) {
                engine.copyToClipboard(invitation());
                ToastUtil.showCenterToast(R.string.meetingsdk_invite_copied);
            }
            // hide runs whether or not a copy happened, so any tap on copy closes the panel.
            hide();
        });
        root.findViewById(R.id.iv_invite_close).setOnClickListener(v -> hide());
        return root;
    }
}
