/*
 * Fills an inflated error layout from showErrorView. A non-empty url shows the meeting's title and
 * a link to its page; otherwise the title and content follow the leave reason. The url and title
 * are kept in fields so that a later tap on the link passes them to the web listener set through
 * setListener.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.error;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.MeetingEngine;

/**
 * The view that replaces the meeting when it ended (reason 100), was left (260) or is gone for
 * another reason; for a meeting that no longer exists it offers its page (title and url).
 */
public class MeetingErrorView extends FrameLayout implements IMeetingErrorView {

    /** Opens a web page from the error view (url, full screen, title). */
    public interface ForWebListener {
        void forWeb(String url, boolean fullScreen, String title);
    }

    private final TextView tvTitle;
    private final TextView tvContent;
    private final TextView tvToWeb;
    private final View ivBack;
    private ForWebListener forWebListener;
    private String url;
    private String title;

    public MeetingErrorView(Context context) {
        this(context, null);
    }

    public MeetingErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated into this FrameLayout, so the lookups below find the layout's views.
        inflate(context, R.layout.meetingsdk_layout_meeting_error, this);
        tvTitle = findViewById(R.id.tv_error_title);
        tvContent = findViewById(R.id.tv_error_content);
        tvToWeb = findViewById(R.id.tv_error_to_web);
        ivBack = findViewById(R.id.iv_error_back);
        // A tap does nothing until setListener has given a listener and showErrorView has given a
        // non-empty url; the page opens not full screen.
        tvToWeb.setOnClickListener(v -> {
            if (forWebListener != null && !TextUtils.isEmpty(url)) {
                forWebListener.forWeb(url, false, title);
            }
        });
    }

    @Override
    public void showErrorView(String title, String url, int leaveMeetingReason) {
        this.title = title;
        this.url = url;
        // The url case wins over any reason: the content is cleared and the method returns before
        // the reason is looked at.
        if (!TextUtils.isEmpty(url)) {
            tvTitle.setText(TextUtils.isEmpty(title) ? getContext().getString(R.string.meetingsdk_meeting_error_not_exist) : title);
            tvContent.setText("");
            tvToWeb.setVisibility(VISIBLE);
            return;
        }
        // A later call without a url hides the link again, and its empty url also stops taps from
        // opening the old page.
        tvToWeb.setVisibility(GONE);
        int text;
        if (leaveMeetingReason == MeetingEngine.LEAVE_REASON_FINISHED) {
            text = R.string.meetingsdk_meeting_error_finished;
        } else if (leaveMeetingReason == MeetingEngine.LEAVE_REASON_LEFT) {
            text = R.string.meetingsdk_meeting_error_left;
        } else {
            text = R.string.meetingsdk_meeting_error_exit;
        }
        tvTitle.setText(text);
        // Only a reason other than finished, left or -1 is shown as a number. For example, reason
        // 7 gets the generic exit title and the reason text built with 7, while -1 gets that title
        // with no content.
        tvContent.setText(leaveMeetingReason == MeetingEngine.LEAVE_REASON_FINISHED || leaveMeetingReason == MeetingEngine.LEAVE_REASON_LEFT || leaveMeetingReason == -1
                ? "" : getContext().getString(R.string.meetingsdk_meeting_error_reason, leaveMeetingReason));
    }

    @Override
    public void setListener(OnClickListener backListener, ForWebListener forWebListener) {
        ivBack.setOnClickListener(backListener);
        this.forWebListener = forWebListener;
    }
}
