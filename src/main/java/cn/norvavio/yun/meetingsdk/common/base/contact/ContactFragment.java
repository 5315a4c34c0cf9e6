/*
 * Shows a web page inside a pad-style dialog fragment and passes the members picked on that page
 * to a MemberSelectCallback. newInstanceWithOptions packs the url, sid, user agent and title
 * options into arguments, and onCreate reads them back. onCreateView then builds a WebViewModel
 * before it creates the MeetingWebViewTool, because the tool takes its JavaScript interface from
 * that model. Before the web view is built, the sid is written as a cookie for every host in
 * HttpConstant.Domain, and lifecycle and visibility changes pause or resume the web view. A back
 * press first steps back through the web history and dismisses the dialog only when there is no
 * earlier page.
 */
package cn.norvavio.yun.meetingsdk.common.base.contact;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.FrameLayout;

import cn.norvavio.yun.meeting.common.net.http.constant.HttpConstant;
import cn.norvavio.yun.meetingbase.bean.ShareLinkBean;
import cn.norvavio.yun.meetingbase.common.base.MeetingPadDialogFragment;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingbase.util.ToastUtil;
import cn.norvavio.yun.meetingbase.widget.webview.MeetingWebViewTool;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.bean.MeetingContactBean;
import cn.norvavio.yun.meetingsdk.bean.MeetingFileBean;
import cn.norvavio.yun.meetingsdk.bean.MembersBean;
import cn.norvavio.yun.meetingsdk.util.MeetingAppUtil;
import cn.norvavio.yun.meetingsdk.util.MeetingBusinessUtil;
import cn.norvavio.yun.meetingsdk.web.IWebMeetingCallback;
import cn.norvavio.yun.meetingsdk.web.webview.WebViewInterface;
import cn.norvavio.yun.meetingsdk.web.webview.WebViewModel;

import java.util.List;

public class ContactFragment extends MeetingPadDialogFragment
        implements View.OnClickListener, WebViewInterface {

    private static final String TAG = "ContactFragment";

    /**
     * Built in initViewModel and given this fragment through init(this). Its JS interface is
     * attached to the web view, and it is cleared in onDestroy.
     */
    public WebViewModel viewModel;
    public MeetingWebViewTool webViewTool;
    public FrameLayout webContainer;
    /**
     * Read from the arguments, then written as a cookie and passed to the web view tool.
     */
    public String sid;
    /**
     * Raw user agent from the arguments, which MeetingBusinessUtil.genMeetingUA combines before
     * the web view uses it.
     */
    public String userAgent;
    /**
     * Nothing in this class assigns it, and while it is null, logout and status bar requests are
     * dropped.
     */
    public IWebMeetingCallback meetingCallback;
    public View rootView;

    /**
     * Receives the picked members in memberSelect, so it must be set through setSelectCallback
     * before the page reports a selection.
     */
    public MemberSelectCallback selectCallback;

    /**
     * Web view events are only logged, so a load error neither closes the dialog nor shows a
     * message.
     */
    public MeetingWebViewTool.WebViewHandler webViewHandler =
            new MeetingWebViewTool.WebViewHandler() {
                @Override
                public void onPageFinished(MeetingWebViewTool webViewUtil, String url) {
                    LogUtil.i(TAG, "WebViewUtil onPageFinished :" + System.currentTimeMillis());
                }

                @Override
                public void onPageStarted(String url) {
                    LogUtil.d(TAG, "onPageStarted() called with: url = [" + url);
                }

                @Override
                public void onProgressChanged(int newProgress) {
                    LogUtil.d(TAG, "onProgressChanged");
                }

                @Override
                public void onReceivedError(
                        MeetingWebViewTool webViewUtil, int errorCode,
                        String description, String failingUrl) {
                    LogUtil.e(TAG, "onReceivedError:"
                            + "errorCode=" + errorCode + ","
                            + "description=" + description + ","
                            + "failingUrl=" + failingUrl);
                }

                @Override
                public void onReceivedTitle(String title) {
                    LogUtil.i(TAG, "onReceivedTitle:" + "title=" + title);
                }
            };

    /**
     * Same as newInstanceWithOptions with the title shadow turned on.
     */
    public static ContactFragment newInstance(
            String url, String sid, String ua,
            boolean isShowNativeTitle, String defaultNativeTitle
    ) {
        return newInstanceWithOptions(
                url, sid, ua,
                isShowNativeTitle, true, defaultNativeTitle
        );
    }

    @Override
    public void evaluateJavascript(String javascriptCode) {
        // Ignored until the web view tool exists, that is, before onCreateView or when
        // createWebViewTool returned null.
        if (webViewTool != null) {
            webViewTool.evaluateJavascript(javascriptCode, null);
        }
    }

    @Override
    public void fullScreen(boolean isShow) {
        // Entering full screen asks for the top bar to be hidden, and leaving full screen asks for
        // it to be shown.
        setTopBarVisible(!isShow);
    }

    @Override
    public void goBack() {
        // 处理返回, 调用onTopBackBtnClick 即可
        onTopBackBtnClick();
    }

    public void initView(View view) {
        // The back icon behaves like the hardware back key: it steps back in the web history if it
        // can and otherwise dismisses.
        view.findViewById(R.id.iv_back).setOnClickListener(view1 -> {
            if (!handleBackPress()) {
                dismiss();
            }
        });

        // The container must be found before createWebViewTool, which attaches the web view to it.
        webContainer = view.findViewById(R.id.fl_web_container);
        webViewTool = createWebViewTool();
        if (webViewTool != null) {
            // meetingUrl was set by readArguments in onCreate.
            webViewTool.showWebView(meetingUrl);
        }
    }

    @Override
    public void logout() {
        // 退出登录的js方法
        if (meetingCallback != null) {
            meetingCallback.logout();
        }
    }

    @Override
    public void memberSelect(MeetingContactBean meetingContactBean) {
        // A null bean or null data forwards null rather than an empty list. The dialog is
        // dismissed in every case, even when no callback is set.
        LogUtil.d(TAG, "memberSelect() called with: meetingContactBean = ["
                + meetingContactBean + "]");
        if (selectCallback != null) {
            List<MembersBean> membersBeans = null;
            if (meetingContactBean != null && meetingContactBean.data != null) {
                membersBeans = meetingContactBean.data.members;
            }
            selectCallback.onSelect(membersBeans);
        }
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here so that meetingUrl, sid and userAgent are set before
        // onCreateView builds the web view.
        readArguments(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.meetingsdk_fragment_contact, container, false);

        // Order matters, because createWebViewTool returns null while viewModel is still null.
        initViewModel();
        initView(rootView);

        return rootView;
    }

    public void initViewModel() {
        // getActivity() must be non-null here, which holds because this runs from onCreateView
        // while the fragment is attached.
        viewModel = new WebViewModel(getActivity().getApplication());
        viewModel.init(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view model is cleared only in onDestroy, after onDestroyView has already cleared the
        // web view tool.
        if (viewModel != null) {
            viewModel.onCleared();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webViewTool != null) {
            webViewTool.clear();
        }
        LogUtil.i(TAG, "onDestroyView");
    }

    /**
     * Returns true when the press was used to go back one web page, and false tells the caller to
     * dismiss instead.
     */
    public boolean handleBackPress() {
        if (webViewTool != null && webViewTool.canGoBack()) {
            webViewTool.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.i(TAG, "onHiddenChanged:" + hidden);
        if (webViewTool != null) {
            // Pauses the web view while the fragment is hidden and resumes it when the fragment is
            // shown again.
            if (hidden) {
                webViewTool.onPause();
            } else {
                webViewTool.onResume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.i(TAG, "onPause");
        if (webViewTool != null) {
            webViewTool.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i(TAG, "onResume");
        if (webViewTool != null) {
            webViewTool.onResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The key listener is installed on each start once a dialog exists, so a fragment shown
        // without a dialog keeps the default key handling.
        if (getDialog() == null) {
            return;
        }
        getDialog().setOnKeyListener(this::onDialogKey);
    }

    @Override
    public void scanCode() {

    }

    /**
     * 设置状态栏颜色
     */
    @Override
    public void setStatusBarColor(String color, boolean isBlack) {
        if (meetingCallback != null) {
            meetingCallback.setStatusBarColor(color, isBlack);
        }
    }

    /**
     * 设置状态栏是否可见
     */
    @Override
    public void setStatusBarVisible(boolean isVisible) {
        if (meetingCallback != null) {
            meetingCallback.setSystemUIFullscreen(!isVisible);
        }
    }

    @Override
    public void setScreenOrientation(int direction) {

    }

    @Override
    public void setTopBarVisible(boolean isVisible) {
        // 左上角右上角是否显示
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.i(TAG, "setUserVisibleHint:" + isVisibleToUser);
        if (webViewTool != null) {
            // Mirrors onHiddenChanged, pausing the web view when the fragment becomes invisible
            // and resuming it when it becomes visible.
            if (!isVisibleToUser) {
                webViewTool.onPause();
            } else {
                webViewTool.onResume();
            }
        }
    }

    @Override
    public void showToast(String message, int duration) {
        ToastUtil.showSingletonCenterToast(message, duration);
    }

    @Override
    public boolean checkThirdAppInstalled(String packageName) {
        // Always reports the app as not installed.
        return false;
    }


    @Override
    public void singleShare(ShareLinkBean shareLinkBean) {

    }

    @Override
    public void fileLoaded() {

    }

    @Override
    public void fileSelected(MeetingFileBean meetingFileBean) {

    }

    @Override
    public void webLog(String message) {

    }

    @Override
    public void openMeetingDetail(String meetingID) {

    }

    public void setSelectCallback(MemberSelectCallback selectCallback) {
        this.selectCallback = selectCallback;
    }

    /**
     * Both the down and up events of back are consumed, so the dialog's default cancel never runs.
     * The action happens only on ACTION_UP, so one press does one thing: with one earlier page in
     * the history, the first press returns to it and the second press dismisses.
     */
    private boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP && !handleBackPress()) {
                dismiss();
            }
            return true;
        }
        return false;
    }

    public static ContactFragment newInstanceWithOptions(
            String url, String sid, String ua,
            boolean isShowNativeTitle, boolean isShowNativeTitleShadow, String defaultNativeTitle
    ) {
        // The keys written here must match the keys that readArguments reads.
        ContactFragment fragment = new ContactFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("sid", sid);
        bundle.putString("ua", ua);
        bundle.putBoolean("is_show_action_bar", isShowNativeTitle);
        bundle.putBoolean("is_show_action_bar_shadow", isShowNativeTitleShadow);
        bundle.putString("title", defaultNativeTitle);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void readArguments(Bundle bundle) {
        LogUtil.i(TAG, "onCreate :" + System.currentTimeMillis());
        // A null bundle leaves every field unchanged. When a key is missing, the shadow flag
        // defaults to true, the show-title flag to false and the strings to null.
        if (bundle != null) {
            meetingUrl = bundle.getString("url");
            sid = bundle.getString("sid");
            userAgent = bundle.getString("ua");
            mIsShowNativeTitle = bundle.getBoolean("is_show_action_bar");
            mDefaultNativeTitle = bundle.getString("title");
            mIsShowNativeTitleShadow = bundle.getBoolean("is_show_action_bar_shadow", true);
        }
    }

    public final MeetingWebViewTool createWebViewTool() {
        // Returns null when the fragment is detached or initViewModel has not run, and callers
        // check for that. The cookie is set first so that the first page request already carries
        // it.
        if (getActivity() == null || viewModel == null) {
            return null;
        }
        setWpsSidCookie(sid);
        return new MeetingWebViewTool(
                getActivity(), false, true
        ).setWpsSid(sid)
                .setChannel(MeetingAppUtil.getChannel())
                .setMeetingUA(MeetingBusinessUtil.genMeetingUA(getContext(), userAgent))
                .setJsInterface(viewModel.getMeetingJSInterface())
                .setWebViewContainer(webContainer)
                .setWebViewHandler(webViewHandler)
                .build(false);
    }

    public void setWpsSidCookie(String wpsSid) {
        // Writes the sid cookie, marked httponly, for each host in the domain set and flushes it.
        // A null sid is written as the text "null". Any exception is printed and swallowed, so the
        // page still loads without the cookie.
        try {
            LogUtil.d(TAG, "setWPSIDCookie key=wpsSid");
            CookieManager cookieManager = CookieManager.getInstance();
            List<String> hosts = HttpConstant.Domain.getDomainSet();
            LogUtil.d(TAG, "setWPSIDCookie hosts is " + hosts.toString());
            for (String host : hosts) {
                cookieManager.setCookie(host, "wps_sid=" + wpsSid + ";httponly");
            }
            cookieManager.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onSelect receives null when the page supplied no member data.
     */
    public interface MemberSelectCallback {
        void onSelect(List<MembersBean> membersBeans);
    }
}
