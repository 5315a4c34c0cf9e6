/*
 * Keeps one process-wide WebSocket to the meeting service and uses it to link a phone to TV
 * devices, tracking which TVs are linked and whether they are online. createWebSocket builds the
 * socket URL from the meeting service URI and attaches MeetingOutSocketCallBack, whose base and
 * response adapters feed open, close, failure and TV link results back into this singleton. A
 * socket failure marks the current TV offline and starts a timer that keeps asking the server to
 * re-listen to it, until a successful re-link event cancels the timer or the timeout clears the
 * device. Linked devices and the current TV info live in MeetingSDKApp, so this class and any
 * other user of that state share them. Listeners are held through SoftReference lists, and
 * socket-level listeners are guarded by a private lock.
 */
package cn.norvavio.yun.meetingsdk.tvlink.socket;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import cn.norvavio.yun.meeting.common.CommonApp;
import cn.norvavio.yun.meeting.common.bean.server.TVControllerConfig;
import cn.norvavio.yun.meeting.common.bean.server.TVDeviceInfoBean;
import cn.norvavio.yun.meeting.common.bean.server.TVDeviceOfflineBean;
import cn.norvavio.yun.meeting.common.net.socket.MeetingWebSocketManager;
import cn.norvavio.yun.meeting.common.net.socket.SocketInitParams;
import cn.norvavio.yun.meeting.common.net.socket.callback.MSBaseCallBackAdapter;
import cn.norvavio.yun.meeting.common.net.socket.callback.MSCommonCallBackAdapter;
import cn.norvavio.yun.meeting.common.net.socket.callback.MSResponseCallBackAdapter;
import cn.norvavio.yun.meeting.common.net.socket.callback.MeetingSocketCallBackAdapter;
import cn.norvavio.yun.meeting.common.util.ApiSupportUtil;
import cn.norvavio.yun.meeting.common.util.ChannelUtil;
import cn.norvavio.yun.meetingbase.bean.websocket.ErrorResponse;
import cn.norvavio.yun.meetingbase.common.ThreadManager;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingbase.util.ToastUtil;
import cn.norvavio.yun.meetingbase.util.URIBuilder;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.net.ApiServer;
import cn.norvavio.yun.meetingsdk.tvlink.TVEventCallback;
import cn.norvavio.yun.meetingsdk.tvlink.TVSocketEventUtil;
import cn.norvavio.yun.meetingsdk.tvlink.bean.TVUserInfoBean;

import com.norvavio.woa.sdk.entry.WpsServiceEntry;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class TVWebSocketManager {
    private static final String TAG = "TVWebSocketManager";

    /**
     * Appended to the meeting service's own path in getURL to form the session endpoint path.
     */
    private static final String WS_API = "/api/v2/user/session";

    private static final String WS_DOMAIN = "wss://meeting.example";

    /**
     * Log tag for the socket callback adapters, kept apart from the manager's own tag so both
     * streams can be filtered separately.
     */
    private static final String TV_WS_CALLBACK_TAG = "TVWebSocketMessageCallback";
    private static final String TV_WS_TAG = "TVWebSocketManager";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance to another thread.
     */
    private static volatile TVWebSocketManager mInstance;
    /**
     * Recreated on every fresh connect and set to null by forceCloseTVWebSocket, so a null value
     * means no live socket.
     */
    private MeetingWebSocketManager webSocketManager;
    /**
     * Always created together with webSocketManager and cleared with it, so every send method
     * checks it for null and does nothing when there is no socket.
     */
    private TVWebSocketApiHelper webSocketApiHelperTV;
    /**
     * 是否是重连中
     */
    private boolean isReListenTV;
    /**
     * Guards callbackTVWSS only; the TV event listener list is read and changed without it.
     */
    private final transient Object lock = new Object();
    /**
     * 有没有连接电视
     */
    private volatile boolean hasLinkedTv = false;

    /**
     * Soft references let a listener that is otherwise unreachable be collected without
     * unregistering, so every reader must skip entries whose get() returns null.
     */
    private List<SoftReference<TVEventCallback>> eventCallbackTV = new LinkedList<>();

    /**
     * Socket-level listeners; all access to this list goes through lock.
     */
    private final List<SoftReference<TVWebSocketProxy.TVWebSocketCallback>>
            callbackTVWSS = new LinkedList<>();
    /**
     * 倒计时 用于判断设备是否已离线
     */
    private CountDownTimer cdt;
    /**
     * Blocks a second createWebSocket while one is in flight; cleared by the open, closed and
     * failure callbacks and by forceCloseTVWebSocket.
     */
    private boolean isConnectIng = false;

    private TVWebSocketManager() {

    }

    public static TVWebSocketManager getInstance() {
        // The outer check avoids taking the class lock once the instance exists; the inner check
        // stops two threads that passed the first check together from each creating one.
        if (mInstance == null) {
            synchronized (TVWebSocketManager.class) {
                if (mInstance == null) {
                    mInstance = new TVWebSocketManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Notifies socket listeners of a close; each listener gets its own task on ThreadManager, so a
     * slow listener does not hold the lock or delay the others.
     */
    private void callbackTVWSSClosed(int code, String reason) {
        synchronized (lock) {
            List<SoftReference<TVWebSocketProxy.TVWebSocketCallback>> callbackList = getCallbackTVWSS();
            for (SoftReference<TVWebSocketProxy.TVWebSocketCallback> softRef : callbackList) {
                // The referent is read here under the lock and captured by the task, so the task
                // does not touch the shared list after the lock is released.
                TVWebSocketProxy.TVWebSocketCallback eventCallback = softRef.get();
                ThreadManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (eventCallback != null) {
                            eventCallback.onSocketClosed(code, reason);
                        }
                    }
                }, "TVWebSocketManageronSocketClosed");
            }
        }
    }
    /**
     * Same dispatch as the close notice: one asynchronous task per listener, with listeners
     * already collected skipped inside the task.
     */
    private void callbackTVWSSFailure(String reason) {
        synchronized (lock) {
            List<SoftReference<TVWebSocketProxy.TVWebSocketCallback>> callbackList = getCallbackTVWSS();
            for (SoftReference<TVWebSocketProxy.TVWebSocketCallback> softRef : callbackList) {
                TVWebSocketProxy.TVWebSocketCallback eventCallback = softRef.get();
                ThreadManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (eventCallback != null) {
                            eventCallback.onSocketFailure(reason);
                        }
                    }
                }, "TVWebSocketManageronSocketFailure");
            }
        }
    }

    /**
     * Unlike close and failure, open is delivered synchronously on the calling thread while
     * holding lock, and an exception from one listener ends the loop for the rest.
     */
    private void callbackTVWSSOpen() {
        synchronized (lock) {
            try {
                List<SoftReference<TVWebSocketProxy.TVWebSocketCallback>> callbackList = getCallbackTVWSS();
                for (SoftReference<TVWebSocketProxy.TVWebSocketCallback> softRef : callbackList) {
                    TVWebSocketProxy.TVWebSocketCallback eventCallback = softRef.get();
                    if (eventCallback != null) {
                        eventCallback.onSocketOpen();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops the offline countdown and clears the re-listen flag; safe to call when no timer is
     * running.
     */
    private void cancelDeviceOfflineTimer() {
        LogUtil.d(TV_WS_TAG, "cancelDeviceOfflineTimer() called");
        if (cdt != null) {
            cdt.cancel();
            cdt = null;
        }
        isReListenTV = false;
    }


    /**
     * Marks the device offline in both the current TV info (whatever its id) and the matching
     * linked-device entry, without removing anything, so the device can still be re-linked.
     */
    private void deviceOffline(String deviceId) {
        if (MeetingSDKApp.getInstance().getTVDeviceInfo() != null) {
            MeetingSDKApp.getInstance().getTVDeviceInfo().deviceOffline = true;
        }
        // Only the first entry with this deviceId is flagged; addLinkedTVDevices keeps ids unique,
        // so there is at most one.
        for (TVDeviceInfoBean.DataBean dataBean : MeetingSDKApp.getInstance().getLinkedTVDevices()) {
            if (Objects.equals(deviceId, dataBean.deviceId)) {
                dataBean.deviceOffline = true;
                break;
            }
        }
    }

    /**
     * Tears down every linked TV with clearDeviceInfo set and reason 4, then drops all socket
     * listeners.
     */
    private void disconnectAll(boolean showToast) {
        LogUtil.d(TV_WS_TAG, "disconnectAll() called");
        cancelDeviceOfflineTimer();
        try{
            // Iterates a copy because TVDeviceOffline removes entries from the live linked list
            // through removeTVDevices, which would otherwise break this loop.
            List<TVDeviceInfoBean.DataBean> lastTVDevices =
                new ArrayList<>(MeetingSDKApp.getInstance().getLinkedTVDevices());
            for(TVDeviceInfoBean.DataBean nextTVDevice : lastTVDevices){
                // When reached from forceCloseTVWebSocket, the helper is already null, so
                // requestUnListenDevice sends nothing and the emptied list's call back into
                // forceCloseTVWebSocket returns at once because webSocketManager is null.
                TVDeviceOffline(nextTVDevice.deviceId, true,
                        true, 4, showToast);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Listeners are cleared last so the offline events above are not mixed with any later
        // registrations.
        synchronized (lock) {
            getCallbackTVWSS().clear();
        }
    }

    /**
     * Builds host or host:port from the meeting service URI; a port of -1 means none was given, so
     * only the host is used, and any exception falls back to a fixed host.
     */
    private String getAuthority() {
        String baseUrl;
        try {
            baseUrl = WpsServiceEntry.INSTANCE.getService("meeting").toUri().getPort() == -1 ?
                    WpsServiceEntry.INSTANCE.getService("meeting").toUri().getHost() :
                    WpsServiceEntry.INSTANCE.getService("meeting").toUri().getHost() +
                            ":" + WpsServiceEntry.INSTANCE.getService("meeting").toUri().getPort();
        } catch (Exception e) {
            e.printStackTrace();
            baseUrl = "meeting.example";
            LogUtil.e(TAG, "getBaseUrl have exception hostTag = meeting");
        }
        return baseUrl;
    }

    /**
     * Base path of the meeting service URI, empty on any exception, so the endpoint path still
     * starts with WS_API.
     */
    private String getPath() {
        String path;
        try {
            path = WpsServiceEntry.INSTANCE.getService("meeting").toUri().getPath();
        } catch (Exception e) {
            e.printStackTrace();
            path = "";
            LogUtil.e(TAG, "getBaseUrl have exception hostTag = meeting");
        }
        return path;
    }

    /**
     * Assembles the socket URL: scheme from getWebSocketScheme, authority and base path from the
     * meeting service, WS_API appended to the path, then the device, session, channel, server and
     * support-code query parameters.
     */
    private String getURL() {
        return URIBuilder.create()
                .scheme(getWebSocketScheme())
                .encodedAuthority(getAuthority())
                .path(getPath() + WS_API)
                .appendQueryParameter("device_id", MeetingSDKApp.getInstance().getDeviceId())
                .appendQueryParameter("wps_sid", MeetingSDKApp.getInstance().getWpsSid())
                .appendQueryParameter("kmt_channel", ChannelUtil.Companion.getChannelToSDK().getChannel())
                .appendQueryParameter("server_repo", ApiServer.getInstance().getServerRepo())
                .appendQueryParameter("server_branch", ApiServer.getInstance().getServerBranch())
                .appendQueryParameter("supports", ApiSupportUtil.Companion.getInstance().getSupportCode() + "")
                .build().toString();
    }

    /**
     * Bridge mode always uses wss; otherwise an http meeting URI maps to ws and any other scheme
     * maps to wss, for example https gives wss, and any exception, including a null scheme, also
     * gives wss.
     */
    private String getWebSocketScheme() {
        if (CommonApp.INSTANCE.isBridge()) {
            return "wss";
        }
        String scheme;
        try {
            String meetingUrlScheme = WpsServiceEntry.INSTANCE.getService("meeting").toUri().getScheme();
            if (meetingUrlScheme.equals("http")) {
                scheme = "ws";
            } else {
                scheme = "wss";
            }
            Log.d(TV_WS_TAG, "getWebSocketScheme | meetingUrlScheme = " + meetingUrlScheme + "   scheme = " + scheme);
        } catch (Exception e) {
            e.printStackTrace();
            scheme = "wss";
            LogUtil.e(TV_WS_TAG, "getWebSocketScheme have exception hostTag = meeting");
        }
        return scheme;
    }

    /**
     * Builds the user identity sent to the TV; access code and meeting URL are copied only when
     * meetingJoined is true and each is non-empty, otherwise they keep their bean defaults.
     */
    private TVUserInfoBean.DataBean meetingInfo(boolean meetingJoined) {
        TVUserInfoBean.DataBean dataBean = new TVUserInfoBean.DataBean();
        dataBean.wpsSid = MeetingSDKApp.getInstance().getWpsSid();
        dataBean.userId = MeetingSDKApp.getInstance().getLocalUserId();
        dataBean.userName = MeetingSDKApp.getInstance().getUserName();
        dataBean.userAvatar = MeetingSDKApp.getInstance().getUserAvatar();
        dataBean.meetingUA = MeetingSDKApp.getInstance().getMeetingUA();
        if (meetingJoined) {
            if (!TextUtils.isEmpty(MeetingSDKApp.getInstance().getAccessCode())) {
                dataBean.accessCode = MeetingSDKApp.getInstance().getAccessCode();
            }
            if (!TextUtils.isEmpty(MeetingSDKApp.getInstance().getMeetingUrl())) {
                dataBean.meetingUrl = MeetingSDKApp.getInstance().getMeetingUrl();
            }
        }
        return dataBean;
    }

    /**
     * Removes the first linked entry with this id; once the list is empty the socket is force
     * closed, since no TV is left to serve.
     */
    private void removeTVDevices(String deviceId) {
        LogUtil.d(TV_WS_TAG, "removeTVDevices() called with: deviceId = [" + deviceId + "]");
        Iterator<TVDeviceInfoBean.DataBean> iterator = MeetingSDKApp.getInstance().getLinkedTVDevices().iterator();
        while (iterator.hasNext()) {
            TVDeviceInfoBean.DataBean dataBean = iterator.next();
            if (Objects.equals(dataBean.deviceId, deviceId)) {
                iterator.remove();
                break;
            }
        }

        if (MeetingSDKApp.getInstance().getLinkedTVDevices().isEmpty()) {
            forceCloseTVWebSocket();
        }
    }

    /**
     * Entry point after a socket failure: with no current TV info the device is cleared at once;
     * otherwise listeners get an offline notice and a 60 s countdown starts.
     */
    private void scheduleOfflineTimeout(String deviceId) {
        LogUtil.d(TV_WS_TAG, "scheduleOfflineTimeout() called with: deviceId = [" + deviceId + "]");
        if (MeetingSDKApp.getInstance().getTVDeviceInfo() == null) {
            TVDeviceOffline(deviceId, false,
                    true, 3);
            cancelDeviceOfflineTimer();
            return;
        }
        // A running countdown is left alone, so repeated failures neither restart the 60 s window
        // nor send a second offline notice.
        if (cdt != null) {
            return;
        }
        // Initiative false with clearDeviceInfo false only fires onTVOffline and resets
        // hasLinkedTv; the device stays in the linked list for a later re-link.
        TVDeviceOffline(deviceId, false, false,
                3);
        // Ticks about every 2 s for 60 s, so on the order of 30 re-listen requests go out before
        // onFinish gives up.
        cdt = new CountDownTimer(60000L, 2000L) {
            @Override
            public void onTick(long l) {
                // The current TV info is re-read on each tick, so if it was cleared meanwhile the
                // tick sends nothing and just waits for onFinish.
                if (MeetingSDKApp.getInstance().getTVDeviceInfo() != null) {
                    if (!TextUtils.isEmpty(MeetingSDKApp.getInstance().getTVDeviceInfo().deviceId)) {
                        isReListenTV = true;
                        requestReListenDevice(MeetingSDKApp.getInstance().getTVDeviceInfo().deviceId);
                    }
                }
            }

            @Override
            public void onFinish() {
                // Timeout reached without a re-link success, so the device is now removed and the
                // current TV info cleared.
                TVDeviceOffline(deviceId, false,
                        true, 3);
                cancelDeviceOfflineTimer();
            }
        }
                .start();
    }

    /**
     * Needs both a current TV and at least one linked TV; otherwise nothing is sent.
     */
    private void sendStartMeetingTv(final TVUserInfoBean.DataBean userInfo) {
        if (MeetingSDKApp.getInstance().getTVDeviceInfo() == null || MeetingSDKApp.getInstance().getLinkedTVDevices().isEmpty()) {
            LogUtil.d(TV_WS_TAG, "getTVDeviceInfo() getLinkedTVDevices() is null, no sendStartMeetingTv");
            return;
        }

        if(userInfo != null && webSocketApiHelperTV != null) {
            TVDeviceInfoBean.DataBean dataBean = MeetingSDKApp.getInstance().getTVDeviceInfo();
            // The device config of the current TV replaces audio, camera and layout in userInfo,
            // including values passed to the overload that takes them explicitly.
            if(dataBean != null) {
                TVControllerConfig deviceConfig = dataBean.deviceConfig;
                userInfo.audioDevice = deviceConfig.audioDevice;
                userInfo.cameraDevice = deviceConfig.cameraDevice;
                userInfo.layoutMode = deviceConfig.layoutMode;
            }
            LogUtil.d(TV_WS_TAG, "sendStartMeetingTV | userInfo is " + ((userInfo == null) ? "null" : userInfo.toString()));
            webSocketApiHelperTV.sendStartMeeting(userInfo);
        }
    }

    /**
     * Initiative selects the disconnected message; otherwise the offline message is shown.
     */
    private void showDeviceNameToast(boolean initiative) {
        StringBuilder sb = new StringBuilder("电视");
        if (initiative) {
            sb.append("已断开连接");
        } else {
            sb.append("已离线");
        }
        ToastUtil.showCenterToast(sb.toString());
    }

    /**
     * Shorthand for the full overload with the toast enabled.
     */
    public void TVDeviceOffline(String deviceId, boolean initiative, boolean clearDeviceInfo, int disconnectReason) {
        TVDeviceOffline(deviceId, initiative, clearDeviceInfo, disconnectReason, true);
    }
    /**
     * 连接电视成功事件
     */
    public void TVLinkSuccessEvent(boolean isReConnect) {
        // Either a first link or a re-link reported by onTvReLink; with no current TV info there
        // is nothing to record, so it returns.
        LogUtil.d(TV_WS_TAG, "TVLinkSuccessEvent() called with: isReconnect = [" + isReConnect + "]");
        if (MeetingSDKApp.getInstance().getTVDeviceInfo() == null) {
            return;
        }
        // Stops any pending offline countdown so its onFinish can no longer clear the device that
        // just came back.
        cancelDeviceOfflineTimer();

        // After a re-link the TV is sent the user info again and its offline flag is reset before
        // it is stored.
        if (isReConnect) {
            sendUserInfo(MeetingSDKApp.getInstance().getTVDeviceInfo().deviceId);
            MeetingSDKApp.getInstance().getTVDeviceInfo().deviceOffline = false;
        }
        // Replaces any older entry with the same deviceId, so the linked list keeps one record per
        // device.
        addLinkedTVDevices(MeetingSDKApp.getInstance().getTVDeviceInfo());
        hasLinkedTv = true;
        //电视／手机 连接成功的回调
        for (SoftReference<TVEventCallback> softRef : getEventCallbackTV()) {
            TVEventCallback eventCallback = softRef.get();
            if (eventCallback != null) {
                eventCallback.onTVLinkSuccess();
            }
        }
    }

    public void TVReconnectSuccessEvent() {
        // Re-link path; differs from a first link only in the resent user info and the reset
        // offline flag.
        TVLinkSuccessEvent(true);
    }

    public void addCallbackTVWSS(TVWebSocketProxy.TVWebSocketCallback callback) {
        synchronized (lock) {
            // Removing first keeps one reference per callback instance, so registering twice does
            // not cause double delivery.
            removeCallbackTVWSS(callback).add(new SoftReference<>(callback));
        }
    }

    public void addEventCallbackTV(TVEventCallback callback) {
        // Same de-duplication as addCallbackTVWSS, but without the lock.
        removeEventCallbackTV(callback).add(new SoftReference<>(callback));
    }

    /**
     * 添加已连接的电视，同一 deviceId 的旧记录会被替换
     */
    public List<TVDeviceInfoBean.DataBean> addLinkedTVDevices(TVDeviceInfoBean.DataBean tvDeviceInfo) {
        LogUtil.d(TV_WS_TAG, "addLinkedTVDevices() called");
        // Compared with Objects.equals, so a null deviceId matches an entry whose id is also null.
        Iterator<TVDeviceInfoBean.DataBean> iterator = MeetingSDKApp.getInstance().getLinkedTVDevices().iterator();
        while (iterator.hasNext()) {
            TVDeviceInfoBean.DataBean dataBean = iterator.next();
            if (Objects.equals(tvDeviceInfo.deviceId, dataBean.deviceId)) {
                iterator.remove();
                break;
            }
        }
        MeetingSDKApp.getInstance().getLinkedTVDevices().add(tvDeviceInfo);
        // Returns the live shared list, not a copy.
        return MeetingSDKApp.getInstance().getLinkedTVDevices();
    }

    /**
     * Synchronized together with isConnect and forceCloseTVWebSocket so the manager and helper are
     * not swapped while another thread reads or closes them.
     */
    public synchronized void createWebSocket() {
        // Private deployments never open this socket.
        if (CommonApp.INSTANCE.isPrivatization()) {
            LogUtil.e(TV_WS_TAG, "cur is privatization can not create web socket");
            return;
        }
        boolean isConnect = webSocketManager != null && webSocketManager.isConnected();
        LogUtil.i(TV_WS_TAG, "createTVWebSocket | isConnect = " + isConnect + "    isConnectIng = " + isConnectIng);
        if (!isConnect) {
            // A connect already in flight is left to finish; the flag is cleared only by a socket
            // callback or a forced close.
            if (!isConnectIng) {
                isConnectIng = true;
                webSocketManager = null;
                webSocketApiHelperTV = null;

                // A fresh manager and helper replace any old pair, so sends always go through the
                // socket being opened now.
                SocketInitParams params = new SocketInitParams("ping", "MeetingWebSocket", false, "Tv");
                webSocketManager = new MeetingWebSocketManager(params);
                webSocketApiHelperTV = new TVWebSocketApiHelper(webSocketManager);
                // The URL is built at this moment, so changes to session or service settings apply
                // from the next connect on.
                webSocketManager.createWebSocket(getURL(), new MeetingOutSocketCallBack());
            }
        }
    }

    /**
     * Asks the server to listen to the scanned device; the answer arrives in
     * MeetingOutResponseCB.onTvLink.
     */
    public void eventTVScanQRCode(String deviceId) {
        LogUtil.d(TV_WS_TAG, "eventTVScanQRCode() called with: code = [" + deviceId + "]");
        if (webSocketApiHelperTV != null) {
            webSocketApiHelperTV.requestListenDevice(deviceId);
        }
    }

    public synchronized void forceCloseTVWebSocket() {
        forceCloseTVWebSocket(true);
    }

    /**
     * Returns the live list; callers that iterate or change it must hold lock, as the methods here
     * do.
     */
    public List<SoftReference<TVWebSocketProxy.TVWebSocketCallback>> getCallbackTVWSS() {
        return callbackTVWSS;
    }

    public List<SoftReference<TVEventCallback>> getEventCallbackTV() {
        // Rebuilt lazily so callers never get null, even though the field starts non-null.
        if (eventCallbackTV == null) {
            eventCallbackTV = new LinkedList<>();
        }
        return eventCallbackTV;
    }


    public synchronized boolean isConnect() {
        boolean result = webSocketManager != null && webSocketManager.isConnected();
        LogUtil.i(TV_WS_TAG, "isConnect | result = " + result);
        return result;
    }

    public boolean isLinkedTv() {
        return hasLinkedTv;
    }
    public boolean isReListenTV() {
        return isReListenTV;
    }

    /**
     * Marks the device offline at once, then starts or keeps the countdown that tries to re-link
     * it.
     */
    public void phoneReconnect(String deviceId) {
        LogUtil.d(TV_WS_TAG, "phoneReconnect | deviceId = " + deviceId);
        deviceOffline(deviceId);
        scheduleOfflineTimeout(deviceId);
    }

    /**
     * Compares by identity and removes only the first match; it returns the live list so
     * addCallbackTVWSS can chain the add inside the same lock.
     */
    public List<SoftReference<TVWebSocketProxy.TVWebSocketCallback>> removeCallbackTVWSS(TVWebSocketProxy.TVWebSocketCallback callback) {
        synchronized (lock) {
            Iterator<SoftReference<TVWebSocketProxy.TVWebSocketCallback>> iterator = getCallbackTVWSS().iterator();
            while (iterator.hasNext()) {
                TVWebSocketProxy.TVWebSocketCallback eventCallback = iterator.next().get();
                if (eventCallback != null && eventCallback == callback) {
                    iterator.remove();
                    break;
                }
            }
            return getCallbackTVWSS();
        }
    }

    /**
     * Unlike removeCallbackTVWSS, this keeps scanning and removes every reference to the same
     * instance; collected entries with a null referent are left in place.
     */
    public List<SoftReference<TVEventCallback>> removeEventCallbackTV(TVEventCallback callback) {
        Iterator<SoftReference<TVEventCallback>> iterator = getEventCallbackTV().iterator();
        while (iterator.hasNext()) {
            TVEventCallback eventCallback = iterator.next().get();
            if (eventCallback != null && eventCallback == callback) {
                iterator.remove();
            }
        }
        return getEventCallbackTV();
    }

    /**
     * Called on each timer tick; the outcome comes back through onTvReLink.
     */
    public void requestReListenDevice(String deviceId) {
        LogUtil.d(TV_WS_TAG, "requestReListenDevice() called with: deviceId = [" + deviceId + "]");
        if (webSocketApiHelperTV != null) {
            webSocketApiHelperTV.requestReListenDevice(deviceId);
        }
    }

    /**
     * Used when a device is cleared so the server stops routing its events here; does nothing
     * without a live helper.
     */
    public void requestUnListenDevice(String deviceId) {
        LogUtil.d(TV_WS_TAG, "requestUnListenDevice() called with: deviceId = [" + deviceId + "]");
        if (webSocketApiHelperTV != null) {
            webSocketApiHelperTV.requestUnListenDevice(deviceId);
        }
    }

    /**
     * Sends the action and config through the helper; skipped when no socket exists.
     */
    public void sendConfigEventTV(String action, TVControllerConfig deviceConfig) {
        LogUtil.d(TV_WS_TAG, "sendConfigEventTV() called with: event = [" + action + "]");
        if (webSocketApiHelperTV != null) {
            webSocketApiHelperTV.sendConfigEvent(action, deviceConfig);
        }
    }


    /**
     * Only sends the request; local device state changes when the resulting events arrive.
     */
    public void sendDisconnectTV(String disconnectTvDeviceId) {
        LogUtil.d(TV_WS_TAG, "sendDisconnectTV() called with: TVDeviceId = [" + disconnectTvDeviceId + "]");
        if (webSocketApiHelperTV != null) {
            webSocketApiHelperTV.sendDisconnectTV(disconnectTvDeviceId);
        }
    }

    public void sendLeaveMeetingTV() {
        LogUtil.d(TV_WS_TAG, "sendLeaveMeetingTV() called");
        if (webSocketApiHelperTV != null) {
            webSocketApiHelperTV.sendLeaveMeeting();
        }
    }

    /**
     * 会议者参加会议
     */
    public void sendStartMeetingTV() {
        LogUtil.d(TV_WS_TAG, "sendStartMeetingTV() called");
        TVUserInfoBean.DataBean userInfo = meetingInfo(true);
        sendStartMeetingTv(userInfo);
    }

    /**
     * Explicit form: the caller supplies meeting details and device settings, but
     * sendStartMeetingTv may overwrite the three device settings from the current TV config.
     */
    public void sendStartMeetingTV(String accessCode, String meetingUrl, String enterApplyId, int audioDevice,
                                   int cameraDevice, int layoutMode) {
        LogUtil.d(TV_WS_TAG, "sendStartMeetingTV(accessCode,meetingUrl) called");
        TVUserInfoBean.DataBean userInfo = meetingInfo(false);
        userInfo.audioDevice = audioDevice;
        userInfo.cameraDevice = cameraDevice;
        userInfo.layoutMode = layoutMode;
        userInfo.accessCode = accessCode;
        userInfo.meetingUrl = meetingUrl;
        userInfo.enterApplyId = enterApplyId;
        sendStartMeetingTv(userInfo);
    }

    /**
     * Sends identity only, without meeting details; used when a TV re-links.
     */
    public void sendUserInfo(String deviceId) {
        LogUtil.d(TV_WS_TAG, "sendUserInfo() called with: deviceId = [" + deviceId + "]");
        if (webSocketApiHelperTV != null) {
            TVUserInfoBean.DataBean userInfo = meetingInfo(false);
            webSocketApiHelperTV.sendUserInfo(userInfo, deviceId);
        }
    }

    /**
     * Central offline path: clearDeviceInfo removes the device and the current TV info, initiative
     * picks which listener method fires, and hasLinkedTv ends false in every case.
     */
    public void TVDeviceOffline(String deviceId, boolean initiative, boolean clearDeviceInfo, int disconnectReason, boolean needToast) {
        LogUtil.d(TV_WS_TAG, "TVDeviceOffline() called with: deviceId = [" + deviceId + "], isInitiative = [" + initiative + "], isDisConnect = [" + clearDeviceInfo + "], reason = [" + disconnectReason + "]");
        if (clearDeviceInfo) {
            // An empty id skips the unlisten, removal and toast, but the current TV info is still
            // cleared below.
            if (!TextUtils.isEmpty(deviceId)) {
                requestUnListenDevice(deviceId);
                removeTVDevices(deviceId);
                if (needToast) {
                    showDeviceNameToast(initiative);
                }
            }
            if (MeetingSDKApp.getInstance().getTVDeviceInfo() != null) {
                MeetingSDKApp.getInstance().setTVDeviceInfo(null);
            }
        }
        //电视／手机 关闭／离线的回调
        for (SoftReference<TVEventCallback> softRef : getEventCallbackTV()) {
            TVEventCallback eventCallback = softRef.get();
            if (eventCallback != null) {
                // Initiative leads to onTVDisconnectSucceed with the reason code; otherwise
                // onTVOffline, which takes no reason.
                if (initiative) {
                    eventCallback.onTVDisconnectSucceed(disconnectReason);
                } else {
                    eventCallback.onTVOffline();
                }
            }
        }
        hasLinkedTv = false;
    }

    /**
     * A no-op when no socket exists, which also ends the call back from removeTVDevices during
     * disconnectAll.
     */
    public synchronized void forceCloseTVWebSocket(boolean showToast) {
        LogUtil.d(TV_WS_TAG, "forceCloseTVWebSocket() called");
        if (webSocketManager == null) {
            return;
        }
        webSocketManager.forceCloseWebSocket();

        // Cleared before disconnectAll so the teardown it starts cannot send through the closed
        // socket or re-enter the close.
        webSocketManager = null;
        webSocketApiHelperTV = null;

        isConnectIng = false;
        disconnectAll(showToast);
    }


    /**
     * Handles server responses to the link, re-link and unlink requests.
     */
    public class MeetingOutResponseCB extends MSResponseCallBackAdapter {
        private MeetingOutResponseCB() {
        }

        @Override
        public void onConnectError(ErrorResponse response) {
            LogUtil.i(TV_WS_CALLBACK_TAG, "MeetingOutResponseCB onConnectError");
            // A connect error triggers a reconnect on the same manager; once the socket has been
            // force closed there is nothing to reconnect.
            if (null != webSocketManager) {
                webSocketManager.reconnect();
            }
        }

        @Override
        public void onTvLink(TVDeviceOfflineBean data) {
            LogUtil.i(TV_WS_CALLBACK_TAG, "MeetingOutResponseCB onTvLink");
            if (data == null) {
                return;
            }
            // Only messages typed response are handled; any other type is ignored.
            if (Objects.equals(data.type, "response")) {
                switch (data.errorCode) {
                    case 0:
                        // Code 0 is success, but missing data or an empty deviceId still counts as
                        // a failed scan and shows the matching toast.
                        if (data.data == null) {
                            ToastUtil.showCenterToast("二维码已失效，请按确认键刷新二维码");
                            return;
                        }
                        if (TextUtils.isEmpty(data.data.deviceId)) {
                            ToastUtil.showCenterToast("找不到电视设备");
                            return;
                        }
                        break;
                    // Each listed error code has its own toast; any code not listed gets the
                    // generic network error toast.
                    case 800:
                        ToastUtil.showCenterToast("电视设备不在线");
                        break;
                    case 65535:
                        ToastUtil.showCenterToast(R.string.meetingsdk_qrcode_parse_fail);
                        break;
                    case 801:
                        ToastUtil.showCenterToast("二维码已失效，请刷新二维码后重新扫描");
                        break;
                    default:
                        ToastUtil.showCenterToast("网络错误");
                }
            }
        }

        @Override
        public void onTvReLink(TVDeviceOfflineBean data) {
            LogUtil.i(TV_WS_CALLBACK_TAG, "MeetingOutResponseCB onTvReLink errorCode = " + (data == null ? "null" : data.errorCode));
            if (data == null) {
                return;
            }
            if (Objects.equals(data.type, "response")) {
                switch (data.errorCode) {
                    // Code 0 means the server is listening to the device again, which completes
                    // the re-link and stops the offline countdown.
                    case 0:
                        TVReconnectSuccessEvent();
                        break;
                    default:
                        if (!isReListenTV) {

                        }
                }
            }
        }

        @Override
        public void onTvUnLink(TVDeviceOfflineBean data) {
            LogUtil.i(TV_WS_CALLBACK_TAG, "MeetingOutResponseCB onTvUnLink");
        }
    }

    /**
     * Connects the socket to this manager: base events go to MeetingOutSocketBaseCB, responses to
     * MeetingOutResponseCB, and common events to TVSocketEventUtil.
     */
    public class MeetingOutSocketCallBack extends MeetingSocketCallBackAdapter {
        private MeetingOutSocketCallBack() {
        }

        @Override
        public MSBaseCallBackAdapter getMSBaseCallBack() {
            // A new adapter is created on every call; the adapters keep no state of their own and
            // read the outer instance.
            return new MeetingOutSocketBaseCB();
        }

        @Override
        public MSCommonCallBackAdapter getMSCommonCallBack() {
            return new TVSocketEventUtil.MeetingOutSocketCommonCallBack();
        }

        @Override
        public MSResponseCallBackAdapter getMSResponseCallBack() {
            return new MeetingOutResponseCB();
        }
    }

    public class MeetingOutSocketBaseCB extends MSBaseCallBackAdapter {
        private MeetingOutSocketBaseCB() {
        }

        /**
         * A close only resets the connect and link flags and notifies socket listeners; unlike
         * failure, it does not start the offline countdown.
         */
        @Override
        public void onSocketClosed(int code, String reason) {
            LogUtil.d(TV_WS_TAG, "onSocketClosed");
            isConnectIng = false;
            hasLinkedTv = false;
            callbackTVWSSClosed(code, reason);
        }

        @Override
        public void onSocketFailure(String reason) {
            LogUtil.d(TV_WS_TAG, "onSocketFailure");
            // Clearing isConnectIng lets a later createWebSocket start again.
            isConnectIng = false;
            hasLinkedTv = false;
            // A TV that was linked when the socket failed is marked offline and gets the re-link
            // countdown.
            if (MeetingSDKApp.getInstance().getTVDeviceInfo() != null) {
                if (!TextUtils.isEmpty(MeetingSDKApp.getInstance().getTVDeviceInfo().deviceId)) {
                    phoneReconnect(MeetingSDKApp.getInstance().getTVDeviceInfo().deviceId);
                }
            }
            callbackTVWSSFailure(reason);
        }

        @Override
        public void onSocketOpen() {
            LogUtil.d(TV_WS_TAG, "onSocketOpen");
            isConnectIng = false;
            if (MeetingSDKApp.getInstance().getTVDeviceInfo() != null) {
                if (!TextUtils.isEmpty(MeetingSDKApp.getInstance().getTVDeviceInfo().deviceId)) {
                    TVDeviceOffline(MeetingSDKApp.getInstance().getTVDeviceInfo().deviceId, true, true, 4);
                }
            }
            callbackTVWSSOpen();
        }
    }
}
