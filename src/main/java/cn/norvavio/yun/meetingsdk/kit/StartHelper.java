/*
 * Opens the meeting web page in MeetingActivity, using settings collected through chained setters.
 * Each public entry point builds a target address and passes it to the private startMeeting(url).
 * That method checks the context and either uses the stored wpssid or first logs in with authCode
 * to get one, then fills the shared Intent and starts the activity. Joining by access code or link
 * id adds a meeting-code check between login and launch. Results reach the optional
 * IMeetingCallback as a code and message, and all setters must run before a start method because
 * state is read only at launch time.
 */
package cn.norvavio.yun.meetingsdk.kit;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.norvavio.yun.meeting.common.constant.KMeetingConstant;
import cn.norvavio.yun.meetingsdk.KMeeting;
import cn.norvavio.yun.meetingsdk.KMeetingInitConfig;
import cn.norvavio.yun.meetingsdk.external.CreateMeetingData;
import cn.norvavio.yun.meetingsdk.external.EnterMeetingData;
import cn.norvavio.yun.meetingsdk.ui.activity.MeetingActivity;
import cn.norvavio.yun.meetingsdk.ui.activity.manager.MeetingCallBackManager;
import cn.norvavio.yun.meetingsdk.web.IMeetingCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 启动会议的帮助类
 */
public class StartHelper implements IStartHelper {
    public static final String TAG = "KMeeting";
    private Context context = null;
    /**
     * An empty value means no session yet, which makes startMeeting log in with authCode first.
     */
    private String wpssid = "";
    private String ua = "";
    /**
     * Target of the no-argument startMeeting(); it can be replaced through setWebUrl.
     */
    private String webUrl = "https://meeting.kdocs.cn/meeting/view/homepage";
    private String channel = "";
    private boolean isDebug = false;
    private String riliToken = "";
    private String bCode = "";
    private String from = "";
    /**
     * Only used to obtain a wpssid through KMeeting login when wpssid is empty.
     */
    private String authCode = "";
    private IMeetingCallback callback = null;
    /**
     * One Intent is reused for every launch, so flags and extra parameters set through the setters
     * persist across calls, while the built-in extras are rewritten each time.
     */
    private Intent intent = new Intent();
    private KMeetingInitConfig.KMeetingFunctionConfig functionConfig = null;


    /**
     * 该方法会验证是否登录，返回登录失败
     */
    @Override
    public void startMeetingHomePage() {
        Log.d(TAG, "startMeetingHomePage() called");
        // Always opens the fixed home page address and ignores any URL given to setWebUrl.
        startMeeting("https://meeting.kdocs.cn/meeting/view/homepage");
    }

    @Override
    public void startMeeting() {
        startMeeting(this.webUrl);
    }

    /**
     * Common launch path for every public entry point. Failure codes sent to the callback: -1000
     * when there is no context, -1006 when neither wpssid nor authCode is set, a nonzero login
     * code when login fails, and -1 when starting the activity throws.
     */
    private void startMeeting(String url) {
        Log.d(TAG, "startMeeting() called with: url = [" + url + "]");
        if (context == null || intent == null) {
            Log.d(TAG, "startMeeting() context == null || intent == null");
            callBackResult(-1000, "\u4f20\u5165\u4e0a\u4e0b\u6587\u4e3a\u7a7a");
            return;
        }
        // This check only logs; the launch goes on whatever the authentication state.
        if (!KMeetingConstant.Authentication.isAuthenticationSuccess()) {
            Log.d(TAG, "startMeeting Un Register");
        }
        // At least one credential is needed: an existing session (wpssid) or a code to log in with
        // (authCode).
        if (TextUtils.isEmpty(this.wpssid) && TextUtils.isEmpty(authCode)) {
            Log.d(TAG, "startMeeting Login info exception");
            callBackResult(-1006, "\u767b\u9646\u4fe1\u606f\u9a8c\u8bc1\u5931\u8d25");
            return;
        }
        if (!TextUtils.isEmpty(this.wpssid)) {
            int startCode = realStartMeeting(url);
            // The callback gets the result of realStartMeeting: 0 when the activity was started,
            // -1 when the launch failed.
            callBackResult(startCode, "");
        } else {
            Log.d(TAG, "startMeeting | wpsSid is null need login");
            // Login is asynchronous, so the launch and callback happen inside the login callback
            // rather than on return from this method.
            KMeeting.getInstance().login(authCode, (logCode, loginErrorCode, wpsSid) -> {
                Log.d(TAG, "startMeeting | login code = " + logCode + "   msg = " + loginErrorCode);
                if (logCode == 0) {
                    // The session is stored before launching because realStartMeeting reads the
                    // wpssid field to fill the intent, and later calls can then skip login.
                    setWpssid(wpsSid);
                    int startCode = realStartMeeting(url);
                    callBackResult(startCode, "");
                } else {
                    // On login failure the callback gets the login code and the login error string
                    // as the message.
                    callBackResult(logCode, loginErrorCode);
                }
            });
        }

    }


    /**
     * 该方法会验证是否登录，验证会议码，验证失败时返回错误
     */
    @Override
    public void enterMeeting(EnterMeetingData enterMeetingData) {
        Log.d(TAG, "enterMeeting() called with: enterMeetingData = " + (enterMeetingData == null ? "null" : enterMeetingData.toString()));
        if (enterMeetingData == null) {
            callBackResult(-1004, "\u53c2\u6570\u5f02\u5e38");
            return;
        }
        // The fields are tried in priority order: a direct url first, then accessCode, then
        // linkId. If none is set, the result is -1004.
        if (!TextUtils.isEmpty(enterMeetingData.url)) {
            // A direct url skips the meeting-code check and goes straight to the login and launch
            // checks in startMeeting.
            String realUrl = addParamsToEnterUrl(enterMeetingData.url, enterMeetingData);
            startMeeting(realUrl);
        } else if (!TextUtils.isEmpty(enterMeetingData.accessCode)) {
            if (TextUtils.isEmpty(wpssid)) {
                Log.d(TAG, "enterMeeting | wpsSid is null need login");
                // Same login-then-check sequence as the branch below, with login added in front.
                // Its callback stores the new session before checkMeetingCode reads the wpssid
                // field.
                KMeeting.getInstance().login(authCode, (logCode, loginErrorCode, wpsSid) -> {
                    Log.d(TAG, "enterMeeting | login logCode = " + logCode + "   loginErrorCode = " + loginErrorCode);
                    if (logCode == 0) {
                        setWpssid(wpsSid);
                        // The field wpssid is passed here, which already holds the session just
                        // set by setWpssid.
                        KMeeting.getInstance().checkMeetingCode(enterMeetingData.accessCode, wpssid, (checkCode, checkErrorCode, checkMsg) -> {
                            Log.d(TAG, "enterMeeting | checkMeetingCode checkCode = " + checkCode + "    checkErrorCode = " + checkErrorCode + "   checkMsg = " + checkMsg);
                            if (checkCode == 0) {
                                // The code is appended to the meeting path and the device flags
                                // are added. For example, with microphone on, speaker off and
                                // camera on, the result is that path plus
                                // "?microphone=1&speaker=0&camera=1", with the order set by
                                // HashMap iteration.
                                String realUrl = addParamsToEnterUrl("https://www.kdocs.cn/office/meeting/" + enterMeetingData.accessCode, enterMeetingData);
                                startMeeting(realUrl);
                            } else {
                                // On a failed check, the callback gets checkCode and checkMsg;
                                // checkErrorCode is only logged.
                                callBackResult(checkCode, checkMsg);
                            }
                        });
                    } else {
                        callBackResult(logCode, loginErrorCode);
                    }
                });
            } else {
                KMeeting.getInstance().checkMeetingCode(enterMeetingData.accessCode, wpssid, (checkCode, checkErrorCode, checkMsg) -> {
                    Log.d(TAG, "enterMeeting | checkMeetingCode checkCode = " + checkCode + "    checkErrorCode = " + checkErrorCode + "   checkMsg = " + checkMsg);
                    if (checkCode == 0) {
                        String realUrl = addParamsToEnterUrl("https://www.kdocs.cn/office/meeting/" + enterMeetingData.accessCode, enterMeetingData);
                        startMeeting(realUrl);
                    } else {
                        callBackResult(checkCode, checkMsg);
                    }
                });
            }
        } else if (!TextUtils.isEmpty(enterMeetingData.linkId)) {
            if (TextUtils.isEmpty(wpssid)) {
                Log.d(TAG, "enterMeeting | wpsSid is null need login");
                KMeeting.getInstance().login(authCode, (logCode, loginErrorCode, wpsSid) -> {
                    Log.d(TAG, "enterMeeting | login logCode = " + logCode + "   loginErrorCode = " + loginErrorCode);
                    if (logCode == 0) {
                        setWpssid(wpsSid);
                        // The link id goes through the same checkMeetingCode call as an access
                        // code, and also forms the meeting path.
                        KMeeting.getInstance().checkMeetingCode(enterMeetingData.linkId, wpssid, (checkCode, checkErrorCode, checkMsg) -> {
                            Log.d(TAG, "enterMeeting | checkMeetingCode checkCode = " + checkCode + "    checkErrorCode = " + checkErrorCode + "   checkMsg = " + checkMsg);
                            if (checkCode == 0) {
                                String realUrl = addParamsToEnterUrl("https://www.kdocs.cn/office/meeting/" + enterMeetingData.linkId, enterMeetingData);
                                // startMeeting runs its context and session checks again; wpssid
                                // is set by now, so it launches directly.
                                startMeeting(realUrl);
                            } else {
                                callBackResult(checkCode, checkMsg);
                            }

                        });
                    } else {
                        callBackResult(logCode, loginErrorCode);
                    }
                });
            } else {
                KMeeting.getInstance().checkMeetingCode(enterMeetingData.linkId, wpssid, (checkCode, checkErrorCode, checkMsg) -> {
                    Log.d(TAG, "enterMeeting | checkMeetingCode checkCode = " + checkCode + "    checkErrorCode = " + checkErrorCode + "   checkMsg = " + checkMsg);
                    if (checkCode == 0) {
                        String realUrl = addParamsToEnterUrl("https://www.kdocs.cn/office/meeting/" + enterMeetingData.linkId, enterMeetingData);
                        startMeeting(realUrl);
                    } else {
                        callBackResult(checkCode, checkMsg);
                    }
                });
            }
        } else {
            callBackResult(-1004, "\u53c2\u6570\u5f02\u5e38");
        }
    }

    /**
     * Turns the optional device preferences into query parameters, mapping true to "1" and false
     * to "0". If params is null, the URL is returned unchanged.
     */
    private String addParamsToEnterUrl(String url, EnterMeetingData enterMeetingData) {
        if (enterMeetingData == null || enterMeetingData.params == null) {
            return url;
        }
        Map<String, String> map = new HashMap<>();
        map.put("microphone", enterMeetingData.params.isOpenMic ? "1" : "0");
        map.put("speaker", enterMeetingData.params.isOpenSpeaker ? "1" : "0");
        map.put("camera", enterMeetingData.params.isOpenCamera ? "1" : "0");
        return addParams(url, map);
    }

    /**
     * 该方法会验证是否登录
     */
    @Override
    public void createMeeting(CreateMeetingData createMeetingData) {
        Log.d(TAG, "createMeeting() called with: createMeetingData = " + (createMeetingData == null ? "null" : createMeetingData.toString()));
        // Creating a meeting never checks a meeting code; only the login check in startMeeting
        // applies. A null argument opens the bare meeting path.
        if (createMeetingData == null) {
            startMeeting("https://www.kdocs.cn/office/meeting/");
        } else if (!TextUtils.isEmpty(createMeetingData.url)) {
            startMeeting(createMeetingData.url);
        } else if (!TextUtils.isEmpty(createMeetingData.fileId) && !TextUtils.isEmpty(createMeetingData.deviceId)) {
            String realUrl = "https://www.kdocs.cn/office/meeting/" + createMeetingData.fileId + "?officetype=p&device_id=" + createMeetingData.deviceId;
            startMeeting(realUrl);
        } else {
            // Covers data that has no url and is missing either fileId or deviceId.
            startMeeting("https://www.kdocs.cn/office/meeting/");
        }
    }


    /**
     * Returns 0 when startActivity returned normally and -1 when any exception was caught and
     * logged. The caller turns this number into the callback code.
     */
    private int realStartMeeting(String url) {

        Log.d(TAG, "realStartMeeting() called with: url = [" + url + "]");
        try {
            // The callback is registered globally before the activity starts, so MeetingActivity
            // can report through it.
            MeetingCallBackManager.getInstance().set(callback);
            intent.setClass(context, MeetingActivity.class);
            // These extras are written after any setIntentParams values, so a caller's extra using
            // one of these keys is overwritten.
            intent.putExtra("INTENT_KEY_WPSSID", wpssid);
            intent.putExtra("INTENT_KEY_UA", ua);
            intent.putExtra("INTENT_KEY_WEBURL", url);
            intent.putExtra("INTENT_KEY_CHANNEL", channel);
            intent.putExtra("INTENT_KEY_RILI_TOKEN", riliToken);
            intent.putExtra("INTENT_KEY_RILI_BCODE", bCode);
            intent.putExtra("INTENT_KEY_FROM", from);
            intent.putExtra("INTENT_KEY_IS_DEBUG", isDebug);
            // On Android, starting an activity from a non-Activity context without
            // FLAG_ACTIVITY_NEW_TASK throws. That exception is caught and becomes -1, so such
            // callers should set the flag with setIntentFlag.
            context.startActivity(intent);
            return 0;
        } catch (Exception e) {
            Log.d(TAG, "startMeeting() have exception is " + e.getMessage());
            return -1;
        }
    }

    /**
     * If no callback is set, results, including failures, are dropped without notice.
     */
    private void callBackResult(int errorCode, String msg) {
        if (callback != null) {
            callback.onStartMeeting(errorCode, msg);
        }
    }

    /**
     * 设置启动会议的必传参数
     */
    public StartHelper setContext(Context context) {
        this.context = context;
        return this;
    }

    public StartHelper setAuthCode(String authCode) {
        this.authCode = authCode;
        return this;
    }

    public StartHelper setWpssid(String wpssid) {
        this.wpssid = wpssid;
        return this;
    }

    /**
     * 设置启动会议的可选参数
     */
    public StartHelper setUa(String ua) {
        this.ua = ua;
        return this;
    }

    public StartHelper setWebUrl(String webUrl) {
        this.webUrl = webUrl;
        return this;
    }

    public StartHelper setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public StartHelper setDebug(boolean debug) {
        isDebug = debug;
        return this;
    }

    public StartHelper setRiliToken(String riliToken) {
        this.riliToken = riliToken;
        return this;
    }

    public StartHelper setBCode(String bCode) {
        this.bCode = bCode;
        return this;
    }

    public StartHelper setFrom(String from) {
        this.from = from;
        return this;
    }

    public StartHelper setCallback(IMeetingCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * 用于在intent上设置其他参数
     */
    public StartHelper setIntentFlag(int flag) {
        // Intent.setFlags replaces every flag already set, so only the last call takes effect;
        // combine flags with bitwise OR before passing them in.
        if (this.intent == null) {
            return this;
        }
        this.intent.setFlags(flag);
        return this;
    }

    /**
     * 用于在intent上设置其他参数
     */
    public StartHelper setIntentParams(String key, String value) {
        if (this.intent == null) {
            return this;
        }
        this.intent.putExtra(key, value);
        return this;
    }
    /**
     * 用于在intent上设置其他参数
     */
    public StartHelper setIntentParams(String key, int value) {
        if (this.intent == null) {
            return this;
        }
        this.intent.putExtra(key, value);
        return this;
    }

    /**
     * 用于在intent上设置其他参数
     */
    public StartHelper setIntentParams(String key, boolean value) {
        if (this.intent == null) {
            return this;
        }
        this.intent.putExtra(key, value);
        return this;
    }
    /**
     * 用于在intent上设置其他参数
     */
    public StartHelper setIntentParams(String key, long value) {
        if (this.intent == null) {
            return this;
        }
        this.intent.putExtra(key, value);
        return this;
    }

    /**
     * 设置功能配置
     */
    public StartHelper setFunctionConfig(KMeetingInitConfig.KMeetingFunctionConfig config) {
        this.functionConfig = config;
        // Also forwards the config to the KMeeting singleton, so it affects state outside this
        // helper.
        KMeeting.getInstance().setKMeetingFunctionConfig(config);
        return this;
    }

    /**
     * Builds the query string from the map and joins it with "?" if the URL has no query yet, or
     * with "&" if it already contains "?". Values are joined as given. An empty URL returns just
     * the query string, and a null or empty map returns the URL unchanged.
     */
    private String addParams(String url, Map<String, String> params) {
        if (params == null || params.size() == 0) {
            return url;
        }
        boolean isFirst = true;
        String realParams = "";
        // The pair order follows HashMap key iteration, which this code does not fix.
        for (String key : params.keySet()) {
            if (isFirst) {
                isFirst = false;
                realParams = key + "=" + params.get(key);
            } else {
                realParams = realParams + "&" + key + "=" + params.get(key);
            }
        }
        if (TextUtils.isEmpty(url)) {
            return realParams;
        }
        if (url.contains("?")) {
            return url + "&" + realParams;
        } else {
            return url + "?" + realParams;
        }
    }


}
