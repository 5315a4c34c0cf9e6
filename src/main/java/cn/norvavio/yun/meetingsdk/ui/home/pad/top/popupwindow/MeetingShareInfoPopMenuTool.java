/*
 * Builds the share popup step by step. Setters store the meeting's details, createPopMenu inflates
 * the content with the values held at that moment and wires the four share actions, and
 * showPopUpMenu drops the popup below an anchor. The visibility setters only act on content that
 * already exists, so they must run after createPopMenu. The callback, on the other hand, is read
 * at click time and may be set before or after.
 */
package cn.norvavio.yun.meetingsdk.ui.home.pad.top.popupwindow;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.ui.dialog.SharePanelLandPopupWindow;

/**
 * The meeting's info and share popup on a pad, hung from the top bar: title, access code,
 * address, host and member limit, with copy (1), WeChat (2), QQ (3) and other apps (4).
 */
public class MeetingShareInfoPopMenuTool {

    private final Activity activity;
    private PopupWindow popupWindow;
    private View contentView;
    private String title;
    private String accessCode;
    private String meetingUrl;
    private String host;
    /**
     * Formatted as a number into the info line.
     */
    private int maxMemberNum;
    private SharePanelLandPopupWindow.Callback callback;

    public MeetingShareInfoPopMenuTool(Activity activity) {
        this.activity = activity;
    }

    public MeetingShareInfoPopMenuTool setTitle(String title) {
        this.title = title;
        return this;
    }

    public MeetingShareInfoPopMenuTool setAccessCode(String accessCode) {
        this.accessCode = accessCode;
        return this;
    }

    public MeetingShareInfoPopMenuTool setMeetingUrl(String meetingUrl) {
        this.meetingUrl = meetingUrl;
        return this;
    }

    public MeetingShareInfoPopMenuTool setHost(String host) {
        this.host = host;
        return this;
    }

    public MeetingShareInfoPopMenuTool setMaxMemberNum(int maxMemberNum) {
        this.maxMemberNum = maxMemberNum;
        return this;
    }

    public void createPopMenu() {
        // Inflated with no parent, so the root's layout size is ignored; the popup sets its size
        // to wrap its content.
        contentView = LayoutInflater.from(activity).inflate(R.layout.meetingsdk_layout_meeting_share, null);
        ((TextView) contentView.findViewById(R.id.tv_share_title)).setText(title);
        ((TextView) contentView.findViewById(R.id.tv_share_access_code)).setText(accessCode);
        ((TextView) contentView.findViewById(R.id.tv_share_info)).setText(
                activity.getString(R.string.meetingsdk_share_info, host, maxMemberNum, meetingUrl));
        // These type numbers are what the callback receives: 1 copy, 2 WeChat, 3 QQ, 4 other apps.
        bind(R.id.tv_share_copy, 1);
        bind(R.id.tv_share_wechat, 2);
        bind(R.id.tv_share_qq, 3);
        bind(R.id.tv_share_normal, 4);
        // A focusable popup takes key events, so back closes it; together with outside-touchable,
        // a tap outside closes it as well.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
    }

    private void bind(int id, int type) {
        // With no callback a tap only closes the popup.
        contentView.findViewById(id).setOnClickListener(v -> {
            if (callback != null) {
                callback.onClick(type);
            }
            dismiss();
        });
    }

    public void setWechatShareVisible(boolean visible) {
        // Calling createPopMenu again inflates new content, which resets both share buttons to
        // visible.
        if (contentView != null) {
            contentView.findViewById(R.id.tv_share_wechat).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setQQShareVisible(boolean visible) {
        if (contentView != null) {
            contentView.findViewById(R.id.tv_share_qq).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setCallback(SharePanelLandPopupWindow.Callback callback) {
        this.callback = callback;
    }

    public void showPopUpMenu(View anchor) {
        // The popup is not shown over an activity that is finishing.
        if (popupWindow != null && !activity.isFinishing()) {
            popupWindow.showAsDropDown(anchor);
        }
    }

    public boolean isShow() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
