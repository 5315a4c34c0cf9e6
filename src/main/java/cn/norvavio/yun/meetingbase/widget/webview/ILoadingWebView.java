/*
 * Declares what a host for a web view with a loading and error overlay provides: attaching to and
 * detaching from a parent, toggling overlay controls, corner styling, error text and click
 * callbacks.
 */
package cn.norvavio.yun.meetingbase.widget.webview;

import android.view.ViewGroup;

import cn.norvavio.yun.meetingbase.widget.RoundedWebView;

public interface ILoadingWebView {

    void addToView(ViewGroup view);

    RoundedWebView getWebView();

    void removeSelf();

    void removeAllViews();

    void setVisible(int visible);

    void setRoundCorner(int radius, int color);

    void setReloadingVisible(boolean type_back, boolean type_reloading, boolean type_loading);

    void setWebViewClickCallback(LoadingWebView.ClickCallback clickCallback);

    void setErrorText(String text);

    void requestLayout();
}
