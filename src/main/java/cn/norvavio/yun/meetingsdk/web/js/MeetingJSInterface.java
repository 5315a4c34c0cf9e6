/*
 * Bridges JavaScript calls into native code. The page calls invoke with a project name, a method
 * name, a parameter string and a callback id. invoke drops calls whose project isn't "yun" and
 * posts the rest to the UI thread. There handle maps the method name through a switch onto a
 * MeetingJSCallback method. webMessage calls are split further by their "event" field in
 * paramsWebMessage, where Gson turns payloads into beans. The callback is held only weakly, and
 * two static lists answer the apiList and supportFunctionList queries.
 */
package cn.norvavio.yun.meetingsdk.web.js;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import cn.norvavio.yun.meetingbase.common.ThreadManager;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingsdk.bean.MeetingContactBean;
import cn.norvavio.yun.meetingsdk.bean.MeetingFileBean;
import cn.norvavio.yun.meetingsdk.bean.TvJoinResult;

import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MeetingJSInterface {
    private static final String TAG = "MeetingJSInterface";
    /**
     * Weak reference, so the bridge does not keep the callback reachable. Both the reference and
     * its referent are checked before every dispatch.
     */
    private WeakReference<MeetingJSCallback> mJSCallbackRef;
    /**
     * Only invoke calls whose prj argument equals this string exactly, including case, are
     * dispatched.
     */
    private static final String PROJECT = "yun";

    /**
     * Method names as the page sends them. The js argument must equal one of these exactly for
     * handle to pick its case. A name without a case in handle falls to the default branch.
     */
    private static final String METHOD_CHECK_THIRD_APP_INSTALLED = "checkThirdAppInstalled";
    private static final String METHOD_WEB_MESSAGE = "webMessage";
    private static final String METHOD_SHARE_LINK = "shareLink";
    private static final String METHOD_UNREGISTER_LISTENERS = "unRegisterListeners";
    private static final String METHOD_REGISTER_LISTENERS = "registerListeners";
    private static final String METHOD_SEND_WEB_SOCKET_MESSAGE = "sendWebSocketMessage";
    private static final String METHOD_CREATE_WEB_SOCKET = "createWebSocket";
    private static final String METHOD_CLOSE_WEB_SOCKET = "closeWebSocket";

    private static final String METHOD_MUTE_LOCAL_AUDIO_STREAM = "muteLocalAudioStream";
    private static final String METHOD_MUTE_LOCAL_VIDEO_STREAM = "muteLocalVideoStream";
    private static final String METHOD_MUTE_ALL_REMOTE_AUDIO_STREAMS = "muteAllRemoteAudioStreams";
    private static final String METHOD_MUTE_ALL_REMOTE_VIDEO_STREAMS = "muteAllRemoteVideoStreams";
    private static final String METHOD_GET_BATTERY = "getBattery";

    private static final String METHOD_OPEN_FULLSCREEN = "openFullscreen";

    private static final String METHOD_SCAN_CODE = "scanCode";
    private static final String METHOD_GO_BACK = "goBack";
    private static final String METHOD_CLOSE_PAGE = "closePage";

    private static final String METHOD_COPY_TO_CLIPBOARD = "copyToClipboard";

    private static final String METHOD_API_LIST = "apiList";
    private static final String METHOD_SUPPORT_FUNCTION_LIST = "supportFunctionList";

    /**
     * Names reported for supportFunctionList and filled by the static block below. The list object
     * itself, not a copy, is handed to jsApiList.
     */
    private static final List<String> FunctionApiList = new ArrayList<>();

    private static final String METHOD_RENEW_TOKEN = "renewToken";

    private static final String METHOD_JOIN_CHANNEL = "joinChannel";
    private static final String METHOD_LEAVE_CHANNEL = "leaveChannel";

    private static final String METHOD_SET_FILE_DISPLAY_SYNC = "setFileDisplaySync";

    private static final String METHOD_SETTING_ITEM_CHANGED = "settingItemChanged";

    private static final String METHOD_LOGOUT = "logout";

    private static final String METHOD_ENABLE_AUDIO_VOLUME_INDICATION = "enableAudioVolumeIndication";
    private static final String METHOD_ADJUST_RECORDING_SIGNAL_VOLUME = "adjustRecordingSignalVolume";
    private static final String METHOD_ADJUST_PLAYBACK_SIGNAL_VOLUME = "adjustPlaybackSignalVolume";

    private static final String METHOD_SHOW_TOAST = "showToast";

    private static final String METHOD_SET_STATUS_BAR_VISIBLE = "setStatusBarVisible";
    private static final String METHOD_SET_TOP_BAR_VISIBLE = "setTopBarVisible";

    private static final String METHOD_SET_STATUS_BAR_COLOR = "setStatusBarColor";

    private static final String METHOD_EXIT_MEETING = "exitMeeting";
    private static final String METHOD_CLOSE_FULLSCREEN = "closeFullscreen";

    private static final String METHOD_CONFIRM_EXIT_MEETING = "confirmExitMeeting";

    private static final String METHOD_OPEN_JOIN_MEETING = "openJoinMeeting";
    private static final String METHOD_JOIN_MEETING = "joinMeeting";

    private static final String METHOD_SET_SCREEN_ORIENTATION = "setScreenOrientation";

    private static final String METHOD_OPEN_PAYMENT_PAGE = "openPaymentPage";

    private static final String METHOD_HIDE_METTING_VIEW = "hideMeetingView";
    private static final String METHOD_SHOW_METTING_VIEW = "showMeetingView";

    private static final String METHOD_OPEN_MEETING_PAGE  = "openMeetingPage";
    private static final String METHOD_CLOSE_MEETING_PAGE = "closeMeetingPage";

    private static final String METHOD_OPEN_FUNCTION_PAGE = "openFunctionPage";
    private static final String METHOD_CLOSE_FUNCTION_PAGE = "closeFunctionPage";

    private static final String METHOD_COLLECT_EVENT = "collectEvent";
    private static final String METHOD_SET_SHARE_WPP_MODE = "setFileDisplayMode";
    private static final String METHOD_SET_SHARE_PDF_MODE  = "setPDFScreenOrientationAndIsPlay";

    private static final String METHOD_OPEN_MEETING_DETAIL = "openMeetingDetail";
    private static final String METHOD_WORD_SELECT = "wordSelected";

    private static final String FUNCTION_CHAT = "chat";
    private static final String FUNCTION_RTC_AUDIO = "rtc_audio";
    private static final String FUNCTION_RTC_VIDEO = "rtc_video";
    private static final String FUNCTION_SCREAM_SHARE = "rtc_screen_share";

    /**
     * Only a weak reference is kept, so the caller must hold its own strong reference to the
     * callback, or later calls are dropped once it is collected.
     */
    public MeetingJSInterface(MeetingJSCallback callback) {
        mJSCallbackRef = new WeakReference<>(callback);
    }

    static {
        // Three entries are added. FUNCTION_SCREAM_SHARE is not among them, so screen share is not
        // reported in the function list.
        FunctionApiList.add("chat");
        FunctionApiList.add(FUNCTION_RTC_AUDIO);
        FunctionApiList.add(FUNCTION_RTC_VIDEO);
    }

    /**
     * Names reported for apiList, in insertion order. Like FunctionApiList, this object is passed
     * directly to jsApiList.
     */
    private static final List<String> ApiList = new ArrayList<>();
    static {
        ApiList.add(METHOD_CHECK_THIRD_APP_INSTALLED);
        ApiList.add(METHOD_WEB_MESSAGE);
        ApiList.add(METHOD_SHARE_LINK);
        ApiList.add(METHOD_UNREGISTER_LISTENERS);
        ApiList.add(METHOD_REGISTER_LISTENERS);
        ApiList.add(METHOD_SEND_WEB_SOCKET_MESSAGE);

        ApiList.add(METHOD_MUTE_LOCAL_AUDIO_STREAM);
        ApiList.add(METHOD_MUTE_ALL_REMOTE_AUDIO_STREAMS);

        ApiList.add(METHOD_RENEW_TOKEN);

        ApiList.add(METHOD_ADJUST_RECORDING_SIGNAL_VOLUME);
        ApiList.add(METHOD_ADJUST_PLAYBACK_SIGNAL_VOLUME);
        ApiList.add(METHOD_ENABLE_AUDIO_VOLUME_INDICATION);

        ApiList.add(METHOD_OPEN_FULLSCREEN);
        ApiList.add(METHOD_CLOSE_FULLSCREEN);
        ApiList.add(METHOD_SET_STATUS_BAR_COLOR);
        ApiList.add(METHOD_SET_TOP_BAR_VISIBLE);
        ApiList.add(METHOD_GET_BATTERY);

        ApiList.add(METHOD_SCAN_CODE);

        ApiList.add(METHOD_GO_BACK);
        ApiList.add(METHOD_CLOSE_PAGE);

        ApiList.add(METHOD_SET_FILE_DISPLAY_SYNC);
        ApiList.add(METHOD_SHOW_TOAST);

        ApiList.add(METHOD_OPEN_MEETING_PAGE);
        ApiList.add(METHOD_CLOSE_MEETING_PAGE);
        ApiList.add(METHOD_OPEN_FUNCTION_PAGE);
        ApiList.add(METHOD_CLOSE_FUNCTION_PAGE);

        ApiList.add(METHOD_SETTING_ITEM_CHANGED);
        ApiList.add(METHOD_COPY_TO_CLIPBOARD);
        ApiList.add(METHOD_SUPPORT_FUNCTION_LIST);

        ApiList.add(METHOD_SET_SHARE_WPP_MODE);
        ApiList.add(METHOD_WORD_SELECT);
        ApiList.add(METHOD_OPEN_MEETING_DETAIL);
        ApiList.add(METHOD_SET_SHARE_PDF_MODE);

        ApiList.add(METHOD_COLLECT_EVENT);
    }

    /**
     * JS调用入口，只处理project为yun的请求，并在UI线程中分发
     */
    @JavascriptInterface
    public void invoke(String prj, String js, String param, String callbackId) {
        // Methods marked @JavascriptInterface are called on a WebView background thread, not the
        // UI thread. This method therefore only logs and filters, and posts the real work.
        Log.e("js调用android的方法", "method:" + js + " / project:" + prj + " / params:" + param);
        // TextUtils.equals accepts null, so a null prj simply fails the comparison and the call is
        // ignored.
        if (!TextUtils.equals(prj, PROJECT)) {
            return;
        }
        LogUtil.i(TAG, "js want to call android method=" + js + ",params=" + param + ",currentThread=" + Thread.currentThread().getName());
        // The weak reference is read only when the Runnable runs. A callback collected between
        // posting and running causes the call to be dropped with a log line.
        ThreadManager.getInstance().runOnUi(new Runnable() {
            @Override
            public void run() {
                if(mJSCallbackRef == null){
                    return;
                }
                final MeetingJSCallback jsCallback = mJSCallbackRef.get();
                if(jsCallback == null){
                    LogUtil.d(TAG, "invoke jsCallback is null");
                    return;
                }
                // Exceptions from any handler are caught and printed, so one bad call does not
                // escape the UI-thread Runnable. This includes the NullPointerException a null js
                // causes in the String switch.
                try {
                    handle(js, param, callbackId, jsCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 有些接口需要在UI线程中调用
     */
    private void handle(String js, String param, String callbackId, MeetingJSCallback jsCallback) {
        // A String switch compares with equals. Names without a case here reach default; among the
        // declared constants these include muteLocalAudioStream, getBattery, joinChannel,
        // openFullscreen and exitMeeting.
        switch (js) {
            case METHOD_CHECK_THIRD_APP_INSTALLED:
                jsCallback.jsCheckThirdAppInstalled(param,callbackId);
                break;
            case METHOD_WEB_MESSAGE:
                //写消息通知的通道代码。
                paramsWebMessage(param,callbackId,jsCallback);
                break;
            case METHOD_SHARE_LINK:
                jsCallback.jsShareLink(param);
                break;
            case METHOD_UNREGISTER_LISTENERS:
                jsCallback.jsUnRegisterListeners(param);
                break;
            case METHOD_REGISTER_LISTENERS:
                jsCallback.jsRegisterListeners(param);
                break;
            case METHOD_SEND_WEB_SOCKET_MESSAGE:
                jsCallback.jsSendWebSocketMessage(param,callbackId);
                break;
            case METHOD_CREATE_WEB_SOCKET:
                jsCallback.jsCreateWebSocket(param,callbackId);
                break;
            case METHOD_CLOSE_WEB_SOCKET:
                jsCallback.jsCloseWebSocket();
                break;
            case METHOD_RENEW_TOKEN:
                //刷新token
                jsCallback.jsRenewToken(param,callbackId);
                break;
            case METHOD_SCAN_CODE:
                jsCallback.jsScanCode();
                break;
            case METHOD_GO_BACK:
                jsCallback.jsGoBack();
                break;
            case METHOD_CLOSE_PAGE:
                jsCallback.jsClosePage();
                break;
            case METHOD_SET_FILE_DISPLAY_SYNC:
                jsCallback.jsSetFileDisplaySync(param);
                break;
            case METHOD_SHOW_TOAST:
                jsCallback.jsShowToast(param);
                break;
            case METHOD_SETTING_ITEM_CHANGED:
                jsCallback.jsSettingItemChanged(param,callbackId);
                break;
            case METHOD_COPY_TO_CLIPBOARD:
                jsCallback.jsCopyToClipboard(param);
                break;
            case METHOD_API_LIST:
                // apiList and supportFunctionList both go to jsApiList and differ only in the list
                // passed; the callback can tell them apart only by the callbackId it belongs to.
                jsCallback.jsApiList(ApiList,callbackId);
                break;
            case METHOD_SUPPORT_FUNCTION_LIST:
                jsCallback.jsApiList(FunctionApiList,callbackId);
                break;
            case METHOD_SET_SHARE_WPP_MODE:
                jsCallback.jsetWPPFileDisplayMode(param);
                break;
            case METHOD_SET_SHARE_PDF_MODE:
                jsCallback.jsetPDFFileDisplayMode(param);
                break;
            case METHOD_LOGOUT:
                //退出登录的action
                jsCallback.jsLogout();
                break;
            case METHOD_OPEN_MEETING_DETAIL:
                jsCallback.jsOpenMeetingDetailPage(param);
                break;
            case METHOD_OPEN_PAYMENT_PAGE:
                jsCallback.jsOpenPaymentPage();
                break;
            case METHOD_COLLECT_EVENT:
                jsCallback.collectEvent(param);
                break;
            case METHOD_WORD_SELECT:
                jsCallback.wordSelected(param);
                break;
            default:
                // An unknown name is not dropped silently: jsAPINotExist receives the callbackId
                // of that call.
                jsCallback.jsAPINotExist(callbackId);
                break;
        }
    }

    /**
     * Values of the "event" field in a webMessage payload, matched exactly in paramsWebMessage.
     */
    public static final class WebMessageEvent{
        /**
         * 整个消息是MeetingContactBean的json字符串
         * */
        public static final String MEMBERS_SELECTED = "members_selected";
        public static final String FILE_SELECTED = "file_selected";
        public static final String FILE_LOADED = "file_loaded";
        public static final String WEB_LOG = "web_log";
        public static final String TV_JOIN = "tv_join";
    }

    /**
     * Parses param as a JSON object and routes by its "event" string. For members_selected and
     * file_selected, Gson maps the whole param string onto the bean, not just one field. web_log
     * and tv_join read the "data" string instead. A parse error, a missing key or an exception
     * from the callback is caught and only logged.
     */
    private void paramsWebMessage(String param, String callbackId,MeetingJSCallback jsCallback){
        try{
            Log.d(TAG, "paramsWebMessage | params = " + param);
            if(TextUtils.isEmpty(param) || jsCallback == null){
                return;
            }
            JSONObject json = new JSONObject(param);
            // getString throws when "event" is missing, which lands in the catch below. The empty
            // check that follows covers an empty string value.
            String event = json.getString("event");
            if(TextUtils.isEmpty(event)){
                LogUtil.e(TAG,"paramsWebMessage event is null, not handle");
                return;
            }
            switch (event){
                case WebMessageEvent.MEMBERS_SELECTED:
                    // Example: {"event":"members_selected", ...} is mapped whole onto
                    // MeetingContactBean. Gson ignores keys the bean does not declare, so the
                    // bean's fields must sit at the top level next to event.
                    jsCallback.memberSelect(new Gson().fromJson(param,MeetingContactBean.class));
                    break;
                case WebMessageEvent.FILE_SELECTED:
                    jsCallback.fileSelected(new Gson().fromJson(param,MeetingFileBean.class));
                    break;
                case WebMessageEvent.FILE_LOADED:
                    jsCallback.fileLoaded();
                    break;
                case WebMessageEvent.WEB_LOG:
                    String message = json.getString("data");
                    jsCallback.webLog(message);
                    break;
                case WebMessageEvent.TV_JOIN:
                    String data = json.getString("data");
                    // data is read as text with getString, and that text is parsed a second time
                    // by Gson into TvJoinResult.
                    TvJoinResult result = new Gson().fromJson(data,TvJoinResult.class);
                    jsCallback.tvJoinResult(result);
                    break;
                // Unknown events are ignored without calling the callback.
                default:
                    break;
            }
        }catch (Exception e){
            // Only a fixed message is logged; the exception itself and the payload are not
            // recorded here.
            LogUtil.d(TAG, "paramsWebMessage have exception");
        }
    }
}
