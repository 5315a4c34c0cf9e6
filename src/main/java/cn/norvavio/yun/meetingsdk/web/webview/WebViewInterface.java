/*
 * Lists what a WebViewModel asks of its screen: running script in the page, window and bar
 * changes, navigation, sharing, selection results and logging. Each page call the model serves
 * ends in one of these.
 */
package cn.norvavio.yun.meetingsdk.web.webview;

import cn.norvavio.yun.meetingbase.bean.ShareLinkBean;
import cn.norvavio.yun.meetingsdk.bean.MeetingContactBean;
import cn.norvavio.yun.meetingsdk.bean.MeetingFileBean;

/**
 * The screen behind a WebViewModel: what the page's calls end in.
 */
public interface WebViewInterface {
    /**
     * WebViewModel sends its callback answers through here as a JavaScript expression.
     */
    void evaluateJavascript(String javascriptCode);

    void fullScreen(boolean isShow);

    void goBack();

    void logout();

    void memberSelect(MeetingContactBean meetingContactBean);

    void scanCode();

    void setStatusBarColor(String color, boolean isBlack);

    void setStatusBarVisible(boolean isVisible);

    void setScreenOrientation(int direction);

    void setTopBarVisible(boolean isVisible);

    void showToast(String message, int duration);

    boolean checkThirdAppInstalled(String packageName);

    void singleShare(ShareLinkBean shareLinkBean);

    void fileLoaded();

    void fileSelected(MeetingFileBean meetingFileBean);

    void webLog(String message);

    void openMeetingDetail(String meetingID);
}
