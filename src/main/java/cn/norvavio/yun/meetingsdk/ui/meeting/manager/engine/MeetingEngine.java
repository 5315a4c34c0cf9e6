/*
 * Runs one meeting for the screen through four controllers (RTC, socket, dynamic subscription,
 * chat) and a set of plugins, which enterMeeting creates once. The join runs in steps:
 * enterMeeting parses the address, and joinMeeting asks the server over HTTP. Success stores the
 * user id and has each controller join; the socket's open sets inMeeting and asks for the info,
 * the users and the token. The token reply joins the RTC channel, and onRtcJoined then applies the
 * address's switches. The inMeeting and joinChannel flags in meetingData gate most actions, and
 * every leave path clears them through leaveQuietly.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import app.meeting.chat.MeetingChatViewModel;
import app.meeting.status.MeetingDeviceStatus;
import cn.norvavio.yun.ksrtckit.rtc.KSRTCEngine;
import cn.norvavio.yun.ksrtckit.rtc.listener.KSRTCCallBackAdapter;
import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCBeautyOptions;
import cn.norvavio.yun.meeting.common.bean.bus.CombUser;
import cn.norvavio.yun.meeting.common.bean.config.FunctionConfigManager;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingFileBus;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBean;
import cn.norvavio.yun.meeting.common.bean.server.DurationBalanceNotification;
import cn.norvavio.yun.meeting.common.bean.server.NotificationMeetingClose;
import cn.norvavio.yun.meeting.common.bean.server.NotificationMeetingHostChanged;
import cn.norvavio.yun.meeting.common.bean.server.NotificationMeetingSpeakerChanged;
import cn.norvavio.yun.meeting.common.bean.server.RtcTokenGetResponse;
import cn.norvavio.yun.meeting.common.bean.websocket.multidevice.NotificationMultiDeviceMsgBean;
import cn.norvavio.yun.meeting.common.collection.subscribe_fee.SubscribeFeesReportManager;
import cn.norvavio.yun.meeting.common.collection.subscribe_fee.callback.IMeetingRtcCtrlCallBack;
import cn.norvavio.yun.meeting.common.data.DataHelper;
import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meeting.common.debug.ui.panel.MeetingDebugPanel;
import cn.norvavio.yun.meeting.common.debug.viewmodel.DevelopDataHelper;
import cn.norvavio.yun.meeting.common.net.http.callback.HttpCallback;
import cn.norvavio.yun.meeting.common.net.socket.callback.MSBaseCallBackAdapter;
import cn.norvavio.yun.meeting.common.net.socket.callback.MSNotifyCallBackAdapter;
import cn.norvavio.yun.meeting.common.net.socket.callback.MSResponseCallBackAdapter;
import cn.norvavio.yun.meeting.common.net.socket.callback.MeetingSocketCallBackAdapter;
import cn.norvavio.yun.meetingbase.bean.IdName;
import cn.norvavio.yun.meetingbase.bean.ShareLinkBean;
import cn.norvavio.yun.meetingbase.bean.TimeBillBatchData;
import cn.norvavio.yun.meetingbase.bean.websocket.BaseNotificationMessage;
import cn.norvavio.yun.meetingbase.bean.websocket.ErrorResponse;
import cn.norvavio.yun.meetingbase.bean.websocket.NotificationMeetingExpire;
import cn.norvavio.yun.meetingbase.common.recycler.IRecyclerItemType;
import cn.norvavio.yun.meetingbase.util.DeviceUtil;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingbase.util.ToastUtil;
import cn.norvavio.yun.meetingsdk.tvlink.socket.TVWebSocketManager;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.bean.eventbus.LocalSpeakerSwitchEvent;
import cn.norvavio.yun.meetingsdk.bean.meeting.CreateMeetingInfo;
import cn.norvavio.yun.meetingsdk.bean.meeting.JoinMeetingParams;
import cn.norvavio.yun.meetingsdk.bean.meeting.JoinedMeetingInfo;
import cn.norvavio.yun.meetingsdk.ui.dialog.MeetingCommonDialog;
import cn.norvavio.yun.meetingsdk.ui.meeting.index.viewModel.MeetingActionProxy;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.IMeetingBaseCtrl;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.imchat.IMeetingIMCtrl;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.imchat.IMeetingIMCtrlCallBack;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.imchat.MeetingIMCtrl;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.rtc.IMeetingRtcCtrl;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.rtc.MeetingRtcCtrl;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.socket.IMeetingWSSCtrl;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.socket.MeetingWSSCtrl;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.subscribe.DynaSubScribeCtrl;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.data.MeetingData;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.plugin.FallbackToAudioOnlyTipsPlugin;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.plugin.ForScreenPlugin;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.plugin.MEExpirePlugin;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.plugin.MEFeesReportPlugin;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.plugin.MEPushStreamCountPlugin;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.tool.JoinMeetingOpenCameraTool;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.tool.MeetingSpeakApplyTool;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.viewmodel.MeetingEvent;
import cn.norvavio.yun.meetingsdk.ui.meeting.net.MeetingApiServer;
import cn.norvavio.yun.meetingsdk.ui.meeting.userlist.UserListFragment;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.itempage.VPControlFragment;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.IMeetingChildView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.MeetingChildBaseView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.MeetingViewManager;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.IMeetingBottomView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.panel.DocPermissionPanel;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.panel.ShareChoosePanelView;
import cn.norvavio.yun.meetingbase.widget.webview.MeetingWebViewTool;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.main.IMeetingMainView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.main.MeetingMainViewBase;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.itempage.VPChatPanelFragment;
import cn.norvavio.yun.meetingsdk.ui.viewmodel.MeetingDataViewModel;
import cn.norvavio.yun.meetingsdk.web.IWebMeetingCallback;
import websocket.WebsocketApiHelper;

/**
 * The in-meeting hub the meeting screen creates: it joins the meeting (the server's join gives this
 * device its id, the meeting socket brings the meeting, its users and the RTC token, the RTC channel
 * is joined with it), drives the local microphone, speaker, audio route and camera through the RTC
 * and websocket controllers, and hands the meeting's events to the screen and its plugins.
 */
public class MeetingEngine implements IMeetingEngine {
    private static final String TAG = "MeetingEngine";
    /** Request code of the microphone permission asked when the microphone is opened. */
    public static final int REQUEST_CODE_AUDIO = 1001;
    /** Event code the screen gets when the host changed, and when a presenter was made. */
    public static final int NOTIFY_HOST_CHANGED = 14;
    public static final int NOTIFY_SPEAKER_CHANGED = 13;
    /** Leave reasons in MeetingData: the meeting was ended, this client left. */
    public static final int LEAVE_REASON_FINISHED = 100;
    public static final int LEAVE_REASON_LEFT = 260;
    /** The chat panel's tag, which the pad's bottom menu knows. */
    public static final String CHAT_PANEL_TAG = "cn.norvavio.yun.meetingsdk.ui.chatroom.ChatPanelFragment";

    private final FragmentActivity activity;
    private final IMeetingMainView mainView;
    private final FragmentManager fragmentManager;
    private final IWebMeetingCallback callback;
    private final TimeBillBatchData timeBillBatchData;
    /**
     * Every runOnUiThread posts here. destroyMeeting empties the queue, and once destroyed is set
     * nothing new is posted.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * One per engine; its inMeeting, joinChannel and leave-reason fields are the state that the
     * join, leave and button paths read and write.
     */
    private final MeetingData meetingData = new MeetingData();
    private final MeetingActionProxy meetingProxy = new MeetingActionProxy(this);
    private final SubscribeFeesReportManager feesReportManager = new SubscribeFeesReportManager();
    /**
     * Scoped to the activity through ViewModelProvider, so engines built on the same activity
     * share it; enterMeeting and resetData clear its data.
     */
    private MeetingDataViewModel meetingVM;
    /**
     * Null until initView; the UI helpers check it before use.
     */
    private MeetingViewManager viewManager;

    private MeetingRtcCtrl rtcCtrl;
    private MeetingWSSCtrl wssCtrl;
    private DynaSubScribeCtrl dynaSubScribeCtrl;
    private MeetingIMCtrl imCtrl;
    /**
     * The four controllers in creation order: RTC, socket, subscription, chat. Every stage call
     * goes to them in this order.
     */
    private final List<IMeetingBaseCtrl<?>> ctrls = new ArrayList<>();

    private MEExpirePlugin expirePlugin;
    private MEFeesReportPlugin feesReportPlugin;
    private FallbackToAudioOnlyTipsPlugin fallbackPlugin;
    private MEPushStreamCountPlugin pushStreamCountPlugin;
    private ForScreenPlugin forScreenPlugin;
    /** The developer's panels (developer mode only) and the remote videos subscribed, by RTC uid. */
    private MeetingDebugPanel debugPanel;
    /**
     * A copy-on-write set, so the debug panel's supplier can read it while
     * muteUserRemoteVideoStream changes it.
     */
    private final Set<Integer> subscribedVideos = new java.util.concurrent.CopyOnWriteArraySet<>();

    private String meetingUrl;
    /**
     * The code from the address's last path segment; accessCode() prefers the server's code once
     * the meeting info has arrived.
     */
    private String accessCode;
    /** The switches the meeting's address carries for the join: microphone, speaker, camera. */
    private boolean openMicOnJoin;
    private boolean openSpeakerOnJoin = true;
    private boolean openCameraOnJoin;
    /** A fresh token is asked once when the RTC channel refuses one. */
    private boolean tokenRetried;
    /** The microphone was asked open while its permission was being asked for. */
    private int pendingMicType = -1;
    /**
     * Set once by destroyMeeting; the join callbacks and runOnUiThread check it and do nothing
     * afterwards.
     */
    private boolean destroyed;
    /**
     * A non-zero mask hides the microphone icon or the name text in video views; 0 shows them.
     */
    private int forbidVideoViewMicMask;
    private int forbidVideoViewNameMask;

    public MeetingEngine(FragmentActivity activity, IMeetingMainView mainView, FragmentManager fragmentManager,
                         IWebMeetingCallback callback, TimeBillBatchData timeBillBatchData) {
        this.activity = activity;
        this.mainView = mainView;
        this.fragmentManager = fragmentManager;
        this.callback = callback;
        this.timeBillBatchData = timeBillBatchData;
        this.meetingVM = new ViewModelProvider(activity).get(MeetingDataViewModel.class);
    }

    // ---- the meeting's stages ----

    /**
     * Takes the meeting's code and the join switches from its address
     * (".../office/meeting/{code}?microphone=1&speaker=1&camera=0"), starts the controllers and
     * plugins and joins.
     */
    @Override
    public void enterMeeting(String meetingUrl, String wpsSid, String meetingUA) {
        LogUtil.d(TAG, "enterMeeting url = " + meetingUrl);
        this.meetingUrl = meetingUrl;
        // A null url parses as an empty string, so the code is null and joinMeeting then exits
        // with leave reason 404. Example: ".../office/meeting/abc?microphone=1&speaker=0" gives
        // code abc, the microphone open, the speaker closed and the camera closed.
        Uri uri = Uri.parse(meetingUrl == null ? "" : meetingUrl);
        accessCode = uri.getLastPathSegment();
        meetingData.accessCode = accessCode;
        // Defaults apply when a parameter is missing: the microphone and camera open only on "1",
        // and the speaker stays open unless the value is "0".
        openMicOnJoin = "1".equals(uri.getQueryParameter("microphone"));
        openSpeakerOnJoin = !"0".equals(uri.getQueryParameter("speaker"));
        openCameraOnJoin = "1".equals(uri.getQueryParameter("camera"));
        // Clears the view model's data from any earlier meeting before the controllers and plugins
        // are started or reused.
        meetingVM.clearData();
        // Both calls return early once they have run, so a second enterMeeting reuses the first
        // call's controllers and plugins.
        initCtrollers();
        initManager();
        // Every controller gets the raw address and ids before the join starts.
        for (IMeetingBaseCtrl<?> ctrl : ctrls) {
            ctrl.enterMeeting(meetingUrl, wpsSid, meetingUA);
        }
        joinMeeting();
    }

    /** The server's join gives this device its id in the meeting; the socket opens with it. */
    @Override
    public void joinMeeting() {
        // With an empty code the meeting ends at once with leave reason 404, before any request is
        // sent.
        if (TextUtils.isEmpty(accessCode)) {
            meetingData.setLeaveMeetingReason(404);
            mainView.exitMeeting();
            return;
        }
        // Clears the leave flags and the token retry, so a rejoin through reLoadMeeting starts
        // fresh.
        meetingData.leaveMeetingReason = -1;
        meetingData.isToLeaveMeeting = false;
        meetingData.isMeetingFinish = false;
        tokenRetried = false;
        // Joins as this device, by its device id and name, with multi-device support and the
        // device prompt switched on.
        JoinMeetingParams params = new JoinMeetingParams().setAccessCode(accessCode)
                .setDeviceID(MeetingSDKApp.getInstance().getDeviceId()).setDeviceName(DeviceUtil.getDeviceName())
                .setSupportMultiDevice(true).setShouldDevicePrompt(true);
        MeetingApiServer.toJoinMeeting(params, true, new HttpCallback<JoinedMeetingInfo>() {
            @Override
            public void onSucceed(int what, JoinedMeetingInfo response) {
                // A reply that arrives after destroy, a null reply, or one without a user id is
                // ignored.
                if (destroyed || response == null || TextUtils.isEmpty(response.userId)) {
                    return;
                }
                LogUtil.d(TAG, "joined as " + response.userId);
                // The user id goes into the store before the controllers join, because
                // MeetingWSSCtrl.joinMeeting reads it from there and opens no socket while it is
                // empty.
                DataEngine.INSTANCE.getDataHelper().setLocalUserId(response.userId);
                // Only the access code is filled in the info passed to the controllers and the
                // screen.
                CreateMeetingInfo info = new CreateMeetingInfo();
                info.access_code = accessCode;
                for (IMeetingBaseCtrl<?> ctrl : ctrls) {
                    ctrl.joinMeeting(info);
                }
                mainView.joinMeeting(info);
            }

            @Override
            public void onFailed(int what, int errorCode, String errorMsg) {
                LogUtil.e(TAG, "join failed " + errorCode + " " + errorMsg);
                if (destroyed) {
                    return;
                }
                // The HTTP error code becomes the leave reason the screen shows.
                meetingData.setLeaveMeetingReason(errorCode);
                mainView.exitMeeting();
            }
        });
    }

    @Override
    public void destroyMeeting() {
        LogUtil.d(TAG, "destroyMeeting");
        // Runs once; later calls return at once.
        if (destroyed) {
            return;
        }
        destroyed = true;
        // The leave request is sent only if the socket had opened; the socket controller's
        // destroyMeeting closes the socket afterwards.
        if (meetingData.inMeeting) {
            wssCtrl.sendRequestMeetingLeave();
            meetingData.inMeeting = false;
        }
        for (IMeetingBaseCtrl<?> ctrl : ctrls) {
            ctrl.destroyMeeting();
        }
        if (feesReportPlugin != null) {
            feesReportPlugin.destroyFreeReport();
        }
        if (forScreenPlugin != null) {
            forScreenPlugin.onDestroy();
        }
        // Drops pending UI posts; because destroyed is already set, none are queued after this.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void initCtrollers() {
        // Runs once: a non-empty list means the controllers already exist.
        if (!ctrls.isEmpty()) {
            return;
        }
        rtcCtrl = new MeetingRtcCtrl(this, activity);
        wssCtrl = new MeetingWSSCtrl();
        dynaSubScribeCtrl = new DynaSubScribeCtrl(this);
        imCtrl = new MeetingIMCtrl(this, activity);
        ctrls.add(rtcCtrl);
        ctrls.add(wssCtrl);
        ctrls.add(dynaSubScribeCtrl);
        ctrls.add(imCtrl);
        // Each controller receives the RTC and socket controllers; MeetingWSSCtrl keeps only the
        // RTC one.
        for (IMeetingBaseCtrl<?> ctrl : ctrls) {
            ctrl.setRTCCallBack(rtcCtrl);
            ctrl.setWSSCallBack(wssCtrl);
        }
        // The engine's own listeners are registered before any socket exists, so createWebSocket
        // attaches them to the first socket.
        wssCtrl.setCallBack(socketCallBack);
        rtcCtrl.setCallBack(rtcCallBack);
    }

    /** The plugins: hang-up countdown, fee report, audio-only fallback tips, pushed stream count. */
    @Override
    public void initManager() {
        // Guarded on the expire plugin, so the plugins are built only once.
        if (expirePlugin != null) {
            return;
        }
        expirePlugin = new MEExpirePlugin(activity, this, mainView, fragmentManager, callback);
        feesReportPlugin = new MEFeesReportPlugin(activity, this, mainView, fragmentManager, callback);
        fallbackPlugin = new FallbackToAudioOnlyTipsPlugin(activity, this, mainView, fragmentManager, callback);
        pushStreamCountPlugin = new MEPushStreamCountPlugin(activity, this, mainView, fragmentManager, callback);
        // The fallback plugin hears RTC events through the RTC controller's listener list.
        registerRtcCallBack(fallbackPlugin);
        // In developer mode the developer's floating panels (switched in the developer settings)
        // follow the meeting screen, its RTC events and the remote videos subscribed.
        if (DevelopDataHelper.getInstance().isDebuggable() && mainView instanceof LifecycleOwner) {
            MeetingDebugPanel debugPanel = new MeetingDebugPanel(activity, activity.getWindowManager());
            // The panel reads the live set of subscribed videos through a supplier.
            debugPanel.init((LifecycleOwner) mainView, () -> subscribedVideos);
            this.debugPanel = debugPanel;
            registerRtcCallBack(() -> debugPanel);
        }
        forScreenPlugin = new ForScreenPlugin(activity, this, mainView, fragmentManager, callback);
    }

    @Override
    public void initView(MeetingViewManager viewManager) {
        // Requires initManager to have run, because feesReportPlugin and pushStreamCountPlugin are
        // used here.
        this.viewManager = viewManager;
        // the code of which devices carry this account's audio and camera, for the device list and status bar
        new MeetingDeviceStatus().bindEngine(this);
        feesReportPlugin.init();
        pushStreamCountPlugin.onCreateViewed();
        for (IMeetingBaseCtrl<?> ctrl : ctrls) {
            ctrl.onCreateViewed();
        }
    }

    @Override
    public void reloadView(MeetingViewManager viewManager) {
        // The old child views are cleared before the new view manager is taken.
        removeChildViews();
        this.viewManager = viewManager;
        afterViewInit();
    }

    @Override
    public void afterViewInit() {
        // Shows the meeting view only after the socket has opened; until then onSocketOpen is what
        // shows it.
        if (meetingData.inMeeting) {
            mainView.showMeetingView();
        }
    }

    /** The screen is built: the meeting view shows and the screen stays on. */
    @Override
    public void doAction() {
        keepScreenOn(true);
        afterViewInit();
    }

    // ---- the meeting socket ----

    private final MeetingSocketCallBackAdapter socketCallBack = new MeetingSocketCallBackAdapter() {
        // The socket manager asks for three parts (base events, responses, notifications); each
        // getter returns the same fixed instance.
        private final MSBaseCallBackAdapter base = new MSBaseCallBackAdapter() {
            @Override
            public void onSocketOpen() {
                LogUtil.d(TAG, "meeting socket open");
                // inMeeting is set here, not at the HTTP join, so the socket's open is what
                // enables the buttons and the token-driven RTC join.
                meetingData.inMeeting = true;
                // The token reply arrives in onGetToken below and starts the RTC join.
                wssCtrl.requestInitData();
                mainView.showMeetingView();
                sendStartMeetingTV();
            }

            @Override
            public void onSocketClosed(int code, String reason) {
                LogUtil.d(TAG, "meeting socket closed " + code + " " + reason);
            }
        };

        private final MSResponseCallBackAdapter response = new MSResponseCallBackAdapter(null) {
            @Override
            public void onGetToken(RtcTokenGetResponse data) {
                // Only a reply with error code 0 and data joins; any other reply does nothing.
                if (data != null && data.errorCode == 0 && data.data != null) {
                    joinRtcChannel(data.data);
                }
            }

            @Override
            public void onGetNewToken(RtcTokenGetResponse data) {
                if (data != null && data.errorCode == 0 && data.data != null) {
                    // A renewed token goes straight to the RTC controller, without rejoining the
                    // channel.
                    rtcCtrl.renewToken(data.data.token);
                }
            }

            @Override
            public void onConnectError(ErrorResponse data) {
                LogUtil.e(TAG, "meeting socket refused: " + (data == null ? "" : data.errorCode));
                // The server's error code becomes the leave reason; with no data, 65534 is stored
                // instead.
                meetingData.setLeaveMeetingReason(data == null ? 65534 : data.errorCode);
                // The socket refused this client, so the engine closes everything without sending
                // a leave request.
                leaveQuietly();
                mainView.exitMeeting();
            }

            @Override
            public void onMeetingClose(NotificationMeetingClose data) {
                LogUtil.d(TAG, "the meeting this host ended is closed");
            }
        };

        private final MSNotifyCallBackAdapter notify = new MSNotifyCallBackAdapter() {
            @Override
            public void notifyMeetingClose(BaseNotificationMessage data) {
                LogUtil.d(TAG, "the host ended the meeting");
                // Marks the meeting finished with reason 100 before exiting, so the screen can
                // read why it closed.
                meetingData.isMeetingFinish = true;
                meetingData.setLeaveMeetingReason(LEAVE_REASON_FINISHED);
                exitMeeting();
            }

            @Override
            public void notifyMeetingExpire(NotificationMeetingExpire data) {
                // A null notification passes null data to the plugin.
                expirePlugin.handleExpireTime(data == null ? null : data.data);
            }

            @Override
            public void notifyDurationBalance(DurationBalanceNotification data) {
                if (data != null && data.data != null) {
                    mainView.notifyMeetingRemainingTime(data.data.duration);
                    // Free time is handed on only when positive; handleMeetingDurationFree only
                    // logs it.
                    if (data.data.durationFree > 0) {
                        handleMeetingDurationFree(data.data.durationFree);
                    }
                }
            }

            @Override
            public void notifyHostChanged(NotificationMeetingHostChanged data) {
                // Host and presenter changes go through notifyEvent to the subscription
                // controller, the screen and its parts.
                notifyEvent(NOTIFY_HOST_CHANGED, data);
            }

            @Override
            public void notifySpeakerChanged(NotificationMeetingSpeakerChanged data) {
                notifyEvent(NOTIFY_SPEAKER_CHANGED, data);
            }
        };

        @Override
        public MSBaseCallBackAdapter getMSBaseCallBack() {
            return base;
        }

        @Override
        public MSResponseCallBackAdapter getMSResponseCallBack() {
            return response;
        }

        @Override
        public MSNotifyCallBackAdapter getMSNotifyCallBack() {
            return notify;
        }
    };

    // ---- the RTC channel ----

    private final IMeetingRtcCtrlCallBack rtcCallBack = new IMeetingRtcCtrlCallBack() {
        private final KSRTCCallBackAdapter adapter = new KSRTCCallBackAdapter() {
            @Override
            public void onAudioRouteChanged(int routing) {
                // Any reported route clears the first-time flag, and the view model receives the
                // new route with type 0.
                meetingData.isFirstTimeSetAudio = false;
                meetingVM.setAudioRouteStatus(routing, 0);
            }

            @Override
            public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
                // uid 0 is this client's own quality. The worse of the up and down values is
                // uploaded, and only while in the meeting. Example: tx 2 and rx 5 upload 5.
                if (uid == 0 && meetingData.inMeeting) {
                    wssCtrl.uploadNetStatus(Math.max(txQuality, rxQuality));
                }
            }
        };

        @Override
        public KSRTCCallBackAdapter getKSRtcCallBackAdapter() {
            return adapter;
        }
    };

    /**
     * Joins the channel the token names; once in, the server hears it and the local devices are set
     * as the join asked. A refused token is asked for again once.
     */
    private void joinRtcChannel(RtcTokenGetResponse.RtcTokenGetResponseData token) {
        // Joins only after the socket has opened and only once per connection, so a second token
        // reply is ignored.
        if (meetingData.joinChannel || !meetingData.inMeeting) {
            return;
        }
        // agoraUserId is narrowed to int for the RTC engine; the user id comes from the store.
        rtcCtrl.joinChannel(token.token, DataEngine.INSTANCE.getDataHelper().getLocalUserId(), (int) token.agoraUserId,
                token.channelName, null, token.localAccessPoint, (success, result) -> {
                    if (success) {
                        onRtcJoined();
                    } else if (result != null && result == KSRTCEngine.ERR_INVALID_TOKEN && !tokenRetried) {
                        LogUtil.e(TAG, "the RTC channel refused the token, asking for another");
                        tokenRetried = true;
                        wssCtrl.sendRequestRtcTokenGet();
                    } else {
                        LogUtil.e(TAG, "joining the RTC channel failed: " + result);
                        // Any other failure shows the level-0 network tip and leaves joinChannel
                        // false.
                        showNetStatusTip(0);
                    }
                });
    }

    private void onRtcJoined() {
        LogUtil.d(TAG, "RTC channel joined");
        // joinChannel is set before the server is told, so a token reply that arrives late no
        // longer starts a join.
        meetingData.joinChannel = true;
        wssCtrl.notifyJoinedRtc();
        // Order: audio as a whole first, then the speaker, then the microphone, then the camera.
        switchAudioStatus(true, 0, true);
        switchSpeakerStatus(openSpeakerOnJoin, 0);
        // The microphone opens only if the address asked for it and the host's mute-all does not
        // forbid it (no tip here). Otherwise local capture stops, and state 1 (closed) is stored
        // and uploaded.
        if (openMicOnJoin && !isMuteForbidOpen(false)) {
            switchMicroPhoneStatus(true, 0, true);
        } else {
            rtcCtrl.enableLocalAudio(false);
            updateLocalMicPhoneStatus(0, 1);
            wssCtrl.uploadMicStatus(1);
        }
        // The camera opens if the address asked for it or the store's own open-camera-on-join
        // setting is on.
        switchCameraStatus(openCameraOnJoin || DataEngine.INSTANCE.getDataHelper().isOpenCameraJoinMeeting(), 0);
    }

    @Override
    public int leaveChannel() {
        // The flag is cleared even when no RTC controller exists; that case returns
        // ERR_NOT_IN_CHANNEL.
        meetingData.joinChannel = false;
        return rtcCtrl == null ? KSRTCEngine.ERR_NOT_IN_CHANNEL : rtcCtrl.leaveChannel();
    }

    @Override
    public boolean needReJoinAgoraChannel() {
        // True when the socket is open but the RTC channel is not joined.
        return meetingData.inMeeting && !meetingData.joinChannel;
    }

    // ---- leaving and ending ----

    /** Out of the channel and the socket, the local media closed. */
    private void leaveQuietly() {
        // inMeeting is cleared first, so the button handlers and the network-quality upload stop
        // acting while the rest closes.
        meetingData.inMeeting = false;
        leaveChannel();
        if (feesReportPlugin != null) {
            // The microphone and camera fee reports stop, then chat closes, and the socket closes
            // last.
            feesReportPlugin.closeMicFreeReport();
            feesReportPlugin.closeCameraFreeReport();
        }
        closeIMConnection();
        // After this, requests go to a helper with no socket, until a new join opens one.
        wssCtrl.closeWebSocket();
    }

    /**
     * This client leaves; a host names the member who takes over first (combUser, may be null).
     */
    @Override
    public void handlerLeaveMeeting(CombUser combUser) {
        LogUtil.d(TAG, "handlerLeaveMeeting");
        if (combUser != null) {
            // The heir is the member's audio device user, or else its camera device user; the
            // host-set request carries that user's id. Without either, no host-set request is
            // sent.
            MeetingUserBean heir = combUser.getAudioUser() != null ? combUser.getAudioUser() : combUser.getCameraUser();
            if (heir != null) {
                wssCtrl.sendMeetingHostSetRequest(heir.getUserId());
            }
        }
        // The leave flags and reason 260 are set before any request is sent.
        meetingData.isToLeaveMeeting = true;
        meetingData.setLeaveMeetingReason(LEAVE_REASON_LEFT);
        // The leave request goes only while the socket is open, and before leaveQuietly closes it.
        if (meetingData.inMeeting) {
            wssCtrl.leaveMeeting();
        }
        leaveQuietly();
        mainView.meetingClose();
    }

    /** A call from outside the screen: this client leaves the meeting, which goes on. */
    @Override
    public void handlerLeaveMeetingForExternal() {
        handlerLeaveMeeting(null);
    }

    /** The host ends the meeting for everyone. */
    @Override
    public void handlerCloseMeeting() {
        LogUtil.d(TAG, "handlerCloseMeeting");
        // Same order as leaving, but with the close request and reason 100 instead.
        meetingData.isMeetingFinish = true;
        meetingData.setLeaveMeetingReason(LEAVE_REASON_FINISHED);
        if (meetingData.inMeeting) {
            wssCtrl.finishMeeting();
        }
        leaveQuietly();
        mainView.meetingClose();
    }

    /** The meeting went on without this client (ended, refused, dropped): the screen says why. */
    @Override
    public void exitMeeting() {
        // No leave request is sent here; leaveQuietly only closes the channel, chat and socket
        // locally.
        leaveQuietly();
        mainView.exitMeeting();
    }

    @Override
    public void resetData() {
        // Clears only the flags and the view model; the controllers are reset by reLoadMeeting.
        meetingData.inMeeting = false;
        meetingData.joinChannel = false;
        meetingData.leaveMeetingReason = -1;
        meetingVM.clearData();
    }

    /** Joins again the meeting this engine entered, after the old channel and socket are gone. */
    @Override
    public void reLoadMeeting() {
        // Order: close the channel and socket, reset each controller, clear the flags, then the
        // full join starting from the HTTP step.
        leaveQuietly();
        for (IMeetingBaseCtrl<?> ctrl : ctrls) {
            ctrl.resetMeeting();
        }
        resetData();
        joinMeeting();
    }

    @Override
    public void reConnectedWebsocket() {
        // The controllers are null before initCtrollers, hence the checks.
        if (wssCtrl != null) {
            wssCtrl.reconnectRightNow();
        }
    }

    @Override
    public void forceCloseWebSocket() {
        if (wssCtrl != null) {
            wssCtrl.forceCloseWebSocket();
        }
    }

    @Override
    public void closeIMConnection() {
        if (imCtrl != null) {
            imCtrl.closeConnection();
        }
    }

    // ---- local media ----

    @Override
    public void onClickMicPhoneBtn() {
        // Ignored until the socket has opened.
        if (!meetingData.inMeeting) {
            return;
        }
        resetFullScreenHandler();
        // A pending speak application can take the click and end it here.
        if (MeetingSpeakApplyTool.Companion.speakApplyCurrentStateIntercepted(this)) {
            return;
        }
        // Status 2 means open, so any other status makes the click open the microphone.
        boolean open = meetingVM.getMicroStatus() != 2;
        // Opening is blocked, with a tip, while the host's mute-all applies to this client.
        if (open && isMuteForbidOpen(true)) {
            return;
        }
        // Type 0 when this device carries the member's audio, 1 when a linked device does.
        switchMicroPhoneStatus(open, meetingData.isLocalUsedAudioDevice() ? 0 : 1, true);
    }

    /**
     * type 0: this device's microphone (asking its permission first); 1: the linked device that
     * supplies the audio is told.
     */
    @Override
    public void switchMicroPhoneStatus(boolean open, int type, boolean notify) {
        LogUtil.d(TAG, "switchMicroPhoneStatus open = " + open + " type = " + type);
        // For a linked device that device is only told; nothing changes locally.
        if (type == 1) {
            sendMicSwitch(meetingVM.getAudioUser(), open);
            return;
        }
        // Without the permission, the request is parked in pendingMicType and the permission
        // dialog is shown; notifyCheckPermissionResult retries it when the permission is granted.
        // Closing never needs the permission.
        if (open && !checkAudioPermission()) {
            pendingMicType = type;
            requestAudioPermission();
            return;
        }
        // Capture and the published stream both follow open; the store gets 2 for open and 1 for
        // closed.
        rtcCtrl.enableLocalAudio(open);
        rtcCtrl.muteLocalAudioStream(!open);
        updateLocalMicPhoneStatus(type, open ? 2 : 1);
        // With notify false the store changes but the server is not told.
        if (notify) {
            wssCtrl.uploadMicStatus(open ? 2 : 1);
        }
        if (open) {
            openMicFreeReport();
        } else {
            closeMicFreeReport();
        }
    }

    @Override
    public void onClickCameraBtn() {
        if (!meetingData.inMeeting) {
            return;
        }
        resetFullScreenHandler();
        boolean open = meetingVM.getCameraStatus() != 2;
        // Closing can be taken by the join camera tool, which then ends the click.
        if (!open && JoinMeetingOpenCameraTool.Companion.forceOpenCameraIntercepted(this)) {
            return;
        }
        switchCameraStatus(open, meetingData.isLocalUsedCameraDevice() ? 0 : 1);
    }

    @Override
    public void switchCameraStatus(boolean open, int type) {
        LogUtil.d(TAG, "switchCameraStatus open = " + open + " type = " + type);
        if (type == 1) {
            // The linked device's camera is flipped from that device's own state, whatever open
            // says.
            sendCameraSwitch(meetingVM.getCameraUser());
            return;
        }
        rtcCtrl.enableLocalVideo(open);
        rtcCtrl.muteLocalVideoStream(!open);
        updateLocalCameraStatus(type, open ? 2 : 1);
        // Unlike the microphone, the camera state is always uploaded.
        wssCtrl.uploadCameraStatus(open ? 2 : 1);
        if (open) {
            openCameraFreeReport();
        } else {
            closeCameraFreeReport();
        }
    }

    @Override
    public void onClickSwitchCamera() {
        resetFullScreenHandler();
        // Switches between cameras only while the local camera is open (status 2).
        if (meetingVM.getCameraStatus() == 2) {
            rtcCtrl.switchCamera();
        }
    }

    @Override
    public void onClickSpeakerBtn() {
        if (!meetingData.inMeeting) {
            return;
        }
        resetFullScreenHandler();
        switchSpeakerStatus(meetingVM.getSpeakerStatus() != 2, meetingData.isLocalUsedAudioDevice() ? 0 : 1);
    }

    @Override
    public void switchSpeakerStatus(boolean open, int type) {
        LogUtil.d(TAG, "switchSpeakerStatus open = " + open + " type = " + type);
        if (type == 1) {
            sendSpeakerSwitch(meetingVM.getAudioUser());
            return;
        }
        // Speaker off mutes all remote audio; the output route is set separately by
        // switchAudioRoute.
        rtcCtrl.muteAllRemoteAudioStream(!open);
        updateLocalSpeakerStatus(type, open ? 2 : 1);
        wssCtrl.uploadSpeakerStatus(open ? 2 : 1);
        // Posts an event bus notice after the upload, so its subscribers see the new speaker
        // state.
        EventBus.getDefault().post(new LocalSpeakerSwitchEvent());
    }

    /** Joins (open) or leaves the meeting's audio as a whole: microphone and sound together. */
    @Override
    public void switchAudioStatus(boolean open, int type, boolean notify) {
        LogUtil.d(TAG, "switchAudioStatus open = " + open + " type = " + type);
        if (type == 1) {
            sendAudioSwitch(meetingVM.getAudioUser(), open);
            return;
        }
        // Open enables the RTC engine's audio as a whole; closing disables it. The store and, with
        // notify, the server get 2 or 1.
        if (open) {
            rtcCtrl.enableAudio();
        } else {
            rtcCtrl.disableAudio();
        }
        updateLocalAudioStatus(type, open ? 2 : 1);
        if (notify) {
            wssCtrl.uploadAudioStatus(open ? 2 : 1);
        }
    }

    /** Route 3: the loudspeaker; 1: the earpiece. The RTC engine reports the route it took. */
    @Override
    public void switchAudioRoute(int route) {
        LogUtil.d(TAG, "switchAudioRoute route = " + route);
        rtcCtrl.setEnableSpeakerphone(route == 3);
    }

    @Override
    public boolean handlerSpeakerRouteForFoldScreen() {
        return false;
    }

    @Override
    public void muteUserRemoteVideoStream(int agoraUid, boolean mute) {
        if (rtcCtrl != null) {
            rtcCtrl.muteRemoteVideoStream(agoraUid, mute);
            // The subscribed set tracks the uids whose video is unmuted, for the debug panel.
            if (mute) subscribedVideos.remove(agoraUid); else subscribedVideos.add(agoraUid);
            if (debugPanel != null) debugPanel.updateVideoSubscribeInfo(subscribedVideos);
        }
    }

    @Override
    public void notifyLocalAudioVolumeChanged(int volume) {
        runOnUiThread(() -> {
            // Iterates over a copy of the child views, and only MeetingChildBaseView parts hear
            // the volume.
            for (IMeetingChildView part : viewManager == null ? new ArrayList<IMeetingChildView>() : new ArrayList<>(viewManager.meetingChildViews)) {
                if (part instanceof MeetingChildBaseView) ((MeetingChildBaseView<?>) part).notifyLocalAudioVolumeChanged(volume);
            }
        });
    }

    @Override
    public void updateLocalMicPhoneStatus(int type, int state) {
        // These store calls take the state first and the type second, the reverse of this method's
        // parameters.
        DataEngine.INSTANCE.getDataHelper().setLocalUserMicroPhoneStatus(state, type);
    }

    @Override
    public void updateLocalCameraStatus(int type, int state) {
        DataEngine.INSTANCE.getDataHelper().setLocalUserCameraStatus(state, type);
    }

    @Override
    public void updateLocalSpeakerStatus(int type, int state) {
        DataEngine.INSTANCE.getDataHelper().setLocalUserSpeakerState(state, type);
    }

    @Override
    public void updateLocalAudioStatus(int type, int state) {
        DataEngine.INSTANCE.getDataHelper().setLocalUserAudioStatus(state, type);
    }

    /**
     * True when the host muted everyone and forbade unmuting, and this client is neither host nor
     * presenter; showTips tells the user so.
     */
    @Override
    public boolean isMuteForbidOpen(boolean showTips) {
        DataHelper data = DataEngine.INSTANCE.getDataHelper();
        boolean forbidden = data.isMuteState() && !data.isHost() && !data.isSpeaker();
        if (forbidden && showTips) {
            ToastUtil.showCenterToast("主持人已设置全员静音，不能自行打开麦克风");
        }
        return forbidden;
    }

    @Override
    public boolean checkAudioPermission() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean requestAudioPermission() {
        return checkSelfPermission(Manifest.permission.RECORD_AUDIO, REQUEST_CODE_AUDIO, true);
    }

    @Override
    public boolean checkSelfPermission(String permission, int requestCode, boolean autoRequest) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (autoRequest) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result counts; null or empty results count as refused.
        boolean granted = grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        notifyCheckPermissionResult(requestCode, granted);
    }

    /** The microphone asked open before its permission was given opens once it is. */
    @Override
    public void notifyCheckPermissionResult(int requestCode, boolean hasPermission) {
        // Only a parked microphone request is resumed. The request is cleared first, so a second
        // result does nothing, and a refusal drops it without a tip.
        if (requestCode == REQUEST_CODE_AUDIO && pendingMicType >= 0) {
            int type = pendingMicType;
            pendingMicType = -1;
            if (hasPermission) {
                switchMicroPhoneStatus(true, type, true);
            }
        }
    }

    // ---- linked devices ----

    /** Tells the linked device by its user id to turn its speaker on (onSpeaker) or off. */
    @Override
    public void sendAudioSwitch(MeetingUserBean userBean, boolean onSpeaker) {
        if (userBean != null) {
            // Sends this user's code and id with a one-element target list holding the linked
            // device's user id.
            wssCtrl.getWebsocketApiHelper().switchUsersAudio(accessCode(), onSpeaker, localUserId(), single(userBean.getUserId()));
        }
    }

    @Override
    public void sendLayoutSwitch(MeetingUserBean userBean, int layout) {
        if (userBean != null) {
            setLayoutMode(userBean.getUserId(), layout);
        }
    }

    @Override
    public void sendMicSwitch(MeetingUserBean userBean, boolean onMict) {
        if (userBean != null) {
            wssCtrl.getWebsocketApiHelper().switchUsersMic(accessCode(), onMict, localUserId(), single(userBean.getUserId()));
        }
    }

    /** Flips the linked device's speaker. */
    @Override
    public void sendSpeakerSwitch(MeetingUserBean userBean) {
        if (userBean != null) {
            // A speaker state of 2 (on) sends off; any other state sends on.
            sendAudioSwitch(userBean, userBean.getSpeakerState() != 2);
        }
    }

    /** Flips the linked device's camera. */
    @Override
    public void sendCameraSwitch(MeetingUserBean userBean) {
        if (userBean != null) {
            // Same flip for the camera: state 2 sends off, anything else sends on.
            wssCtrl.getWebsocketApiHelper().switchUsersCamera(accessCode(), userBean.getCameraState() != 2,
                    localUserId(), single(userBean.getUserId()));
        }
    }

    /** A TV linked to this phone joins the meeting too (its code and address go to the TV). */
    @Override
    public void sendStartMeetingTV() {
        if (TVWebSocketManager.getInstance().isLinkedTv()) {
            TVWebSocketManager.getInstance().sendStartMeetingTV();
        }
    }

    @Override
    public void setAudioDevice(String deviceId) {
        // setRtcDevice takes the audio device, the camera device and a third value; a null slot is
        // left out of the change.
        wssCtrl.getWebsocketApiHelper().setRtcDevice(deviceId, null, null);
    }

    @Override
    public void setCameraDevice(String deviceId) {
        wssCtrl.getWebsocketApiHelper().setRtcDevice(null, deviceId, null);
    }

    @Override
    public void setAudioCameraDevice(String deviceId) {
        wssCtrl.getWebsocketApiHelper().setRtcDevice(deviceId, deviceId, null);
    }

    @Override
    public void setLayoutMode(String id, int layoutMode) {
        wssCtrl.getWebsocketApiHelper().setLayoutMode(id, layoutMode);
    }

    @Override
    public void handlerWssRtcCtrNotification(String method, NotificationMultiDeviceMsgBean messageBean) {
        LogUtil.d(TAG, "handlerWssRtcCtrNotification " + method);
    }

    private String accessCode() {
        // The server's code wins; the address's code covers the time before the meeting info
        // arrived.
        String code = meetingData.getAccessCode();
        return TextUtils.isEmpty(code) ? accessCode : code;
    }

    private String localUserId() {
        return meetingData.getLocalUserId();
    }

    private static List<String> single(String userId) {
        List<String> ids = new ArrayList<>();
        // An empty id gives an empty list, not a list holding an empty string.
        if (!TextUtils.isEmpty(userId)) {
            ids.add(userId);
        }
        return ids;
    }

    // ---- fee report (IMEFreePlugin) and hang-up (IMEExpirePlugin) ----

    @Override
    public void setShareScreenUid(int uid) {
        // These forward to the fee plugin, so they need initManager to have run.
        feesReportPlugin.setShareScreenUid(uid);
    }

    @Override
    public void openMicFreeReport() {
        feesReportPlugin.openMicFreeReport();
    }

    @Override
    public void closeMicFreeReport() {
        feesReportPlugin.closeMicFreeReport();
    }

    @Override
    public void openCameraFreeReport() {
        feesReportPlugin.openCameraFreeReport();
    }

    @Override
    public void closeCameraFreeReport() {
        feesReportPlugin.closeCameraFreeReport();
    }

    @Override
    public void startScreenShareFreeReport() {
        feesReportPlugin.startScreenShareFreeReport();
    }

    @Override
    public void stopScreenShareFreeReport() {
        feesReportPlugin.stopScreenShareFreeReport();
    }

    @Override
    public void destroyFreeReport() {
        feesReportPlugin.destroyFreeReport();
    }

    @Override
    public SubscribeFeesReportManager getFeesReportManager() {
        return feesReportManager;
    }

    @Override
    public void sendMeetingHangupCancelMsg() {
        expirePlugin.sendMeetingHangupCancelMsg();
    }

    @Override
    public void handleMeetingDurationFree(long duration) {
        LogUtil.d(TAG, "free meeting time left " + duration);
    }

    // ---- network ----

    @Override
    public boolean isNetConnected() {
        return meetingData.mNetworkConnected;
    }

    /** Back on the network, a meeting whose socket dropped reconnects at once. */
    @Override
    public void updateNetworkConnected(boolean networkConnected) {
        // Offline only shows the level-0 tip and leaves the socket as it is.
        meetingData.mNetworkConnected = networkConnected;
        if (networkConnected) {
            hideNetStatusTip(0);
            if (meetingData.inMeeting && !wssCtrl.getWebsocketApiHelper().isConnected()) {
                wssCtrl.reconnectRightNow();
            }
        } else {
            showNetStatusTip(0);
        }
    }

    @Override
    public void showNetStatusTip(int level) {
        runOnUiThread(() -> {
            // Only a MeetingMainViewBase screen can show or hide the tip.
            if (mainView instanceof MeetingMainViewBase) ((MeetingMainViewBase) mainView).showNetStatus(level);
        });
    }

    @Override
    public void hideNetStatusTip(int level) {
        runOnUiThread(() -> {
            if (mainView instanceof MeetingMainViewBase) ((MeetingMainViewBase) mainView).hideNetStatus(level);
        });
    }

    /** Puts the RTC engine's service in front with the meeting notification, as the host callback builds it. */
    @Override
    public void startForeground(Service service) {
        if (service == null || callback == null) {
            return;
        }
        LogUtil.d(TAG, "startForeground " + service);
        callback.startForeground(service);
    }

    // ---- the screen ----

    @Override
    public void notifyEvent(int event, Object info) {
        // The subscription controller and then the screen hear the event on the caller's thread;
        // the screen's parts hear it later, on the main thread.
        dynaSubScribeCtrl.notifyEvent(event, info);
        mainView.notifyEvent(event, info);
        // the screen's parts (top, body, bottom; on a phone the pager passes it on to its pages) hear it too
        runOnUiThread(() -> {
            for (IMeetingChildView part : viewManager == null ? new ArrayList<IMeetingChildView>() : new ArrayList<>(viewManager.meetingChildViews)) {
                if (part instanceof MeetingChildBaseView) ((MeetingChildBaseView<?>) part).notifyEvent(event, info);
            }
        });
    }

    @Override
    public void runOnUiThread(Runnable runnable) {
        runOnUiThread(runnable, 0);
    }

    @Override
    public void runOnUiThread(Runnable runnable, long delayed) {
        // Null runnables and anything after destroy are dropped. A delay of 0 still posts, so the
        // runnable runs later even when called on the main thread.
        if (runnable == null || destroyed) {
            return;
        }
        uiHandler.postDelayed(runnable, delayed);
    }

    @Override
    public View getRootView() {
        return mainView.getRootView();
    }

    @Override
    public IMeetingMainView getMainView() {
        return mainView;
    }

    @Override
    public MeetingWebViewTool.WebViewHandler getWebViewHandler() {
        return mainView == null ? null : mainView.getWebViewHandler();
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    /** The screen's view while it has one, else the activity. */
    @Override
    public LifecycleOwner getViewLifecycleOwner() {
        // A fragment screen's view owner while its view exists, so observers stop with the view;
        // otherwise the activity.
        if (mainView instanceof Fragment && ((Fragment) mainView).getView() != null) {
            return ((Fragment) mainView).getViewLifecycleOwner();
        }
        return activity;
    }

    @Override
    public MeetingData getMeetingData() {
        return meetingData;
    }

    @Override
    public MeetingDataViewModel getMeetingVM() {
        return meetingVM;
    }

    @Override
    public MeetingChatViewModel getDataRepository() {
        return meetingVM.getDataRepository();
    }

    @Override
    public MeetingActionProxy getMeetingProxy() {
        return meetingProxy;
    }

    @Override
    public IMeetingRtcCtrl getRtcCtrl() {
        return rtcCtrl;
    }

    @Override
    public IMeetingWSSCtrl getWebSocketCtrl() {
        return wssCtrl;
    }

    @Override
    public IMeetingIMCtrl getIMCtrl() {
        return imCtrl;
    }

    @Override
    public WebsocketApiHelper getWebsocketApiHepler() {
        return wssCtrl.getWebsocketApiHelper();
    }

    @Override
    public void registerSocketCallBack(MeetingSocketCallBackAdapter adapter) {
        wssCtrl.setCallBack(adapter);
    }

    @Override
    public void registerRtcCallBack(IMeetingRtcCtrlCallBack adapter) {
        // Registration goes through the controllers, so these calls need initCtrollers to have
        // run.
        rtcCtrl.setCallBack(adapter);
    }

    @Override
    public void registerMeetingIMCtrlCallBacks(IMeetingIMCtrlCallBack adapter) {
        imCtrl.setCallBack(adapter);
    }

    @Override
    public void unRegisterSocketCallBack(MeetingSocketCallBackAdapter adapter) {
        wssCtrl.removeCallBack(adapter);
    }

    @Override
    public void unRegisterRtcCallBack(IMeetingRtcCtrlCallBack adapter) {
        rtcCtrl.removeCallBack(adapter);
    }

    @Override
    public void unRegisterIMCtrlCallBacks(IMeetingIMCtrlCallBack adapter) {
        imCtrl.removeCallBack(adapter);
    }

    @Override
    public void handleEvents(MeetingEvent event) {
        LogUtil.d(TAG, "handleEvents " + event);
    }

    @Override
    public void keepScreenOn(boolean keepOn) {
        if (keepOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        resetFullScreenHandler();
    }

    @Override
    public void closeCoverMeetingPageFragment() {
        closeAllPanelFragment();
    }

    @Override
    public void clickBackBt() {
        // Back closes the activity only when not in a meeting; in a meeting this does nothing.
        if (!meetingData.inMeeting) {
            activity.finish();
        }
    }

    @Override
    public void showTopBackBt() {
        View back = viewManager == null ? null : viewManager.getIvBackView();
        if (back != null) {
            back.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideTopBackBt() {
        if (viewManager != null) {
            viewManager.goneTopBackView();
        }
    }

    @Override
    public void showTipsToast(String content) {
        ToastUtil.showCenterToast(content);
    }

    @Override
    public void showTipsDialog(String title, String content, String cancel, String ok,
                               MeetingCommonDialog.MeetingCommonDialogListener listener, String tag) {
        LogUtil.d(TAG, "showTipsDialog " + title);
    }

    @Override
    public void settingItemChanged(String key, boolean boolValue, Object objects) {
        LogUtil.d(TAG, "settingItemChanged " + key + " = " + boolValue);
        // Only the "beauty" key acts: on with options applies them, and off or options of another
        // type pass null.
        if ("beauty".equals(key) && rtcCtrl != null) {
            rtcCtrl.setBeautyEffectOptions(boolValue && objects instanceof KSRTCBeautyOptions ? (KSRTCBeautyOptions) objects : null);
        }
    }

    @Override
    public void singleShare(ShareLinkBean linkBean) {
        LogUtil.d(TAG, "singleShare");
    }

    @Override
    public void setApplyTips(int count) {
        // the panels that clear the count also watch it: an unchanged count is not sent again
        if (meetingVM.getEnterMeetingApplyTipsCount() != count) {
            meetingVM.updateEnterMeetingApplyCount(count);
        }
    }

    @Override
    public void setSpeakApplyTips(int count) {
        // The same unchanged-count guard applies to speak applications.
        if (meetingVM.getSpeakApplyNotReadNum() != count) {
            meetingVM.setSpeakApplyNotReadNum(count);
        }
    }

    @Override
    public boolean checkRtcSessionRouteNumOver(boolean onShowTips, int force, int callFrom) {
        return false;
    }

    @Override
    public void disableMicIconIfNeed() {
    }

    // ---- panels (fragments over the meeting screen) ----

    @Override
    public void showFragment(String tag, Fragment fragment) {
        // A tag already present is not shown twice; dialog fragments show themselves, and other
        // fragments go into the panel container.
        if (fragmentManager == null || fragment == null || isShowFragment(tag)) {
            return;
        }
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).show(fragmentManager, tag);
            return;
        }
        // a panel slides in over the meeting's views
        fragmentManager.beginTransaction().add(R.id.fl_panel_container, fragment, tag).commitAllowingStateLoss();
    }

    @Override
    public void dismissFragment(String tag) {
        // A tag with no fragment does nothing.
        Fragment fragment = fragmentManager == null ? null : fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    @Override
    public boolean isShowFragment(String tag) {
        return fragmentManager != null && fragmentManager.findFragmentByTag(tag) != null;
    }

    @Override
    public void closeAllPanelFragment() {
        if (fragmentManager == null) {
            return;
        }
        // Removes every fragment that has a tag, each in its own transaction, including dialog
        // fragments and the chat panel.
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment.getTag() != null) {
                fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void hideAllPanelFragment() {
        closeAllPanelFragment();
    }

    @Override
    public void dismissSharePanel() {
        dismissFragment(ShareChoosePanelView.class.getName());
    }

    @Override
    public void removeChildViews() {
        if (viewManager != null) {
            viewManager.meetingChildViews.clear();
        }
    }

    /**
     * The chat panel over the meeting (the pad's chat button, a chat bubble), while the meeting has
     * a chat and the host app allows chat.
     */
    @Override
    public void showChatRoomFragment() {
        // Skipped when the panel is already open, there is no chat controller, the meeting has no
        // chat id, or the function config switches chat off. The chat panel goes over the root
        // view, not the panel container.
        if (fragmentManager == null || imCtrl == null || isShowFragment(CHAT_PANEL_TAG) || !meetingData.hasChatFunc()
                || !FunctionConfigManager.getInstance().isFuncAvailable(FunctionConfigManager.FUNCTION_CHAT)) {
            return;
        }
        fragmentManager.beginTransaction().add(R.id.rl_root, new VPChatPanelFragment(this), CHAT_PANEL_TAG).commitAllowingStateLoss();
    }

    @Override
    public void showControlFragment() {
        // the tag the pad's bottom menu knows its host control item (210) by
        showFragment("cn.norvavio.yun.meetingsdk.ui.meeting.setting.ControlFragment", new VPControlFragment(this));
    }

    @Override
    public void showDocPermissionFragment() {
        showFragment(DocPermissionPanel.class.getName(), new DocPermissionPanel(this));
    }

    @Override
    public void showRTCDeviceLocalDialog(int type) {
        mainView.showRTCDeviceLocalDialog(type);
    }

    @Override
    public void showSettingFragment() {
    }

    @Override
    public void showShareChooseFragment() {
        showFragment(ShareChoosePanelView.class.getName(), new ShareChoosePanelView(this, true, true));
    }

    @Override
    public void showUserListFragment() {
        showUserListFragment(UserListFragment.USER_LIST);
    }

    /** The member panel on its member list (0) or, for the host, its entry applications (1). */
    @Override
    public void showUserListFragment(int index) {
        // The class name is the tag, so a second open while the panel is shown is ignored,
        // whatever the index.
        showFragment(UserListFragment.class.getName(), new UserListFragment(this, index));
    }

    @Override
    public void showContentForScreen(IRecyclerItemType type, Context context) {
        if (forScreenPlugin != null) {
            forScreenPlugin.showContentForScreen(type, context);
        }
    }

    /**
     * Asks a linked TV or room device (its meeting user id) to show an item of this meeting: a
     * member's video (the member's key) or the shared content. The message's "show_content" names
     * the item by its kind and, for a member, its unique key (this build's choice of fields).
     */
    @Override
    public void showContentForScreen(IRecyclerItemType type, String deviceUserId) {
        if (type == null || TextUtils.isEmpty(deviceUserId)) {
            return;
        }
        HashMap<String, Object> content = new HashMap<>();
        // Example: a member item gives both item_type and unique_id; any other item gives
        // item_type only.
        content.put("item_type", type.getItemType());
        if (type instanceof CombUser) {
            content.put("unique_id", ((CombUser) type).getCombUserUniqueKey());
        }
        HashMap<String, Object> data = new HashMap<>();
        data.put("access_code", accessCode());
        data.put("sender", localUserId());
        data.put("receiver", deviceUserId);
        data.put("show_content", content);
        wssCtrl.getWebsocketApiHelper().sendNotificationData("user.device.show.content", data);
    }

    // ---- dispatcher (IMeetingEngineDispatcher) ----

    @Override
    public void showMeetingView() {
        mainView.showMeetingView();
    }

    @Override
    public void removeChildView() {
    }

    @Override
    public void enterContentShareItem() {
    }

    @Override
    public void shareBarVisibleChange(boolean show) {
        mainView.shareBarVisibleChange(show);
    }

    @Override
    public void showShareStatusBar(boolean show) {
        runOnUiThread(() -> {
            // Each bottom-view update runs on the main thread, and only when a bottom view exists.
            if (viewManager != null && viewManager.getMeetingBottomView() != null) viewManager.getMeetingBottomView().showShareStatusBar(show);
        });
    }

    @Override
    public void updateMemberCountView(int oldCount, int newCount) {
        runOnUiThread(() -> {
            // Only the new count is passed to the bottom view.
            if (viewManager != null && viewManager.getMeetingBottomView() != null) viewManager.getMeetingBottomView().updateMemberCountView(newCount);
        });
    }

    @Override
    public void updateHostChangePanel() {
        runOnUiThread(() -> {
            if (viewManager != null && viewManager.getMeetingBottomView() != null) viewManager.getMeetingBottomView().updateHostChangePanel();
        });
    }

    @Override
    public void onNotifyRefreshRole(boolean canSpeak, Object param) {
    }

    @Override
    public void showEnterTip(String content) {
        mainView.showEnterTip(content);
    }

    @Override
    public void ShowOverMemberNumControlPanel(List<IdName> models) {
        mainView.ShowOverMemberNumControlPanel(models);
    }

    @Override
    public void updateDocTimeView(String time) {
        runOnUiThread(() -> {
            // The time text is set only when the root view has a TextView with this id.
            View docTime = getRootView() == null ? null : getRootView().findViewById(R.id.tv_doc_time);
            if (docTime instanceof TextView) ((TextView) docTime).setText(time);
        });
    }

    /** Opens the chosen file for everyone. */
    @Override
    public void wordSelected(MeetingFileBus.MeetingFile meetingFile) {
        if (meetingFile != null) {
            // Sends the open request with the file's id and type; a null file does nothing.
            wssCtrl.sendRequestDOCOpen(meetingFile.getFileId(), meetingFile.getFileType());
        }
    }

    @Override
    public boolean supportShowMicIconInVideoView() {
        // Mask 0 allows the microphone icon; any set bit hides it.
        return forbidVideoViewMicMask == 0;
    }

    @Override
    public void setForbidVideoViewMicMask(int mask) {
        forbidVideoViewMicMask = mask;
    }

    @Override
    public boolean hideNameTxtInVideo() {
        return forbidVideoViewNameMask != 0;
    }

    @Override
    public void setForbidVideoViewNameMask(int mask) {
        forbidVideoViewNameMask = mask;
    }

    @Override
    public boolean checkThirdAppInstalled(String packageName) {
        try {
            // Flags 0 checks only whether the package is installed.
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("meeting", text));
        }
    }

    // ---- clicks the screen passes on ----

    @Override
    public void onClickOverMeetingBtn() {
        resetFullScreenHandler();
        // the screen's bar asks first (end for everyone or leave); without one it goes at once
        IMeetingBottomView bar = viewManager == null ? null : viewManager.getMeetingBottomView();
        if (bar != null) {
            bar.onClickOverMeetingBtn();
        } else if (meetingData.isHost()) {
            handlerCloseMeeting();
        } else {
            handlerLeaveMeeting(null);
        }
    }

    @Override
    public void onClickMeetingMinimized() {
        mainView.onClickMeetingMinimized();
    }

    @Override
    public void onClickBackBtn() {
        mainView.onClickBackBtn();
    }

    @Override
    public void onClickShowMeetingSharePanel() {
        mainView.onClickShowMeetingSharePanel();
    }

    @Override
    public void onClickShare(String type) {
        LogUtil.d(TAG, "onClickShare " + type);
        // Shares only when the meeting info carries a link; the bean passed is empty, and the
        // link's URL goes separately.
        if (callback != null && meetingData.getMeetingInfoSimp() != null && meetingData.getMeetingInfoSimp().getLink() != null) {
            callback.singleShare(new ShareLinkBean(), meetingData.getMeetingInfoSimp().getLink().getLinkURL());
        }
    }

    @Override
    public void onClickShareScreen() {
        mainView.onClickShareScreen();
    }

    @Override
    public void onClickCopyAccessCode() {
        // Copies the server's code, or the address's code before the info arrived.
        copyToClipboard(accessCode());
    }

    /** The host app scans; a code it hands back comes in through the screen's onScanSuccess. */
    @Override
    public void onClickScanTv() {
        if (callback != null) {
            callback.scanCode();
        }
    }

    // ---- screen (IMeetingEngineScreenPlugin) ----

    @Override
    public boolean isFullScreen() {
        return mainView.isFullScreen();
    }

    @Override
    public void fullScreenMeetingView(boolean fullScreen) {
        mainView.fullScreenMeetingView(fullScreen);
    }

    @Override
    public void docFullscreen(boolean fullScreen) {
        mainView.docFullscreen(fullScreen);
    }

    @Override
    public void screenShareFullscreen(boolean fullScreen) {
        mainView.screenShareFullscreen(fullScreen);
    }

    @Override
    public void videoFullscreen(boolean fullScreen) {
        mainView.videoFullscreen(fullScreen);
    }

    @Override
    public void resetFullScreenHandler() {
        mainView.resetFullScreenHandler();
    }

    @Override
    public void setScreenLandscape(boolean landscape) {
        mainView.setScreenLandscape(landscape);
    }

    @Override
    public void autoSetLandScape() {
        mainView.autoSetLandScape();
    }

    @Override
    public void setSystemUILandFullScreen() {
        mainView.setSystemUILandFullScreen();
    }

    /** A shared file turned to landscape wants the screen in landscape. */
    @Override
    public boolean judgeCurrentShareFileNeedScreenLand() {
        // Landscape only while a file share is on and the file's orientation is landscape.
        return DataEngine.INSTANCE.getDataHelper().isFileShareIng()
                && meetingVM.getFileShareStatus().fileOrientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public boolean sendRequestRtcScreenTokenGet() {
        return wssCtrl.sendRequestRtcScreenTokenGet();
    }

    /** No screen capture is in this build: the server and the fee report hear the share. */
    @Override
    public void startScreenShare() {
        wssCtrl.sendRequestRtcScreenSwitch(true);
        startScreenShareFreeReport();
    }

    @Override
    public void stopScreenShare() {
        wssCtrl.sendRequestRtcScreenSwitch(false);
        stopScreenShareFreeReport();
    }

    @Override
    public void stopScreenShareServiceMySelf() {
        // Stops only when this client is the one sharing.
        if (DataEngine.INSTANCE.getDataHelper().isLocalShareIng()) {
            stopScreenShare();
        }
    }
}
