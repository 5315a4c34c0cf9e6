/*
 * Singleton entry point behind IKMeeting. init stores the caller's context, config, callback and
 * optional auth code, sets up app-wide helpers, blocks the shared request queue and registers the
 * token. The registration result unblocks the queue, reaches the caller's callback and, when an
 * auth code is present, starts login. Token renewal and expiry reuse the stored register object,
 * context and callback, so they depend on init having run. Meeting-state queries go to the
 * manager's current WebMeetingWrap, and the config getters fill in fixed defaults when the stored
 * config leaves a part null.
 */
package cn.norvavio.yun.meetingsdk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.norvavio.yun.meeting.common.constant.KMeetingConstant;
import cn.norvavio.yun.meeting.common.net.MeetingRequestQueue;
import cn.norvavio.yun.meeting.common.net.http.callback.HttpCallback;
import cn.norvavio.yun.meeting.common.net.privatization.PrivatizationConfig;
import cn.norvavio.yun.meeting.common.net.privatization.PrivatizationConfigBean;
import cn.norvavio.yun.meeting.common.util.EncryptDecryptUtil;
import cn.norvavio.yun.meetingbase.util.AppUtil;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingbase.util.log.MeetingSDKLogUtils;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.bean.KMeetingLoginBean;
import cn.norvavio.yun.meetingsdk.bean.chat.GetMeetingInfoResult;
import cn.norvavio.yun.meetingsdk.kit.ICheckMeetingCode;
import cn.norvavio.yun.meetingsdk.kit.ILogin;
import cn.norvavio.yun.meetingsdk.kit.StartHelper;
import cn.norvavio.yun.meetingsdk.kit.register.KMeetingRegister;
import cn.norvavio.yun.meetingsdk.net.ApiServer;
import cn.norvavio.yun.meetingsdk.ui.activity.MeetingActivity;
import cn.norvavio.yun.meetingsdk.ui.activity.manager.WebMeetingWrapManager;
import cn.norvavio.yun.meetingsdk.web.WebMeetingWrap;

public class KMeeting implements IKMeeting {

    public static final String TAG = "KMeeting";
    /**
     * Context from the latest init call; tokenWillExpire and renewToken read it, so it is null
     * until init runs.
     */
    private Context context;
    private KMeetingRegister kMeetingRegister = new KMeetingRegister();

    /**
     * The JVM initializes the holder class once, on first access, so the single instance is
     * created lazily.
     */
    public static class InstanceHolder {
        public static final KMeeting instance = new KMeeting();

        public static KMeeting getInstance() {
            return instance;
        }
    }

    /**
     * Private so that instances come only from the holder.
     */
    private KMeeting() {

    }

    public interface IIsMeetingId {
        void result(int status, String meetingId);
    }

    public static KMeeting getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Asks the server for meeting info and reports through the callback: -1007 when the code is
     * null or empty (no request is sent), -1008 when the request fails or returns no info, and 0
     * when info comes back; errorCode is non-zero only as passed from the failure path.
     */
    public void checkMeetingCode(String code, String wpsSid, ICheckMeetingCode callback) {
        Log.d(TAG, "checkMeetingCode() called with: code = [" + code + "]");
        if (TextUtils.isEmpty(code)) {
            if (callback != null) {
                callback.result(-1007, 0, "会议码为空");
            }
            return;
        }

        // The sid is stored on the shared ApiServer singleton before the request is issued.
        ApiServer.getInstance().setWpsSid(wpsSid);
        ApiServer.getInstance().getMeetingInfo(
                code, true,
                new HttpCallback<GetMeetingInfoResult>() {
                    @Override
                    public void onSucceed(int code, GetMeetingInfoResult result) {
                        Log.d(TAG, "checkMeetingCode onSucceed");
                        // An empty success body is reported the same way as a failed request.
                        if (result == null) {
                            if (callback != null) {
                                callback.result(-1008, 0, "会议不存在或已结束");
                            }
                            return;
                        }
                        if (callback != null) {
                            callback.result(0, 0, "");
                        }
                    }

                    @Override
                    public void onFailed(int code, int errorCode, String errorMsg) {
                        Log.d(TAG, "checkMeetingCode onFailed  errorCode = " + errorCode + "    errorMsg = " + errorMsg);
                        if (callback != null) {
                            callback.result(-1008, errorCode, "会议不存在或已结束");
                        }
                    }
                },
                "checkMeetingCode"
        );
    }

    @Override
    public void init(
            Context context,
            String token,
            KMeetingInitConfig kMeetingInitConfig,
            IKMeetingCallBack initCallBack
    ) {
        // Passing an empty auth code makes callBackRegisterResult skip the login step.
        init(context, token, "", kMeetingInitConfig, initCallBack);
    }

    private String authCode;
    private KMeetingInitConfig kMeetingInitConfig;

    @Override
    public void init(
            Context context,
            String token,
            String authCode,
            KMeetingInitConfig kMeetingInitConfig,
            IKMeetingCallBack callBack
    ) {
        Log.d(TAG, "init");
        // Fields are stored before the null check, so even a null context is reported through the
        // callback just supplied.
        try {
            this.context = context;
            this.kMeetingInitConfig = kMeetingInitConfig;
            kMeetingCallBack = callBack;
            this.authCode = authCode;
            if (context == null) {
                Log.d(TAG, "init context is null");
                callBackRegisterResult(
                        -1000,
                        0, "传入上下文为空");
                return;
            }
            // 此处的appContext必须是Application才可以
            MeetingSDKApp.getInstance().init(context.getApplicationContext());
            boolean disableLog = kMeetingInitConfig == null || !kMeetingInitConfig.disableLog;
            MeetingSDKLogUtils.init(disableLog, context);
            PrivatizationConfig.INSTANCE.init();
            AppUtil.getInstance().setAppName(getAppName());
            AppUtil.getInstance().setAppLogoId(getAppLogo());
            if (kMeetingRegister == null) {
                kMeetingRegister = new KMeetingRegister();
            }
            // The queue stays blocked until callBackRegisterResult unblocks it; the null-context
            // branch, the catch block and the register callback all lead there.
            MeetingRequestQueue.getInstance().block();
            KMeeting meeting = this;
            kMeetingRegister.register(
                    context,
                    token,
                    null,
                    false,
                    (code, errorCode, msg) -> meeting.callBackRegisterResult(code, errorCode, msg)
            );
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during setup is reported as code -1 with the exception's message.
            callBackRegisterResult(-1, 0, e.getMessage());
        }
    }

    @Override
    public StartHelper getStartHelper() {
        // Each call returns a new helper; nothing is cached here.
        return new StartHelper();
    }

    /**
     * Callback from the most recent init; a later init replaces it, and renewal and expiry report
     * to whichever is current.
     */
    private IKMeetingCallBack kMeetingCallBack = null;

    /**
     * Shared end point of init. It unblocks the request queue, passes the result on, then, when an
     * auth code was given, runs login and forwards its outcome to onLogin. Login starts whatever
     * the code value is.
     */
    private void callBackRegisterResult(int code, int errorCode, String msg) {
        Log.d(TAG, "callBackRegisterResult() called with: code = [" + code + "], errorCode = [" + errorCode + "], msg = [" + msg + "]");
        MeetingRequestQueue.getInstance().unBlock();
        if (kMeetingCallBack != null) {
            kMeetingCallBack.result(code, errorCode, msg);
        }
        if (!TextUtils.isEmpty(authCode)) {
            login(authCode, (loginCode, loginMsg, loginSid) -> {
                if (kMeetingCallBack != null) {
                    kMeetingCallBack.onLogin(loginCode, loginMsg, loginSid);
                }
            });
        }
    }

    /**
     * When the app's package is in the constant package set, renewal is started here with an empty
     * token; otherwise the caller is told through onTokenPrivilegeWillExpire and is expected to
     * call renewToken.
     */
    public void tokenWillExpire() {
        Log.d(TAG, "tokenWillExpire() called");
        if (isKingSoftFamily(context)) {
            renewToken("");
        } else {
            if (kMeetingCallBack != null) {
                kMeetingCallBack.onTokenPrivilegeWillExpire();
            }
        }
    }

    @Override
    public void renewToken(String newToken) {
        Log.d(TAG, "renewToken");
        if (kMeetingRegister == null) {
            kMeetingRegister = new KMeetingRegister();
        }
        // Unlike init, this passes true as the fourth register argument, reports to resultNewToken
        // rather than result, and leaves the request queue alone.
        kMeetingRegister.register(context, newToken, null, true, (code, errorCode, msg) ->{
            if (kMeetingCallBack != null) {
                kMeetingCallBack.resultNewToken(code, errorCode, msg);
            }
        });
    }

    @Override
    public PendingIntent getPendingIntent(Context context) {
        if (context == null) {
            return null;
        }
        Intent intent = new Intent(context, MeetingActivity.class);
        // The extra marks the launch as coming from the notification bar so MeetingActivity can
        // tell it apart.
        intent.putExtra("MeetingIntentType_key", "NOTIFY_BAR_JUMP");
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls share one PendingIntent
        // whose extras are replaced; Android 12 and later require an explicit mutability flag such
        // as FLAG_IMMUTABLE.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private String getPackageName(Context context) {
        if (context == null) {
            return "";
        }
        return context.getPackageName();
    }

    /**
     * Exact string match against the constant package set; a null context gives an empty name and
     * therefore false.
     */
    public boolean isKingSoftFamily(Context context) {
        String packageName = getPackageName(context);
        Log.d(TAG, "isKingSoftFamily() called with: packageName = [" + packageName + "]");
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        for (String name : KMeetingConstant.KingSoftFamily.PACKAGE_SET) {
            if (packageName.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Trades the auth code for an encrypted sid. A failed request, null data, an empty sid or any
     * exception during decryption all yield -1006 with an empty sid; on success the component gets
     * 0 and the decrypted sid.
     */
    public void login(String authCode, ILogin component) {
        Log.d(TAG, "login() called");
        ApiServer.getInstance().kMeetingLogin(authCode, new HttpCallback<KMeetingLoginBean>() {
            @Override
            public void onFailed(int code, int errorCode, String errorMsg) {
                Log.d(TAG, "KMeeting Login Fail errorCode = " + errorCode + "   errorMsg = " + errorMsg);
                if (component != null) {
                    component.result(-1006, "登陆信息验证失败", "");
                }
            }

            @Override
            public void onSucceed(int code, KMeetingLoginBean data) {
                Log.d(TAG, "KMeeting Login Success");
                try {
                    if (data == null) {
                        if (component != null) {
                            component.result(-1006, "登陆信息验证失败", "");
                        }
                        return;
                    }
                    String eWpsSid = data.wps_sid;
                    if (TextUtils.isEmpty(eWpsSid)) {
                        Log.d(TAG, "eWpsSid is null");
                        if (component != null) {
                            component.result(-1006, "登陆信息验证失败", "");
                        }
                        return;
                    }
                    // Decryption errors are thrown and land in the catch below.
                    String wpsSid = EncryptDecryptUtil.INSTANCE.decrypt(KMeetingConstant.Authentication.getsSk(), eWpsSid);
                    Log.d(TAG, "KMeeting Login wpsSid decrypted");
                    if (component != null) {
                        component.result(0, "", wpsSid);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "KMeeting Login Have Exception is " + e.getMessage());
                    if (component != null) {
                        component.result(-1006, "登陆信息验证失败", "");
                    }
                }
            }
        }, "getWpsSidByAuthCode");
    }

    /**
     * Creates an empty config when none exists, so it can be called before init; a later init
     * replaces the whole config with its own argument and drops this setting.
     */
    public void setKMeetingFunctionConfig(KMeetingInitConfig.KMeetingFunctionConfig kMeetingFunctionConfig) {
        if (kMeetingInitConfig == null) {
            kMeetingInitConfig = new KMeetingInitConfig();
        }
        kMeetingInitConfig.functionConfig = kMeetingFunctionConfig;
    }

    /**
     * Once infoConfig is present its appName is returned even if null; the fixed default is used
     * only when the config or infoConfig is missing. init copies the result into AppUtil.
     */
    public String getAppName() {
        if (kMeetingInitConfig != null && kMeetingInitConfig.infoConfig != null) {
            return kMeetingInitConfig.infoConfig.appName;
        }
        return "金山会议";
    }

    /**
     * As with the name, a present infoConfig whose appLogo was never set yields 0 instead of the
     * bundled drawable.
     */
    public int getAppLogo() {
        if (kMeetingInitConfig != null && kMeetingInitConfig.infoConfig != null) {
            return kMeetingInitConfig.infoConfig.appLogo;
        }
        return R.drawable.meetingsdk_home_icon_logo;
    }

    public KMeetingInitConfig getInitConfig() {
        return kMeetingInitConfig;
    }

    /**
     * Lookup order: infoConfig's shareBaseUrl, then the base URL of the privatization entry keyed
     * "meeting", then an empty string.
     */
    public String getShareBaseUrl() {
        if (kMeetingInitConfig != null && kMeetingInitConfig.infoConfig != null) {
            return kMeetingInitConfig.infoConfig.shareBaseUrl;
        }
        PrivatizationConfigBean privatizationConfigBean = PrivatizationConfig.INSTANCE.getPrivatizationMap().get("meeting");
        if (privatizationConfigBean != null) {
            return privatizationConfigBean.getBaseUrl();
        }
        return "";
    }

    @Override
    public boolean isInMeeting() {
        // With no active wrap there is no meeting, so false is returned.
        WebMeetingWrap webMeetingWrap = WebMeetingWrapManager.getInstance().getWebMeetingWrap();
        if (webMeetingWrap != null) {
            boolean isInMeeting = webMeetingWrap.isInMeeting();
            LogUtil.d(TAG, "webMeetingWrap no null isInMeeting is " + isInMeeting);
            return isInMeeting;
        }
        LogUtil.d(TAG, "isInMeeting webMeetingWrap is null");
        return false;
    }

    @Override
    public boolean closeMeeting() {
        WebMeetingWrap webMeetingWrap = WebMeetingWrapManager.getInstance().getWebMeetingWrap();
        if (webMeetingWrap != null) {
            // Returns the wrap's own close result; false when no wrap exists.
            boolean isInMeeting = webMeetingWrap.closeMeeting();
            LogUtil.d(TAG, "webMeetingWrap no null closeMeeting is " + isInMeeting);
            return isInMeeting;
        }
        LogUtil.d(TAG, "closeMeeting webMeetingWrap is null");
        return false;
    }

    @Override
    public boolean isSameMeeting(String code) {
        WebMeetingWrap webMeetingWrap = WebMeetingWrapManager.getInstance().getWebMeetingWrap();
        if (webMeetingWrap != null) {
            // The comparison is left entirely to the wrap; without one the answer is false.
            boolean isSame = webMeetingWrap.isSameMeeting(code);
            LogUtil.d(TAG, "webMeetingWrap no null isSameMeeting is " + isSame);
            return isSame;
        }
        LogUtil.d(TAG, "isSameMeeting webMeetingWrap is null");
        return false;
    }

    public String getNotificationChannelId() {
        if (kMeetingInitConfig != null && kMeetingInitConfig.notificationConfig != null) {
            return kMeetingInitConfig.notificationConfig.channelId;
        }
        // Same channel id as the default built in getNotificationConfig, so both getters agree
        // when no config is given.
        String defaultChannelId = "WPSYunRtcChannel";
        LogUtil.i(TAG, "return default channelId = " + defaultChannelId);
        return defaultChannelId;
    }

    public KMeetingInitConfig.KMeetingNotificationConfig getNotificationConfig() {
        if (kMeetingInitConfig != null && kMeetingInitConfig.notificationConfig != null) {
            return kMeetingInitConfig.notificationConfig;
        }
        // Built fresh on each call with notification id 100021, leaving title and content null and
        // logo 0.
        KMeetingInitConfig.KMeetingNotificationConfig kMeetingNotificationConfig = new KMeetingInitConfig.KMeetingNotificationConfig(
                "WPSYunRtcChannel",
                "WPSYunRtcNotify",
                100021
        );
        LogUtil.i(TAG, "return default kMeetingInitConfig = " + kMeetingNotificationConfig.toString());
        return kMeetingNotificationConfig;
    }

}
