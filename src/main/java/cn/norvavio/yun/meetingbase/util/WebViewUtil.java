package cn.norvavio.yun.meetingbase.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.norvavio.yun.meetingbase.MeetingConst;

public class WebViewUtil {

    private WebViewUtil() {
    }

    /**
     * Settings the meeting web pages need: script, DOM storage, cookies, fit-to-width.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void initWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
    }

    /**
     * Puts the session id cookie on the docs server the meeting web pages come from.
     */
    public static void setWPSIDCookie(String sid) {
        if (TextUtils.isEmpty(sid) || TextUtils.isEmpty(MeetingConst.DOCS_SERVER)) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(MeetingConst.DOCS_SERVER, "wps_sid=" + sid + ";httponly");
        cookieManager.flush();
    }
}
