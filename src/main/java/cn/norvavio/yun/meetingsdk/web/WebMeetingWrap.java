package cn.norvavio.yun.meetingsdk.web;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.ui.activity.manager.MeetingCallBackManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The web meeting of the meeting screen: one WebView that shows the home page (type 0) or a
 * meeting page (type 1, a URL ending in the meeting's code), with the session as its wps_sid
 * cookie.
 */
public class WebMeetingWrap implements IWebMeeting {
    private static final String TAG = "WebMeetingWrap";
    public static final int TYPE_HOME = 0;
    public static final int TYPE_MEETING = 1;
    private static final String[] SWITCH_KEYS = {"microphone", "speaker", "camera"};

    private final FragmentActivity hostActivity;
    private final WebView webView;
    private String wpsSid = "";
    private String meetingCode = "";

    public WebMeetingWrap(FragmentActivity hostActivity) {
        this.hostActivity = hostActivity;
        this.webView = new WebView(hostActivity);
        webView.getSettings().setJavaScriptEnabled(true);
    }

    /**
     * The microphone, speaker and camera switches ("1" or "0") that the launch URL of the
     * activity carries.
     */
    public static Map<String, String> getSwitchConfig(Activity activity) {
        Map<String, String> config = new HashMap<>();
        if (activity == null || activity.getIntent() == null) {
            return config;
        }
        String url = activity.getIntent().getStringExtra("INTENT_KEY_WEBURL");
        if (TextUtils.isEmpty(url)) {
            return config;
        }
        Uri uri = Uri.parse(url);
        for (String key : SWITCH_KEYS) {
            String value = uri.getQueryParameter(key);
            if (value != null) {
                config.put(key, value);
            }
        }
        return config;
    }

    public FragmentActivity getHostActivity() {
        return hostActivity;
    }

    public void showFragment(int type, String url) {
        LogUtil.d(TAG, "showFragment type = " + type + " url = " + url);
        if (type == TYPE_MEETING) {
            meetingCode = Uri.parse(url).getLastPathSegment();
            MeetingSDKApp.getInstance().setMeetingUrl(url);
            MeetingSDKApp.getInstance().setAccessCode(meetingCode);
        } else {
            meetingCode = "";
        }
        loadUrl(url);
    }

    public boolean isInMeeting() {
        return !TextUtils.isEmpty(meetingCode);
    }

    public boolean isSameMeeting(String code) {
        return isInMeeting() && TextUtils.equals(meetingCode, code);
    }

    /**
     * Leaves the meeting shown and closes the screen; false when no meeting is shown.
     */
    public boolean closeMeeting() {
        if (!isInMeeting()) {
            return false;
        }
        meetingCode = "";
        MeetingSDKApp.getInstance().clearMeetingData();
        IMeetingCallback callback = MeetingCallBackManager.getInstance().get();
        if (callback != null) {
            callback.leaveOrExitMeeting();
        }
        hostActivity.finish();
        return true;
    }

    /**
     * Whether the host keeps users out of meetings.
     */
    public boolean disableMeeting() {
        IMeetingCallback callback = MeetingCallBackManager.getInstance().get();
        return callback != null && callback.isDisableInMeeting();
    }

    @Override
    public IWebMeeting setDebug(boolean isDebug) {
        WebView.setWebContentsDebuggingEnabled(isDebug);
        return this;
    }

    @Override
    public void loadUrl(String url) {
        if (!TextUtils.isEmpty(wpsSid) && !TextUtils.isEmpty(url)) {
            CookieManager.getInstance().setCookie(url, "wps_sid=" + wpsSid);
        }
        webView.loadUrl(url);
    }

    @Override
    public void onCreate() {
        IMeetingCallback callback = MeetingCallBackManager.getInstance().get();
        if (callback != null) {
            callback.onMeetingCreate(hostActivity);
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
        webView.onResume();
        IMeetingCallback callback = MeetingCallBackManager.getInstance().get();
        if (callback != null) {
            callback.onMeetingResume(hostActivity);
        }
    }

    @Override
    public void onPause() {
        webView.onPause();
        IMeetingCallback callback = MeetingCallBackManager.getInstance().get();
        if (callback != null) {
            callback.onMeetingPause(hostActivity);
        }
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        webView.destroy();
        IMeetingCallback callback = MeetingCallBackManager.getInstance().get();
        if (callback != null) {
            callback.onMeetingDestroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            hostActivity.finish();
        }
    }

    @Override
    public void onBackClick() {
        onBackPressed();
    }

    @Override
    public void onScanSuccess(String codeContent) {
        loadUrl(codeContent);
    }

    @Override
    public IWebMeeting setWpsSid(String wpsSid) {
        this.wpsSid = wpsSid == null ? "" : wpsSid;
        return this;
    }

    @Override
    public View getRoot() {
        return webView;
    }

    @Override
    public IWebMeeting setUA(String ua) {
        if (!TextUtils.isEmpty(ua)) {
            webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " " + ua);
        }
        return this;
    }
}
