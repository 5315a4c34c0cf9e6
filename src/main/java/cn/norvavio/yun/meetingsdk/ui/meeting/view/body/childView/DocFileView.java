/*
 * Drives the web view that shows a shared document or web page in a meeting, together with the bar
 * that holds the follow button. Call setActivity, setMeetingData, setEngine and
 * setWebViewContainer before initViews, because createWebView returns null when meeting data,
 * container or engine is missing, and then every web-view method here does nothing. openDocFile
 * builds a preview URL from the share base URL, the local user id, the encoded file URL and the
 * file type, and loads it through updateDocPreWebUrl. setIvDocFollow keeps isDocFollowed and the
 * follow button in step. destroy drops every reference, so the setters and initViews must run
 * again before the object is reused.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.body.childView;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norvavio.yun.meeting.common.bean.bus.MeetingFileBus;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingbase.util.ToastUtil;
import cn.norvavio.yun.meetingbase.widget.webview.MeetingWebViewTool;
import cn.norvavio.yun.meetingsdk.KMeeting;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.data.MeetingData;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.childView.base.ViewLifeCycle;
import cn.norvavio.yun.meetingsdk.util.MeetingAppUtil;
import cn.norvavio.yun.meetingsdk.util.MeetingBusinessUtil;

import java.net.URLEncoder;

/**
 * 文档和网页共享视图
 */
public class DocFileView implements ViewLifeCycle, View.OnClickListener {
    private static final String TAG = "DocFileView";

    public int fileDisPlayMode;
    public int fileOrientation;
    public View rlDocBar;
    public TextView ivDocFollow, tvDocTime;
    /**
     * Starts true. openDocFile and setIvDocFollow(true) set it, and setIvDocFollow(false) clears
     * it. setDocFollowViewVisible and updateSyncState read it.
     */
    public boolean isDocFollowed = true;//是否已跟随
    @Deprecated
    public View llDocFollowHint;
    public MeetingWebViewTool docWebViewTool;//文档webview
    private Activity activity;
    private MeetingData meetingData;
    private FrameLayout flWebViewContainer;
    private IMeetingEngine mEngine;

    public DocFileView() {
    }

    public void clearCache() {
        if (docWebViewTool != null) {
            docWebViewTool.clearCache();
        }
    }

    public void clearHistory() {
        if (docWebViewTool != null) {
            docWebViewTool.clearHistory();
        }
    }

    public void clearView() {
        if (docWebViewTool != null) {
            docWebViewTool.clear();
        }
    }

    @Override
    public void destroy() {
        this.flWebViewContainer = null;
        if (docWebViewTool != null) {
            docWebViewTool.clear();
            docWebViewTool = null;
        }
        meetingData = null;
        activity = null;
        mEngine = null;
    }

    /**
     * Unlike setDocBarVisible, this assumes initDocViews has already found rlDocBar.
     */
    public void docFullscreen(boolean isShow) {
        if (isShow) {
            rlDocBar.setVisibility(View.VISIBLE);
        } else {
            rlDocBar.setVisibility(View.GONE);
        }
    }

    /**
     * 执行js指令
     */
    public void evaluateJavascript(String command) {
        Log.d(TAG, "调用js后的指令=" + command);
        if (command == null) {
            return;
        }

        // The null check runs before formatting. For example, "follow()" becomes
        // "javascript:follow()".
        String jsCommand = String.format("javascript:%s", command);
        if (docWebViewTool == null) {
            return;
        }
        // The callback only logs the value the script returns. Callers get nothing back.
        docWebViewTool.evaluateJavascript(jsCommand, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Log.d(TAG, "调用js后的返回值onReceiveValue=" + value);
            }
        });
    }

    /**
     * 用于判断activity action 执行。true已消耗事件
     */
    @Override
    public boolean handleBack() {
        // Back is consumed only when a web view exists and has history, and then it moves back one
        // page. Returning false lets the activity handle Back itself.
        boolean canGoBack = docWebViewTool != null && docWebViewTool.canGoBack();
        if (canGoBack) {
            docWebViewTool.goBack();
        }
        return canGoBack;
    }

    public void hideDocWebView() {
        if (docWebViewTool != null) {
            docWebViewTool.hideWebView();
        }
    }

    /**
     * 关闭共享文档
     */
    public void hideWebView() {
        // Unlike hideDocWebView, this also clears isClickOpenWeb, so meetingData must already be
        // set.
        meetingData.isClickOpenWeb = false;
        if (docWebViewTool != null) {
            docWebViewTool.hideWebView();
        }
    }

    public void initDocViews(View view) {
        if (view == null) {
            return;
        }
        // This must run before setIvDocFollow is used for a non-speaker, because that method
        // dereferences ivDocFollow without checking it.
        rlDocBar = view.findViewById(R.id.ll_doc_bar);
        tvDocTime = view.findViewById(R.id.tv_doc_time);
        ivDocFollow = view.findViewById(R.id.iv_doc_follow);
        // setIvDocFollow later removes or restores this listener, depending on the follow state.
        ivDocFollow.setOnClickListener(this);
    }

    @Override
    public void initViews() {
        // Stays null if any dependency was not set beforehand.
        docWebViewTool = createWebView(false, false);
    }

    /**
     * 文件变化时切换为跟随状态,并重置文档栏顶部边距
     */
    public void notifyFileChanged() {
        setIvDocFollow(true);
        if (rlDocBar != null) {
            // The cast assumes the bar's parent is a RelativeLayout; any other parent throws
            // ClassCastException here.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlDocBar.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.topMargin = (int) rlDocBar.getContext().getResources().getDimension(R.dimen.meetingsdk_doc_bar_top_margin);
                rlDocBar.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * 文件同步状态
     */
    public void notifyFileDisplaySync(boolean isSync) {
        LogUtil.i(TAG, "notifyFileDisplaySync:" + isSync);
        // For the local speaker both follow views are hidden and no toast is shown, because the
        // speaker is the one others follow.
        if (meetingData != null && meetingData.isLocalSpeaker()) {
            //主讲人
            if (llDocFollowHint != null) {
                llDocFollowHint.setVisibility(View.GONE);
            }
            if (ivDocFollow != null) {
                ivDocFollow.setVisibility(View.GONE);
            }
            return;
        }
        // The toast appears only when the display leaves sync. Returning to sync is silent.
        if (!isSync) {
            ToastUtil.showCenterToast(R.string.meetingsdk_file_display_free);
        }
        setIvDocFollow(isSync);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_doc_follow) {
            onClickDocFollowBtn();
        }
    }

    /**
     * 发送跟随文档 指令
     */
    public void onClickDocFollowBtn() {
        MeetingBusinessUtil.showDebugToast(activity, "已发送跟随文档");
        Log.i(TAG, "已发送跟随文档");
        // The follow request goes out through the meeting JS callback. Without one, only the toast
        // and log happen.
        if (meetingData != null && meetingData.getMeetingJSCallback() != null) {
            meetingData.getMeetingJSCallback().evaluateJSCallCommandFollowDoc();
        }
    }

    /**
     * 打开或切换共享文件
     */
    public void openDocFile(MeetingFileBus.MeetingFile shareFileBean) {
        // A null bean or missing meeting data is ignored. A newly opened file always starts in the
        // followed state.
        if (shareFileBean != null && meetingData != null) {
            isDocFollowed = true;

            // The base URL is joined before formatting. With user id 42 the result is
            // "<base>/meeting/m/file/preview?user_id=42".
            String baseDocPreUrl = String.format(KMeeting.getInstance().getShareBaseUrl() + "/meeting/m/file/preview?user_id=%s",
                    meetingData.getLocalUserId());
            // An empty or unencodable file URL becomes "", so the file_url parameter is sent
            // empty.
            String fileUrl = toURLEncoded(shareFileBean.getFileUrl());

            String docPreUrl = null;
            if (shareFileBean != null) {
                docPreUrl = baseDocPreUrl
                        + "&file_url=" + fileUrl
                        + "&file_type=" + shareFileBean.getFileType();
            } else {
                docPreUrl = baseDocPreUrl;
            }
            updateDocPreWebUrl(docPreUrl);// 更新url, 打开文档预览
        }
    }

    public void refreshWebView() {
        if (docWebViewTool != null) {
            docWebViewTool.refreshWebView();
        }
    }

    public DocFileView setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public void setDocBarVisible(int visible) {
        // Only GONE, VISIBLE and INVISIBLE are applied. Any other int is ignored.
        if (visible == View.GONE
                || visible == View.VISIBLE
                || visible == View.INVISIBLE) {
            if (rlDocBar != null) {
                rlDocBar.setVisibility(visible);
            }
        }
    }

    public void setDocFollowViewVisible(boolean isVisible) {
        // While following, a request to show the button is dropped so it stays hidden. Hiding is
        // always applied.
        if (isDocFollowed && isVisible) {
            return;
        }
        if (ivDocFollow != null) {
            ivDocFollow.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    public DocFileView setEngine(IMeetingEngine mEngine) {
        this.mEngine = mEngine;
        return this;
    }

    public void setIvDocFollow(boolean isFollow) {
        // The speaker check comes first, so a speaker returns before the activity check.
        if (ivDocFollow != null && meetingData != null && meetingData.isLocalSpeaker()) {
            ivDocFollow.setVisibility(View.GONE);//主讲人不显示
            return;
        }
        if (activity == null) {
            return;
        }
        //isFollow 是否已同步
        if (isFollow) {
            // Following: the button is hidden, greyed, and unclickable, so no duplicate follow
            // request can be sent.
            isDocFollowed = true;
            ivDocFollow.setVisibility(View.GONE);
            ivDocFollow.setText(R.string.meetingsdk_doc_following);
            ivDocFollow.setTextColor(activity.getResources().getColor(R.color.meetingsdk_doc_follow_gray));
            ivDocFollow.setOnClickListener(null);
        } else {
            //只有未同步时才显示的
            isDocFollowed = false;
            ivDocFollow.setVisibility(View.VISIBLE);
            ivDocFollow.setText(R.string.meetingsdk_doc_follow_again);
            ivDocFollow.setTextColor(activity.getResources().getColor(android.R.color.white));
            ivDocFollow.setOnClickListener(this);
        }
    }

    public void setLoadFinished(boolean isFinished) {
        //加载完成
        if (docWebViewTool != null) {
            // Hides the reload indicator and clears the loading state, whatever isFinished is.
            docWebViewTool.setReloadingVisible(false, false, false);
            docWebViewTool.setLoading(false);
        }
    }

    public DocFileView setMeetingData(MeetingData meetingData) {
        this.meetingData = meetingData;
        return this;
    }

    public DocFileView setWebViewContainer(FrameLayout flWebViewContainer) {
        this.flWebViewContainer = flWebViewContainer;
        return this;
    }

    /**
     * 打开容器
     */
    public void showDocWebView() {
        if (docWebViewTool != null) {
            docWebViewTool.showWebView();
        }
    }


    /**
     * URLEncoder uses form encoding, so "a b/c" becomes "a+b%2Fc". Null or empty input, and any
     * encoding exception, return "" after logging.
     */
    public String toURLEncoded(String fileUrl) {
        if (TextUtils.isEmpty(fileUrl)) {
            LogUtil.d(TAG, "共享文档url编码 toURLEncoded error:" + fileUrl);
            return "";
        }
        try {
            String paramEncoded = URLEncoder.encode(new String(fileUrl.getBytes(), "UTF-8"), "UTF-8");
            return paramEncoded;
        } catch (Exception e) {
            LogUtil.d("共享文档url编码异常", "toURLEncoded error:" + fileUrl, e);
        }
        return "";
    }

    // 更新url, 打开文档预览
    public void updateDocPreWebUrl(String docPreUrl) {
        if (docWebViewTool != null) {
            // A null URL re-shows the current page without loading anything new.
            if (docPreUrl != null) {
                docWebViewTool.showWebView(docPreUrl);
            } else {
                docWebViewTool.showWebView();
            }
        }
    }

    //更新同步状态
    public void updateSyncState() {
        // While following, the follow request is re-sent. The engine then adjusts the orientation
        // either way.
        if (isDocFollowed) {
            onClickDocFollowBtn();
        }
        if (mEngine != null) {
            mEngine.autoSetLandScape();
        }
    }

    private MeetingWebViewTool createWebView(boolean isPreload, boolean isShowRefresh) {
        // Activity is not checked here and is passed to the tool as it is.
        if (meetingData == null || flWebViewContainer == null || mEngine == null) {
            return null;
        }
        MeetingWebViewTool.WebViewHandler webViewHandlerCallback = mEngine.getWebViewHandler();
        String MeetingUA = MeetingSDKApp.getInstance().getMeetingUA();
        String wpsSid = MeetingSDKApp.getInstance().getWpsSid();
        // The web view is placed in flWebViewContainer, and the page gets the meeting JS interface
        // plus the user agent built from the app UA.
        return new MeetingWebViewTool(activity, isPreload, isShowRefresh)
                .setWpsSid(wpsSid)
                .setChannel(MeetingAppUtil.getChannel())
                .setMeetingUA(MeetingBusinessUtil.genMeetingUA(activity, MeetingUA))
                .setJsInterface(meetingData.getMeetingJSInterface())
                .setWebViewContainer(flWebViewContainer)
                .setWebViewHandler(webViewHandlerCallback)
                .build(false);
    }
}
