package cn.norvavio.yun.meetingsdk.ui.evaluate.tool;

import android.app.Activity;

import cn.norvavio.yun.meetingbase.bean.FeedBackUrl;
import cn.norvavio.yun.meetingsdk.KMeeting;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.web.webview.MeetingSDKWebViewActivity;

/**
 * Opens the meeting feedback page after a meeting was left, in a web page screen of its own.
 */
public class FeedBackHelper {

    /** The feedback page under the meeting site (this build's choice of path). */
    public static final String FEEDBACK_PATH = "/meeting/feedback";

    private String url;

    public FeedBackHelper createIntent(FeedBackUrl feedBackUrl) {
        url = feedBackUrl.toUrl(KMeeting.getInstance().getShareBaseUrl() + FEEDBACK_PATH);
        return this;
    }

    /** The page opens in a screen of its own, so it stays while the meeting screen closes under it. */
    public void start(Activity activity) {
        if (activity == null || activity.isFinishing() || url == null) {
            return;
        }
        MeetingSDKWebViewActivity.newInstance(activity, url, MeetingSDKApp.getInstance().getWpsSid(),
                MeetingSDKApp.getInstance().getMeetingUA(), false, null);
    }
}
