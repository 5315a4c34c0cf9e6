/*
 * Opens one URL in a WebView built in code, with JavaScript on, the given user agent text appended
 * and the wps_sid cookie set for that URL before loading. newInstance packs everything into intent
 * extras, and onCreate reads them back under the same keys.
 */
package cn.norvavio.yun.meetingsdk.web.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A web page of the meeting service (agreements, help) in a screen of its own, opened with
 * the user's session cookie and the meeting user agent.
 */
public class MeetingSDKWebViewActivity extends AppCompatActivity {
    private static final String KEY_URL = "url";
    private static final String KEY_SID = "wps_sid";
    private static final String KEY_UA = "ua";
    private static final String KEY_SHOW_TITLE = "show_title";
    private static final String KEY_TITLE = "title";

    public static void newInstance(Context context, String url, String wpsSid, String ua, boolean showTitle, String title) {
        Intent intent = new Intent(context, MeetingSDKWebViewActivity.class)
                .putExtra(KEY_URL, url)
                .putExtra(KEY_SID, wpsSid)
                .putExtra(KEY_UA, ua)
                .putExtra(KEY_SHOW_TITLE, showTitle)
                .putExtra(KEY_TITLE, title);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, so the flag is added only then.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String url = intent.getStringExtra(KEY_URL);
        // The title is set only when show_title is true; otherwise the activity keeps its default
        // label.
        if (intent.getBooleanExtra(KEY_SHOW_TITLE, false)) {
            setTitle(intent.getStringExtra(KEY_TITLE));
        }
        WebView webView = new WebView(this);
        setContentView(webView);
        // A plain WebViewClient keeps links the page follows inside this view instead of handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        String ua = intent.getStringExtra(KEY_UA);
        if (!TextUtils.isEmpty(ua)) {
            webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " " + ua);
        }
        String wpsSid = intent.getStringExtra(KEY_SID);
        // The cookie has to be in place before loadUrl so the first request carries the session.
        if (!TextUtils.isEmpty(wpsSid) && url != null) {
            CookieManager.getInstance().setCookie(url, "wps_sid=" + wpsSid);
        }
        // Without a URL, the screen shows an empty page.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
