/*
 * Handles scanned QR codes that point at a TV or meeting-room device and routes each one to a
 * login, join-meeting or screen-cast flow. onInterceptScanEvent asks hasMatchUrl whether the text
 * has a recognised form. dispatchScanEvent then parses it with parseScanBean into an action and a
 * code, and dispatchByAction picks the flow. Login and cast issue ApiServer requests and continue
 * in their callbacks, finally showing a dialog or fragment through MeetingSDKApp's
 * IFragmentCallback. Join either opens a web page carrying the current meeting's access code and
 * link id, or sends the code over the TV web socket. Most failures end in a centered toast.
 */
package cn.norvavio.yun.meetingsdk.multidevice.scan;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import cn.norvavio.yun.meeting.common.bean.server.MeetingGetInfoResponse;
import cn.norvavio.yun.meeting.common.bean.server.meetingroom.MeetingRoomDeviceInfo;
import cn.norvavio.yun.meeting.common.net.http.callback.HttpCallback;
import cn.norvavio.yun.meeting.common.util.EncryptDecryptUtil;
import cn.norvavio.yun.meetingbase.common.ThreadManager;
import cn.norvavio.yun.meetingbase.util.AppUtil;
import cn.norvavio.yun.meetingbase.util.CommonUtil;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingbase.util.ToastUtil;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.bean.meeting.MeetingRoomInfo;
import cn.norvavio.yun.meetingsdk.bean.sharecast.ShareCastParams;
import cn.norvavio.yun.meetingsdk.common.fileselect.MeetingFileSelectDialog;
import cn.norvavio.yun.meetingsdk.net.ApiServer;
import cn.norvavio.yun.meetingsdk.tvlink.socket.TVWebSocketManager;
import cn.norvavio.yun.meetingsdk.tvlink.socket.TVWebSocketProxy;
import cn.norvavio.yun.meetingsdk.ui.tv.TVScanLoginDialog;
import cn.norvavio.yun.meetingsdk.web.IFragmentCallback;

import java.util.Map;

import app.scan.ScanEventInterceptor;

/**
 * Holds no instance state: every field is a static constant, and all meeting, user and UI state is
 * read from the MeetingSDKApp singleton at the moment it is needed.
 */
public class TVScanEventHandler implements ScanEventInterceptor {
    private static final String TAG = "TVScanEventHandler";

    /**
     * Marks the older protocol: any scan text starting with these two characters is treated as a
     * bare code made of the remaining characters.
     */
    public static final String FLAG_SCAN_TV = "TV";
    /**
     * Required somewhere in a link-style URL before parseScanBean accepts it; hasMatchUrl also
     * requires it for the first two prefixes.
     */
    public static final String FLAG_SCAN_TV_FROM = "from=tv";
    /**
     * Query parameter names read from the parsed URL into ScanBean.action and ScanBean.code.
     */
    public static final String FLAG_SCAN_ACTION = "action";
    public static final String FLAG_SCAN_CODE = "code";
    /**
     * Three accepted link prefixes; the third one is sent to a web page in the join flow instead
     * of the socket.
     */
    public static final String FLAG_SCAN_TV_PREFIX = "kmeeting://app_link";
    public static final String FLAG_SCAN_TV_PREFIX_2 = "https://meeting.alpha-office.example/app_link";
    public static final String FLAG_SCAN_TV_PREFIX_3 = "https://meeting.beta-office.example/app_link";

    public static final String ACTION_LOGIN = "login";
    public static final String ACTION_JOIN_MEETING = "join_meeting";
    public static final String ACTION_CAST = "cast";
    public static final String ACTION_UNKNOWN = "unknown";

    public static final String COLON = ":";

    /**
     * Shows the fixed default failure text; used when the scan text is empty, unparsable, lacks
     * code or action, or a login lookup fails.
     */
    private void handlerQRCodeFail() {
        LogUtil.d(TAG, "handlerQRCodeFail() called");
        handlerQRCodeFail("二维码失效，请重新扫码");
    }

    /**
     * Called only from dispatchScanEvent after action and tvCode were checked non-empty, so the
     * null guard returns silently without a toast.
     */
    private void dispatchByAction(String action, String tvCode, ScanBean scanBean) {
        if (action == null || tvCode == null) {
            LogUtil.d(TAG, "parseScanBean() called with: action = " + null + ", scanBean = " + null + "]");
            return;
        }
        LogUtil.d(TAG, "dispatchByAction() called with: action = " + action + ", tvCode = " + tvCode);
        // For example, action "cast" with code "abc" goes to handlerShareCastScene("abc"); any
        // value other than the three constants shows the parse-failure string resource.
        switch (action) {
            case ACTION_LOGIN:
                handlerLogin(tvCode);
                break;
            case ACTION_JOIN_MEETING:
                handlerMeetingScene(tvCode, scanBean);
                break;
            case ACTION_CAST:
                handlerShareCastScene(tvCode);
                break;
            default:
                handlerQRCodeFail(R.string.meetingsdk_qrcode_parse_fail);
                break;
        }
    }

    /**
     * Looks up the meeting room for the scanned code and, on success, hands the result to
     * handlerOfficeScene to show the login dialog.
     */
    private void handlerLogin(String tvCode) {
        LogUtil.d(TAG, "handlerLogin() called with: tvCode = [" + tvCode + "]");

        ApiServer.getInstance().getMeetingRoomInfo(tvCode, new HttpCallback<MeetingRoomInfo>() {

            @Override
            public void onFailed(int what, int errorCode, String errorMsg) {
                super.onFailed(what, errorCode, errorMsg);
                LogUtil.d(TAG, "onFailed() called with: what = [" + what + "], errorCode = [" + errorCode + "], errorMsg = [" + errorMsg + "]");
                // Error code 3 gets its own message saying only enterprise members may log in;
                // every other failure uses the default failure text.
                if (3 == errorCode) {
                    handlerQRCodeFail("仅支持企业成员登录，请切换账号后重试");
                    return;
                }
                handlerQRCodeFail();
            }

            @Override
            public void onSucceed(int what, MeetingRoomInfo response) {
                super.onSucceed(what, response);
                LogUtil.d(TAG, "onSucceed() called with: what = [" + what + "], response = [" + (response == null ? "null" : response.toString()) + "]");
                if (response == null) {
                    handlerQRCodeFail();
                    return;
                }
                // Stores the scanned code on the server response so the login dialog has it
                // together with the room data.
                response.tvCode_local = tvCode;
                handlerOfficeScene(response);
            }
        }, "getMeetingRoomInfo");
    }

    /**
     * Shows TVScanLoginDialog on the host activity's fragment manager, but only when the callback,
     * the host activity and the room info are all present.
     */
    private void handlerOfficeScene(MeetingRoomInfo roomInfo) {
        try {
            LogUtil.d(TAG, "handlerOfficeScene() called");
            IFragmentCallback fragmentCallback = MeetingSDKApp.getInstance().getFragmentCallback();
            if (fragmentCallback != null && fragmentCallback.getHostActivity() != null && roomInfo != null) {
                new TVScanLoginDialog(roomInfo).show(fragmentCallback.getHostActivity().getSupportFragmentManager(), "TVScanLoginDialog");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Turns scan text into a ScanBean, or returns null when it is empty or matches no accepted
     * form; a null result makes dispatchScanEvent show the default failure.
     */
    private ScanBean parseScanBean(String url) {
        LogUtil.d(TAG, "parseScanBean() called with: url = [" + url + "]");
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        ScanBean scanBean = null;
        // Checked before the prefixes, so "TV12345" becomes code "12345" with action join_meeting
        // and no protocol or originalUrl.
        if (url.startsWith(FLAG_SCAN_TV)) {//兼容旧的tv登录协议
            scanBean = new ScanBean();
            scanBean.code = url.substring(2);
            scanBean.action = ACTION_JOIN_MEETING;
        } else {
            boolean isKMeetingProtocol = url.startsWith(FLAG_SCAN_TV_PREFIX);
            boolean isMeetingHttpProtocol = url.startsWith(FLAG_SCAN_TV_PREFIX_2);
            boolean isMeetingWebHandleProtocol = url.startsWith(FLAG_SCAN_TV_PREFIX_3);

            // Prefixed URLs are accepted only if they also contain from=tv; otherwise scanBean
            // stays null.
            if ((isKMeetingProtocol || isMeetingHttpProtocol || isMeetingWebHandleProtocol) && url.contains(FLAG_SCAN_TV_FROM)) {
                Map<String, String> params = CommonUtil.getUrlParams(url);
                // A URL with no parameters yields null. A URL with parameters but no action or
                // code yields a bean with those fields unset, which dispatchScanEvent then
                // rejects.
                if (params != null && params.size() != 0) {
                    scanBean = new ScanBean();
                    if (params.containsKey(FLAG_SCAN_ACTION)) {
                        scanBean.action = params.get(FLAG_SCAN_ACTION);
                    }

                    if (params.containsKey(FLAG_SCAN_CODE)) {
                        scanBean.code = params.get(FLAG_SCAN_CODE);
                    }

                    // Records which prefix matched; handlerMeetingScene compares this against the
                    // third prefix to choose the web-page path.
                    if (isKMeetingProtocol) {
                        scanBean.protocol = FLAG_SCAN_TV_PREFIX;
                    } else if (isMeetingHttpProtocol) {
                        scanBean.protocol = FLAG_SCAN_TV_PREFIX_2;
                    } else {
                        scanBean.protocol = FLAG_SCAN_TV_PREFIX_3;
                    }

                    // Keeps the full URL because the web-page join path appends to it.
                    scanBean.originalUrl = url;
                }
            }
        }
        return scanBean;
    }

    /**
     * Returns the access code only while the app is in a meeting and the code is non-empty,
     * otherwise null. hasMatchUrl and the web-page join path both rely on it.
     */
    private String getInMeetingAccessCode() {
        String accCode = MeetingSDKApp.getInstance().getAccessCode();
        if (MeetingSDKApp.getInstance().isInMeeting()) {
            if (!TextUtils.isEmpty(accCode)) {
                return accCode;
            }
        }
        return null;
    }

    private void handlerMeetingScene(String tvCode, ScanBean scanBean) {
        // For the third prefix, the join needs both an in-meeting access code and a link id; if
        // either is missing, the user sees a toast and nothing else happens.
        if (FLAG_SCAN_TV_PREFIX_3.equals(scanBean.protocol)) {
            String accessCode = getInMeetingAccessCode();
            String linkId = MeetingSDKApp.getInstance().getLinkId();
            if (TextUtils.isEmpty(accessCode) || TextUtils.isEmpty(linkId)) {
                ToastUtil.showCenterToast("会议信息为空，无法处理扫码tv请求");
                return;
            }
            // Parameters are joined with "&" because the original URL already has a query string:
            // it had to contain from=tv and parse to non-empty parameters.
            StringBuilder web_url_s = new StringBuilder(scanBean.originalUrl);
            if (web_url_s.length() > 0) {
                // For example, "...?from=tv&action=join_meeting&code=9" with access code "A1" and
                // link id "L2" becomes
                // "...?from=tv&action=join_meeting&code=9&access_code=A1&link_id=L2".
                String web_url_final = web_url_s.append("&access_code=").append(accessCode)
                        .append("&").append("link_id=").append(linkId).toString().trim();

                LogUtil.i(TAG, "handlerMeetingScene web handle finalUrl = " + web_url_final);
                IFragmentCallback fragmentCallback = MeetingSDKApp.getInstance().getFragmentCallback();
                // With no fragment callback the page is not opened and no message is shown.
                if (fragmentCallback != null) {
                    fragmentCallback.showWebFragment(web_url_final, true, null);
                }
            }
        } else {
            // The socket work is posted to the UI thread through ThreadManager.
            ThreadManager.getInstance().runOnUi(() -> {
                linkTV(tvCode);
            });
        }
    }

    private void handlerQRCodeFail(String msg) {
        LogUtil.d(TAG, "handlerQRCodeFail() called");
        ToastUtil.showCenterToast(msg);
    }

    /**
     * Sends the scanned code to the TV socket. If the socket is not connected, it first opens a
     * connection and sends the code once the socket opens.
     */
    private void linkTV(String tvCode) {
        LogUtil.d(TAG, "linkTV() called with: tvCode = [" + tvCode + "]");
        try {
            boolean isSocketConnect = TVWebSocketManager.getInstance().isConnect();
            LogUtil.d(TAG, "linkTV | tvCode = " + tvCode + "   isSocketConnect = " + isSocketConnect);
            if (!isSocketConnect) {
                // This callback is single-use: every terminal event (open, failure, close)
                // unregisters it, so later socket events do not resend the code or show another
                // toast.
                TVWebSocketProxy.TVWebSocketCallback callback = new TVWebSocketProxy.TVWebSocketCallback() {
                    @Override
                    public void onSocketOpen() {
                        LogUtil.d(TAG, "linkTV tv socket onOpen");
                        if (!TextUtils.isEmpty(tvCode)) {
                            TVWebSocketManager.getInstance().eventTVScanQRCode(tvCode);
                        }
                        TVWebSocketManager.getInstance().removeCallbackTVWSS(this);
                    }

                    @Override
                    public void onSocketFailure(String message) {
                        LogUtil.d(TAG, "linkTV tv socket fail");
                        TVWebSocketManager.getInstance().removeCallbackTVWSS(this);
                        ToastUtil.showCenterToast("网络错误");
                    }

                    @Override
                    public void onSocketClosed(int code, String reason) {
                        LogUtil.d(TAG, "linkTV tv socket closed");
                        TVWebSocketManager.getInstance().removeCallbackTVWSS(this);
                    }

                    @Override
                    public void onSocketMessage(String msg) {
                        //do nothing
                    }
                };
                // Registered before createWebSocket so it is already listening when the open event
                // arrives.
                TVWebSocketManager.getInstance().addCallbackTVWSS(callback);
                TVWebSocketManager.getInstance().createWebSocket();
            } else {
                // Already connected, so the code is sent immediately; an empty code sends nothing.
                if (!TextUtils.isEmpty(tvCode)) {
                    TVWebSocketManager.getInstance().eventTVScanQRCode(tvCode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Casting is refused while the local user is in a meeting. Otherwise the TV's device info is
     * fetched, and it must show the TV in a meeting with meeting info and a bound room before
     * permissions are checked.
     */
    private void handlerShareCastScene(String tvCode) {
        LogUtil.d(TAG, "handlerShareCastScene tvCode :" + tvCode);

        //不支持两个会议同时共享
        if (MeetingSDKApp.getInstance().isInMeeting()) {
            LogUtil.d(TAG, "handlerShareCastScene isInMeeting()");
            handlerQRCodeFail("会中暂不支持投屏！");
            return;
        }

        // The checks run in order: null response, TV not in meeting, missing inMeetingInfo,
        // missing room. Each one stops the flow with its own toast.
        ApiServer.getInstance().requestTVDeviceInfo(tvCode, "requestDeviceInfo", new HttpCallback<MeetingRoomDeviceInfo>() {
            @Override
            public void onSucceed(int what, MeetingRoomDeviceInfo response) {
                super.onSucceed(what, response);
                LogUtil.d(TAG, "httpCallback#onSucceed: what= " + what);
                if (response == null) {
                    LogUtil.d(TAG, "response == null");
                    handlerQRCodeFail("获取TV信息失败,请稍后重试!");
                    return;
                }
                if (!response.isInMeeting()) {
                    LogUtil.d(TAG, "not in meeting ,not handle cast");
                    handlerQRCodeFail("TV不在会议中，无法投屏！");
                    return;
                }

                MeetingRoomDeviceInfo.InMeetingInfo inMeetingInfo = response.inMeetingInfo;
                if (inMeetingInfo == null) {
                    LogUtil.d(TAG, "inMeetingInfo is null,not handle cast");
                    handlerQRCodeFail("TV不在会议中，无法投屏！");
                    return;
                }

                if (response.room == null) {
                    LogUtil.d(TAG, "inMeetingInfo is null,not handle cast");
                    handlerQRCodeFail("TV未绑定会议室，无法投屏！");
                    return;
                }


                // An empty link id makes checkMeetingAuth return without any message.
                String linkId = inMeetingInfo.linkId;
                checkMeetingAuth(linkId, response);
            }

            @Override
            public void onFailed(int what, int errorCode, String errorMsg) {
                super.onFailed(what, errorCode, errorMsg);
                LogUtil.w(TAG, "httpCallback#onFailed: what = " + what + ",errorCode = " + errorCode + ", errorMsg = " + errorMsg);
                handlerQRCodeFail("获取TV信息失败,请稍后重试!");
            }
        });
    }


    /**
     * Fetches the meeting by link id and lets the local user cast if they are its host or speaker,
     * or if the meeting's state allows sharing.
     */
    private void checkMeetingAuth(String linkId, MeetingRoomDeviceInfo deviceInfo) {
        if (TextUtils.isEmpty(linkId)) {
            LogUtil.d(TAG, "linkId is null,not handle cast");
            return;
        }
        LogUtil.d(TAG, "requestMeetingAuth()  linkId = " + linkId);
        ApiServer.getInstance().requestMeetingInfo(linkId, TAG, new HttpCallback<MeetingGetInfoResponse.Meeting>() {
            @Override
            public void onFailed(int what, int errorCode, String errorMsg) {
                super.onFailed(what, errorCode, errorMsg);
                handlerQRCodeFail("检查会议权限失败：" + errorMsg);
                LogUtil.d(TAG, "requestMeetingInfo" + " errorCode = " + errorCode + ", errorMsg = " + errorMsg);
            }

            @Override
            public void onSucceed(int what, MeetingGetInfoResponse.Meeting response) {
                super.onSucceed(what, response);
                // A missing response or missing state stops the flow, which guarantees
                // response.state is non-null for the allowShare read below.
                if (response == null || response.state == null) {
                    handlerQRCodeFail("请求meeting信息为空！");
                    LogUtil.d(TAG, "MeetingGetInfoResponse.Meeting = null");
                    return;
                }

                String localUserId = MeetingSDKApp.getInstance().getWpsUserId();

                // The remote id is turned into text before comparing, so a local id "1001" matches
                // a speaker wpsUserId of 1001. A null local id never matches.
                boolean isSpeaker = response.speaker != null && TextUtils.equals(localUserId, "" + response.speaker.wpsUserId);

                boolean isHost = response.host != null && TextUtils.equals(localUserId, "" + response.host.wpsUserId);

                boolean isAllowShare = false;
                if (isSpeaker || isHost) {
                    LogUtil.d(TAG, "local is host " + isHost + ", is speaker : " +
                            isSpeaker + ", can share cast!");
                    isAllowShare = true;
                } else {
                    // Only non-host, non-speaker users depend on the meeting's allowShare flag.
                    isAllowShare = response.state.allowShare;
                    LogUtil.d(TAG, "local not host and not speaker , meeting allow share content : " + response.state.allowShare);
                }

                if (isAllowShare) {
                    showFileSelectDialog(deviceInfo);
                } else {
                    handlerQRCodeFail("主持人已禁止共享");
                    LogUtil.d(TAG, "not allow share");
                }
            }
        });

    }

    /**
     * Opens a single-file picker on the host activity. The chosen file, together with the TV's
     * meeting link id, device uuid and room id, is passed as ShareCastParams to the meeting
     * fragment.
     */
    private void showFileSelectDialog(MeetingRoomDeviceInfo deviceInfo) {
        if (deviceInfo == null) return;
        MeetingRoomDeviceInfo.InMeetingInfo info = deviceInfo.inMeetingInfo;
        if (info == null) return;
        IFragmentCallback fragmentCallback = MeetingSDKApp.getInstance().getFragmentCallback();
        if (fragmentCallback == null) {
            LogUtil.d(TAG, "getFragmentCallback == null");
            return;
        }
        FragmentActivity activity = fragmentCallback.getHostActivity();

        // Returns without a dialog when the host activity is destroyed, so no dialog is shown on a
        // dead activity.
        if (AppUtil.isDestroy(activity)) {
            LogUtil.d(TAG, "activity isDestroy");
            return;
        }

        MeetingFileSelectDialog dialog = new MeetingFileSelectDialog();
        dialog.setMultiSelect(false);
        dialog.setUrl("https://meeting.alpha-office.example/meeting/m/file/selector?scene=projection");
        // The listener captures info, deviceInfo and fragmentCallback from this call, so it uses
        // the values read when the dialog opened, not values read at selection time.
        dialog.setOnFileSelectListener(fileBean -> {
            if (fileBean == null) {
                LogUtil.d(TAG, "fileBean == null");
                return;
            }
            ShareCastParams params = new ShareCastParams(
                    fileBean,
                    info.linkId,
                    MeetingSDKApp.getInstance().getWpsUserId(), MeetingSDKApp.getInstance().getDeviceId()
            );
            // The room id is set only when the device has a bound room; the device id is always
            // taken from uuid.
            params.setTvDeviceId(deviceInfo.uuid);
            if (deviceInfo.room != null) {
                params.setTvRoomId(deviceInfo.room.id);
            }

            Bundle bundle = new Bundle();
            // The share details are handed to the target fragment in the Bundle under the key
            // "share_cast_info", as a Serializable.
            bundle.putSerializable("share_cast_info", params);
            // The meeting page is addressed by appending the TV's link id to the path.
            fragmentCallback.showFragment(23, "https://www.alpha-office.example/office/meeting/" + info.linkId, bundle);
            LogUtil.d(TAG, "getFragmentCallback == null");
        });
        dialog.show(activity.getSupportFragmentManager(), "MeetingFileSelectDialog");
    }

    /**
     * Decrypts a TV session id using a key built from company and room id. It returns "" for null
     * company or room, an empty tvSid, or any decryption error.
     */
    public static String decodeEWpsSid(String tvSid, String company, String roomId) {

        if (company == null || roomId == null) {
            LogUtil.d(TAG, "decodeEWpsSid info is null");
            return "";
        }

        if (TextUtils.isEmpty(tvSid)) {
            LogUtil.d(TAG, "tvWpsSid is null");
            return "";
        }

        LogUtil.d(TAG, "decodeEWpsSid company= " + company + ", roomId= " + roomId);
        company += "";
        roomId += "";
        // For example, company "12" and roomId "34" give the key "12:34"; createEWpsSid builds the
        // same key, so the two methods pair up.
        String key = company + COLON + roomId;
        LogUtil.d(TAG, "decodeEWpsSid key is " + key);
        String decodedSid = "";
        // Decryption errors are logged and also return "", so callers cannot tell them apart from
        // invalid input.
        try {
            decodedSid =
                    EncryptDecryptUtil.INSTANCE.decrypt(key, tvSid);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "decodeEWpsSid error = " + e.getMessage());
            return "";
        }
        return decodedSid;
    }

    /**
     * Encrypts the app's current session id with the same company:room key that decodeEWpsSid
     * uses, returning "" on null input or error.
     */
    public static String createEWpsSid(String company, String roomId) {
        if (company == null || roomId == null) {
            LogUtil.d(TAG, "createEWpsSid info is null");
            return "";
        }

        LogUtil.d(TAG, "createEWpsSid company= " + company + ", roomId= " + roomId);

        company += "";
        roomId += "";
        String key = company + COLON + roomId;
        LogUtil.d(TAG, "createEWpsSid key is " + key);
        String ekey = "";
        try {
            ekey = EncryptDecryptUtil.INSTANCE.encrypt(key, MeetingSDKApp.getInstance().getWpsSid());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "createEWpsSid error = " + e.getMessage());
            return "";
        }
        return ekey;
    }

    /**
     * Public entry for a matched scan. It rejects empty text, unparsable text, or a bean missing
     * either code or action with the default failure toast before dispatching.
     */
    public void dispatchScanEvent(String url) {
        LogUtil.d(TAG, "dispatchScanEvent() called with: url = [" + url + "]");
        try {
            if (TextUtils.isEmpty(url)) {
                handlerQRCodeFail();
                return;
            }

            ScanBean scanBean = parseScanBean(url);
            LogUtil.d(TAG, "dispatchScanEvent() scanBean is " + (scanBean == null ? "null" : scanBean.toString()));
            if (scanBean == null) {
                handlerQRCodeFail();
                return;
            }

            String tvCode = scanBean.code;
            String action = scanBean.action;
            LogUtil.d(TAG, "dispatchScanEvent() called with: tvCode = [" + tvCode + "]  action = [" + action + "]");

            // Both fields must be non-empty; the old protocol always sets action, so only an empty
            // code (text "TV" alone) fails there.
            if (TextUtils.isEmpty(tvCode) || TextUtils.isEmpty(scanBean.action)) {
                handlerQRCodeFail();
                return;
            }

            dispatchByAction(action, tvCode, scanBean);
        } catch (Exception e) {
            // Unexpected exceptions from parsing or dispatch are printed only, with no toast.
            e.printStackTrace();
        }
    }

    /**
     * Same as the String overload but takes a string resource id.
     */
    private void handlerQRCodeFail(int res) {
        LogUtil.d(TAG, "handleMeetingRoomInfoFail() called");
        ToastUtil.showCenterToast(res);

    }

    /**
     * The first two prefixes match only when the URL contains from=tv. The third matches whenever
     * an in-meeting access code exists, and parseScanBean still requires from=tv for it.
     */
    @Override
    public boolean hasMatchUrl(String url) {
        LogUtil.d(TAG, "hasMatchUrl() called with: url = [" + url + "]");
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.startsWith(FLAG_SCAN_TV)) {//兼容旧的tv登录协议
            LogUtil.d(TAG, "hasMatchUrl() return true old protocol");
            return true;
        }
        if ((url.startsWith(FLAG_SCAN_TV_PREFIX) || url.startsWith(FLAG_SCAN_TV_PREFIX_2))
                && url.contains(FLAG_SCAN_TV_FROM)) {
            LogUtil.d(TAG, "hasMatchUrl() return true new protocol");
            return true;
        }

        if (url.startsWith(FLAG_SCAN_TV_PREFIX_3) && !TextUtils.isEmpty(getInMeetingAccessCode())) {
            LogUtil.d(TAG, "hasMatchUrl() return true tv protocol for web handle");
            return true;
        }

        LogUtil.d(TAG, "hasMatchUrl() return false");
        return false;
    }

    @Override
    public boolean onInterceptScanEvent(String url) {
        LogUtil.d(TAG, "onInterceptScanEvent() called with: url = [" + url + "]");
        // Returns true for any matched URL, even if dispatch later fails, so the scan is treated
        // as handled here.
        if (hasMatchUrl(url)) {
            dispatchScanEvent(url);
            return true;
        }
        return false;
    }
}
