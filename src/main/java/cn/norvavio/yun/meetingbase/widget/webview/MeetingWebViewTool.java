/*
 * Wraps one LoadingWebView. The setters collect options, build creates and configures the web view
 * and adds it to the container, and showWebView(url) sets cookies and loads the page. The web and
 * chrome clients forward page start, finish, progress, title and main-frame errors to the handler.
 * The handler is read at each event, so it can be set or replaced after build. The user agent and
 * bridge are read only in build, and the session id and channel only in showWebView(url), so each
 * must be set before that call. Every later method checks loadingWebView for null.
 */
package cn.norvavio.yun.meetingbase.widget.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.norvavio.yun.meetingbase.MeetingConst;
import cn.norvavio.yun.meetingbase.util.WebViewUtil;
import cn.norvavio.yun.meetingbase.widget.RoundedWebView;

/**
 * Hosts a meeting web page: a LoadingWebView in the given container, signed in through the
 * session cookie, with the meeting user agent and JS bridge; page events go to the handler.
 * A preloaded page loads hidden until showWebView; with refresh shown, a failed load offers a
 * reload button.
 */
public class MeetingWebViewTool {

    public interface WebViewHandler {
        void onPageStarted(String url);

        void onPageFinished(MeetingWebViewTool tool, String url);

        void onProgressChanged(int newProgress);

        void onReceivedError(MeetingWebViewTool tool, int errorCode, String description, String failingUrl);

        void onReceivedTitle(String title);
    }

    private final Activity activity;
    /**
     * Fixed at construction. A preloaded tool adds its view hidden and loads without showing it.
     */
    private final boolean isPreload;
    /**
     * Whether a main-frame load error brings up the reload control.
     */
    private final boolean isShowRefresh;
    private String wpsSid;
    private String channel;
    private String meetingUA;
    private Object jsInterface;
    private ViewGroup container;
    private WebViewHandler handler;
    /**
     * Null before build and after clear. Every method that uses it checks for null first, so calls
     * made outside that span do nothing.
     */
    private LoadingWebView loadingWebView;

    public MeetingWebViewTool(Activity activity, boolean isPreload, boolean isShowRefresh) {
        this.activity = activity;
        this.isPreload = isPreload;
        this.isShowRefresh = isShowRefresh;
    }

    public MeetingWebViewTool setWpsSid(String wpsSid) {
        this.wpsSid = wpsSid;
        return this;
    }

    public MeetingWebViewTool setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public MeetingWebViewTool setMeetingUA(String meetingUA) {
        this.meetingUA = meetingUA;
        return this;
    }

    public MeetingWebViewTool setJsInterface(Object jsInterface) {
        this.jsInterface = jsInterface;
        return this;
    }

    public MeetingWebViewTool setWebViewContainer(ViewGroup container) {
        this.container = container;
        return this;
    }

    public MeetingWebViewTool setWebViewHandler(WebViewHandler handler) {
        this.handler = handler;
        return this;
    }

    /**
     * Makes the web view; showLoading shows the loading overlay from the start.
     */
    @SuppressLint("JavascriptInterface")
    public MeetingWebViewTool build(boolean showLoading) {
        loadingWebView = new LoadingWebView(activity);
        RoundedWebView webView = loadingWebView.getWebView();
        // The shared settings are applied first, so the user agent and bridge below can override
        // or add to them.
        WebViewUtil.initWebView(webView);
        if (!TextUtils.isEmpty(meetingUA)) {
            // Replaces the whole user agent string instead of appending to the default.
            webView.getSettings().setUserAgentString(meetingUA);
        }
        if (jsInterface != null) {
            // Exposes the bridge object to page scripts under the name in
            // MeetingConst.YUN_JS_NAME.
            webView.addJavascriptInterface(jsInterface, MeetingConst.YUN_JS_NAME);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (handler != null) {
                    handler.onPageStarted(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (handler != null) {
                    handler.onPageFinished(MeetingWebViewTool.this, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors for images, scripts and other sub-resources are ignored, so only a failed
                // page load is reported.
                if (!request.isForMainFrame()) {
                    return;
                }
                if (isShowRefresh) {
                    // The flags follow the order of this class's setReloadingVisible (back,
                    // reloading, loading): the reload control is turned on, and back and loading
                    // are turned off.
                    loadingWebView.setReloadingVisible(false, true, false);
                }
                if (handler != null) {
                    // The description is a CharSequence turned into a String, so a null
                    // description becomes "null".
                    handler.onReceivedError(MeetingWebViewTool.this, error.getErrorCode(),
                            String.valueOf(error.getDescription()), request.getUrl().toString());
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (handler != null) {
                    handler.onProgressChanged(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (handler != null) {
                    handler.onReceivedTitle(title);
                }
            }
        });
        // Reload hides the reload control, shows loading and reloads the page. Back navigates only
        // when there is history and is ignored otherwise.
        loadingWebView.setWebViewClickCallback((type, url) -> {
            if (type == LoadingWebView.TYPE_RELOADING) {
                loadingWebView.setReloadingVisible(false, false, true);
                webView.reload();
            } else if (type == LoadingWebView.TYPE_BACK && webView.canGoBack()) {
                webView.goBack();
            }
        });
        // Sets the initial overlay, with loading following showLoading and the back and reload
        // controls hidden.
        loadingWebView.setReloadingVisible(false, false, showLoading);
        loadingWebView.addToView(container);
        // A preload is added to the container but hidden, so its page can load before showWebView
        // reveals it.
        loadingWebView.setVisible(isPreload ? View.GONE : View.VISIBLE);
        return this;
    }

    public void showWebView() {
        if (loadingWebView != null) {
            // Calls addToView again with the current container, then makes the view visible.
            loadingWebView.addToView(container);
            loadingWebView.setVisible(View.VISIBLE);
        }
    }

    /**
     * Puts the session cookies on the page's host, then loads it and shows it.
     */
    public void showWebView(String url) {
        if (loadingWebView == null || TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        String site = uri.getScheme() + "://" + uri.getHost();
        CookieManager cookies = CookieManager.getInstance();
        if (!TextUtils.isEmpty(wpsSid)) {
            // Marked httponly so that page scripts can't read the session id.
            cookies.setCookie(site, "wps_sid=" + wpsSid + ";httponly");
        }
        if (!TextUtils.isEmpty(channel)) {
            cookies.setCookie(site, "kmt_channel=" + channel);
        }
        // The cookies are set before loadUrl so that the first request carries them.
        loadingWebView.getWebView().loadUrl(url);
        // A preloaded page stays hidden until showWebView() is called.
        if (!isPreload) {
            showWebView();
        }
    }

    public void hideWebView() {
        if (loadingWebView != null) {
            loadingWebView.setVisible(View.GONE);
        }
    }

    public void refreshWebView() {
        if (loadingWebView != null) {
            loadingWebView.getWebView().reload();
        }
    }

    public void setLoading(boolean loading) {
        if (loadingWebView != null) {
            // Toggles only the loading indicator, passing back and reload as hidden.
            loadingWebView.setReloadingVisible(false, false, loading);
        }
    }

    public void setReloadingVisible(boolean back, boolean reloading, boolean loading) {
        if (loadingWebView != null) {
            loadingWebView.setReloadingVisible(back, reloading, loading);
        }
    }

    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        if (loadingWebView != null) {
            loadingWebView.getWebView().evaluateJavascript(script, callback);
        }
    }

    public boolean canGoBack() {
        return loadingWebView != null && loadingWebView.getWebView().canGoBack();
    }

    public void goBack() {
        // Checks the history first, so when there is nothing to go back to, this does nothing.
        if (canGoBack()) {
            loadingWebView.getWebView().goBack();
        }
    }

    public void clearCache() {
        if (loadingWebView != null) {
            // Passing true clears the cached disk files as well, not only the in-memory cache.
            loadingWebView.getWebView().clearCache(true);
        }
    }

    public void clearHistory() {
        if (loadingWebView != null) {
            loadingWebView.getWebView().clearHistory();
        }
    }

    public void onPause() {
        if (loadingWebView != null) {
            // Forwards the host's lifecycle to the web view. Call this from the activity's
            // onPause, and onResume from its onResume.
            loadingWebView.getWebView().onPause();
        }
    }

    public void onResume() {
        if (loadingWebView != null) {
            loadingWebView.getWebView().onResume();
        }
    }

    /**
     * Stops the page, takes the view out of its container and frees it.
     */
    public void clear() {
        if (loadingWebView == null) {
            return;
        }
        WebView webView = loadingWebView.getWebView();
        // The page is stopped and the view is detached from its container before destroy is called
        // on it.
        webView.stopLoading();
        loadingWebView.removeSelf();
        webView.destroy();
        // Clearing the field turns every later call into a no-op until build runs again.
        loadingWebView = null;
    }
}
