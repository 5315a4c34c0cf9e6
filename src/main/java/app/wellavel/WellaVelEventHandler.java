/*
 * Handles scanned text that is JSON describing a join request. hasMatchUrl parses the text into
 * scanBean and matches only type "join" with device 3. onInterceptScanEvent re-checks the match,
 * declines while the app is already in a meeting, and otherwise dispatches. If the scanned id
 * equals the signed-in user's id, the handler joins by the 10-character pin in the code; otherwise
 * it fetches that user's profile and shows a dialog comparing both accounts when isKMeeting is
 * true, or a toast when it is not. scanBean is shared state set by each parse and read by
 * dispatch, so dispatch must follow a successful match.
 */
package app.wellavel;

import android.text.TextUtils;

import cn.norvavio.yun.meeting.common.net.http.callback.HttpCallback;
import cn.norvavio.yun.meeting.common.net.http.request.MeetingCommonHttpManager;
import cn.norvavio.yun.meetingbase.common.base.CommonDialogFragment;
import cn.norvavio.yun.meetingbase.net.http.response.HttpResponse;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingbase.util.ToastUtil;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.multidevice.bean.DeviceScanBean;
import cn.norvavio.yun.meetingsdk.multidevice.bean.LinkUserInfo;
import cn.norvavio.yun.meetingsdk.multidevice.dialog.WellaVelFailedDialog;
import cn.norvavio.yun.meetingsdk.util.meeting.MeetingEnterResultCB;
import cn.norvavio.yun.meetingsdk.util.meeting.MeetingEnterUtil;
import cn.norvavio.yun.meetingsdk.web.IFragmentCallback;

import com.google.gson.Gson;

import app.scan.ScanEventInterceptor;

public class WellaVelEventHandler implements ScanEventInterceptor {
    /**
     * Result of the latest parse. It is null after empty input or a JSON error, but keeps the
     * non-matching bean when valid JSON fails to match.
     */
    public DeviceScanBean scanBean;

    @Override
    public boolean hasMatchUrl(String url) {
        LogUtil.d("WellaVelEventHandler", "hasMatchUrl() called with: url = [" + url + "]");
        // Cleared first so an empty url never leaves an earlier bean behind.
        scanBean = null;
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        boolean result = parseScanBean(url);
        LogUtil.d("WellaVelEventHandler", "hasMatchUrl | result = " + result);
        return result;

    }

    @Override
    public boolean onInterceptScanEvent(String url) {
        LogUtil.d("WellaVelEventHandler", "onInterceptScanEvent() called with: url = [" + url + "]");
        // Parses again here, which refreshes scanBean before dispatchScanEvent reads it.
        if (hasMatchUrl(url)) {
            // A match made while already in a meeting returns false, reporting the event as not
            // consumed.
            if (MeetingSDKApp.getInstance().isInMeeting()) {
                LogUtil.d("WellaVelEventHandler", "onInterceptScanEvent | is in meeting");
                return false;
            } else {
                dispatchScanEvent(url);
                return true;
            }
        }

        return false;
    }

    public final void enterMeetingByPin(String pinCode) {
        // Only exactly 10 characters pass; anything else shows the pin error toast and joins
        // nothing.
        if (TextUtils.isEmpty(pinCode) || pinCode.length() != 10) {
            ToastUtil.showCenterToast(R.string.meetingsdk_pin_code_error_tip);
            return;
        }

        // Success, waiting room and block only log, and enterWaitRoom returns false. Only
        // enterFail tells the user, using the same pin error toast.
        MeetingEnterUtil meetingEnterUtil = new MeetingEnterUtil(MeetingSDKApp.getInstance().getFragmentCallback(),new MeetingEnterResultCB() {
            @Override
            public void enterSuccess() {
                LogUtil.d("WellaVelEventHandler", "enterSuccess() called");
            }

            @Override
            public boolean enterWaitRoom(boolean isNeedEnterPwd, Integer code) {
                return false;
            }

            @Override
            public void enterBlock(String msg) {
                LogUtil.d("WellaVelEventHandler", "enterBlock() called with: reason = [" + msg + "]");
            }

            @Override
            public void enterFail(String msg) {
                LogUtil.d("WellaVelEventHandler", "enterFail() called with: reason = [" + msg + "]");
                ToastUtil.showCenterToast(R.string.meetingsdk_pin_code_error_tip);
            }
        });
        meetingEnterUtil.enterMeetingParamsInt(pinCode, "", "", null);
    }

    public final boolean parseScanBean(String url) {
        Gson gson = new Gson();
        try {
            // Example: {"type":"join","device":3} matches, while device 2 does not. Malformed or
            // non-object text throws, and the catch below clears scanBean.
            scanBean = gson.fromJson(url, DeviceScanBean.class);
            boolean contain = false;
            if (scanBean != null) {
                if (TextUtils.equals("join", scanBean.type) && scanBean.device == 3) {
                    contain = true;
                }
            }
            return contain;
        } catch (Exception ignore) {
            scanBean = null;
        }
        return false;
    }

    public final void fetchScanUserInfo(String userId) {
        // Example: user id abc gives the path /api/v3/users/abc/info.
        String url = String.format("/api/v3/users/%s/info", userId);
        MeetingCommonHttpManager.getInstance().get(url, null, null, new HttpCallback() {
            @Override
            public void onFailed(int requestCode, int errorCode, String errorMessage) {
                super.onFailed(requestCode, errorCode, errorMessage);
                ToastUtil.showCenterToast("请求扫码设备用户信息失败");
            }

            @Override
            public void onSucceedSource(int requestCode, HttpResponse result) {
                super.onSucceedSource(requestCode, result);
                String source = result.getContent();
                // A successful transport can still carry a business error in the body, which gets
                // the same failure toast.
                if (MeetingCommonHttpManager.hasBusinessError(source)) {
                    ToastUtil.showCenterToast("请求扫码设备用户信息失败");
                    return;
                }
                // A parse error or a missing data object ends silently, with no toast.
                try {
                    LinkUserInfo info = new Gson().fromJson(source, LinkUserInfo.class);
                    if (info.getData() == null) return;
                    if (MeetingSDKApp.getInstance().isKMeeting()) {
                        notifyScanFailed(WellaVelEventHandler.this, info.getData().nickname,
                                info.getData().picture_url);
                    } else {
                        ToastUtil.showCenterToast(R.string.meetingsdk_pc_scan_failed_hint);
                    }
                } catch (Exception ignore) {
                }
            }
        }, "WellaVelEventHandler");

    }

    public void dispatchScanEvent(String url) {
        LogUtil.d("WellaVelEventHandler", "dispatchScanEvent() called with: url = [" + url + "]");
        if (scanBean == null) {
            return;
        }
        // When the scan comes from the same account as the signed-in user, the meeting is joined
        // directly with the scanned pin code.
        if (TextUtils.equals(scanBean.id, MeetingSDKApp.getInstance().getWpsUserId())) {
            LogUtil.d("WellaVelEventHandler", "dispatchScanEvent | account same");

            enterMeetingByPin(scanBean.code);
        } else {
            fetchScanUserInfo(scanBean.id);
        }
    }

    /**
     * Static relay used from the anonymous HTTP callback; it only forwards to the instance method.
     */
    public static void notifyScanFailed(WellaVelEventHandler handler, String name, String pictureUrl) {
        handler.showScanFailedDialog(name, pictureUrl);
    }

    public final void showScanFailedDialog(String pcName, String pcAvatarUrl) {
        CommonDialogFragment dialog = new WellaVelFailedDialog.Builder()
                .setLocalAvatarUrl(MeetingSDKApp.getInstance().getUserAvatar())
                .setLocalName(MeetingSDKApp.getInstance().getUserName())
                .setPcAvatarUrl(pcAvatarUrl)
                .setPcName(pcName)
                .build();

        IFragmentCallback callback = MeetingSDKApp.getInstance().getFragmentCallback();
        // Without a host activity the dialog is built but never shown.
        if (callback != null && callback.getHostActivity() != null) {
            dialog.show(callback.getHostActivity().getSupportFragmentManager(), "wellaVelFailedDialog");
        }
    }
}
