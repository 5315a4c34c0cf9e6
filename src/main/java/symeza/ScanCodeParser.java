/*
 * Decides what happens to a URL read from a scanned code. Interceptors registered through
 * ServiceLoader get the first chance to claim it; otherwise the link id taken from the URL selects
 * between the shared page, a web page while a meeting is running, joining a meeting by a
 * 10-character code, or a failure report to MeetingSDKApp followed by showing the URL, with all
 * display done through the IFragmentCallback.
 */
package symeza;

import android.text.TextUtils;

import cn.norvavio.yun.meetingbase.util.CommonUtil;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.web.IFragmentCallback;
import cn.norvavio.yun.meetingsdk.web.WebMeetingWrap;

import app.scan.ScanEventInterceptor;

import java.util.ServiceLoader;

public final class ScanCodeParser {

    public ScanCodeParser() {
    }

    public static ScanCodeParser getInstance() {
        return ScanCodeParser.SingletonHolder.getInstance();
    }

    public static class SingletonHolder {
        public static final ScanCodeParser instance = new ScanCodeParser();

        public static ScanCodeParser getInstance() {
            return instance;
        }
    }

    /**
     * 宿主自己实现，复杂逻辑的情况下由宿主处理
     *
     * @param url 扫码的url
     * @return true：由宿主处理，false：sdk处理
     */
    public boolean interceptScan(String url) {
        LogUtil.d("ScanCodeParser", "scan() called with: url = [" + url + "]");
        try {
            // Loads every registered ScanEventInterceptor; the first that returns true ends the
            // search, and an exception is printed and treated as not intercepted.
            ServiceLoader<ScanEventInterceptor> scanEvents = ServiceLoader.load(ScanEventInterceptor.class);
            for (ScanEventInterceptor scanEvent : scanEvents) {
                if (scanEvent.onInterceptScanEvent(url)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void parseScanUrl(String url, IFragmentCallback callback) {
        LogUtil.d("ScanCodeParser", "parse() called with: url = [" + url + "]");
        // An empty URL or a missing callback is ignored without any failure report.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (callback == null) {
            return;
        }
        boolean interceptScan = interceptScan(url);
        if (interceptScan) {
            LogUtil.d("ScanCodeParser", "parse | scan call is true");
            // When a host interceptor claims the scan, the SDK only reports state -1002 and does
            // nothing else.
            MeetingSDKApp.getInstance().callBackEnterMeetingFailState(-1002, "扫了TV或PC码");
            return;
        }

        String linkId = CommonUtil.getUrlLinkId(url);
        // The id "meeting" is blanked so it can never be taken as a meeting code; its length
        // becomes 0.
        if ("meeting".equals(linkId)) {
            linkId = "";
        }
        LogUtil.d("ScanCodeParser", "parse | linkId = " + linkId);
        // The shared page is reported as -1003 and opened with the single-argument
        // showWebFragment.
        if ("finder".equals(linkId)) {
            // 共享页面
            LogUtil.d("ScanCodeParser", "parse | enter finder");
            MeetingSDKApp.getInstance().callBackEnterMeetingFailState(-1003, "进入共享页");
            callback.showWebFragment(url);
            return;
        }

        // While a meeting is running, any other URL is only shown as a web page and never joins
        // another meeting.
        final boolean isInMeeting = MeetingSDKApp.getInstance().isInMeeting();
        if (isInMeeting) {
            callback.showWebFragment(url, true, null);
            return;
        }


        // Only an id of exactly 10 characters is treated as a meeting code; an id of "meeting",
        // blanked to length 0, reaches the error branch instead.
        if (linkId.length() == 10) {
            // 入会
            LogUtil.d("ScanCodeParser", "parse | enter meeting");
            callback.enterMeetingByCode(linkId, url, WebMeetingWrap.getSwitchConfig(callback.getHostActivity()));
            return;
        }
        LogUtil.d("ScanCodeParser", "parse | error linkId");
        // Any other id is reported as -1010, and the URL is still opened as a web page.
        MeetingSDKApp.getInstance().callBackEnterMeetingFailState(-1010, "linkId格式错误");
        callback.showWebFragment(url, true, null);
    }
}
