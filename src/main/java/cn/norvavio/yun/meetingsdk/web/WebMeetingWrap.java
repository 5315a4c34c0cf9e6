/*
 * Runs the meeting screen's single WebView and answers the SDK's client callbacks for it.
 * showFragment and enterNativeMeeting set meetingCode and copy the URL and code into
 * MeetingSDKApp. loadUrl puts the wps_sid cookie on the URL before loading, and links the page
 * navigates to pass through the create-meeting intercept first. Lifecycle, back key and permission
 * results go to the WebView, to the MeetingMainView fragment found by its class-name tag, and to
 * the host's IMeetingCallback. That callback is looked up anew on each call and may be null, and
 * those calls then do nothing, answer false or fall back.
 */
package cn.norvavio.yun.meetingsdk.web;

import android.app.Activity;
import android.app.Service;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.norvavio.yun.meetingbase.bean.ShareLinkBean;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingsdk.KMeeting;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.main.MeetingMainView;
import cn.norvavio.yun.meetingsdk.common.MeetingNotifyManager;
import cn.norvavio.yun.meetingsdk.ui.activity.manager.MeetingCallBackManager;
import cn.norvavio.yun.meetingsdk.web.intercepts.CreateMeetingIntercepts;
import cn.norvavio.yun.meetingsdk.web.intercepts.LoadUrlInterceptsBase;

import com.bumptech.glide.Glide;

import symeza.ScanCodeParser;

import java.util.HashMap;
import java.util.Map;
import java.util.function.IntConsumer;

/**
 * The web meeting of the meeting screen: one WebView that shows the home page (type 0) or a
 * meeting page (type 1, a URL ending in the meeting's code), with the session as its wps_sid
 * cookie. As the SDK's client callback it does the page's requests on the meeting screen and
 * hands the host's part to the host's IMeetingCallback.
 */
public class WebMeetingWrap implements IWebMeeting, IWebMeetingCallback {
    private static final String TAG = "WebMeetingWrap";
    public static final int TYPE_HOME = 0;
    public static final int TYPE_MEETING = 1;
    /**
     * Query keys read by getSwitchConfig, in this order; keys absent from the URL are left out of
     * its result.
     */
    private static final String[] SWITCH_KEYS = {"microphone", "speaker", "camera"};

    private final FragmentActivity hostActivity;
    private final WebView webView;
    /**
     * Session token for the wps_sid cookie; setWpsSid turns null into empty, and an empty value
     * means loadUrl sets no cookie.
     */
    private String wpsSid = "";
    /**
     * Code of the meeting shown; empty, or null from a URL with no path segment, means no meeting,
     * which is what isInMeeting tests.
     */
    private String meetingCode = "";
    /** A page asking to create a meeting is let through once the user's identity is verified. */
    private final LoadUrlInterceptsBase createMeetingIntercepts = new CreateMeetingIntercepts();
    /** told the type (home or meeting) of each page shown */
    private IntConsumer pageShownListener;

    public WebMeetingWrap(FragmentActivity hostActivity) {
        this.hostActivity = hostActivity;
        this.webView = new WebView(hostActivity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself, so a URL the
                // intercept takes over never reaches the page; false lets the normal load go on.
                return createMeetingIntercepts.interceptUrl(WebMeetingWrap.this, url);
            }
        });
    }

    /**
     * The microphone, speaker and camera switches ("1" or "0") that the launch URL of the
     * activity carries.
     */
    public static Map<String, String> getSwitchConfig(Activity activity) {
        // Example: a launch URL whose query is microphone=1&camera=0 gives {microphone=1,
        // camera=0}, and speaker is left out. A null activity or intent, or an empty extra, gives
        // an empty map, never null.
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
            // The code is the last path segment, so a meeting URL ending in /123456 makes
            // meetingCode 123456; the same URL and code go to MeetingSDKApp for the rest of the
            // SDK.
            meetingCode = Uri.parse(url).getLastPathSegment();
            MeetingSDKApp.getInstance().setMeetingUrl(url);
            MeetingSDKApp.getInstance().setAccessCode(meetingCode);
        } else {
            // Any type other than TYPE_MEETING counts as the home page and clears the code, so
            // isInMeeting turns false.
            meetingCode = "";
        }
        loadUrl(url);
        // The listener runs once the load has been started, not when the page has finished
        // loading.
        if (pageShownListener != null) {
            pageShownListener.accept(type);
        }
    }

    public void setPageShownListener(IntConsumer pageShownListener) {
        this.pageShownListener = pageShownListener;
    }

    /**
     * The meeting at this address opens on the native meeting screen: its code is kept as the
     * meeting shown, and the web view stays on the home page.
     */
    public void enterNativeMeeting(String url) {
        // Same bookkeeping as showFragment with TYPE_MEETING, but nothing is loaded and the
        // page-shown listener is not told.
        meetingCode = Uri.parse(url).getLastPathSegment();
        MeetingSDKApp.getInstance().setMeetingUrl(url);
        MeetingSDKApp.getInstance().setAccessCode(meetingCode);
    }

    public boolean isInMeeting() {
        return !TextUtils.isEmpty(meetingCode);
    }

    public boolean isSameMeeting(String code) {
        // Needs a current meeting, so an empty code never matches while no meeting is shown.
        return isInMeeting() && TextUtils.equals(meetingCode, code);
    }

    /**
     * Leaves the meeting shown and closes the screen; false when no meeting is shown.
     */
    public boolean closeMeeting() {
        if (!isInMeeting()) {
            return false;
        }
        // If the fragment is absent or of another type, the wrap leaves the meeting itself below
        // instead.
        Fragment meeting = hostActivity.getSupportFragmentManager().findFragmentByTag(MeetingMainView.class.getName());
        if (meeting instanceof MeetingMainView) {
            // the meeting screen leaves through its engine and closes itself when it is out
            return ((MeetingMainView) meeting).closeMeeting();
        }
        // The code and the SDK's meeting data are cleared before the host hears
        // leaveOrExitMeeting, so isInMeeting is already false by then; the screen then finishes
        // and true is returned.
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
        // False when no host callback is registered, so meetings are allowed by default.
        return callback != null && callback.isDisableInMeeting();
    }

    @Override
    public IWebMeeting setDebug(boolean isDebug) {
        // The setting is static, so it applies to every WebView in the app's process, not only
        // this one.
        WebView.setWebContentsDebuggingEnabled(isDebug);
        return this;
    }

    @Override
    public void loadUrl(String url) {
        // The cookie is set before the load starts so the first request already carries it; with
        // no session or an empty URL the load goes on without it.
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
        // The WebView is destroyed before the host is told and can't be used after this, so no
        // load may follow onDestroy.
        webView.destroy();
        IMeetingCallback callback = MeetingCallBackManager.getInstance().get();
        if (callback != null) {
            callback.onMeetingDestroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // the meeting screen hands the answer on to its engine
        Fragment meeting = hostActivity.getSupportFragmentManager().findFragmentByTag(MeetingMainView.class.getName());
        if (meeting != null) {
            meeting.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page's history first and closes the screen only when none is
        // left.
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

    /**
     * A code the host scanned: the SDK's scan routing opens what it names on this screen.
     */
    @Override
    public void onScanSuccess(String codeContent) {
        ScanCodeParser.getInstance().parseScanUrl(codeContent, MeetingSDKApp.getInstance().getFragmentCallback());
    }

    @Override
    public IWebMeeting setWpsSid(String wpsSid) {
        // Null becomes empty so loadUrl's check always sees a string; the value applies from the
        // next loadUrl on.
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
            // Appends to the current agent after a space, so each call adds the text again; an
            // empty value leaves the agent as it is.
            webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " " + ua);
        }
        return this;
    }

    private IMeetingCallback host() {
        return MeetingCallBackManager.getInstance().get();
    }

    @Deprecated
    @Override
    public boolean confirmExitMeeting(Runnable callback) {
        callback.run();
        return true;
    }

    @Override
    public String getRtcNativeLibraryDir() {
        IMeetingCallback host = host();
        // Without a host, the RTC libraries are looked for in the app's own native library
        // directory.
        return host != null ? host.getRtcNativeLibraryDir() : hostActivity.getApplicationInfo().nativeLibraryDir;
    }

    @Override
    public void meetingMinimized(String url) {
        IMeetingCallback host = host();
        if (host != null) {
            host.meetingMinimized(hostActivity, url);
        }
    }

    @Deprecated
    @Override
    public void meetingMinimized(long shareCode) {
        IMeetingCallback host = host();
        if (host != null) {
            host.meetingMinimized(hostActivity, shareCode);
        }
    }

    @Override
    public boolean isMeetingMinimized() {
        IMeetingCallback host = host();
        return host != null && host.isMeetingMinimized();
    }

    /**
     * Puts the meeting service in front with the meeting notification of the init config.
     */
    @Override
    public boolean startForeground(Service service) {
        // A new notification manager is built on each call from the activity and KMeeting's
        // notification config, and its result is returned as is.
        return new MeetingNotifyManager(hostActivity, KMeeting.getInstance().getNotificationConfig())
                .createAndShowNotification(service);
    }

    @Override
    public void setStatusBarColor(String color, boolean lightMode) {
        hostActivity.getWindow().setStatusBarColor(Color.parseColor(color));
        View decor = hostActivity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light-status-bar bit is set or cleared; the other system UI flags already on
        // the decor view are kept.
        decor.setSystemUiVisibility(lightMode ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Override
    public void loadImage(String url, ImageView view, int resolveId) {
        // The resource id is shown until the image arrives; Glide ties the request to the view's
        // lifecycle.
        Glide.with(view).load(url).placeholder(resolveId).into(view);
    }

    @Deprecated
    @Override
    public void onWebMeetingExit() {
        hostActivity.finish();
    }

    @Deprecated
    @Override
    public void setStatusBarVisible(boolean visible) {
        // Visible means not fullscreen, so the flag passed on is the opposite of the argument.
        setSystemUIFullscreen(!visible);
    }

    @Override
    public void leaveOrExitMeeting() {
        // Only the local code is cleared, so isInMeeting turns false before the host is told; the
        // activity stays open.
        meetingCode = "";
        IMeetingCallback host = host();
        if (host != null) {
            host.leaveOrExitMeeting();
        }
    }

    @Override
    public void logout() {
        IMeetingCallback host = host();
        if (host != null) {
            host.logout(hostActivity);
        }
    }

    /**
     * True when the permission is held; otherwise asks for it and answers false.
     */
    @Override
    public boolean checkSelfPermission(String permission, int requestCode, boolean showExplain) {
        if (ContextCompat.checkSelfPermission(hostActivity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The system asks the user and false is returned at once; the answer later arrives through
        // onRequestPermissionsResult with the same requestCode.
        ActivityCompat.requestPermissions(hostActivity, new String[]{permission}, requestCode);
        return false;
    }

    @Override
    public void singleShare(ShareLinkBean shareLinkBean, String url) {
        IMeetingCallback host = host();
        if (host != null) {
            host.singleShare(hostActivity, shareLinkBean, url);
        }
    }

    @Override
    public void openPaymentPage() {
        IMeetingCallback host = host();
        if (host != null) {
            host.openPaymentPage(hostActivity);
        }
    }

    @Override
    public boolean onEvent(String id, HashMap<String, Object> params) {
        IMeetingCallback host = host();
        return host != null && host.onEvent(id, params);
    }

    @Override
    public void joinMeetingSuccess(String uiqCode) {
        IMeetingCallback host = host();
        if (host != null) {
            host.joinMeetingSuccess(uiqCode);
        }
    }

    @Override
    public void scanCode() {
        IMeetingCallback host = host();
        if (host != null) {
            // The scanned text comes back through onScanSuccess, which routes it on this screen.
            host.scanCode(hostActivity, this::onScanSuccess);
        }
    }

    @Override
    public void setScreenOrientation(int orientation) {
        hostActivity.setRequestedOrientation(orientation);
    }

    @Override
    public void keepScreenOn(boolean isKeep) {
        if (isKeep) {
            hostActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            hostActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void setSystemUIFullscreen(boolean isNonSetStatus) {
        if (isNonSetStatus) {
            // True hides the status bar through FLAG_FULLSCREEN; false shows it again.
            hostActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            hostActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void openAccountSwitchDialog() {
        IMeetingCallback host = host();
        if (host != null) {
            host.openAccountSwitchDialog(hostActivity);
        }
    }

    @Override
    public void loginOtherAccount() {
        IMeetingCallback host = host();
        if (host != null) {
            // Tells the host 0 when the SDK holds no session and 1 when it does; the session read
            // here is MeetingSDKApp's, not this wrap's wpsSid.
            host.loginOtherAccount(hostActivity, MeetingSDKApp.getInstance().getWpsSid().isEmpty() ? 0 : 1);
        }
    }
}
