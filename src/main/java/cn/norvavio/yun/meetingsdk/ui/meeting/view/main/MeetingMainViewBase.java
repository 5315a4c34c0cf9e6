/*
 * Drives the main meeting screen: an abstract fragment that inflates one layout, binds its
 * containers, and reacts to engine events, EventBus posts and observed data by showing dialogs,
 * tips and fullscreen changes. Engine callbacks enter through notifyEvent and the runOnUiThread
 * paths, which post to a main-looper handler. The handlers then read and write the shared
 * MeetingData held by the engine. Lifecycle order matters: onCreate reads arguments and registers
 * for EventBus, and onCreateView inflates the layout and builds the view models and data
 * observers. initViews binds the views that most later methods touch, and onDestroy stops the
 * timers, unregisters receivers and closes every tracked dialog. The hasDialogShowing flag and the
 * per-dialog fields together stop competing prompts from stacking.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.main;

import android.Manifest;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.norvavio.yun.meeting.common.bean.bus.CombUser;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingFileBus;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingControlStateBus;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBase;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBean;
import cn.norvavio.yun.meeting.common.bean.bus.OpenCameraNotifyHostEvent;
import cn.norvavio.yun.meeting.common.bean.bus.RemoteAVOptBus;
import cn.norvavio.yun.meeting.common.bean.bus.ShowToastNotify;
import cn.norvavio.yun.meeting.common.bean.bus.SocketEventBus;
import cn.norvavio.yun.meeting.common.bean.bus.YunRecordInfoBus;
import cn.norvavio.yun.meeting.common.bean.config.FunctionConfigManager;
import cn.norvavio.yun.meeting.common.bean.server.MeetingGetInfoResponse;
import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meetingbase.bean.FeedBackUrl;
import cn.norvavio.yun.meetingbase.bean.IdName;
import cn.norvavio.yun.meetingbase.bean.TimeBillBatchData;
import cn.norvavio.yun.meetingbase.common.SimpleAnimationListener;
import cn.norvavio.yun.meetingbase.common.ThreadManager;
import cn.norvavio.yun.meetingbase.common.base.BaseActivityWithFragments;
import cn.norvavio.yun.meetingbase.common.base.dialog.base.BaseDialog;
import cn.norvavio.yun.meetingbase.common.base.dialog.base.CommonBaseDialog;
import cn.norvavio.yun.meetingbase.common.base.dialog.base.DialogParams;
import cn.norvavio.yun.meetingbase.util.AnimUtil;
import cn.norvavio.yun.meetingbase.util.AppUtil;
import cn.norvavio.yun.meetingbase.util.CommonUtil;
import cn.norvavio.yun.meetingbase.util.DurationHandler;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingbase.util.NetUtil;
import cn.norvavio.yun.meetingbase.util.ToastUtil;
import cn.norvavio.yun.meetingbase.util.WebViewUtil;
import cn.norvavio.yun.meetingbase.util.smoothprogress.KSmoothProgressData;
import cn.norvavio.yun.meetingbase.widget.divider.Dp2Px;
import cn.norvavio.yun.meetingbase.widget.webview.MeetingWebViewTool;
import cn.norvavio.yun.meetingsdk.KMeeting;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.bean.RemoteAVOptBean;
import cn.norvavio.yun.meetingsdk.bean.eventbus.CloseDialog;
import cn.norvavio.yun.meetingsdk.bean.eventbus.ForbiddenCloseCamera;
import cn.norvavio.yun.meetingsdk.bean.foreign.MeetingInfoForeignBean;
import cn.norvavio.yun.meetingsdk.bean.meeting.CreateMeetingInfo;
import cn.norvavio.yun.meetingsdk.common.base.BaseFragment;
import cn.norvavio.yun.meetingsdk.common.base.dialog.common.LoadingDialog;
import cn.norvavio.yun.meetingsdk.common.fileselect.MeetingFileSelectDialog;
import cn.norvavio.yun.meetingsdk.multidevice.view.MultiDeviceLinkedStatusBar;
import cn.norvavio.yun.meetingsdk.net.ApiServer;
import cn.norvavio.yun.meetingsdk.receiver.NetWorkStateReceiver;
import cn.norvavio.yun.meetingsdk.ui.detail.MeetingShareFragment;
import cn.norvavio.yun.meetingsdk.ui.dialog.MeetingOverWithoutCancelDialogFragment;
import cn.norvavio.yun.meetingsdk.ui.dialog.RtcSwitchDialog;
import cn.norvavio.yun.meetingsdk.ui.dialog.SelectItemDialog;
import cn.norvavio.yun.meetingsdk.ui.dialog.SharePanelLandPopupWindow;
import cn.norvavio.yun.meetingsdk.ui.dialog.TipsDialogFragment;
import cn.norvavio.yun.meetingsdk.ui.evaluate.tool.FeedBackHelper;
import cn.norvavio.yun.meetingsdk.ui.home.pad.top.popupwindow.MeetingShareInfoPopMenuTool;
import cn.norvavio.yun.meetingsdk.ui.meeting.index.view.BubbleViewTool;
import cn.norvavio.yun.meetingsdk.ui.meeting.index.viewModel.MeetingActionProxy;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.rtc.IMeetingRtcCtrl;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.data.MeetingData;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.MeetingEngine;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.tool.VolumeChangeHelper;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.IMeetingChildView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.MeetingViewManager;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.IMeetingBodyView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.Iinterface.DocShareCallback;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.IMeetingBottomView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.error.IMeetingErrorView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.error.MeetingErrorView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.main.childview.FloatBackIcon;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.main.childview.FloatRecordingIcon;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.main.childview.ToastStatusTip;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.viewmodel.VPUserViewModel;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.top.IMeetingTopView;
import cn.norvavio.yun.meetingsdk.ui.viewmodel.MeetingSelectedEnterViewModel;
import cn.norvavio.yun.meetingsdk.ui.viewmodel.MeetingViewLayoutViewModel;
import cn.norvavio.yun.meetingsdk.ui.viewmodel.PhoneShareLayoutViewModel;
import cn.norvavio.yun.meetingsdk.util.DialogUtil;
import cn.norvavio.yun.meetingsdk.util.MeetingBusinessUtil;
import cn.norvavio.yun.meetingsdk.web.IFragmentCallback;
import cn.norvavio.yun.meetingsdk.web.IWebMeeting;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.dialog.CountdownDialog;
import app.dialog.FitWidthDialog;
import app.dialog.TipDialog;
import symeza.NotifyPermissionManager;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.content.res.Configuration.ORIENTATION_LANDSCAPE;
import static android.content.res.Configuration.ORIENTATION_PORTRAIT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Acts as the page's click listener, the engine's main-view sink, the web bridge target, the
 * activity back-press listener and the observer of three layout view models. Most public methods
 * are callbacks from those roles and assume the engine and view manager were set by the concrete
 * subclass.
 */
public abstract class MeetingMainViewBase extends BaseFragment implements View.OnClickListener, IMeetingMainView, IWebMeeting, BaseActivityWithFragments.BackPressListener, MeetingSelectedEnterViewModel.EnterSelectViewModelInterface, MeetingViewLayoutViewModel.ViewLayoutSelectedInterface, PhoneShareLayoutViewModel.ViewLayoutSelectedInterface {

    public static final String TAG = "MeetingMainViewBase";
    /**
     * Event id passed to engine.notifyEvent together with a Boolean recording state, sent from
     * updateYunRecordInfo each time the record info changes.
     */
    public static final int NOTIFY_VIEW_RECORDING_STATUS_CHANGED = 100458;
    private static final int layoutID = R.layout.meetingsdk_fragment_meeting_main;
    /**
     * 5 * 1000 = 5000 ms, the duration handed to durationFullscreenHandler; resetFullScreenHandler
     * calls reset on it whenever a click, back press, share panel action or fullscreen toggle
     * passes through this class.
     */
    public static final int ENTER_FULLSCREEN_WAIT_TIME_MS = 5 * 1000;
    /**
     * 15 * 1000 = 15000 ms, the duration for durationWarningBarHandler; resetWarningBarHandler is
     * called each time the warning bar is shown on a phone.
     */
    public static final int HIDE_DURATION_WARNING_BAR_WAIT_TIME_MS = 15 * 1000;
    /**
     * Set from outside this class and may be null; every use here checks it, and getMeetingData
     * falls back to an empty MeetingData when it is null.
     */
    public IMeetingEngine engine;
    public View vRootView;

    public View rootMainView;
    public View vTopBarContainer;
    /**
     * 会议控制视图，包括多人视频主页面，中间放置WebView
     */
    public View rootMeetingView;
    public View flErrorContainer;

    /**
     * Both handlers are stopped and set to null in onDestroy, so initDurationHandlers must run
     * before that and nothing may touch them afterwards.
     */
    public DurationHandler durationFullscreenHandler = new DurationHandler(ENTER_FULLSCREEN_WAIT_TIME_MS);
    public DurationHandler durationWarningBarHandler = new DurationHandler(HIDE_DURATION_WARNING_BAR_WAIT_TIME_MS);
    /**
     * Each tracked dialog below is dismissed before a new one of the same kind is assigned, and
     * all of them are closed together by dismissDialogs; the fields keep their reference after
     * dismissal.
     */
    public MeetingOverWithoutCancelDialogFragment mMeetingOverWithoutCancelDialogFragment;
    public Dialog mAlertMicroDialog;
    public Dialog mAlertCameraDialog;
    public Dialog mAlertAudioDialog;
    public Dialog mAlertMuteAllDialog;
    public Dialog mAlertExitMeetingDialog;
    public Dialog mAlertStopShareDialog;
    public Dialog mAlertTobeHostDialog;
    public Dialog mAlertCannotShareFileHintDialog;
    private SelectItemDialog mMeetingControlDialog;
    public TipsDialogFragment mAlertRTCDeviceLocalDialog;
    public SharePanelLandPopupWindow mSharePanelLandPopupWindow;
    /**
     * False when a page load starts and true after the web handler receives an error.
     */
    public boolean mIsError;
    public View rlTopContainer;
    public View vBottomContainer;
    public NetWorkStateReceiver mNetWorkStateReceiver;
    public KSmoothProgressData mSmoothProgressData;
    public BubbleViewTool bubbleViewTool;
    /**
     * meetingUrl, wpsSid and meetingUA come from the "url", "sid" and "ua" fragment arguments in
     * onCreate; meetingUA is also passed into the feedback URL.
     */
    public String meetingUrl;
    public String wpsSid;
    public String meetingUA;
    public TextView tvDurationWarningContent;
    public LinearLayout llDurationWarningBar;
    public MeetingViewManager meetingViewManager;
    public TimeBillBatchData timeBillBatchData;
    private MultiDeviceLinkedStatusBar multiDeviceLinkedStatusBar;
    /**
     * Main-looper handler behind runOnUiThread, post and postDelay; onDestroy removes its
     * callbacks and nulls it, after which those methods silently drop their runnables.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * True while a tracked tip is on screen, set by show listeners and cleared by dismiss
     * listeners; showMuteAllDialog, showRTCDeviceLocalDialog and handleRTCUserSwitchNotification
     * do nothing while it is true.
     */
    public boolean hasDialogShowing = false;
    public View mRootView;

    public TextView tvTimeRemaining;
    /**
     * True until the first remaining-time warning is shown; it is set back to true whenever the
     * warning condition stops holding, so the next warning is treated as the first again.
     */
    public boolean firstReceiveDurationWarningFlag = true;
    private ToastStatusTip toastStatusTip;

    private MeetingSelectedEnterViewModel selectedEnterViewModel;

    private FloatRecordingIcon floatRecordingIcon;
    private FitWidthDialog socketReconnectDialog;
    private CountdownDialog expireDialog;
    private LoadingDialog logLoadingDialog;
    private MeetingShareInfoPopMenuTool meetingShareInfoPopMenuTool;
    public LoadingDialog reJoinLoadingDialog;
    /**
     * Guards showFeedBackPanel so the feedback page and closeSelf run only once per fragment
     * instance.
     */
    private boolean feedBackShowed = false;
    private long webViewStartTime = 0;
    private MeetingViewLayoutViewModel viewLayoutViewModel;
    private PhoneShareLayoutViewModel shareLayoutViewModel;
    public MeetingActionProxy meetingActionProxy;
    private FloatBackIcon floatBackIcon;
    private VolumeChangeHelper volumeChangeHelper;
    /**
     * notify集合框因用户变化导致视图数据更新的ViewModel
     */
    private VPUserViewModel userUpdateViewModel;
    public Dialog notifyHostStreamUpperLimitDialog = null;
    /**
     * Lets the stream-limit tip pop up once; resetMeetingData and handleHostChangeEvent (for a new
     * host) set it back to true.
     */
    public boolean firstPopUpForbiddenDialog = true;
    public Dialog switchToLocalAudioDialog = null;
    public Dialog closeCameraForbiddenDialog;
    public Dialog closeCameraForbiddenHostDialog;
    /**
     * Set when the base socket opens; 0 means no join time is known, so showFeedBackPanel reports
     * a duration of 0.
     */
    public long joinMeetingTime = 0;

    @Override
    public IMeetingEngine getEngine() {
        return engine;
    }

    /**
     * Sent at the end of initViews through LocalBroadcastManager, so only receivers in this
     * process see it; skipped when the fragment has no activity.
     */
    public void broadCastInMeetingPage() {
        if (getActivity() != null) {
            Intent intent = new Intent("cn.norvavio.yun.meetingsdk_IN_MEETING_PAGE_NOTIFY");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }
    }

    /**
     * Shared tail of leaving or ending a meeting. It closes dialogs, returns to portrait, drops
     * system fullscreen, tells the callback, records a leave reason and finally swaps the meeting
     * view for the error view if a reason is set.
     */
    public void closeOrExitMeetingCommonDeal() {
        showDebugToast("离开或结束会议");
        dismissDialogs();
        //切回竖屏
        setScreenLandscapeInner(false);
        if (mCallback != null) {
            mCallback.setSystemUIFullscreen(false);
        }
        if (mCallback != null) {
            mCallback.leaveOrExitMeeting();
        }
        // 设置离开原因
        if (getMeetingData().isToLeaveMeeting || getMeetingData().isMeetingFinish) {
            getMeetingData().setLeaveMeetingReason(getMeetingData().isMeetingFinish ? MeetingEngine.LEAVE_REASON_FINISHED : MeetingEngine.LEAVE_REASON_LEFT);
        }
        // -1 is the "no reason" value that the dialogs here write back; only a real reason shows
        // the error view, which receives that reason.
        if (getMeetingData().leaveMeetingReason != -1) {
            showCommonMeetingError(true);
        }

    }

    /**
     * Called from onStop. It promotes the RTC foreground service only when the context exists, the
     * engine has an RTC controller, the app holds notification permission for the SDK's channel
     * and the controller returns a service.
     */
    public void startForegroundNotification() {
        if (getContext() == null || isDetached()) return;
        if (engine != null && engine.getRtcCtrl() != null) {
            IMeetingRtcCtrl rtcCtrl = engine.getRtcCtrl();
            String notifyChannelId = KMeeting.getInstance().getNotificationChannelId();
            if (NotifyPermissionManager.hasNotifyPermission(getContext(), notifyChannelId)) {
                Service foregroundService = rtcCtrl.getForegroundService();
                if (getEngine() != null && foregroundService != null) {
                    getEngine().startForeground(foregroundService);
                }
            }
        }
    }

    //判断听筒和扬声器在进入会议时，是否可用
    public void mediaSwitchConfigCompleted() {
        if (getMeetingData() != null && engine != null && engine.getMeetingVM() != null) {
            MeetingUserBean localUser = getMeetingData().getLocalUser();
            MeetingUserBean audioUser = engine.getMeetingVM().getAudioUser();
            MeetingUserBean cameraUser = engine.getMeetingVM().getCameraUser();
            // Without a local user there is no id to compare or switch to, so nothing is checked
            // or shown.
            if (localUser == null) return;
            boolean audioIsLocal = audioUser != null && TextUtils.equals(localUser.getUserId(), audioUser.getUserId());
            boolean cameraIsLocal = cameraUser != null && TextUtils.equals(localUser.getUserId(), cameraUser.getUserId());
            if (volumeChangeHelper != null) {
                volumeChangeHelper.checkEnterMeetingSpeakerVolume(audioIsLocal);
            }
            CommonBaseDialog.onYesOnclickListener listener = null;
            String contentText = null;
            String userId = localUser.getUserId();
            //如果没有音视频设备，或者音视频设备不可用，均提示要使用本机的听筒、扬声器和摄像头
            if (audioUser != null && cameraUser != null && !audioIsLocal && !cameraIsLocal &&
                    isDeviceInValidate(cameraUser.getCameraState()) && isDeviceInValidate(audioUser.getMicState())) {
                listener = (CommonBaseDialog.onYesOnclickListener<Boolean>) bu -> {
                    if (engine != null) {
                        LogUtil.d(TAG, "has choose local user as audioUser and cameraUser");
                        engine.setAudioDevice(userId);
                        engine.setCameraDevice(userId);
                    }
                };
                contentText = "无可用音视频设备，是否使用本机的音视频设备？";
            } else if (audioUser != null && !audioIsLocal && isDeviceInValidate(audioUser.getMicState())) {
                listener = (CommonBaseDialog.onYesOnclickListener<Boolean>) bu -> {
                    if (engine != null) {
                        LogUtil.d(TAG, "has choose local user as audioUser");
                        engine.setAudioDevice(userId);
                    }
                };
                contentText = "无可用麦克风设备，是否使用本机的麦克风和扬声器？";
            } else if (cameraUser != null && !cameraIsLocal && isDeviceInValidate(cameraUser.getCameraState())) {
                listener = (CommonBaseDialog.onYesOnclickListener<Boolean>) bu -> {
                    if (engine != null) {
                        LogUtil.d(TAG, "has choose local user as cameraUser");
                        engine.setCameraDevice(userId);
                    }
                };
                contentText = "无可用摄像头设备，是否使用本机的摄像头？";
            }

            // No branch matched, so every device is local, absent or usable and no prompt appears.
            if (listener == null || TextUtils.isEmpty(contentText))
                return;
            if (AppUtil.isDestroy(getActivity())) return;
            // Only one such prompt is kept; a prompt from an earlier call is closed before the new
            // one is created.
            if (switchToLocalAudioDialog != null) {
                switchToLocalAudioDialog.dismiss();
            }
            BaseDialog.LayoutOpinion layoutOpinion = new BaseDialog.LayoutOpinion(Gravity.CENTER,
                    Dp2Px.convert(getActivity(), 311), ViewGroup.LayoutParams.WRAP_CONTENT, false);
            DialogParams<Void> params = new DialogParams();
            params.setPositiveTxt("使用")
                    .setNegativeTxt("取消")
                    .setMessage(contentText)
                    .setMessageColor(R.color.meetingbase_title_color)
                    .setTitle(null)
                    .setLayoutOpinion(layoutOpinion);

            // Neither cancelable nor dismissible by outside touch, so the user must press "use"
            // (run the chosen listener with the captured local user id) or "cancel" (log only).
            FitWidthDialog dialog = new FitWidthDialog(getActivity(), params);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setNoOnclickListener(() -> LogUtil.d(TAG, "cancel choose local user as device"))
                    .setYesOnclickListener(listener)
                    .show();
            switchToLocalAudioDialog = dialog;
        }
    }

    /**
     * States 3 and 4 both count as unusable here; any other value, including 0, counts as usable.
     */
    private boolean isDeviceInValidate(int state) {
        return state == 3 || state == 4;
    }

    /**
     * Closes every tracked dialog and popup, posts CloseDialog tagged with TAG on EventBus for
     * dialogs owned elsewhere, and destroys the status tip. It does not cover expireDialog,
     * socketReconnectDialog or logLoadingDialog, which onDestroy closes separately.
     */
    private void dismissDialogs() {
        try {
            if (mAlertMicroDialog != null) {
                mAlertMicroDialog.dismiss();
            }
            if (mAlertCameraDialog != null) {
                mAlertCameraDialog.dismiss();
            }
            if (mAlertAudioDialog != null) {
                mAlertAudioDialog.dismiss();
            }
            if (mAlertMuteAllDialog != null) {
                mAlertMuteAllDialog.dismiss();
            }
            if (mAlertExitMeetingDialog != null) {
                mAlertExitMeetingDialog.dismiss();
            }
            if (mAlertStopShareDialog != null) {
                mAlertStopShareDialog.dismiss();
            }
            if (mAlertTobeHostDialog != null) {
                mAlertTobeHostDialog.dismiss();
            }
            if (mAlertCannotShareFileHintDialog != null) {
                mAlertCannotShareFileHintDialog.dismiss();
            }
            if (mMeetingControlDialog != null) {
                mMeetingControlDialog.dismiss();
            }
            if (mAlertRTCDeviceLocalDialog != null) {
                mAlertRTCDeviceLocalDialog.dismiss();
            }
            if (mMeetingOverWithoutCancelDialogFragment != null) {
                mMeetingOverWithoutCancelDialogFragment.dismiss();
            }
            if (mSharePanelLandPopupWindow != null) {
                mSharePanelLandPopupWindow.dismiss();
            }
            if (meetingShareInfoPopMenuTool != null) {
                meetingShareInfoPopMenuTool.dismiss();
            }
            if (reJoinLoadingDialog != null) {
                reJoinLoadingDialog.dismiss();
            }
            if (notifyHostStreamUpperLimitDialog != null) {
                notifyHostStreamUpperLimitDialog.dismiss();
            }
            if (closeCameraForbiddenDialog != null) {
                closeCameraForbiddenDialog.dismiss();
            }
            if (closeCameraForbiddenHostDialog != null) {
                closeCameraForbiddenHostDialog.dismiss();
            }
            if (switchToLocalAudioDialog != null) {
                switchToLocalAudioDialog.dismiss();
            }
            EventBus.getDefault().post(new CloseDialog(TAG));
            destroyStatusTip();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a showing dialog is closed, and the field is cleared so handleExpireUpEvent can build a
     * fresh one.
     */
    private void dismissHangupExpireDialog() {
        if (expireDialog != null && expireDialog.isShowing()) {
            expireDialog.dismiss();
            expireDialog = null;
            LogUtil.d(TAG, "dismissHangupExpireDialog()");
        }
    }

    /**
     * Same pattern as the expire dialog: close only if showing, then drop the reference.
     */
    private void dismissSocketReconnectDialog() {
        if (socketReconnectDialog != null && socketReconnectDialog.isShowing()) {
            socketReconnectDialog.dismiss();
            socketReconnectDialog = null;
            LogUtil.d(TAG, "dismissSocketReconnectDialog()");
        }
    }

    @Override
    public void notifyEvent(int eventType, Object param) {
        runOnUiThread(() -> notifyEventInner(eventType, param));
    }

    /**
     * Dispatches engine events on the main thread, each case inside its own try so a failure stays
     * in that case. 122 closes the auto-end countdown, 121 opens it with its param, host and
     * speaker changes update dialogs or toast, and 20 forwards a String access code to the user
     * view model; other types are ignored.
     */
    public void notifyEventInner(int eventType, Object param) {
        switch (eventType) {
            case 122: {
                try {
                    dismissHangupExpireDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case 121: {
                try {
                    if (param != null) {
                        handleExpireUpEvent(param);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case MeetingEngine.NOTIFY_HOST_CHANGED: {
                try {
                    handleHostChangeEvent();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case MeetingEngine.NOTIFY_SPEAKER_CHANGED: {
                try {
                    if (getMeetingData() != null) {
                        MeetingUserBase speaker = getMeetingData().getMeetingSpeaker();
                        // The speaker toast is shown only while in the meeting, so a speaker set
                        // before joining produces no toast.
                        if (speaker != null && getMeetingData().isInMeeting()) {
                            ToastUtil.showCenterToast("主持人已指定" + (speaker.getShortName())
                                    + "为演示者");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case 20: {
                try {
                    if (userUpdateViewModel != null && param instanceof String) {
                        String accessCode = (String) param;
                        userUpdateViewModel.notifyMultiDeviceChanged(accessCode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
        }
    }

    @Override
    public void ShowOverMemberNumControlPanel(List<IdName> models) {
        List<IdName> list = new ArrayList<>();
        if (getMeetingData() == null) return;
        MeetingControlStateBus.MeetingControlState meetingControl = getMeetingData().getMeetingControl();
        if (meetingControl == null) return;
        if (!meetingControl.getMuteForbidOpen()) {
            list.add(new IdName(100, getResources().getString(R.string.meetingsdk_microphone_forbidden_all_user)));
        }
        if (meetingControl.getAllowShare()) {
            list.add(new IdName(101, getResources().getString(R.string.meetingsdk_share_forbidden_all_user)));
        }

        if (CommonUtil.isListNull(list)) return;
        // A new dialog is created when there is none or when its window exists but is hidden;
        // while an earlier one is showing, or its window is not yet created, the call does
        // nothing.
        if (this.mMeetingControlDialog == null || (this.mMeetingControlDialog.getDialog() != null && !this.mMeetingControlDialog.getDialog().isShowing())) {
            mMeetingControlDialog = new SelectItemDialog(list);
            mMeetingControlDialog.setSelectItemsListener(new SelectItemDialog.SelectItemsListener() {
                @Override
                public void clickPositive(HashMap<Integer, IdName> selectedHashMap) {
                    if (selectedHashMap != null) {
                        boolean isMuteProhibit = false;
                        if (selectedHashMap.get(100) != null) {
                            //主持人关闭所有麦克风，发送socket请求给服务器，服务器广播给参会用户
                            if (engine != null && engine.getWebSocketCtrl() != null) {
                                engine.getWebSocketCtrl().sendAllMicroPhoneOffExcludeHostAndSpeaker();
                            }
                            isMuteProhibit = true;
                        }
                        // The engine is re-checked when the delayed task runs, since it may be
                        // gone by then. The delay is 1000 ms when the mute-all request was just
                        // sent and 1 ms otherwise.
                        if (selectedHashMap.get(101) != null) {
                            //已发送全员静音时延迟1000ms再发送禁止共享
                            postDelay(new Runnable() {
                                @Override
                                public void run() {
                                    if (engine != null && engine.getWebSocketCtrl() != null) {
                                        engine.getWebSocketCtrl().sendAllShareForbiddenExcludeHostAndSpeaker();
                                    }
                                }
                            }, isMuteProhibit ? 1000 : 1);
                        }
                    }
                }
            });
            mMeetingControlDialog.show(getFragmentManager(), "SelectItemsDialog");
        }
    }

    @Override
    public void exitMeeting() {
        LogUtil.i(TAG, "exitMeeting()");
        if (socketReconnectCloseDeal()) {
            return;
        }
        getMeetingData().isClickOpenWeb = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A still-active meeting means the exit request is stale, so nothing is torn down.
                if (getMeetingData().isInMeeting()) {
                    return;
                }
                // 入会人数上限
                if (userLimitCountCloseDeal()) {
                    return;
                }
                if (userDeviceJoinedTips()) {
                    return;
                }
                closeOrExitMeetingCommonDeal();
                resetMeetingData();
                if (getMeetingData().isToLeaveMeeting) {
                    showFeedBackPanel();
                }
            }
        });
    }

    /**
     * Re-arms the stream-limit pop-up and asks the action proxy to clear its meeting status; used
     * on exit and before a rejoin.
     */
    private void resetMeetingData() {
        firstPopUpForbiddenDialog = true;
        if (meetingActionProxy != null) {
            meetingActionProxy.resetMeetingStatus();
        }
    }

    /**
     * Handles leave reason 205 with a blocking dialog and returns true; any other reason returns
     * false so exitMeeting continues. The button labeled cancel is wired to the yes listener and
     * exits, and the button labeled rejoin is wired to the no listener and rejoins.
     */
    public boolean userDeviceJoinedTips() {
        if (getMeetingData().leaveMeetingReason == 205) {
            BaseDialog.LayoutOpinion layoutOpinion = new BaseDialog.LayoutOpinion(Gravity.CENTER,
                    Dp2Px.convert(getActivity(), 311), ViewGroup.LayoutParams.WRAP_CONTENT, false);
            DialogParams<Void> params = new DialogParams();
            params.setPositiveColor(android.R.color.black)
                    .setPositiveTxt(getString(R.string.meetingsdk_cancel))
                    .setNegativeColor(R.color.meetingsdk_blue)
                    .setNegativeTxt(getString(R.string.meetingsdk_dialog_rejoin))
                    .setMessage("你已有其他设备在同一会议中，继续加入，其他设备将被移除会议，是否继续加入？")
                    .setTitle(getString(R.string.meetingsdk_home_tab_join))
                    .setLayoutOpinion(layoutOpinion);
            FitWidthDialog dialog = new FitWidthDialog(getActivity(), params);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setNoOnclickListener(new CommonBaseDialog.onNoOnclickListener() {
                        @Override
                        public void onNoClick() {
                            if (engine != null) {
                                getMeetingData().leaveMeetingReason = -1; //重置加入结束原因
                                engine.getMeetingProxy().reJoinMeeting();
                            }
                        }
                    })
                    .setYesOnclickListener(new CommonBaseDialog.onYesOnclickListener<Boolean>() {
                        @Override
                        public void onYesClick(Boolean aBoolean) {
                            getMeetingData().leaveMeetingReason = -1; //重置加入结束原因
                            // With the reason now -1, the re-entered exitMeeting passes both
                            // reason checks and reaches closeOrExitMeetingCommonDeal, then goBack
                            // hands back to the activity.
                            exitMeeting();
                            goBack();
                        }
                    })
                    .show();
            return true;
        }
        return false;
    }

    /**
     * 进入限制
     */
    public boolean userLimitCountCloseDeal() {
        if (getActivity() == null) return false;
        if (getMeetingData().leaveMeetingReason == 105) {
            new TipDialog(getActivity(), null, "会议已满员，无法加入会议")
                    .setPositiveColor(R.color.meetingsdk_blue)
                    .setPositiveText("我知道了")
                    .setPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            closeMeetingPage();
                        }
                    }).show();
            return true;
        }
        return false;
    }

    /**
     * socket 重连失败
     */
    public boolean socketReconnectCloseDeal() {
        if (getActivity() == null) return false;
        if (getMeetingData().leaveMeetingReason == 65531 || getMeetingData().leaveMeetingReason == 5
                || getMeetingData().leaveMeetingReason == 201
                || getMeetingData().leaveMeetingReason == 65534) {
            BaseDialog.LayoutOpinion layoutOpinion = new BaseDialog.LayoutOpinion(Gravity.CENTER,
                    Dp2Px.convert(getActivity(), 311), ViewGroup.LayoutParams.WRAP_CONTENT, false);
            DialogParams<Void> params = new DialogParams();
            params.setPositiveTxt("重新入会")
                    .setNegativeTxt("离开会议")
                    .setMessage("请检查网络设置，或尝试重新入会")
                    .setTitle("网络异常")
                    .setLayoutOpinion(layoutOpinion);
            socketReconnectDialog = new FitWidthDialog(getActivity(), params);
            socketReconnectDialog.setCancelable(false);
            socketReconnectDialog.setCanceledOnTouchOutside(false);

            socketReconnectDialog.setNoOnclickListener(new CommonBaseDialog.onNoOnclickListener() {
                        @Override
                        public void onNoClick() {
                            closeMeetingPage();
                        }
                    })
                    .setYesOnclickListener(new CommonBaseDialog.onYesOnclickListener<Boolean>() {
                        @Override
                        public void onYesClick(Boolean aBoolean) {
                            //返回重新入会
                            getMeetingData().setLeaveMeetingReason(65535); //重置加入结束原因
                            // The reason is set to 65535, which none of the checks here match, so
                            // a later exitMeeting skips this dialog.
                            resetMeetingData();
                            if (reJoinLoadingDialog != null) {
                                reJoinLoadingDialog.dismiss();
                                reJoinLoadingDialog = null;
                            }
                            if (getActivity() != null) {
                                reJoinLoadingDialog = new LoadingDialog(getActivity());
                                reJoinLoadingDialog.setLoadingTxt("正在重新入会...");
                                reJoinLoadingDialog.show();
                                // Any older loading dialog is replaced, then joinMeeting runs 1500
                                // ms later on the main thread; the loading dialog is closed by
                                // joinMeeting(CreateMeetingInfo) once info with an access code
                                // arrives, or by dismissDialogs.
                                runOnMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (engine != null) {
                                            engine.joinMeeting();
                                        }
                                    }
                                }, 1500);
                            }
                        }
                    })
                    .show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears the reason before calling exitMeeting so none of the reason dialogs fire again, then
     * closes this fragment only if it is still added.
     */
    private void closeMeetingPage() {
        getMeetingData().setLeaveMeetingReason(-1);
        exitMeeting();
        if (isAdded()) {
            closeSelf(MeetingMainView.class.getName());
        }
    }

    /**
     * Runs once per instance. It computes the stay in whole seconds, e.g. joined 125,700 ms ago
     * gives 125, and starts feedback only for a non-empty access code. It then closes the fragment
     * even when feedback was skipped.
     */
    public void showFeedBackPanel() {
        synchronized (this) {
            if (feedBackShowed) return;
            feedBackShowed = true;
            if (getActivity() != null && getMeetingData() != null) {
                long duration = 0;
                if (joinMeetingTime != 0) {
                    duration = (System.currentTimeMillis() - joinMeetingTime) / 1000;
                }
                FeedBackUrl url = new FeedBackUrl()
                        .setAccessCode(getMeetingData().accessCode)
                        .setRoomId(CommonUtil.parseInt(getMeetingData().roomId, -1))
                        .setUa(meetingUA)
                        .setMeetingFinished(getMeetingData().isMeetingFinish)
                        .setCreator(getMeetingData().isLocalUserCreator())
                        .setAudioDevice(getMeetingData().audioDeviceName)
                        .setExternalAudio(getMeetingData().getAudioRoute())
                        .setWhiteUser(getMeetingData().isWhiteUser)
                        .setMeetingDuration(duration);
                if (!TextUtils.isEmpty(getMeetingData().accessCode)) {
                    new FeedBackHelper().createIntent(url).start(getActivity());
                }
            }
            closeSelf(MeetingMainView.class.getName());
        }
    }

    /**
     * Never returns null. With no engine it returns a new empty MeetingData on every call, so
     * writes made through it are lost.
     */
    public MeetingData getMeetingData() {
        if (engine != null) {
            return engine.getMeetingData();
        }
        return new MeetingData();
    }

    /**
     * Closes the engine's IM connection and drops the bubble tool, after which bubble-related
     * calls here become no-ops.
     */
    public void closeIMConnect() {
        if (engine != null) {
            engine.closeIMConnection();
        }
        if (bubbleViewTool != null) {
            bubbleViewTool.clear();
            bubbleViewTool = null;
        }
    }

    @Override
    public void uploadAllLogFiles() {
        uploadLogFiles(getDefaultUploadStatusListener());
    }

    @Override
    public void videoViewLayout(MeetingViewLayoutViewModel.ViewAction action) {
    }

    @Override
    public void shareContentViewLayout(MeetingViewLayoutViewModel.ViewAction action) {

    }

    @Override
    public void mixedViewLayout(MeetingViewLayoutViewModel.ViewAction action) {
    }

    /**
     * Portrait share layout shows the top and bottom bars and requests portrait; landLayoutMode
     * below does the reverse.
     */
    @Override
    public void portraitViewLayout(PhoneShareLayoutViewModel.ViewAction action) {
        topAndDownViewAnim(true);
        setScreenLandscape(false);
    }

    @Override
    public void landLayoutMode(PhoneShareLayoutViewModel.ViewAction action) {
        topAndDownViewAnim(false);
        setScreenLandscape(true);
    }

    /**
     * Runs on every onCreateView. Each view model is created once per fragment, and the
     * VPUserViewModel factory captures the current engine. The three data observers are
     * re-registered against the new view lifecycle owner, so they stop with each destroyed view.
     * The volume helper is rebuilt after unregistering the previous one.
     */
    private void initViewModel() {
        if (this.selectedEnterViewModel == null) {
            selectedEnterViewModel = MeetingSelectedEnterViewModel.Companion.createObserverViewModel(this, this, this);
        }
        if (this.viewLayoutViewModel == null) {
            viewLayoutViewModel = MeetingViewLayoutViewModel.Companion.createObserverViewModel(this, this, this);
        }
        if (this.shareLayoutViewModel == null) {
            shareLayoutViewModel = PhoneShareLayoutViewModel.Companion.createObserverViewModel(this, this, this);
        }
        if (userUpdateViewModel == null) {
            userUpdateViewModel = new ViewModelProvider(this, new ViewModelProvider.Factory() {
                @Override
                public <T extends ViewModel> T create(Class<T> modelClass) {
                    return (T) (new VPUserViewModel(engine));
                }
            }).get(VPUserViewModel.class);
            userUpdateViewModel.addDataObserver(this);
            Log.d(TAG, "VPUserViewModel -> " + userUpdateViewModel.hashCode());
        }
        DataEngine dataHelper = DataEngine.INSTANCE;
        dataHelper.getDataHelper().observerSocketEvent(this.getViewLifecycleOwner(), socketEventBus -> {
            handlerSocketEvent(socketEventBus);
        });
        // A meeting-info change re-reads the latest record info rather than using the meeting info
        // itself.
        dataHelper.getDataHelper().observeMeetingInfo(this.getViewLifecycleOwner(), meetingInfoBus -> {
            YunRecordInfoBus data = DataEngine.INSTANCE.getDataHelper().getYunRecordInfoBusValue();
            updateYunRecordInfo(data);
        });
        // Record updates without an event name are ignored here; updateYunRecordInfo also rejects
        // them.
        dataHelper.getDataHelper().observeYunRecordInfo(this.getViewLifecycleOwner(), yunRecordInfoBus -> {
            if (yunRecordInfoBus != null && yunRecordInfoBus.getEvent() != null) {
                YunRecordInfoBus data = yunRecordInfoBus;
                updateYunRecordInfo(data);
            }
        });
        if (getActivity() != null) {
            if (volumeChangeHelper != null) {
                volumeChangeHelper.unregisterReceiver();
            }
            volumeChangeHelper = new VolumeChangeHelper(getActivity(), getEngine(), this);
            volumeChangeHelper.registerVolumeChangeListener(null);
        }
    }

    /**
     * Maps "start.record" to true and "stop.record" to false; any other event also yields false
     * because state starts false. The state goes to the engine as
     * NOTIFY_VIEW_RECORDING_STATUS_CHANGED and to the floating record icon.
     */
    private void updateYunRecordInfo(YunRecordInfoBus meetingInfoBus) {
        boolean state = false;
        if (meetingInfoBus == null || meetingInfoBus.getEvent() == null) return;
        if ("start.record".equals(meetingInfoBus.getEvent())) {
            state = true;
        } else if ("stop.record".equals(meetingInfoBus.getEvent())) {
            state = false;
        }
        if (engine != null) {
            engine.notifyEvent(NOTIFY_VIEW_RECORDING_STATUS_CHANGED, state);
        }
        updateYunRecordTextView(state);
    }

    @Override
    public boolean isFullScreen() {
        if (rlTopContainer != null && vBottomContainer != null) {
            return rlTopContainer.getVisibility() == View.GONE && vBottomContainer.getVisibility() == View.GONE;
        }
        return false;
    }

    public boolean isMeetingRootViewShow() {
        if (rootMeetingView != null) {
            return rootMeetingView.isShown();
        }
        return false;
    }

    public boolean isPortraitLayoutMode() {
        if (this.shareLayoutViewModel != null) {
            return this.shareLayoutViewModel.isPortraitLayoutMode();
        }
        return false;
    }

    public boolean isLandShareLayoutMode() {
        if (this.shareLayoutViewModel != null) {
            return this.shareLayoutViewModel.isLandLayoutMode();
        }
        return false;
    }

    public abstract void onCreateAfter(Bundle savedInstanceState);

    public abstract void onCreateViewAfter(View view);

    /**
     * Acts only in the share-content layout mode, where the requested orientation and system UI
     * fullscreen are switched together.
     */
    public void setScreenLand(boolean land) {
        if (mCallback == null) return;
        if (getMeetingData() != null) {
            if (viewLayoutViewModel != null && viewLayoutViewModel.isShareContentLayoutMode()) {
                setScreenLandscape(land);
                mCallback.setSystemUIFullscreen(land);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(TAG, "onCreate :" + System.currentTimeMillis());
        if (savedInstanceState != null) {//重建时缺少录音或相机权限则关闭页面
            if (getActivity() != null) {
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    getActivity().finish();
                }
            }
        }
        if (getArguments() != null) {
            meetingUrl = getArguments().getString("url");
            wpsSid = getArguments().getString("sid");
            meetingUA = getArguments().getString("ua");
            // The bill batch data is read only when the key exists and is cast to
            // TimeBillBatchData.
            if (getArguments().containsKey("time_bill_batch")) {
                timeBillBatchData = (TimeBillBatchData) getArguments().getSerializable("time_bill_batch");
            }
        }
        // Paired with EventBus unregister in onDestroy; the @Subscribe handlers below are
        // delivered on the main thread.
        EventBus.getDefault().register(this);
        // Subclass setup runs after arguments are read and the EventBus registration is done.
        onCreateAfter(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater != null ? inflater.inflate(layoutID, container, false) : null;
        }
        initViewModel();
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclasses receive the cached root view, which is the same view returned from
        // onCreateView.
        onCreateViewAfter(mRootView);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        LogUtil.i(TAG, "onRequestPermissionsResult:requestCode=" + requestCode);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyForbiddenCloseCameraTip(ForbiddenCloseCamera forbiddenCloseCamera) {
        if (getMeetingData() == null || forbiddenCloseCamera == null) {
            return;
        }
        if (closeCameraForbiddenDialog != null) {
            closeCameraForbiddenDialog.dismiss();
        }
        if (closeCameraForbiddenHostDialog != null) {
            closeCameraForbiddenHostDialog.dismiss();
        }
        if (getMeetingData().isHost()) {
            closeCameraForbiddenHostDialog = DialogUtil.showDialog(getActivity(), "提示",
                            "此会议需开启视频，是否允许全员关闭视频？",
                            "允许关闭视频", "取消",
                            (confirm, dialog) -> {
                                if (confirm) {
                                    if (engine != null && engine.getWebSocketCtrl() != null) {
                                        engine.getWebSocketCtrl().sendSetOpenCameraPermission(false);
                                    }
                                    Runnable run = createForceOpenCameraTask(forbiddenCloseCamera);
                                    if (run != null)
                                        run.run();
                                } else {
                                    LogUtil.i(TAG, "closeCameraForbiddenHostDialog cancel");
                                }
                            });

        } else {
            closeCameraForbiddenDialog = DialogUtil.showTipDialog(getActivity(), "提示",
                    "此会议需开启视频，暂时无法关闭摄像头", "确定");
        }
    }

    /**
     * Returns a task that turns a camera off. For the local user it goes through
     * handleRTCUserSwitchNotification with opt_camera off. For another user it uses the combined
     * user's ids looked up by uniqueId. It returns null when that id is not valid.
     */
    private Runnable createForceOpenCameraTask(ForbiddenCloseCamera forbiddenCloseCamera) {
        if (forbiddenCloseCamera == null) return null;
        Runnable run = null;
        // This path is still gated inside handleRTCUserSwitchNotification: the meeting view must
        // be visible, the user must be found, the meeting joined and no tracked dialog showing.
        if (forbiddenCloseCamera.isLocalUser) {
            run = () -> {
                LogUtil.i(TAG, "handleRTCUserSwitchNotification hasConsume");
                handleRTCUserSwitchNotification((new RemoteAVOptBean("opt_camera",
                        getMeetingData().getLocalUserId(), false, false)));
            };
        } else {
            if (CommonUtil.isStrValid(forbiddenCloseCamera.uniqueId)) {
                run = () -> {
                    LogUtil.i(TAG, "sendSwitchOtherCamera hasConsume");
                    if (getMeetingData() == null || getEngine() == null || getEngine().getWebsocketApiHepler() == null) return;
                    CombUser user = getMeetingData().getCombineUser(forbiddenCloseCamera.uniqueId);
                    if (user != null) {
                        getEngine().getWebsocketApiHepler().switchUsersCamera(getMeetingData().accessCode, false,
                                getMeetingData().getLocalUserId(), user.getMultiUserIds());
                    }
                };
            }
        }
        return run;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyHostOpenCameraEvent(OpenCameraNotifyHostEvent event) {
        if (event == null || event.getEvent() == null) return;
        switch (event.getEvent()) {
            case "stream_num_reach_max":
                if (firstPopUpForbiddenDialog) {
                    firstPopUpForbiddenDialog = false;
                    if (notifyHostStreamUpperLimitDialog != null) {
                        notifyHostStreamUpperLimitDialog.dismiss();
                    }
                    notifyHostStreamUpperLimitDialog = DialogUtil.showTipDialog(getActivity(), "提示",
                            "音视频开启人数已达上限，新入会成员会默认关闭摄像头和麦克风", "确定");
                    if (notifyHostStreamUpperLimitDialog != null) {
                        // The confirmation is sent on any dismissal, whether by the button or by
                        // the confirm event.
                        notifyHostStreamUpperLimitDialog.setOnDismissListener(di -> {
                            if (engine != null && engine.getWebSocketCtrl() != null) {
                                engine.getWebSocketCtrl().notifyHostCameraStreamCountOversizeConfirm();
                            }
                        });
                    }
                }
                break;
            case "stream_num_reach_max_confirm":
                if (notifyHostStreamUpperLimitDialog != null) {
                    notifyHostStreamUpperLimitDialog.dismiss();
                }
                break;
            case "open_camera_failed":
                String userId = event.getData();
                MeetingUserBase userBase = getMeetingData().getSourceUserByUserId(userId);
                if (userBase != null) {
                    ToastUtil.showCenterToast("音视频开启人数已达上限，["
                            + userBase.getName() + "]无法开视频");
                }
                break;
        }
    }

    /** The host's (or an approved speak request's) switch of this member's microphone, camera or audio. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyRemoteAVOpt(RemoteAVOptBus bus) {
        // A bus without data is dropped; otherwise its fields are copied into a RemoteAVOptBean
        // unchanged.
        if (bus == null || bus.getData() == null) return;
        handleRTCUserSwitchNotification(new RemoteAVOptBean(bus.getEvent(), bus.getData().getUserID(), bus.getData().getOn(), bus.getData().getNeedTip()));
    }

    /** A tip the meeting's data plugins post for this screen (e.g. the host's mute-all). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showToastNotify(ShowToastNotify notify) {
        if (notify != null && !TextUtils.isEmpty(notify.getMessage())) ToastUtil.showCenterToast(notify.getMessage());
    }

    /**
     * 处理折叠屏事件
     */
    @Override
    public void handleFoldScreenEvent() {
        // Reapplies the phone or pad backgrounds and top bar, closes all dialogs, then leaves
        // system fullscreen and shows the bars so the layout starts from a known state.
        handleDevicesScreenChangeEvent();
        dismissDialogs();
        if (mCallback != null) {
            mCallback.setSystemUIFullscreen(false);
            topAndDownViewAnim(true);
        }
    }

    @Override
    public void rtcWarning(int warn) {
        // Only warning 1051 is logged; every other code is ignored.
        if (warn == 1051) {
            LogUtil.w(TAG, "检测到啸叫");
        }
    }

    @Override
    public void showWarnHowling() {
    }

    @Override
    public void updateMeetingWarningHint(String text) {
        // tvDurationWarningContent is bound in initViews, so this needs initViews to have run.
        tvDurationWarningContent.setText(text);
    }

    @Override
    public void setScreenOrientation(int orientation) {
        LogUtil.i(TAG, "js想要设置屏幕方向（0--横 1--竖）：orientation=" + orientation);
        if (orientation == 0) {
            setScreenLandscape(true); //0--横
        } else {
            setScreenLandscape(false);
        }
    }

    @Override
    public void setScreenLandscape(boolean land) {
        ThreadManager.getInstance().runOnUi(new Runnable() {
            @Override
            public void run() {
                setScreenLandscapeInner(land);
            }
        });

    }

    /**
     * Landscape is requested only when the app configuration is currently portrait. With a shared
     * document or screen share, system fullscreen is also requested. Portrait is never forced on a
     * pad. Failures are swallowed.
     */
    private void setScreenLandscapeInner(boolean land) {
        try {
            if (AppUtil.getApp() == null) return;
            if (AppUtil.isDestroy(getActivity())) return;
            if (land) {
                if (AppUtil.getApp().getResources().getConfiguration().orientation == ORIENTATION_PORTRAIT) {
                    if (mCallback != null) {
                        mCallback.setScreenOrientation(SCREEN_ORIENTATION_LANDSCAPE);
                        if (hasMeetingDoc() || isScreenShare()) {
                            setSystemUILandFullScreen();
                        }
                    }
                }
            } else {
                if (!MeetingSDKApp.getInstance().isPad()) {
                    if (mCallback != null) {
                        mCallback.setScreenOrientation(SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setSystemUILandFullScreen() {
        if (mCallback != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getResources().getConfiguration().orientation == ORIENTATION_LANDSCAPE) {
                        mCallback.setSystemUIFullscreen(true);
                    }
                }
            });
        }
        Log.i(TAG, "进行全屏配置：setSystemUILandFullScreen");
    }

    public boolean hasMeetingDoc() {
        return getMeetingData().hasMeetingShareFile();
    }

    /**
     * Stores the flag first, reconnects the websocket on reconnection, updates the reconnecting
     * tip, and only then tells the engine, so the engine sees the new flag already in MeetingData.
     */
    public void updateNetworkConnected(boolean networkConnected) {
        getMeetingData().mNetworkConnected = networkConnected;
        if (networkConnected) {
            if (engine != null) {
                engine.reConnectedWebsocket();
            }
            setNetStatusTip(true);
        } else {
            setNetStatusTip(false);
        }

        if(engine != null) {
            engine.updateNetworkConnected(networkConnected);
        }
    }

    public void setNetStatusTip(boolean connected) {
        //true:连接正常
        if (connected) {
            // Both states use the WSS_RECONNECTING tip type, so this one type is shown on loss and
            // hidden on recovery.
            hideNetStatus(ToastStatusTip.WSS_RECONNECTING);
        } else {
            showNetStatus(ToastStatusTip.WSS_RECONNECTING);
        }
    }

    @Override
    public void showEnterTip(String text) {
        // Join messages reach the bubble only when the text is valid and join tips are enabled in
        // MeetingData.
        if (CommonUtil.isStrValid(text) && getMeetingData().bUserJoinTips) {
            if (bubbleViewTool != null) {
                bubbleViewTool.addMessageToBubbleView(text);
            }
        }
    }

    /**
     * Opens the phone share sheet with the access code and an in-meeting flag. It needs a live
     * activity, a fragment manager, a non-empty access code and a fragment callback. Clicks go to
     * mPopupWindowCallbackForPhone.
     */
    private void showShareInfoPanelForPhone() {
        if (AppUtil.isDestroy(getActivity())) return;
        if (getFragmentManager() == null || getMeetingData() == null || TextUtils.isEmpty(getMeetingData().accessCode) || mFragmentCallback == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("extra_access_code", getMeetingData().accessCode);
        bundle.putBoolean("extra_is_in_meeting", true);

        MeetingShareFragment meetingShareFragment = new MeetingShareFragment();
        meetingShareFragment.setShareMeetingListener(mPopupWindowCallbackForPhone);
        meetingShareFragment.setArguments(bundle);
        meetingShareFragment.show(getParentFragmentManager(), "MeetingShareFragment");

    }

    @Override
    public void onClickShowMeetingSharePanel() {
        // A meeting view that exists but is not on screen blocks the panel; a null meeting view
        // does not.
        if (rootMeetingView != null && !rootMeetingView.isShown()) return;
        resetFullScreenHandler();
        if (MeetingSDKApp.getInstance().isPad()) {
            showShareInfoPanelForPad();
        } else {
            showShareInfoPanelForPhone();
        }
    }

    /**
     * The popup tool is replaced before the checks, so an early return still leaves a new, unshown
     * tool in the field.
     */
    private void showShareInfoPanelForPad() {
        if (AppUtil.isDestroy(getActivity())) return;
        meetingShareInfoPopMenuTool = new MeetingShareInfoPopMenuTool(getActivity());
        if (getMeetingData() == null || getMeetingData().getMeetingInfoSimp() == null) {
            return;
        }
        IMeetingTopView meetingTopView = getMeetingTopView();
        if (meetingTopView == null) return;
        View anchorView = meetingTopView.getShareInfoPanelAnchorView();
        if (anchorView == null) return;
        if (getMeetingData().getMeetingHost() == null
                || getMeetingData().getMeetingInfoSimp().getLink() == null) {
            return;
        }
        String accesscode = getMeetingData().accessCode;
        String hostName = getMeetingData().getHostName();
        String meetingTitle;

        // The theme is used only when booking data exists and the theme is non-empty; otherwise
        // the title is built from the host name.
        if(getMeetingData().getMeetingInfoSimp().getMeetingBooking() != null &&
                !TextUtils.isEmpty(getMeetingData().getMeetingInfoSimp().getMeetingTheme())) {
            meetingTitle = getMeetingData().getMeetingInfoSimp().getMeetingTheme();
        }else{
            meetingTitle = hostName + "的会议";
        }

        int maxMemberNum = getMeetingData().getMeetingMaxMemberLimit();
        String finalUrl = getMeetingData().getMeetingInfoSimp().getLink().getLinkURL();
        // Builds and shows the popup from the anchor's message queue, with values captured now.
        anchorView.post(new Runnable() {
            @Override
            public void run() {
                meetingShareInfoPopMenuTool.setTitle(meetingTitle)
                        .setAccessCode(accesscode)
                        .setMeetingUrl(finalUrl)
                        .setHost(hostName)
                        .setMaxMemberNum(maxMemberNum)
                        .createPopMenu();

                //按应用安装情况与功能开关显示微信和QQ分享
                if(engine != null){
                    // Each of the two third-party share buttons needs both that app installed
                    // (checked by package name) and its function flag available; without an engine
                    // both keep the tool's default visibility.
                    meetingShareInfoPopMenuTool.setWechatShareVisible(engine.checkThirdAppInstalled("com.tencent.mm") &&
                            FunctionConfigManager.getInstance().isFuncAvailable(18));
                    meetingShareInfoPopMenuTool.setQQShareVisible(engine.checkThirdAppInstalled("com.tencent.mobileqq") &&
                            FunctionConfigManager.getInstance().isFuncAvailable(19));
                }

                meetingShareInfoPopMenuTool.setCallback(mPopupWindowCallbackForPad);
                meetingShareInfoPopMenuTool.showPopUpMenu(anchorView);
            }
        });
    }

    /**
     * Maps popup button types to engine actions: 1 copies the access code, and 2, 3 and 4 pass a
     * share channel name to onClickShare. Any other type only resets the fullscreen timer.
     */
    private final SharePanelLandPopupWindow.Callback mPopupWindowCallbackForPad = new SharePanelLandPopupWindow.Callback() {
        @Override
        public void onClick(int type) {
            resetFullScreenHandler();
            switch (type) {
                case 1: {
                    if (engine != null) {
                        engine.onClickCopyAccessCode();
                    }
                }
                break;
                case 2: {
                    if (engine != null) {
                        engine.onClickShare("wechat");
                    }
                }
                break;
                case 3: {
                    if (engine != null) {
                        engine.onClickShare("qq");
                    }
                }
                break;
                case 4: {
                    if (engine != null) {
                        engine.onClickShare("normal");
                    }
                }
                break;
            }
        }
    };

    /**
     * Same type-to-action mapping as the pad popup, used by the phone share sheet.
     */
    private final MeetingShareFragment.ShareMeetingListener mPopupWindowCallbackForPhone = new MeetingShareFragment.ShareMeetingListener() {
        @Override
        public void onClick(int type) {
            resetFullScreenHandler();
            switch (type) {
                case 1: {
                    if (engine != null) {
                        engine.onClickCopyAccessCode();
                    }
                }
                break;
                case 2: {
                    if (engine != null) {
                        engine.onClickShare("wechat");
                    }
                }
                break;
                case 3: {
                    if (engine != null) {
                        engine.onClickShare("qq");
                    }

                }
                break;
                case 4: {
                    if (engine != null) {
                        engine.onClickShare("normal");
                    }
                }
                break;
            }
        }
    };

    /**
     * Closes this fragment by its own tag; used by the error view's back action and by
     * onFragmentBackPressed when only the error view is visible.
     */
    private final View.OnClickListener backListener = v -> {
        if (isAdded()) {
            closeSelf(getTag());
        }
    };

    /**
     * Hands URLs opened from the error view to the fragment callback; they are dropped when no
     * callback is set.
     */
    private final MeetingErrorView.ForWebListener forWebListener = (url, orientation, title) -> {
        if (mFragmentCallback != null) {
            mFragmentCallback.showWebFragment(url, orientation, title);
        }
    };

    @Override
    public MeetingWebViewTool.WebViewHandler getWebViewHandler() {
        return mWebViewHandler;
    }

    /**
     * Tracks web page loading. A start records the time, clears mIsError and restarts progress at
     * 1, and progress updates feed mSmoothProgressData. A finish logs the elapsed time, marks that
     * web content was opened and saves cookies for the URL.
     */
    private final MeetingWebViewTool.WebViewHandler mWebViewHandler = new MeetingWebViewTool.WebViewHandler() {
        @Override
        public void onPageStarted(String url) {
            webViewStartTime = System.currentTimeMillis();
            LogUtil.i(TAG, "WebViewUtil onPageStarted :" + url + ", startTime:" + webViewStartTime);
            mIsError = false;
            createSmoothProgressData();
            mSmoothProgressData.updateProgress(1);
        }

        @Override
        public void onReceivedTitle(String title) {

        }

        @Override
        public void onProgressChanged(int newProgress) {

            // Progress arriving before any page start has no progress data and is ignored.
            if (mSmoothProgressData != null)
                mSmoothProgressData.updateProgress(newProgress);
        }

        @Override
        public void onReceivedError(MeetingWebViewTool meetingWebViewTool, int errorCode, String description, String failingUrl) {
            URLUtil.isValidUrl(failingUrl);
            mIsError = true;
        }

        @Override
        public void onPageFinished(MeetingWebViewTool meetingWebViewTool, String url) {
            LogUtil.i(TAG, "WebViewUtil onPageFinished useTime :" + (System.currentTimeMillis() - webViewStartTime) + "ms");
            getMeetingData().isClickOpenWeb = true;
            ApiServer.saveCookies(url);
        }
    };

    @Override
    public void docFullscreen(boolean fullscreen) {
        try {
            resetFullScreenHandler();
            if (getMeetingMainBodyView() != null) getMeetingMainBodyView().docFullscreen(fullscreen);
            handTimeDurationWarnViewFullScreen(fullscreen);
            if (!MeetingSDKApp.getInstance().isPad()) {
                topAnDownViewAnimInner(!fullscreen);
                if (mCallback != null) {
                    mCallback.setSystemUIFullscreen(AppUtil.isLand(getActivity()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void screenShareFullscreen(boolean fullscreen) {
        try {
            resetFullScreenHandler();
            if (getMeetingMainBodyView() != null) getMeetingMainBodyView().screenShareFullscreen(fullscreen);
            // Only leaving fullscreen touches the system UI here, and only on phones: fullscreen
            // stays on in landscape and is turned off in portrait.
            if (!fullscreen) {
                //退出全屏模式
                if (mCallback != null) {
                    if (!MeetingSDKApp.getInstance().isPad()) {
                        if (judgeCurrentScreenLand()) {
                            mCallback.setSystemUIFullscreen(true);
                        } else {
                            mCallback.setSystemUIFullscreen(false);
                        }
                    }
                }
            }
            handTimeDurationWarnViewFullScreen(fullscreen);
            if (!MeetingSDKApp.getInstance().isPad()) {
                topAnDownViewAnimInner(!fullscreen);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void videoFullscreen(boolean fullscreen) {
        try {
            resetFullScreenHandler();
            if (getMeetingMainBodyView() != null) getMeetingMainBodyView().videoFullscreen(fullscreen);
            handTimeDurationWarnViewFullScreen(fullscreen);
            if (!MeetingSDKApp.getInstance().isPad()) {
                topAndDownViewAnim(!fullscreen);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void fullScreenMeetingView(boolean fullscreen) {
        if (MeetingSDKApp.getInstance().isPad()) {
            topAndDownViewAnim(!fullscreen);
        }
    }

    @Override
    public void shareBarVisibleChange(boolean shareBarVisible) {
        if (bubbleViewTool != null && !MeetingSDKApp.getInstance().isPad()) {
            bubbleViewTool.adjustBubbleViewPosition(shareBarVisible);
        }
        if (floatBackIcon != null && !MeetingSDKApp.getInstance().isPad()) {
            floatBackIcon.adjustPosition(shareBarVisible);
        }
    }

    @Override
    public void resetFullScreenHandler() {
        if (durationFullscreenHandler != null) {
            durationFullscreenHandler.reset();
        }
    }

    public void resetWarningBarHandler() {
        if (durationWarningBarHandler != null) {
            durationWarningBarHandler.reset();
        }
    }

    /**
     * Entering fullscreen hides the remaining-time text. Leaving waits 100 ms, then shows it again
     * only if the meeting is in its remaining-time warning and the warning bar is not on screen.
     */
    private void handTimeDurationWarnViewFullScreen(boolean fullscreen) {
        if (fullscreen) {
            if (tvTimeRemaining != null) {
                tvTimeRemaining.setVisibility(View.GONE);
            }
        } else {
            if (llDurationWarningBar != null) {
                llDurationWarningBar.postDelayed(() -> {
                    if (getMeetingData().isMeetingRemainingTimeWarning() && !llDurationWarningBar.isShown()) {
                        setRemainingTimeViewVisibility(true);
                    }
                }, 100);
            }
        }
    }

    public void setMeetingRootViewVisible(boolean visible) {
        if (rootMeetingView != null) {
            rootMeetingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setChatBubbleViewVisible(boolean visible) {
        if (getMeetingData() != null && getMeetingData() != null) {
            boolean bHasChatMsg = MeetingSDKApp.getInstance().isPad() ? false : getMeetingData().bChat;
            boolean bJoinTip = getMeetingData().bUserJoinTips;
            if (bubbleViewTool != null) {
                bubbleViewTool.setChatBubbleViewVisible(false, bJoinTip);
            }
        }
        setQuickChatVisible();
    }

    public void setBubbleDataSource() {
        boolean isPad = MeetingSDKApp.getInstance().isPad();
        if (bubbleViewTool != null && !isPad) {
            bubbleViewTool.setDataSource();
        }
    }


    /**
     * Always hides the quick-chat entry in the bubble tool.
     */
    public void setQuickChatVisible() {
        if (getMeetingData() != null) {
            getMeetingData().hasChatFunc();
        }
        MeetingSDKApp.getInstance().isPad();
        if (bubbleViewTool != null) {
            bubbleViewTool.setQuickChatVisible(false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        dismissSharePanel();
        if (engine != null) {
            engine.onConfigurationChanged(newConfig);
        }

        if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE &&
                mCallback != null && !isFullScreen()) {
            mCallback.setSystemUIFullscreen(false);
        }

        if (bubbleViewTool != null) {
            bubbleViewTool.hideKeyBoard();
        }
    }

    /**
     * Top and bottom bars always animate together in the same direction.
     */
    private void topAnDownViewAnimInner(boolean show) {
        topViewAnimInner(show);
        downViewAnimInner(show);
    }

    private void topViewAnimInner(boolean show) {
        //1、当前是显示，show不能传显示
        //2、当前是隐藏，show不能传隐藏
        if (show && rlTopContainer != null && rlTopContainer.getVisibility() == View.VISIBLE) {
            return;
        }
        if (!show && rlTopContainer != null && rlTopContainer.getVisibility() == View.GONE) {
            return;
        }
        // Any running animation is cleared first; because visibility changes only when an
        // animation ends, a reverse call during an animation passes the guard above and cancels
        // it.
        AnimUtil.clearAnimation(rlTopContainer);

        // The floating back icon follows the bars while the recording icon does the opposite, so
        // the recording badge appears exactly when the bars hide.
        if (floatBackIcon != null) {
            floatBackIcon.startAnimation(show);
        }

        if (floatRecordingIcon != null) {
            floatRecordingIcon.startAnimation(!show);
        }

        if (show) {
            AnimUtil.downToShow(rlTopContainer).setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // afterTopAndDownAnimation gets the opposite of show at animation start, so
                    // system fullscreen starts as the bars begin to hide.
                    afterTopAndDownAnimation(false);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (rlTopContainer != null) {
                        rlTopContainer.setVisibility(View.VISIBLE);
                        AnimUtil.clearAnimation(rlTopContainer);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

        } else {
            AnimUtil.upToHide(rlTopContainer).setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    afterTopAndDownAnimation(true);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (rlTopContainer != null) {
                        rlTopContainer.setVisibility(View.GONE);
                        AnimUtil.clearAnimation(rlTopContainer);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * Mirrors topViewAnimInner for the bottom container, with the same guards, without the
     * floating icons or system UI changes.
     */
    private void downViewAnimInner(boolean show) {
        if (show && vBottomContainer != null && vBottomContainer.getVisibility() == View.VISIBLE) {
            return;
        }
        if (!show && vBottomContainer != null && vBottomContainer.getVisibility() == View.GONE) {
            return;
        }
        AnimUtil.clearAnimation(vBottomContainer);

        if (show) {
            AnimUtil.upToShow(vBottomContainer).setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    if (vBottomContainer != null) {
                        vBottomContainer.setVisibility(View.VISIBLE);
                        AnimUtil.clearAnimation(vBottomContainer);
                    }
                }
            });

        } else {
            AnimUtil.downToHide(vBottomContainer).setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    if (vBottomContainer != null) {
                        vBottomContainer.setVisibility(View.GONE);
                        AnimUtil.clearAnimation(vBottomContainer);
                    }
                }
            });
        }
    }

    /**
     * Only pads map bar animations to system fullscreen; phones handle the system UI in the
     * fullscreen methods instead.
     */
    public void afterTopAndDownAnimation(boolean show) {
        if (mCallback != null) {
            if (MeetingSDKApp.getInstance().isPad()) {
                mCallback.setSystemUIFullscreen(show);
            }
        }
    }

    @Override
    public boolean onFragmentBackPressed() {
        try {
            resetFullScreenHandler();
            if (!isMeetingRootViewShow() && isErrorViewShow()) {
                if (backListener != null) {
                    backListener.onClick(null);
                    return true;
                }
            }
            IMeetingChildView body = getMeetingMainBodyView();
            if (body != null && body.onFragmentBackPressed()) {
                return true;
            }
            IMeetingChildView topView = getMeetingTopView();
            if (topView != null && topView.onFragmentBackPressed()) {
                return true;
            }
            IMeetingChildView bottomView = getMeetingBottomView();
            if (bottomView != null && bottomView.onFragmentBackPressed()) {
                return true;
            }
            if (!MeetingSDKApp.getInstance().isPad() &&
                    (selectedEnterViewModel != null && !selectedEnterViewModel.isGridViewModel())
                    && isMeetingRootViewShow()) {
                onClickBackBtn();
                return true;
            }
            return handleBack();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void goBack() {
        onTopBackBtnClick();
    }

    @Override
    public void onBackClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        onTopBackBtnClick();
    }

    /**
     * With the meeting view hidden, back goes to the body view while in the meeting and is not
     * consumed otherwise. With it shown and in the meeting, back is always consumed; only on pad
     * does it offer to end or leave the meeting (the bottom bar's popup).
     */
    private boolean handleBack() {
        boolean backRes = isMeetingRootViewShow();
        //当前不是会议视图时，把返回事件交给主体视图处理
        if (!backRes) {
            if (!getMeetingData().isInMeeting()) {
                return false;
            }
            IMeetingBodyView bodyView = getMeetingMainBodyView();
            if (bodyView != null) {
                // The body view decides what back means outside the meeting view; the event counts
                // as consumed regardless.
                bodyView.handleBack();
            }
            return true;
        }
        if (getMeetingData().isInMeeting()) {
            if (MeetingSDKApp.getInstance().isPad()) {
                if (engine != null) {
                    engine.onClickOverMeetingBtn();
                }
            }
            return true;
        }
        if (!backRes && getMeetingData().isClickOpenWeb) {
            getMeetingData().getMeetingJSCallback().evaluateJSCallCommandBack();
            return true;
        }

        return false;
    }

    private void clearSmoothProgressData() {
        if (mSmoothProgressData == null) return;
        mSmoothProgressData.dispose();
        mSmoothProgressData = null;
    }

    /**
     * Disposes any previous progress data so only one listener updates the progress view, then
     * starts a new one at speed 1000 from 0.
     */
    private void createSmoothProgressData() {
        clearSmoothProgressData();
        mSmoothProgressData = new KSmoothProgressData();
        mSmoothProgressData.setSpeed(1000);
        mSmoothProgressData.updateProgress(0f);
        mSmoothProgressData.setListener(progress -> {
            updateProgressView(progress);
        });
    }

    private void updateProgressView(int progress) {

    }

    /**
     * Only clears the warning tips when the network is connected; it never shows them.
     */
    private void refreshNetTips() {
        if (toastStatusTip == null) return;
        if (NetUtil.isNetConnected(getContext())) {
            toastStatusTip.forceDismissWarnTips();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i(TAG, "onResume");
        autoSetLandScape();
        refreshNetTips();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.i(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.i(TAG, "onStop");
        startForegroundNotification();
    }

    @Override
    public void runOnUiThread(Runnable runnable) {
        if (mHandler != null && runnable != null) {
            mHandler.post(runnable);
        }
    }

    public void post(Runnable runnable) {
        postDelay(runnable, 0);
    }

    /**
     * The delay is in milliseconds; post uses 0, which still defers the runnable to a later
     * message.
     */
    public void postDelay(Runnable runnable, int delay) {
        if (mHandler != null) {
            mHandler.postDelayed(runnable, delay);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.i(TAG, "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "onDestroy");
        if (volumeChangeHelper != null) {
            volumeChangeHelper.unregisterReceiver();
        }
        EventBus.getDefault().unregister(this);
        unregisterNetWorkReceiver();
        destroyStatusTip();
        if (durationFullscreenHandler != null) {
            durationFullscreenHandler.stop();
            durationFullscreenHandler = null;
        }
        if (durationWarningBarHandler != null) {
            durationWarningBarHandler.stop();
            durationWarningBarHandler = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (bubbleViewTool != null) {
            bubbleViewTool.clear();
            bubbleViewTool = null;
        }
        if (logLoadingDialog != null) {
            logLoadingDialog.dismiss();
        }
        dismissHangupExpireDialog();
        dismissSocketReconnectDialog();
        dismissDialogs();
        restoreInputSoftMethod();
    }

    /**
     * Replaces any earlier receiver. The callback ignores reports equal to the stored state, e.g.
     * stored true and received true does nothing, while received false stores it and shows the
     * reconnecting tip through updateNetworkConnected.
     */
    public void registerNetWorkReceiver() {
        if (getActivity() == null) return;
        unregisterNetWorkReceiver();
        mNetWorkStateReceiver = new NetWorkStateReceiver();
        mNetWorkStateReceiver.register(getActivity());
        mNetWorkStateReceiver.setCallback(new NetWorkStateReceiver.NetConnectChangeListener() {
            @Override
            public void onReceive(boolean mNetworkConnected) {
                if (mNetworkConnected == getMeetingData().mNetworkConnected) {
                    return;
                }
                getMeetingData().mNetworkConnected = mNetworkConnected;
                updateNetworkConnected(mNetworkConnected);
            }
        });
    }

    private void unregisterNetWorkReceiver() {
        if (mNetWorkStateReceiver != null) {
            mNetWorkStateReceiver.unregister(getActivity());
        }
    }

    @Override
    public int getBottomMargin() {
        if (meetingViewManager != null) {
            return meetingViewManager.getContentMarginBottom();
        }
        return 0;
    }

    @Override
    public int getTopMargin() {
        if (meetingViewManager != null) {
            return meetingViewManager.getContentMarginTop();
        }
        return 0;
    }

    @Override
    public View getRoot() {
        return getView();
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    @Override
    public void loadUrl(String extendData) {
    }

    @Override
    public void showMuteAllDialog() {
        if (rootMeetingView.getVisibility() == View.GONE) {
            return;
        }
        if (getMeetingData().isInMeeting() && !hasDialogShowing) {
            if (getActivity() == null) return;
            if (mAlertMuteAllDialog != null) {
                mAlertMuteAllDialog.dismiss();
            }
            mAlertMuteAllDialog = DialogUtil.showTipDialog(getActivity(),
                    getActivity().getString(R.string.meetingsdk_audio_mute_forbid_dialog_title),
                    getActivity().getString(R.string.meetingsdk_audio_mute_forbid_dialog_message));
            mAlertMuteAllDialog.setOnDismissListener(dialog -> hasDialogShowing = false);
            mAlertMuteAllDialog.setOnShowListener(dialog -> hasDialogShowing = true);
        }
    }

    /**
     * Shows the auto-end countdown. An Integer param is the starting seconds and anything else
     * gives -1. Each tick rewrites the message, e.g. 30 seconds left shows the count and 0 or less
     * drops it. Continue sends the hangup cancel and leave leaves the meeting.
     */
    private void handleExpireUpEvent(Object param) {
        if (getContext() == null || isDetached()) {
            return;
        }
        dismissHangupExpireDialog();
        int leftTime = -1;
        if (param instanceof Integer) {
            leftTime = (int) param;
        }
        BaseDialog.LayoutOpinion layoutOpinion = new BaseDialog.LayoutOpinion(Gravity.CENTER,
                Dp2Px.convert(getContext(), 311), WRAP_CONTENT, false);
        DialogParams<CountdownDialog> params = new DialogParams<>();
        params.setNegativeTxt("继续会议")
                .setNegativeColor(R.color.meetingsdk_code_color)
                .setPositiveTxt("离开会议")
                .setPositiveColor(R.color.meetingsdk_dialog_text_red)
                .setMessage("会议无其他人加入且长时间未操作，即将自动结束。")
                .setMessageColor(R.color.meetingsdk_detail_gray)
                .setTitle("会议自动结束提醒")
                .setLayoutOpinion(layoutOpinion);

        expireDialog = new CountdownDialog(getContext(), params, leftTime);
        expireDialog.setListener(new CountdownDialog.CountdownListener() {
            @Override
            public void onFinish() {
                if (expireDialog != null && expireDialog.isShowing()) {
                    expireDialog.updateMessage("会议无其他人加入且长时间未操作，即将自动结束。");
                }
            }

            @Override
            public void untilFinishTime(int time) {
                if (expireDialog != null && expireDialog.isShowing()) {
                    String msg;
                    if (time > 0) {
                        msg = "会议无其他人加入且长时间未操作，将在" + time + "秒后";
                    } else {
                        msg = "会议无其他人加入且长时间未操作，即将";
                    }
                    msg = msg + "自动结束。";
                    expireDialog.updateMessage(msg);
                }
            }
        });
        expireDialog.setCancelable(false);
        expireDialog.setCanceledOnTouchOutside(false);
        expireDialog.setNoOnclickListener(() -> {
            if (engine != null) {
                engine.sendMeetingHangupCancelMsg();
            }
        }).setYesOnclickListener(bu -> {
            if (engine != null) {
                engine.handlerLeaveMeeting(null);
            }
        }).show();
        LogUtil.d(TAG, "showMeetingHangupExpireDialog ,leftTime: " + leftTime);
    }

    /**
     * A socket open records the join time used by feedback and hides the reconnecting tip; a
     * socket failure shows it. Other events are ignored.
     */
    private void handlerSocketEvent(SocketEventBus socketEventBus) {
        if (socketEventBus == null || socketEventBus.getEvent() == null) return;
        switch (socketEventBus.getEvent()) {
            case "base_socket_open":
                joinMeetingTime = System.currentTimeMillis();
                hideNetStatus(ToastStatusTip.WSS_RECONNECTING);
                break;
            case "base_socket_fail":
                showNetStatus(ToastStatusTip.WSS_RECONNECTING);
                break;
        }
    }

    /**
     * A non-host only loses the stream-limit tip. A new host re-arms that tip's first pop-up and
     * gets a tracked "you are now host" tip that drives hasDialogShowing.
     */
    private void handleHostChangeEvent() {
        if (getMeetingData() == null) return;
        if (AppUtil.isDestroy(getActivity())) return;
        if (!getMeetingData().isLocalUserHoster()) {
            if (notifyHostStreamUpperLimitDialog != null) {
                notifyHostStreamUpperLimitDialog.dismiss();
            }
            return;
        }
        firstPopUpForbiddenDialog = true;
        if (mAlertTobeHostDialog != null) {
            mAlertTobeHostDialog.dismiss();
        }
        mAlertTobeHostDialog = DialogUtil.showTipDialog(getActivity(),
                getActivity().getString(R.string.meetingsdk_dialog_title_tobe_host),
                getActivity().getString(R.string.meetingsdk_dialog_hint_host_can_manage));
        mAlertTobeHostDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hasDialogShowing = false;
            }
        });
        mAlertTobeHostDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                hasDialogShowing = true;
            }
        });
    }

    @Override
    public void setStatusBarVisible(boolean visible) {
        if (mCallback != null) {
            mCallback.setSystemUIFullscreen(visible == false);
        }
    }

    @Override
    public void setStatusBarColor(String bgColor, boolean isBlackText) {
        if (mCallback != null) {
            mCallback.setStatusBarColor(bgColor, isBlackText);
        }
    }

    @Override
    public void notifyMeetingRemainingTime(long seconds) {
        if (MeetingSDKApp.getInstance().isPad()) {
            notifyRemainingTimeForPad(seconds);
        } else {
            notifyRemainingTimeForPhone(seconds);
        }
    }

    @Override
    public void closePage() {
        finishCurrent();
    }

    /**
     * Finishing is posted to the activity's UI thread; the activity is read again inside the
     * runnable.
     */
    private void finishCurrent() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getActivity().finish();
                }
            });
        }
    }

    /**
     * 平板
     *
     * @param seconds
     */
    public void notifyRemainingTimeForPad(long seconds) {
        if (getMeetingData().isHost() && seconds <= 600) {
            boolean closable;
            if (seconds <= 60) {
                closable = false;
            } else {
                closable = true;
            }
            String content = MeetingBusinessUtil.getReaminingTimeDesc(seconds);
            if (firstReceiveDurationWarningFlag) {
                firstReceiveDurationWarningFlag = false;
                if (toastStatusTip != null) toastStatusTip.showLeftTimeWarn(content, closable);
                tvTimeRemaining.setVisibility(View.GONE);
            } else {
                if (toastStatusTip != null) {
                    if (closable) {
                        toastStatusTip.updateContentText(ToastStatusTip.TIME_DURATION_COUNT, content, true);
                    } else {
                        toastStatusTip.showLeftTimeWarn(content, false);
                    }
                }
            }
        } else {
            firstReceiveDurationWarningFlag = true;
            if (toastStatusTip != null) toastStatusTip.dismissWarnTips(ToastStatusTip.TIME_DURATION_COUNT);
        }
    }

    /**
     * 手机
     *
     * @param seconds
     */
    public void notifyRemainingTimeForPhone(long seconds) {
        if (getMeetingData().isHost() && seconds <= 600) {
            tvTimeRemaining.setText(MeetingBusinessUtil.getReaminingTimeDesc(seconds));
            if (firstReceiveDurationWarningFlag) {
                firstReceiveDurationWarningFlag = false;
                setDurationWarningBarViewVisibility(true);
            }
            if (isFullScreen()) {
                if (seconds == 600 || seconds == 300) {
                    // The fullscreen being left is chosen by content: a shared document first,
                    // then screen share, then video.
                    if (hasMeetingDoc()) {
                        docFullscreen(false);
                    } else if (isScreenShare()) {
                        screenShareFullscreen(false);
                    } else {
                        videoFullscreen(false);
                    }
                    setDurationWarningBarViewVisibility(true);
                }
            }
        } else {
            firstReceiveDurationWarningFlag = true;
            if (meetingViewManager != null) meetingViewManager.setTimeWarnBar(false);
            tvTimeRemaining.setVisibility(View.GONE);
        }
    }

    @Override
    public void notifyWPPShareModeChange(int mode) {
        LogUtil.i(TAG, "notifyWPPShareModeChange: mode:" + mode);
    }

    @Override
    public void notifyPDFShareModeChange(int orientation, int mode) {
        LogUtil.i(TAG, "notifyPDFShareModeChange: orientation:" + orientation + ",mode:" + mode);
    }

    /**
     * Falls back to the mixed layout mode until the layout view model exists.
     */
    @Override
    public int getViewLayoutMode() {
        if (viewLayoutViewModel != null) {
            return viewLayoutViewModel.getViewLayoutMode();
        }
        return MeetingViewLayoutViewModel.MIX_LAYOUT_MODE;
    }

    public void addFloatBackIcon() {

    }

    /**
     * 关闭RTC设备选择弹框
     *
     * @param type
     */
    @Override
    public void closeRtcSwitchDialog(String type) {
        RtcSwitchDialog.getInstance().dismiss(getActivity(), type);
        switch (type) {
            case "open_micro":
                if (mAlertMicroDialog != null) {
                    mAlertMicroDialog.dismiss();
                }
                break;
            case "open_audio":
                if (mAlertAudioDialog != null) {
                    mAlertAudioDialog.dismiss();
                }
                break;
            case "open_camera":
                if (mAlertCameraDialog != null) {
                    mAlertCameraDialog.dismiss();
                }
                break;
        }
    }

    @Override
    public void showMeetingView() {
        Log.i(TAG, "call showMeetingView");
        getMeetingData().isClickOpenWeb = false;
        if (rootMeetingView != null && durationFullscreenHandler != null) {
            rootMeetingView.setVisibility(View.VISIBLE);
            durationFullscreenHandler.reset();
        }
        if (getMeetingMainBodyView() != null) {
            getMeetingMainBodyView().showMeetingView();
        }
        //当前屏幕是全屏模式下，重置状态，显示标题栏和底部视图
        if (MeetingSDKApp.getInstance().isPad()) {
            if (isFullScreen()) {
                topAndDownViewAnim(true);
            }
        } else {
            if (isFullScreen() && isPortraitLayoutMode()) {
                topAnDownViewAnimInner(true);
            }
        }
    }

    @Override
    public void hideMeetingView() {
        Log.i(TAG, "call hideMeetingView");
        dismissDialogs();
        if (mMeetingOverWithoutCancelDialogFragment != null) {
            mMeetingOverWithoutCancelDialogFragment.dismissAllowingStateLoss();
        }
        if (bubbleViewTool != null) {
            bubbleViewTool.hideKeyBoard();
        }

        if (getMeetingMainBodyView() != null) {
            getMeetingMainBodyView().hideMeetingView();
        }
    }

    private void hideWebView() {
        DocShareCallback bodyView = getMeetingMainBodyView();
        if (bodyView != null) {
            bodyView.hideWebView();
        }
    }

    @Override
    public void onClickBackBtn() {
        if (meetingViewManager != null) {
            meetingViewManager.goneTopBackView();
        }
        if (hasMeetingDoc() && getMeetingData() != null && getMeetingData().getCurrentShareFileType() == 1) {
            LogUtil.i(TAG, "播放wpp切回竖屏，通知js");
            getMeetingData().getMeetingJSCallback().evaluateJSCallCommandSetOrientation(0);
        }
        setScreenLandscape(false);
        if (mCallback != null) {
            mCallback.setSystemUIFullscreen(false);
        }
        dismissSharePanel();
        if (selectedEnterViewModel != null) {
            selectedEnterViewModel.postValue(1001);
        }
    }

    @Override
    public void onTopBackBtnClick() {
        LogUtil.i(TAG, "onTopBackBtnClick");
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /**
     * 其他用户, 选择看TA
     */
    @Override
    public void enterSelectedUserView() {
        setScreenLandscape(false);
        updateFloatBackBtnVisible();
    }

    @Override
    public void enterUnjoinedUserView() {
        setScreenLandscape(false);
        updateFloatBackBtnVisible();
    }

    /**
     * 进入屏幕共享视图
     */
    @Override
    public void enterScreenShareView() {
        updateFloatBackBtnVisible();
    }

    /**
     * 进入文档共享视图
     */
    @Override
    public void enterDocShareView() {
        setNetStatusTip(getMeetingData().mNetworkConnected);
        updateFloatBackBtnVisible();
    }

    @Override
    public void enterGridView() {
        setNetStatusTip(getMeetingData().mNetworkConnected);
        setScreenLandscape(false);
        updateFloatBackBtnVisible();
        topAndDownViewAnim(true);
    }

    /**
     * The floating back button is visible only in the selected user's big-view mode and hidden
     * when the view model is missing.
     */
    public void updateFloatBackBtnVisible() {
        if (floatBackIcon == null) return;
        boolean visible = false;
        if (selectedEnterViewModel != null) {
            visible = selectedEnterViewModel.isUserBigViewModel();
        }
        floatBackIcon.updateFloatBackBtnVisible(visible);
    }

    /**
     * Returns true only when a showing land share panel was hidden, letting callers tell whether
     * anything was closed.
     */
    public boolean dismissSharePanel() {
        if (mSharePanelLandPopupWindow != null && mSharePanelLandPopupWindow.isShowing()) {
            mSharePanelLandPopupWindow.hide();
            return true;
        }
        return false;
    }

    @Override
    public IWebMeeting setUA(String ua) {
        if (meetingViewManager != null && meetingViewManager.getMeetingBodyView() != null) {
            meetingViewManager.getMeetingBodyView().setUA(ua);
        }
        return this;
    }

    @Override
    public IWebMeeting setWpsSid(String sid) {
        WebViewUtil.setWPSIDCookie(sid);
        return this;
    }

    @Override
    public void showDeviceOfflineConnectToast(String msg) {
        if (toastStatusTip == null) return;
        if (TextUtils.isEmpty(msg)) {
            toastStatusTip.dismissWarnTips(ToastStatusTip.OFFLINE_LINK_DEVICE);
            return;
        }
        toastStatusTip.showOfflineLinkedDevices(ToastStatusTip.OFFLINE_LINK_DEVICE, R.drawable.meetingsdk_icon_toast_warn, msg, "设置", v -> {
            IFragmentCallback fragmentCallback = MeetingSDKApp.getInstance().getFragmentCallback();
            if (fragmentCallback != null) {
                fragmentCallback.showFragment(12, "");
            }
        });
    }

    @Override
    public void showExistErrorView(String url, String title) {
        showMeetingExistError(url, title);
    }

    /**
     * Shows the error view with the given title and URL plus the current leave reason, and hides
     * the meeting view; nothing changes without an error view.
     */
    public void showMeetingExistError(String url, String title) {
        IMeetingErrorView errorView = getMeetingErrorView();
        if (errorView == null) return;
        errorView.showErrorView(title, url, getMeetingData().leaveMeetingReason);
        setMeetingRootViewVisible(false);
        setErrorViewVisible(true);
    }

    public void hideTopBackIcon() {
        if (meetingViewManager != null) {
            View ivBackView = meetingViewManager.getIvBackView();
            if (ivBackView != null) {
                ivBackView.setVisibility(View.GONE);
            }
        }
    }

    public void showTopBackIcon() {
        if (meetingViewManager != null) {
            View ivBackView = meetingViewManager.getIvBackView();
            if (ivBackView != null) {
                ivBackView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Showing fills the error view with the current leave reason before swapping views; hiding
     * only swaps visibility back.
     */
    public void showCommonMeetingError(boolean isVisible) {
        if (isVisible) {
            IMeetingErrorView errorView = getMeetingErrorView();
            if (errorView == null) return;
            errorView.showErrorView(null, null, getMeetingData().leaveMeetingReason);
        }
        setMeetingRootViewVisible(!isVisible);
        setErrorViewVisible(isVisible);
    }

    public void setErrorViewVisible(boolean errorViewVisible) {
        if (flErrorContainer == null) return;
        flErrorContainer.setVisibility(errorViewVisible ? View.VISIBLE : View.GONE);
    }

    public boolean isErrorViewShow() {
        return flErrorContainer != null && flErrorContainer.isShown();
    }

    /**
     * Not null-safe: both handlers and the views read in the runnables must exist, so this belongs
     * after initViews and before onDestroy.
     */
    public void initDurationHandlers() {
        durationFullscreenHandler.start(new Runnable() {
            @Override
            public void run() {
                // The idle timer enters fullscreen only when the channel is joined, the meeting
                // view is on screen and no share popup or bottom dialog panel is open; the body
                // view performs the actual switch.
                if (!getMeetingData().isJoinChannel()) return;
                if (!isFullScreen()) {
                    if (rootMeetingView == null || !rootMeetingView.isShown()) return;
                    if (mSharePanelLandPopupWindow != null && mSharePanelLandPopupWindow.isShowing()) {
                        return;
                    }
                    if (meetingShareInfoPopMenuTool != null && meetingShareInfoPopMenuTool.isShow()) {
                        return;
                    }
                    IMeetingBottomView bottomView = getMeetingBottomView();
                    if (bottomView != null && bottomView.hasDialogPanelShow()) {
                        return;
                    }

                    IMeetingBodyView body = getMeetingMainBodyView();
                    if (body != null) {
                        body.doFullscreenHandler();
                    }
                }
            }
        });
        durationWarningBarHandler.start(new Runnable() {
            @Override
            public void run() {
                // Ending the warning bar's time always hides the bar. A host in the meeting, not
                // fullscreen, with the view shown and the warning still active sees the
                // remaining-time text instead. Otherwise the text is hidden too.
                if (getMeetingData().isHost() && !isFullScreen() && getMeetingData().isInMeeting()
                        && rootMeetingView.isShown()) {
                    if (meetingViewManager != null) meetingViewManager.setTimeWarnBar(false);
                    if (getMeetingData().isMeetingRemainingTimeWarning()) setRemainingTimeViewVisibility(true);
                } else {
                    if (meetingViewManager != null) meetingViewManager.setTimeWarnBar(false);
                    tvTimeRemaining.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void topAndDownViewAnim(boolean show) {
        Log.d(TAG, "topAndDownViewAnim :" + show);
        topAnDownViewAnimInner(show);
    }

    /**
     * Pad only, and only when the meeting view is a RelativeLayout; the icon is created once and
     * attached next to the top container.
     */
    public void addFloatRecordingIcon() {
        if (rootMeetingView instanceof RelativeLayout && MeetingSDKApp.getInstance().isPad()) {
            if (floatRecordingIcon == null) {
                floatRecordingIcon = new FloatRecordingIcon(getActivity());
            }
            floatRecordingIcon.addToContainer((RelativeLayout) rootMeetingView, rlTopContainer);
        }
    }

    /**
     * The recording flag is stored on the icon, and the icon is visible only when recording and
     * the bars are hidden.
     */
    public void updateYunRecordTextView(boolean updateState) {
        if (floatRecordingIcon != null) {
            floatRecordingIcon.setShowTag(updateState);
            boolean visible = updateState && isFullScreen();
            floatRecordingIcon.updateVisible(visible, 0);
        }
    }

    /**
     * Phone only. The warning bar and the remaining-time text are shown alternately; showing the
     * bar resets its 15-second handler.
     */
    private void setDurationWarningBarViewVisibility(boolean isVisible) {
        if (MeetingSDKApp.getInstance().isPad()) return;
        if (isVisible) {
            if (meetingViewManager != null) meetingViewManager.setTimeWarnBar(true);
            setRemainingTimeViewVisibility(false);
            resetWarningBarHandler();
        } else {
            if (meetingViewManager != null) meetingViewManager.setTimeWarnBar(false);
            setRemainingTimeViewVisibility(true);
        }
    }

    /**
     * Non-hosts always get the text hidden immediately. For hosts the slide animation runs on the
     * UI thread only when the current state differs, so repeated calls do not restart it.
     */
    private void setRemainingTimeViewVisibility(boolean isVisible) {
        if (MeetingSDKApp.getInstance().isPad()) return;
        if (getMeetingData() != null && !getMeetingData().isHost()) {
            if (tvTimeRemaining != null) tvTimeRemaining.setVisibility(View.GONE);
            return;
        }
        ThreadManager.getInstance().runOnUi(() -> {
            if (tvTimeRemaining == null) return;
            if (isVisible) {
                if (!tvTimeRemaining.isShown()) {
                    AnimUtil.leftToShow(tvTimeRemaining);
                }
            } else {
                if (tvTimeRemaining.isShown()) {
                    AnimUtil.rightToHide(tvTimeRemaining);
                }
            }
        });
    }

    @Override
    public void autoSetLandScape() {
        if (MeetingSDKApp.getInstance().isPad()) {
            return;
        }
        if (this.selectedEnterViewModel != null
                && this.selectedEnterViewModel.isDOCViewModel()) {
            //获取当前的共享docType
            if (hasMeetingDoc()) {
                if (engine != null) {
                    setScreenLand(engine.judgeCurrentShareFileNeedScreenLand());
                }
            }
        }
    }

    @Override
    public void onScanSuccess(String data) {
        getMeetingData().notifyQRScanResult(data);
    }

    @Override
    public void onClickMeetingMinimized() {
        if (mCallback == null) return;
        try {
            String json = null;
            if (getMeetingData() != null && getMeetingData().getMeetingInfoCopy() != null) {
                MeetingInfoForeignBean bean = new MeetingInfoForeignBean();
                bean.accessCode = getMeetingData().getMeetingInfoCopy().accessCode;
                bean.chatId = getMeetingData().getMeetingInfoCopy().chatId;
                bean.roomId = getMeetingData().getMeetingInfoCopy().roomId;
                MeetingInfoForeignBean.LinkDTO linkDTO = new MeetingInfoForeignBean.LinkDTO();
                if (getMeetingData().getMeetingInfoCopy().link != null) {
                    linkDTO.linkId = getMeetingData().getMeetingInfoCopy().link.linkID;
                    linkDTO.linkUrl = getMeetingData().getMeetingInfoCopy().link.getLinkURL();
                }
                bean.link = linkDTO;
                json = new Gson().toJson(bean);
            }
            mCallback.meetingMinimized(json);
        } catch (Exception e) {
            e.printStackTrace();
            showDebugToast("点击会议最小化产生异常");
            mCallback.meetingMinimized(null);
        }
    }

    /**
     * 点击离开\结束会议
     */
    @Override
    public void meetingClose() {
        LogUtil.i(TAG, "meetingClose()");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeOrExitMeetingCommonDeal();
                showFeedBackPanel();
            }
        });
    }

    @Override
    public void setMeetingLeaveViewVisible(boolean visible) {
        showCommonMeetingError(visible);
    }

    @Override
    public void joinMeeting(CreateMeetingInfo info) {
        if (reJoinLoadingDialog != null && info != null && info.access_code != null) {
            reJoinLoadingDialog.dismiss();
            reJoinLoadingDialog = null;
        }
    }

    /**
     * Single-selection file picker; the chosen item's file id and type are wrapped in a
     * MeetingFile and passed to the engine.
     */
    public void onClickFileShare(FragmentManager fragmentManager) {
        MeetingFileSelectDialog dialog = new MeetingFileSelectDialog();
        dialog.setMultiSelect(false);
        dialog.setFileSelectListener(wordBean -> {
            if (wordBean == null) return;

            MeetingFileBus.MeetingFile meetingFile = new MeetingFileBus.MeetingFile();
            meetingFile.setFileId(wordBean.wpsFileId);
            meetingFile.setFileType(wordBean.attachmentType);
            if (getEngine() != null) {
                getEngine().wordSelected(meetingFile);
            }
        });
        dialog.show(fragmentManager, "MeetingFileSelectDialog");
    }

    @Override
    public void onClickShareDoc() {
        //点击文档分享 打开选择文档弹窗
        if (getMeetingData() == null || getMeetingData() == null) {
            LogUtil.e(TAG, "会议信息为null");
            return;
        }

        if (MeetingSDKApp.getInstance().isPad()) return;
        MeetingControlStateBus.MeetingControlState meetingControl = getMeetingData().getMeetingControl();
        if ((meetingControl != null && meetingControl.getAllowShare())
                || getMeetingData().isLocalSpeaker() || getMeetingData().isLocalUserHoster()) {
            if (getActivity() != null) {
                onClickFileShare(getChildFragmentManagerWrap());
            }
            if (getMeetingBottomView() != null) {
                getMeetingBottomView().dismissMorePanel();
                getMeetingBottomView().dismissSharePanel();
            }
        } else {
            if (getActivity() == null) return;
            if (mAlertCannotShareFileHintDialog != null) {
                mAlertCannotShareFileHintDialog.dismiss();
            }
            String message = getActivity().getString(R.string.meetingsdk_dialog_hint_only_host_can_share_file);
            mAlertCannotShareFileHintDialog = DialogUtil.showTipDialog(getActivity(),
                    message, null);
            mAlertCannotShareFileHintDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    hasDialogShowing = false;
                }
            });
            mAlertCannotShareFileHintDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    hasDialogShowing = true;
                }
            });
        }
    }

    @Override
    public boolean onClickShareScreen() {
        //点击屏幕分享
        if (getMeetingData() == null) {
            LogUtil.e(TAG, "会议信息为null");
            return false;
        }
        if (MeetingSDKApp.getInstance().isKMeeting() && (getMeetingData() == null || getMeetingData().isWhiteUser)) {
            MeetingControlStateBus.MeetingControlState meetingControl = getMeetingData().getMeetingControl();
            if (meetingControl != null && (meetingControl.getAllowShare()
                    || getMeetingData().isLocalSpeaker() || getMeetingData().isLocalUserHoster())) {
                if (getMeetingData().isLocalSharingScreen()) {
                    showDebugToast("已经在共享屏幕中");
                    return false;
                }
                //发送获取屏幕共享token请求
                if (engine != null) {
                    boolean hasSendOk = engine.sendRequestRtcScreenTokenGet();
                    if (!hasSendOk) {
                        showDebugToast("获取屏幕共享token请求没有成功发送");
                        return false;
                    }
                }
                return true;
            } else {
                if (getActivity() == null) return false;
                if (mAlertCannotShareFileHintDialog != null) {
                    mAlertCannotShareFileHintDialog.dismiss();
                }
                String message = getActivity().getString(R.string.meetingsdk_dialog_hint_only_host_can_share_file);
                mAlertCannotShareFileHintDialog = DialogUtil.showTipDialog(getActivity(),
                        message, null);
                mAlertCannotShareFileHintDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        hasDialogShowing = false;
                    }
                });
                mAlertCannotShareFileHintDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        hasDialogShowing = true;
                    }
                });

                return false;
            }
        }
        LogUtil.e(TAG, "不开放屏幕共享功能");
        return false;
    }

    @Override
    public void showRTCDeviceLocalDialog(int mediaType) {
        if (rootMeetingView.getVisibility() == View.GONE) {
            return;
        }
        if (getMeetingData().isInMeeting() && !hasDialogShowing) {
            if (getActivity() == null) {
                return;
            }
            if (mAlertRTCDeviceLocalDialog != null) {
                mAlertRTCDeviceLocalDialog.dismiss();
            }
            String media;
            if (mediaType == 0) {
                media = "音频";
            } else {
                media = "视频";
            }
            mAlertRTCDeviceLocalDialog = new TipsDialogFragment.Builder()
                    .setTitle("选择音视频")
                    .setContent(getStringByRsId(R.string.meetingsdk_multi_device_no_device_tip, media))
                    .setConfirm(getStringByRsId(R.string.meetingsdk_multi_device_user_local, media))
                    .setCancel(engine.getMeetingVM().hasMultiDevice() ?
                            getStringByRsId(R.string.meetingsdk_multi_device_user_other) : "")
                    .setCallback(new TipsDialogFragment.Callback() {
                        @Override
                        public void onConfirmClick() {
                            if (mediaType == 0) {
                                engine.setAudioDevice(getMeetingData().getLocalUserId());
                            } else if (mediaType == 1) {
                                engine.setCameraDevice(getMeetingData().getLocalUserId());
                            }
                            hasDialogShowing = false;
                        }

                        @Override
                        public void onCancelClick() {
                            IFragmentCallback fragmentCallback = MeetingSDKApp.getInstance().getFragmentCallback();
                            if (fragmentCallback != null) {
                                fragmentCallback.showFragment(12, "");
                            }
                            hasDialogShowing = false;
                        }
                    }).build();

            mAlertRTCDeviceLocalDialog.show(getParentFragmentManager(), "TipsDialogFragment");
        }
    }

    /**
     * Phones get a meeting background on the root and a visible top bar, and pads the opposite.
     * The recording icon is attached when applicable and the selected-view data is cleared.
     */
    private void handleDevicesScreenChangeEvent() {
        boolean isPad = MeetingSDKApp.getInstance().isPad();
        if (vRootView != null) {
            if (!isPad) {
                vRootView.setBackgroundColor(getResources().getColor(R.color.meetingsdk_meeting_index_bg));
            } else {
                vRootView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        if (rootMainView != null) {
            if (isPad) {
                rootMainView.setBackgroundColor(getResources().getColor(R.color.meetingsdk_activity_bg));
            } else {
                rootMainView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        if (vTopBarContainer != null) {
            if (isPad) {
                vTopBarContainer.setVisibility(View.GONE);
            } else {
                vTopBarContainer.setVisibility(View.VISIBLE);
            }
        }
        addFloatRecordingIcon();
        if (selectedEnterViewModel != null) {
            selectedEnterViewModel.clearData();
        }
    }

    /**
     * Binds every container the rest of the class reads, so it must run on the inflated layout
     * before the fullscreen, warning and dialog methods are used. It also builds the bubble,
     * error, multi-device and status tip helpers.
     */
    public void initViews(View view) {
        vRootView = view.findViewById(R.id.rl_root);
        rootMainView = view.findViewById(R.id.ic_meeting_main);
        vTopBarContainer = view.findViewById(R.id.rl_top_bar_container);
        rootMeetingView = view.findViewById(R.id.ic_meeting_business_view);
        flErrorContainer = view.findViewById(R.id.fl_error_container);
        rlTopContainer = view.findViewById(R.id.rl_top);
        vBottomContainer = view.findViewById(R.id.fl_bottom_container);
        tvTimeRemaining = view.findViewById(R.id.tv_time_remaining);
        tvTimeRemaining.setOnClickListener(this);
        llDurationWarningBar = view.findViewById(R.id.ll_duration_warning_bar);
        tvDurationWarningContent = view.findViewById(R.id.tv_top_warning_content);

        //增加气泡浮层
        bubbleViewTool = new BubbleViewTool(engine);
        bubbleViewTool.initView(view, false);
        if (MeetingSDKApp.getInstance().isPad()) {
            bubbleViewTool.adjustBubbleViewPosition(false);
        }
        bubbleViewTool.setClickBubbleViewListener(v -> {
            if (engine != null && !engine.isShowFragment("cn.norvavio.yun.meetingsdk.ui.chatroom.ChatPanelFragment")) {
                engine.showChatRoomFragment();
            }
        });
        if (rootMeetingView != null) {
            // The keyboard listener is added after the first layout pass, and the listener removes
            // itself so this happens once.
            rootMeetingView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (bubbleViewTool != null) {
                        bubbleViewTool.addKeyboardListener();
                    }
                    if (rootMeetingView != null) {
                        rootMeetingView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
        if (getMeetingErrorView() != null) {
            getMeetingErrorView().setListener(backListener, forWebListener);
        }
        multiDeviceLinkedStatusBar = view.findViewById(R.id.view_multi_device_link_status);
        multiDeviceLinkedStatusBar.setEngine(engine);
        // Status 0 turns the tips bar on and any other status turns it off.
        multiDeviceLinkedStatusBar.setListener(status -> {
            if (meetingViewManager != null)
                meetingViewManager.setTvTipsBar(status == 0);
        });
        toastStatusTip = new ToastStatusTip(view);
        toastStatusTip.initViews();
        handleDevicesScreenChangeEvent();
        broadCastInMeetingPage();
    }

    @Override
    public void onClick(View v) {
        // Every click routed here resets the idle timer; tapping the remaining-time text shows the
        // warning bar.
        resetFullScreenHandler();
        if (v.getId() == R.id.tv_time_remaining) {
            setDurationWarningBarViewVisibility(true);
        } else if (v.getId() == R.id.ll_accesscode_container){
        }
    }

    public boolean isScreenShare() {
        return getMeetingData().hasMeetingShareScreen();
    }

    /**
     * Runs once per time-up. It leaves fullscreen, leaves the channel and stops screen sharing.
     * Only if the meeting view is shown does it present a non-cancelable dialog that ends the
     * meeting for a host or leaves it for anyone else.
     */
    private void handleTimeUseUpEvent() {
        if (mMeetingOverWithoutCancelDialogFragment != null
                && mMeetingOverWithoutCancelDialogFragment.getDialog() != null
                && mMeetingOverWithoutCancelDialogFragment.getDialog().isShowing()) {
            return;
        }
        if (isFullScreen()) {
            if (hasMeetingDoc()) {
                docFullscreen(false);
            } else if (isScreenShare()) {
                screenShareFullscreen(false);
            } else {
                videoFullscreen(false);
            }
        }
        // The channel is left and screen share stopped before the visibility check, so media stops
        // even when the dialog is never shown.
        if (engine != null) {
            engine.leaveChannel();
            engine.stopScreenShareServiceMySelf();
        }
        if (!rootMeetingView.isShown()) return;
        dismissDialogs();
        String title = getMeetingData().isLocalUserCreator() ? "会议由你发起，你的会议时长已用尽" :
                ("会议发起者 " + getMeetingData().getCreator().getShortName() + " 的会议时长已用尽");
        int textRes = getMeetingData().isLocalUserHoster() ? R.string.meetingsdk_meeting_dialog_hint_over : R.string.meetingsdk_meeting_dialog_hint_leave;
        int confirmTxtRes = getMeetingData().isLocalUserHoster() ? R.string.meetingsdk_over_meeting_dialog_over
                : R.string.meetingsdk_over_meeting_dialog_leave;
        if (isDetached()) return;
        // An old dialog is closed if the meeting view is hidden again, and kept if already
        // visible, so two copies never stack.
        if (mMeetingOverWithoutCancelDialogFragment != null) {
            if (!rootMeetingView.isShown()) {
                mMeetingOverWithoutCancelDialogFragment.dismiss();
                return;
            } else {
                if (mMeetingOverWithoutCancelDialogFragment.isVisible()) {
                    return;
                }
            }
        }
        mMeetingOverWithoutCancelDialogFragment = new MeetingOverWithoutCancelDialogFragment.Builder()
                .setTitle(title)
                .setHint(textRes)
                .setConfirm(confirmTxtRes)
                .build();
        mMeetingOverWithoutCancelDialogFragment.setCancelable(false);
        mMeetingOverWithoutCancelDialogFragment.setCallback(new MeetingOverWithoutCancelDialogFragment.Callback() {
            @Override
            public void onOverClick() {
                if (getMeetingData().isLocalUserHoster()) {
                    if (engine != null) {
                        engine.handlerCloseMeeting();
                    }
                } else {
                    if (engine != null) {
                        engine.handlerLeaveMeeting(null);
                    }
                }

                if (mMeetingOverWithoutCancelDialogFragment != null) {
                    mMeetingOverWithoutCancelDialogFragment.dismissAllowingStateLoss();
                    mMeetingOverWithoutCancelDialogFragment = null;
                }
            }
        });
        if (getFragmentManager() != null) {
            mMeetingOverWithoutCancelDialogFragment.show(getFragmentManager(), "confirm");
        }
    }

    private IMeetingBottomView getMeetingBottomView() {
        if (meetingViewManager != null) {
            return meetingViewManager.getMeetingBottomView();
        }
        return null;
    }

    private IMeetingBodyView getMeetingMainBodyView() {
        if (meetingViewManager != null) {
            return meetingViewManager.getMeetingBodyView();
        }
        return null;
    }

    private IMeetingErrorView getMeetingErrorView() {
        if (meetingViewManager != null) {
            return meetingViewManager.getMeetingErrorView();
        }
        return null;
    }

    private IMeetingTopView getMeetingTopView() {
        if (meetingViewManager != null) {
            return meetingViewManager.getMeetingTopView();
        }
        return null;
    }

    @Override
    public void handleRTCUserSwitchNotification(RemoteAVOptBean notification) {
        if (rootMeetingView.getVisibility() == View.GONE) {
            return;
        }
        if (notification == null || TextUtils.isEmpty(notification.getEvent())) {
            return;
        }
        LogUtil.d(TAG, "handleRTCUserSwitchNotification() called with: notification = ["
                + notification.toString() + "]");
        String userID = notification.getUserID();
        boolean isOn = notification.getOn();
        String event = notification.getEvent();
        boolean needTip = notification.getNeedTip();//是否需要弹窗提醒
        boolean isHost = getMeetingData().isHost(userID);
        MeetingUserBase remoteUser = getMeetingData().getSourceUserByUserId(userID);
        if (remoteUser == null) return;
        if (getMeetingData().isInMeeting() && !hasDialogShowing) {
            String userName = "";
            if (getActivity() != null) {
                // The prompt names the host when the sender is host and otherwise names the sender
                // as speaker.
                if (isHost) {//主持人
                    userName = getActivity().getResources().getString(R.string.meetingsdk_user_role_host) + "\"" + getMeetingData().getMeetingHost().getShortName() + "\"";
                } else {
                    userName = getActivity().getResources().getString(R.string.meetingsdk_user_role_speaker) + "\"" + remoteUser.getShortName() + "\"";
                }
            }
            String title;
            switch (event) {
                case "opt_mic":
                    if (getActivity() == null) {
                        return;
                    }
                    title = userName + getActivity().getResources().getString(R.string.meetingsdk_user_mic_switch_dialog_title);
                    if (isOn) {
                        if (needTip) {
                            if (mAlertMicroDialog != null) {
                                mAlertMicroDialog.dismiss();
                            }
                            mAlertMicroDialog = DialogUtil.showDialog(getActivity(), title, null, getActivity().getString(R.string.meetingsdk_user_mic_switch_dialog_ok),
                                    getActivity().getString(R.string.meetingsdk_cancel), (confirm, dialog) -> {
                                        if (confirm) {
                                            if (engine != null) {
                                                // The second argument is 1 when the local user is
                                                // not the audio device owner and 0 otherwise; the
                                                // same pattern is used for the camera with the
                                                // camera owner.
                                                engine.switchMicroPhoneStatus(true,
                                                        !getMeetingData().isLocalUsedAudioDevice() ? 1 : 0, true);
                                            }
                                        }
                                    });
                            mAlertMicroDialog.setOnDismissListener(dialog -> hasDialogShowing = false);
                            mAlertMicroDialog.setOnShowListener(dialog -> hasDialogShowing = true);
                        } else {
                            if (engine != null) {
                                engine.switchMicroPhoneStatus(true,
                                        !getMeetingData().isLocalUsedAudioDevice() ? 1 : 0, true);
                            }
                        }
                    } else {
                        LogUtil.i(TAG, "调用控制麦克风的命令：userMicSwitch" + notification.getUserID());
                        if (engine != null) {
                            engine.switchMicroPhoneStatus(false,
                                    !getMeetingData().isLocalUsedAudioDevice() ? 1 : 0, false);
                        }
                    }
                    break;
                case "opt_camera":
                    if (getActivity() == null) return;
                    title = userName + getActivity().getResources().getString(R.string.meetingsdk_user_camera_switch_dialog_title);
                    if (isOn) {
                        if (mAlertCameraDialog != null) {
                            mAlertCameraDialog.dismiss();
                        }
                        mAlertCameraDialog = DialogUtil.showDialog(getActivity(), title, null, getActivity().getString(R.string.meetingsdk_user_camera_switch_dialog_ok),
                                getActivity().getString(R.string.meetingsdk_cancel), (confirm, dialog) -> {
                                    if (confirm) {
                                        if (engine != null) {
                                            engine.switchCameraStatus(true,
                                                    !getMeetingData().isLocalUsedCameraDevice() ? 1 : 0);
                                        }
                                    }
                                });
                        mAlertCameraDialog.setOnDismissListener(dialog -> hasDialogShowing = false);
                        mAlertCameraDialog.setOnShowListener(dialog -> hasDialogShowing = true);
                    } else {
                        if (engine != null) {
                            engine.switchCameraStatus(false, !getMeetingData().isLocalUsedCameraDevice() ? 1 : 0);
                        }
                    }
                    break;
                case "opt_audio":
                    title = userName + getActivity().getResources().getString(R.string.meetingsdk_user_rtc_switch_dialog_title);
                    if (isOn) {
                        if (getActivity() == null) return;
                        if (mAlertAudioDialog != null) {
                            mAlertAudioDialog.dismiss();
                        }
                        mAlertAudioDialog = DialogUtil.showDialog(getActivity(), title, null,
                                getActivity().getString(R.string.meetingsdk_user_rtc_switch_dialog_ok),
                                getActivity().getString(R.string.meetingsdk_cancel), (confirm, dialog) -> {
                                    if (confirm) {
                                        if (engine != null) {
                                            // Confirming audio also stores "1" under the
                                            // microphone and speaker keys before switching.
                                            AppUtil.putKeyValue("microphone", "1");
                                            AppUtil.putKeyValue("speaker", "1");
                                            engine.switchAudioStatus(true, !getMeetingData().isLocalUsedAudioDevice() ? 1 : 0, true);
                                        }
                                    }
                                });
                        mAlertAudioDialog.setOnDismissListener(dialog -> hasDialogShowing = false);
                        mAlertAudioDialog.setOnShowListener(dialog -> hasDialogShowing = true);
                    } else {
                        if (engine != null) {
                            engine.switchAudioStatus(false, !getMeetingData().isLocalUsedAudioDevice() ? 1 : 0, true);
                        }
                    }
                    break;
                default:
            }
        }
    }

    /**
     * Tip calls are no-ops before initViews creates toastStatusTip; destroyStatusTip may run more
     * than once, since both dismissDialogs and onDestroy call it.
     */
    public void showNetStatus(int type) {
        if (toastStatusTip == null) return;
        LogUtil.i(TAG, "showNetStatus --> type: " + type);
        toastStatusTip.showNetStatus(type);
    }

    public void hideNetStatus(int type) {
        if (toastStatusTip == null) return;
        LogUtil.i(TAG, "hideNetStatus --> type: " + type);
        toastStatusTip.dismissWarnTips(type);
    }

    public void destroyStatusTip() {
        if (toastStatusTip == null) return;
        LogUtil.i(TAG, "destroyStatusTip");
        toastStatusTip.destroy();
    }

}
