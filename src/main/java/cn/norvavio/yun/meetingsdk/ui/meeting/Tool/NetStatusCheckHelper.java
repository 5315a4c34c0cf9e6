package cn.norvavio.yun.meetingsdk.ui.meeting.Tool;

import cn.norvavio.yun.meetingsdk.ui.meeting.view.main.childview.ToastStatusTip;

/**
 * Turns this client's network quality reports (RTC codes: 1 excellent ... 3 poor, 4 bad, 5 very
 * bad, 6 down) into the screen's bad-network tip (ToastStatusTip.AGORA_NET_BAD): shown after
 * three bad reports in a row, hidden at the first good one.
 */
public class NetStatusCheckHelper {

    public interface NetStatusCallBack {
        void showNetStatusTip(int netType);

        void hideNetStatusTip(int netType);
    }

    /** The first quality code counted as bad. */
    public static final int BAD_QUALITY = 4;
    /** Bad reports in a row before the tip shows. */
    public static final int BAD_REPORTS = 3;

    private NetStatusCallBack callBack;
    private int badReports;
    private boolean tipShown;

    public NetStatusCheckHelper(NetStatusCallBack callBack) {
        this.callBack = callBack;
    }

    public void handleNetStatusChange(int quality) {
        if (callBack == null) return;
        if (quality >= BAD_QUALITY) {
            badReports++;
            if (badReports >= BAD_REPORTS && !tipShown) {
                tipShown = true;
                callBack.showNetStatusTip(ToastStatusTip.AGORA_NET_BAD);
            }
        } else if (quality > 0) {
            badReports = 0;
            if (tipShown) {
                tipShown = false;
                callBack.hideNetStatusTip(ToastStatusTip.AGORA_NET_BAD);
            }
        }
    }

    public void onDestroy() {
        callBack = null;
    }
}
