package cn.norvavio.yun.meetingsdk.ui.evaluate.tool;

import android.app.Activity;

import cn.norvavio.yun.meetingbase.bean.FeedBackUrl;
import cn.norvavio.yun.meetingsdk.KMeeting;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.web.IFragmentCallback;

/**
 * Opens the meeting feedback page after a meeting was left, in the meeting screen's web view.
 */
public class FeedBackHelper {

    /** The feedback page under the meeting site (this build's choice of path). */
    public static final String FEEDBACK_PATH = "/meeting/feedback";

    private String url;

    public FeedBackHelper createIntent(FeedBackUrl feedBackUrl) {
        url = feedBackUrl.toUrl(KMeeting.getInstance().getShareBaseUrl() + FEEDBACK_PATH);
        return this;
    }

    public void start(Activity activity) {
        IFragmentCallback callback = MeetingSDKApp.getInstance().getFragmentCallback();
        if (activity == null || activity.isFinishing() || callback == null || url == null) {
            return;
        }
        callback.showWebFragment(url);
    }
}
