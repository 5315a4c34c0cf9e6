/*
 * Exposes the meeting SDK to Weex JavaScript through three UI-thread methods: init logs in,
 * startPage opens the meeting home page and showMeetingPage joins a meeting by code. init rejects
 * a missing oauthCode, builds the static initConfig once, creates the shared
 * Constant.meetingCallback and calls KMeeting init; its onLogin result stores wpssid in
 * Constant.wpssid and answers JavaScript. The page methods pass that stored wpssid and the shared
 * callback to the SDK start helper, so they rely on a prior successful login. Each method acts
 * only when the Weex instance's context is an Activity.
 */
package com.syrotro.ecs.plugin.meeting;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import cn.norvavio.yun.meetingsdk.IKMeetingCallBack;
import cn.norvavio.yun.meetingsdk.KMeeting;
import cn.norvavio.yun.meetingsdk.KMeetingInitConfig;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.external.EnterMeetingData;
import cn.norvavio.yun.meetingsdk.external.EnterMeetingParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.syrotro.ecs.plugin.kMeetingImpl.Constant;
import com.syrotro.ecs.plugin.kMeetingImpl.MeetingCallback;

public class MeetingModule extends WXModule {

    private final String TAG = MeetingModule.class.getSimpleName();
    /**
     * Static, so it outlives module instances: it is built on the first initMeeting and reused by
     * every later init in the process.
     */
    public static KMeetingInitConfig initConfig;

    /**
     * 初始化会议SDK，登录结果通过callback返回
     *
     * @param payload
     * @param callback
     */
    @JSMethod(uiThread = true)
    public void init(JSON payload, final JSCallback callback) {
        Log.i(TAG, "会议init开始");
        final JSONObject json = new JSONObject();
        // Without an Activity context the method only logs and returns, and the callback is not
        // invoked, so JavaScript gets no reply.
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
            try {
                final Activity currentActivity = (Activity) mWXSDKInstance.getContext();
                // Mapping runs inside the try, so a null payload or a field of the wrong type ends
                // in the catch and a failure reply.
                final MeetingInitPayload meetingInitPayload = payload.toJavaObject(MeetingInitPayload.class);
                Log.i(TAG, "meetingInitPayload:" + meetingInitPayload);
                // Only oauthCode is checked; a null or empty token still reaches the SDK init.
                if (meetingInitPayload.getOauthCode() == null || "".equals(meetingInitPayload.getOauthCode())) {
                    json.put("success", false);
                    json.put("message", "oauthCode Not Found");
                    Log.e(TAG, "json:" + json.toJSONString());
                    // invokeAndKeepAlive keeps the JS callback usable, which matters because on
                    // the success path the same callback is answered later from onLogin rather
                    // than here.
                    callback.invokeAndKeepAlive(json);
                    return;
                }
                // The channel is set on the SDK app singleton before init, with the same value the
                // start helper later receives.
                MeetingSDKApp.getInstance().setChannel("northwind");
                // Returns once the SDK call is issued; the login outcome arrives asynchronously
                // through onLogin.
                initMeeting(currentActivity, meetingInitPayload, callback);

            } catch (Exception e) {
                Log.i(TAG, e.getMessage(), e);
                json.put("success", false);
                json.put("message", "初始化会议失败");
                Log.e(TAG, "json:" + json.toJSONString());
                callback.invokeAndKeepAlive(json);
                return;
            }
        }
        Log.i(TAG, "会议init方法结束");
    }


    private void initMeeting(Activity currentActivity, MeetingInitPayload meetingInitPayload, final JSCallback callback) {
        // Credentials are logged only as present (***) or null, never their values.
        Log.d(TAG, "initMeeting token = " + (meetingInitPayload.getToken() == null ? null : "***"));
        Log.d(TAG, "initMeeting getOauthCode = " + (meetingInitPayload.getOauthCode() == null ? null : "***"));

        // 配置只在第一次初始化时创建
        if (initConfig == null) {
            Log.d(TAG, "initConfig null = ");
            // Because initConfig is never reset, the config in a later init payload is ignored;
            // e.g. a first call without config fixes the default function config for the rest of
            // the process.
            initConfig = new KMeetingInitConfig();
            // With no config in the payload a default-constructed function config is used.
            if (meetingInitPayload.getConfig() == null) {
                KMeetingInitConfig.KMeetingFunctionConfig functionConfig = new KMeetingInitConfig.KMeetingFunctionConfig();
                initConfig.functionConfig = functionConfig;
            } else {
                initConfig.functionConfig = meetingInitPayload.getConfig();
            }
            // Notification settings are fixed values, with the SDK's own logo drawable as the
            // icon.
            KMeetingInitConfig.KMeetingNotificationConfig notificationConfig =
                    new KMeetingInitConfig.KMeetingNotificationConfig(
                            "syrotro-meeting",
                            "syrotro-meeting-notify",
                            100021,
                            "北风会议",
                            "北风会议中，点击进入",
                            R.drawable.meetingsdk_ic_logo
                    );
            initConfig.notificationConfig = notificationConfig;

            // infoConfig is only created when the SDK object does not already supply one; either
            // way its name, logo and share URL are overwritten below.
            if (initConfig.infoConfig == null) {
                initConfig.infoConfig = new KMeetingInitConfig.KMeetingInfoConfig();
            }
            initConfig.infoConfig.appName = "北风家园";
            initConfig.infoConfig.appLogo = R.drawable.meetingsdk_ic_logo;
            initConfig.infoConfig.shareBaseUrl = "meetingkit.demo.cn";
        }

        // The shared callback is built once with the Activity current at that time; later calls
        // from other Activities reuse that first instance.
        if (Constant.meetingCallback == null) {
            Constant.meetingCallback = new MeetingCallback(currentActivity);
        }

        KMeeting.getInstance().init(currentActivity, meetingInitPayload.getToken(),
                meetingInitPayload.getOauthCode(), initConfig, new IKMeetingCallBack() {
                    @Override
                    public void result(int code, int errorCode, String msg) {
                        // The result, token-expiry and new-token callbacks only log; JavaScript
                        // hears nothing from them.
                        Log.d(TAG, "initMeeting code = " + code + "     errorCode = " + errorCode + "      msg = " + msg);
                    }

                    @Override
                    public void onTokenPrivilegeWillExpire() {
                        Log.d(TAG, "onTokenPrivilegeWillExpire() called");
                    }

                    @Override
                    public void resultNewToken(int code, int errorCode, String msg) {
                        Log.d(TAG, "resultNewToken code = " + code + "     errorCode = " + errorCode + "      msg = " + msg);
                    }

                    @Override
                    public void onLogin(int code, String msg, String wpssid) {
                        Log.d(TAG, "onLogin() called with: code = [" + code + "], msg = [" + msg + "], wpssid = [" + (wpssid == null ? null : "***") + "]");
                        final JSONObject json = new JSONObject();
                        // Code 0 is login success: wpssid is kept in Constant.wpssid for the start
                        // helper calls. On failure the previous wpssid, if any, is left in place.
                        if (code == 0) {
                            Constant.wpssid = wpssid;
                            json.put("success", true);
                            json.put("message", "初始化会议成功");
                            Log.e(TAG, "json:" + json.toJSONString());
                            callback.invokeAndKeepAlive(json);
                        } else {
                            json.put("success", false);
                            json.put("message", "初始化会议失败");
                            Log.e(TAG, "json:" + json.toJSONString());
                            callback.invokeAndKeepAlive(json);
                        }
                    }
                });
    }

    @JSMethod(uiThread = true)
    public void startPage(JSON payload, final JSCallback callback) {
        Log.i(TAG, "会议startMeetingHomePage");
        final JSONObject json = new JSONObject();
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
            try {
                final Activity currentActivity = (Activity) mWXSDKInstance.getContext();
                // The config may be null here; startMeetingHomePage substitutes a default.
                MeetingInitPayload meetingInitPayload = payload.toJavaObject(MeetingInitPayload.class);
                KMeetingInitConfig.KMeetingFunctionConfig config = meetingInitPayload.getConfig();
                startMeetingHomePage(currentActivity, config);
            } catch (Exception e) {
                Log.i(TAG, e.getMessage(), e);
                json.put("success", false);
                json.put("message", "会议首页失败");
                Log.e(TAG, "json:" + json.toJSONString());
                callback.invokeAndKeepAlive(json);
                return;
            }
            // Success only means startMeetingHomePage returned without throwing; nothing waits for
            // the page itself.
            json.put("success", true);
            json.put("message", "会议首页成功");
            Log.e(TAG, "json:" + json.toJSONString());
            callback.invokeAndKeepAlive(json);
        }
        Log.i(TAG, "会议startMeetingHomePage");
    }


    /**
     * 按传入的会议号和音视频开关进入会议
     * @param payload
     * @param callback
     */
    @JSMethod(uiThread = true)
    public void showMeetingPage(JSON payload, final JSCallback callback) {
        Log.i(TAG, "会议enterMeeting" + payload.toJSONString());
        final JSONObject json = new JSONObject();
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
            try {
                final Activity currentActivity = (Activity) mWXSDKInstance.getContext();
                MeetingOpenPayload meetingOpenPayload = payload.toJavaObject(MeetingOpenPayload.class);
                EnterMeetingParams params = new EnterMeetingParams();
                // Missing switches map to false, e.g. a payload with only cameraOn true opens the
                // camera with mic and speaker off.
                params.isOpenMic = meetingOpenPayload.isMicrophoneOn();
                params.isOpenSpeaker = meetingOpenPayload.isSpeakerOn();
                params.isOpenCamera = meetingOpenPayload.isCameraOn();

                EnterMeetingData data = new EnterMeetingData();
                // The meeting string is used as the access code exactly as given.
                data.accessCode = meetingOpenPayload.getMeetingData();
                data.params = params;

                if (Constant.meetingCallback == null) {
                    Constant.meetingCallback = new MeetingCallback(currentActivity);
                }
                // The JS callback is stored on the shared callback object, replacing one set by an
                // earlier showMeetingPage.
                Constant.meetingCallback.joinCallback = callback;

                KMeetingInitConfig.KMeetingFunctionConfig config = meetingOpenPayload.getConfig();
                // A null payload config becomes a default one, so enterMeeting always receives an
                // object.
                if (config == null) {
                    config = new KMeetingInitConfig.KMeetingFunctionConfig();
                }

                enterMeeting(currentActivity, data, config);
                // Reported as soon as enterMeeting returns without throwing.
                json.put("success", true);
                json.put("message", "进入会议成功");
                Log.i(TAG, "json:" + json.toJSONString());
                callback.invokeAndKeepAlive(json);
            } catch (Exception e) {
                Log.i(TAG, e.getMessage(), e);
                json.put("success", false);
                json.put("message", "进入会议");
                Log.e(TAG, "json:" + json.toJSONString());
                callback.invokeAndKeepAlive(json);
            }
        }
    }


    /**
     * 打开会议首页
     */
    private void startMeetingHomePage(Activity currentActivity, KMeetingInitConfig.KMeetingFunctionConfig functionConfig) {
        Log.i(TAG, "Constant.wpssid:" + (Constant.wpssid == null ? null : "***"));
        // A null config is replaced, then disableChat is forced false on whichever object is used,
        // so a caller's disableChat true has no effect on the home page and the caller's config
        // object is changed in place.
        if (functionConfig == null) {
            functionConfig = new KMeetingInitConfig.KMeetingFunctionConfig();
        }
        functionConfig.disableChat = false;
        // Uses the wpssid from the last successful onLogin; before any login it is whatever
        // Constant.wpssid holds.
        KMeeting.getInstance().getStartHelper()
                .setContext(currentActivity)
                .setWpssid(Constant.wpssid)
                .setUa("northwind")
                .setChannel("northwind")
                .setFunctionConfig(functionConfig)
                .setCallback(Constant.meetingCallback)
                .startMeetingHomePage();

    }

    /**
     * 创建会议
     */
    private void createMeeting(Activity currentActivity, KMeetingInitConfig.KMeetingFunctionConfig functionConfig) {
        // Same builder chain as the other launches, but the config is passed as given, null
        // included, and createMeeting receives null.
        KMeeting.getInstance().getStartHelper()
                .setContext(currentActivity)
                .setWpssid(Constant.wpssid)
                .setUa("northwind")
                .setChannel("northwind")
                .setFunctionConfig(functionConfig)
                .setCallback(Constant.meetingCallback)
                .createMeeting(null);
    }


    /**
     * 进入会议
     *
     * @param currentActivity
     * @param enterMeetingData
     * @param functionConfig
     */
    private void enterMeeting(Activity currentActivity, EnterMeetingData enterMeetingData, KMeetingInitConfig.KMeetingFunctionConfig functionConfig) {
        Log.i(TAG, "进入会议" + JSONObject.toJSONString(enterMeetingData));
        Log.i(TAG, "Constant.wpssid" + (Constant.wpssid == null ? null : "***"));
        // Unlike the home page, the config's disableChat is passed through untouched.
        KMeeting.getInstance().getStartHelper()
                .setContext(currentActivity)
                .setWpssid(Constant.wpssid)
                .setUa("northwind")
                .setChannel("northwind")
                .setCallback(Constant.meetingCallback)
                .setFunctionConfig(functionConfig)
                .enterMeeting(enterMeetingData);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onActivityDestroy() {
        if (mWXSDKInstance != null && mWXSDKInstance.getContext() instanceof Activity) {
            Activity currentActivity = (Activity) mWXSDKInstance.getContext();
        }
        super.onActivityDestroy();
    }


}
