/*
 * Declares the central engine of the meeting screen. It ties the RTC, IM and WebSocket controllers
 * to the meeting's views, panel fragments, permissions, device selection and lifecycle. Besides
 * its own methods, it takes on the dispatcher, click-callback, RTC bus, screen-share,
 * free-duration, expiry and lifecycle contracts of the interfaces it extends. Callers reach each
 * controller through getRtcCtrl, getIMCtrl and getWebSocketCtrl, and attach or detach listeners
 * for each controller's events through paired register and unregister methods. Panels are shown,
 * checked and dismissed by a string tag, and UI work can be posted to the UI thread with or
 * without a delay.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import cn.norvavio.yun.meeting.common.bean.bus.CombUser;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBean;
import cn.norvavio.yun.meeting.common.bean.websocket.multidevice.NotificationMultiDeviceMsgBean;
import cn.norvavio.yun.meeting.common.collection.subscribe_fee.SubscribeFeesReportManager;
import cn.norvavio.yun.meeting.common.collection.subscribe_fee.callback.IMeetingRtcCtrlCallBack;
import cn.norvavio.yun.meeting.common.net.socket.callback.MeetingSocketCallBackAdapter;
import cn.norvavio.yun.meetingbase.bean.ShareLinkBean;
import cn.norvavio.yun.meetingbase.common.recycler.IRecyclerItemType;
import cn.norvavio.yun.meetingsdk.ui.dialog.MeetingCommonDialog;
import cn.norvavio.yun.meetingsdk.ui.meeting.IMeetingLifeCycle;
import cn.norvavio.yun.meetingsdk.ui.meeting.Iinterface.IMeetingClickCallback;
import cn.norvavio.yun.meetingsdk.ui.meeting.index.viewModel.MeetingActionProxy;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.imchat.IMeetingIMCtrl;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.imchat.IMeetingIMCtrlCallBack;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.rtc.IMeetingRtcCtrl;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.socket.IMeetingWSSCtrl;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.data.MeetingData;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.plugin.IMEExpirePlugin;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.plugin.IMEFreePlugin;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.plugin.IMeetingEngineDispatcher;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.plugin.IMeetingEngineRtcBusPlugin;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.plugin.IMeetingEngineScreenPlugin;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.viewmodel.MeetingEvent;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.MeetingViewManager;
import cn.norvavio.yun.meetingbase.widget.webview.MeetingWebViewTool;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.main.IMeetingMainView;
import cn.norvavio.yun.meetingsdk.ui.viewmodel.MeetingDataViewModel;

import app.meeting.chat.MeetingChatViewModel;
import websocket.WebsocketApiHelper;

/**
 * Also extends IMeetingClickCallback, so the engine itself can be handed to views as their click
 * handler.
 */
public interface IMeetingEngine extends IMeetingEngineDispatcher, IMeetingClickCallback, IMeetingEngineRtcBusPlugin, IMeetingEngineScreenPlugin, IMEFreePlugin, IMeetingLifeCycle, IMEExpirePlugin {

    void closeCoverMeetingPageFragment();

    void clickBackBt();

    /**
     * Two overloads: one takes only the runnable, and the other adds a long delay argument.
     */
    void runOnUiThread(Runnable runnable);

    void runOnUiThread(Runnable runnable, long delayed);

    void initView(MeetingViewManager viewManager);

    void reloadView(MeetingViewManager viewManager);

    void afterViewInit();

    void initCtrollers();

    View getRootView();

    IMeetingMainView getMainView();

    /**
     * Has the same parameter list as the Android Activity callback, so an owning screen can
     * forward its permission results here.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    boolean checkAudioPermission();

    boolean requestAudioPermission();

    void initManager();

    void notifyEvent(int event, Object info);

    void sendAudioSwitch(MeetingUserBean userBean, boolean onSpeaker);

    void sendLayoutSwitch(MeetingUserBean userBean, int layout);

    void sendMicSwitch(MeetingUserBean userBean, boolean onMict);

    void sendSpeakerSwitch(MeetingUserBean userBean);

    void sendCameraSwitch(MeetingUserBean userBean);

    void sendStartMeetingTV();

    void settingItemChanged(String key, boolean boolValue, Object objects);

    void singleShare(ShareLinkBean linkBean);

    void resetData();

    void reLoadMeeting();

    void exitMeeting();

    void handlerLeaveMeeting(CombUser combUser);

    void handlerLeaveMeetingForExternal();

    IMeetingRtcCtrl getRtcCtrl();

    IMeetingIMCtrl getIMCtrl();

    IMeetingWSSCtrl getWebSocketCtrl();

    /**
     * Returns the same WebsocketApiHelper type that IMeetingWSSCtrl exposes through
     * getWebsocketApiHelper.
     */
    WebsocketApiHelper getWebsocketApiHepler();

    void reConnectedWebsocket();

    void forceCloseWebSocket();

    void closeIMConnection();

    SubscribeFeesReportManager getFeesReportManager();

    /**
     * Takes a request code that notifyCheckPermissionResult also takes, so a reported result can
     * be matched to the check that asked for it.
     */
    boolean checkSelfPermission(String permission, int requestCode, boolean autoRequest);

    void notifyCheckPermissionResult(int requestCode, boolean hasPermission);

    /**
     * Each register method here has an unRegister counterpart that takes the same adapter type.
     */
    void registerSocketCallBack(MeetingSocketCallBackAdapter adapter);

    void registerRtcCallBack(IMeetingRtcCtrlCallBack adapter);

    void registerMeetingIMCtrlCallBacks(IMeetingIMCtrlCallBack adapter);

    void unRegisterSocketCallBack(MeetingSocketCallBackAdapter adapter);

    void unRegisterRtcCallBack(IMeetingRtcCtrlCallBack adapter);

    void unRegisterIMCtrlCallBacks(IMeetingIMCtrlCallBack adapter);

    /**
     * These four updates share one shape, a type int and a state int, covering microphone, camera,
     * speaker and audio.
     */
    void updateLocalMicPhoneStatus(int type, int state);

    void updateLocalCameraStatus(int type, int state);

    void updateLocalSpeakerStatus(int type, int state);

    void updateLocalAudioStatus(int type, int state);

    /**
     * Returns the same MeetingData type as IMeetingRtcCtrl.getMeetingData.
     */
    MeetingData getMeetingData();

    void handleEvents(MeetingEvent event);

    MeetingChatViewModel getDataRepository();

    Activity getActivity();

    /** The meeting screen's web page handler, for the shared document's page. */
    MeetingWebViewTool.WebViewHandler getWebViewHandler();

    MeetingActionProxy getMeetingProxy();

    MeetingDataViewModel getMeetingVM();

    LifecycleOwner getViewLifecycleOwner();

    void setAudioDevice(String deviceId);

    void setCameraDevice(String deviceId);

    void setAudioCameraDevice(String deviceId);

    void setApplyTips(int count);

    void setSpeakApplyTips(int count);

    boolean isMuteForbidOpen(boolean b);

    void setLayoutMode(String id, int layoutMode);

    boolean handlerSpeakerRouteForFoldScreen();

    void handlerWssRtcCtrNotification(String method, NotificationMultiDeviceMsgBean messageBean);

    void handlerCloseMeeting();

    void showTipsToast(String content);

    void showTipsDialog(String title, String content, String cancel, String ok, MeetingCommonDialog.MeetingCommonDialogListener listener, String tag);

    boolean checkRtcSessionRouteNumOver(boolean onShowTips, int force, int callFrom);

    /**
     * The default body does nothing, so an implementer gets a notification-permission check only
     * by overriding it.
     */
    default void checkNotificationPermissionAndShowTips() {}

    void closeAllPanelFragment();

    void hideAllPanelFragment();

    void disableMicIconIfNeed();

    /**
     * dismissFragment, isShowFragment and showFragment all identify a panel by the same string
     * tag; showFragment also takes the Fragment instance to show under that tag.
     */
    void dismissFragment(String tag);

    boolean isShowFragment(String tag);

    void showFragment(String tag, Fragment fragment);

    void dismissSharePanel();

    void doAction();

    void handleMeetingDurationFree(long duration);

    void showNetStatusTip(int level);

    void hideNetStatusTip(int level);

    void showTopBackBt();

    void hideTopBackBt();

    void keepScreenOn(boolean keepOn);

    /**
     * Same int-returning signature as IMeetingRtcCtrl.leaveChannel.
     */
    int leaveChannel();

    boolean needReJoinAgoraChannel();

    void onConfigurationChanged(Configuration newConfig);

    void removeChildViews();

    void showChatRoomFragment();

    /**
     * Both overloads default to doing nothing; the second takes a String where the first takes a
     * Context.
     */
    default void showContentForScreen(IRecyclerItemType type, Context context) {}

    default void showContentForScreen(IRecyclerItemType type, String s) {}

    void showControlFragment();

    void showDocPermissionFragment();

    void showRTCDeviceLocalDialog(int type);

    void showSettingFragment();

    void showShareChooseFragment();

    void showUserListFragment();

    void showUserListFragment(int index);

    /**
     * Redeclares a method inherited from one of the extended interfaces; the annotation makes
     * compilation fail if no inherited declaration matches.
     */
    @Override
    void startScreenShare();

    void stopScreenShareServiceMySelf();
}
