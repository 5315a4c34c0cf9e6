/*
 * Drives the pad-layout bottom toolbar of a meeting screen: it keeps the mic, speaker and camera
 * buttons in step with the shared meeting data, routes every menu tap to the engine or to
 * MeetingBottomViewModel, and owns the popups and dialogs those taps open. Lifecycle order
 * matters: onCreate builds the bottom and permission view models and registers with EventBus,
 * initViews builds the menu views through BottomViewMenusTool, setListener attaches the width
 * listener, and onViewCreated subscribes to DataEngine LiveData and pushes the current state once.
 * Button changes go through setBtnStatus and menuPostTag, which post to the item view, so
 * observers may call them at any point in the view's life. Menu ids flow through doMenuAction,
 * which the bar, the more menu and the share chooser all share. onDestroy undoes these steps in
 * reverse, clearing the engine reference, handler and popups.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.pad;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCBeautyOptions;
import cn.norvavio.yun.meeting.common.bean.bus.CombUser;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingControlStateBus;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingFileBus;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBean;
import cn.norvavio.yun.meeting.common.bean.config.FunctionConfigManager;
import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meetingbase.bean.IdName;
import cn.norvavio.yun.meetingbase.common.base.dialog.base.CommonBaseDialog;
import cn.norvavio.yun.meetingbase.common.base.dialog.base.DialogParams;
import cn.norvavio.yun.meetingbase.common.iInterface.ClickCallback;
import cn.norvavio.yun.meetingbase.common.iInterface.ResultNotifyCallback;
import cn.norvavio.yun.meetingbase.util.AppUtil;
import cn.norvavio.yun.meetingbase.util.CommonUtil;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingbase.util.ToastUtil;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.bean.MenuBean;
import cn.norvavio.yun.meetingsdk.bean.eventbus.CloseDialog;
import cn.norvavio.yun.meetingsdk.bean.meeting.CreateMeetingInfo;
import cn.norvavio.yun.meetingsdk.ui.dialog.HostChangePanelPopupWindowForPad;
import cn.norvavio.yun.meetingsdk.ui.dialog.MeetingOverPopupWindow;
import cn.norvavio.yun.meetingsdk.ui.dialog.MeetingOverPopupWindowForPad;
import cn.norvavio.yun.meetingsdk.ui.dialog.PopMenuToolBase;
import cn.norvavio.yun.meetingsdk.ui.meeting.Tool.MeetingConstant;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.config.MeetingConfigManager;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.tool.MeetingSpeakApplyTool;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.viewmodel.bottom.MeetingBottomViewModel;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.viewmodel.panel.DocPermissionViewModel;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.MeetingBottomBaseView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.menu.BottomViewMenusTool;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.menu.constant.PadMenu;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.menu.iinterface.MenuActionCallback;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.pad.popup.BottomPopMenuTool;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.pad.popup.SecondPopMenuTool;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.popupwindow.CameraSwitchPopupWindow;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.popupwindow.MaxMemberTipPopupWindow;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.popupwindow.MicrophoneMuteTipPopupWindow;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.panel.DocPermissionUpdateCallback;
import cn.norvavio.yun.meetingsdk.ui.viewmodel.MeetingDataViewModel;
import cn.norvavio.yun.meetingsdk.ui.viewmodel.MeetingViewLayoutViewModel;
import cn.norvavio.yun.meetingsdk.util.DialogUtil;
import cn.norvavio.yun.meetingsdk.util.MeetingBusinessUtil;
import cn.norvavio.yun.meetingsdk.widget.MenuItemView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.dialog.FitWidthDialog;
import app.dialog.WarnTipDialog;

/**
 * Fragment for the pad bottom bar; of its three interfaces, the View.OnClickListener method is
 * empty, while MenuActionCallback and DocPermissionUpdateCallback carry the menu dispatch and the
 * document permission updates.
 */
public class MeetingBottomPadView extends MeetingBottomBaseView
        implements View.OnClickListener, MenuActionCallback, DocPermissionUpdateCallback {

    private static final String TAG = "MeetingBottomView";

    /**
     * Within this class the field is only written, by updateNetworkConnected; the click guards
     * read getMeetingData().mNetworkConnected or isNetConnect() instead.
     */
    public boolean mNetworkConnected = true;

    /**
     * Created in initViews and owning every menu item view looked up by id; before that
     * getMenuItemView returns null, which each caller here checks for.
     */
    private BottomViewMenusTool viewInflateDelegate;
    /**
     * Shared by the share chooser and the bottom-style document play menu, so opening one
     * dismisses the other before it is rebuilt.
     */
    private BottomPopMenuTool bottomPopMenuTool;
    /**
     * The "more" menu; rebuilt on every open and refreshed in place by updateMorePopUpMenu while
     * it is showing.
     */
    private BottomPopMenuTool morePopUpMenu;
    private BottomPopMenuTool switchViewLayoutPopMenuTool;
    private View bottomContainer;
    /**
     * Last width decision made by the layout listener; it starts false until the first layout pass
     * and picks which style of play menu onClickDocPlayInner opens.
     */
    private boolean showMenuInBottom;
    private View mMeetingRootView;

    private HostChangePanelPopupWindowForPad mHostChangePanelPopupWindow;
    private MeetingOverPopupWindowForPad mMeetingOverPopupWindow;

    private MicrophoneMuteTipPopupWindow muteTipPopupWindow;
    private CameraSwitchPopupWindow cameraSwitchPopupWindow = null;
    private MaxMemberTipPopupWindow maxMemberTipPopupWindow = null;
    /**
     * Cleared the first time the full-room tip popup is shown, so that popup appears at most once
     * per fragment instance; the label and toast still update each time.
     */
    private boolean isFirstShowMaxMemberTipPopupWindow = true;

    /**
     * Rebuilt on every stop-share tap after the previous one is dismissed.
     */
    private Dialog mAlertStopShareDialog;
    /**
     * Built once on the first refusal and then only shown again, so the hint text is fixed at
     * creation.
     */
    private Dialog mAlertCannotShareFileHintDialog;

    private MeetingBottomViewModel bottomViewModel;
    /**
     * Recording warning from onClickFileShare; dismissAllNativePanel closes it with the other
     * panels.
     */
    private Dialog shareTipDialog;

    /**
     * Obtained from ViewModelProvider(this) in onCreate; its current link permission is mapped
     * through MeetingConstant.PERMISSION_MAP before being handed to menus.
     */
    private DocPermissionViewModel permissionViewModel;

    /**
     * Shared by the second-level play menu and the document permission menu; opening either
     * dismisses whichever instance is held.
     */
    private SecondPopMenuTool secondPopMenuTool;

    /**
     * Message id for the deferred sync of the camera button's checked state with the camera popup.
     */
    private static final int CHECK_CAMERA_VIEW_STATUS = 10023;

    /**
     * Main-looper handler that runs the camera check sync and the delayed mute-tip dismiss;
     * onDestroy clears its queue and sets it to null, which is why every use checks for null
     * first.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null != msg) {
                // Only the camera check message is handled; posted Runnables such as the mute-tip
                // dismiss do not pass through handleMessage.
                if (msg.what == CHECK_CAMERA_VIEW_STATUS) {
                    checkCameraViewCheckedTask.run();
                }
            }
        }
    };

    /**
     * Registered in setListener and removed in onDestroy; on every layout pass it decides whether
     * the whole menu fits in the bar and shows or hides the width-dependent items.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = () -> {
        // A detached fragment keeps no bar to update, so the pass is dropped.
        if (isDetached()) {
            return;
        }
        // The bar may be gone (engine dropped) while the window still runs this listener.
        if (null == bottomContainer || null == getMeetingData()) {
            return;
        }
        // The minimum width is the menu count times the per-item minimum; for example 10 ids with
        // a 64px minimum need 640px, so a 600px bar yields false.
        float minContainerWidth = PadMenu.PAD_MENU_IDS.length * bottomContainer.getResources()
                .getDimensionPixelSize(R.dimen.meetingbase_bottom_menu_min_width);
        boolean showMenuInBottomByWidth = bottomContainer.getMeasuredWidth() >= minContainerWidth;
        if (null != bottomViewModel) {
            bottomViewModel.setShowMenuInBottom(showMenuInBottomByWidth);
        }
        // Chat needs both the meeting's chat capability and function 20 to be available, the same
        // rule used after joining.
        boolean hasChatRoomFunc = (getMeetingData() != null && getMeetingData().hasChatFunc())
                && FunctionConfigManager.getInstance().isFuncAvailable(20);
        if (viewInflateDelegate != null) {
            // These visibility calls read the width result of this pass. It is written to
            // showMenuInBottom only at the end.
            viewInflateDelegate.setMenuViewVisible(201, showMenuInBottomByWidth);
            viewInflateDelegate.setMenuViewVisible(208, showMenuInBottomByWidth);
            viewInflateDelegate.setMenuViewVisible(209, showMenuInBottomByWidth && hasChatRoomFunc);
            // Item 210 follows the view model's rule alone, independent of width.
            viewInflateDelegate.setMenuViewVisible(210, null != bottomViewModel && bottomViewModel.shouldControlViewVisible());
            // Item 206 stays visible when either screen sharing or file sharing is permitted, and
            // is hidden only when both are refused.
            if (getMeetingData().isCanScreenShare()
                    || getMeetingData().isCanFileShare()) {
                viewInflateDelegate.setMenuViewVisible(206, true);
            } else {
                viewInflateDelegate.setMenuViewVisible(206, false);
            }
        }
        // Only a flip of the width decision rebuilds the share bar and the open more menu, so
        // ordinary layout passes do no extra work.
        if (showMenuInBottom != showMenuInBottomByWidth) {
            showMenuInBottom = showMenuInBottomByWidth;
            showShareStatusBar(true);
            updateMorePopUpMenu();
        }
    };

    /**
     * With no engine or meeting view model nothing is observed; otherwise every observer is bound
     * to the view lifecycle, so it stops when the view is destroyed and restarts on a new view.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (null != mEngine && null != mEngine.getMeetingVM()) {
            MeetingDataViewModel meetingDataViewModel = mEngine.getMeetingVM();


            // A change in audio status refreshes both the mic and speaker buttons from the meeting
            // view model's current values rather than from the bus value.
            DataEngine.INSTANCE.getDataHelper().observeAudioStatus(getViewLifecycleOwner(), applySpeakStatusBus -> {
                if (applySpeakStatusBus == null) {
                    LogUtil.d(TAG, "audio status refresh status is null");
                } else {
                    LogUtil.d(TAG, "audio status refresh status is" + applySpeakStatusBus.getStatus());
                    updateMicroStatus(mEngine.getMeetingVM().getMicroStatus());
                    updateSpeakerStatus(mEngine.getMeetingVM().getSpeakerStatus());
                }
            });
            // The mic button follows the status carried by the bus; a null bus only logs.
            DataEngine.INSTANCE.getDataHelper().observeMicroStatus(getViewLifecycleOwner(),
                    applySpeakStatusBus -> {
                        if (applySpeakStatusBus == null) {
                            LogUtil.d(TAG, "mic status refresh status is null");
                        } else {
                            LogUtil.d(TAG, "mic status refresh status is" + applySpeakStatusBus.getStatus());
                            updateMicroStatus(applySpeakStatusBus.getStatus());
                        }
                    });

            // Speaker updates use the bus status, which updateSpeakerStatus then maps through the
            // audio route.
            DataEngine.INSTANCE.getDataHelper().observeSpeakerStatus(getViewLifecycleOwner(),
                    applySpeakStatusBus -> {
                        if (applySpeakStatusBus == null) {
                            LogUtil.d(TAG, "speaker status refresh status is null");
                        } else {
                            LogUtil.d(TAG, "speaker status refresh status is" + applySpeakStatusBus.getStatus());
                            updateSpeakerStatus(applySpeakStatusBus.getStatus());
                        }
                    });

            // Camera updates use the bus status directly.
            DataEngine.INSTANCE.getDataHelper().observeCameraStatus(getViewLifecycleOwner(),
                    applySpeakStatusBus -> {
                        if (applySpeakStatusBus == null) {
                            LogUtil.d(TAG, "camera status refresh status is null");
                        } else {
                            LogUtil.d(TAG, "camera status refresh status is" + applySpeakStatusBus.getStatus());
                            updateCameraStatus(applySpeakStatusBus.getStatus());
                        }
                    });

            // A new audio user updates the mic and speaker states and their device-type tags; a
            // null user only logs, so tags are left as they were.
            DataEngine.INSTANCE.getDataHelper().observeAudioUser(getViewLifecycleOwner(),
                    new Observer<MeetingUserBean>() {
                        @Override
                        public void onChanged(MeetingUserBean meetingUserBean) {
                            if (null == meetingUserBean) {
                                LogUtil.d(TAG, "AudioUser refresh is null");
                            } else {
                                LogUtil.d(TAG, "AudioUser refresh is" + meetingUserBean.getUserId());
                                onAudioDeviceChanged(meetingUserBean);
                            }
                        }
                    });

            // A new camera user updates the camera state and its device-type tag; a null value
            // only logs.
            DataEngine.INSTANCE.getDataHelper().observeCameraUser(getViewLifecycleOwner(),
                    new Observer<MeetingUserBean>() {

                        @Override
                        public void onChanged(MeetingUserBean meetingUserBean) {
                            if (null == meetingUserBean) {
                                LogUtil.d(TAG, "CameraUser refresh is null");
                            } else {
                                LogUtil.d(TAG, "CameraUser refresh is" + meetingUserBean.getUserId());
                                onCameraDeviceChanged(meetingUserBean);
                            }
                        }
                    });

            DataEngine.INSTANCE.getDataHelper().observerMeetingFile(getViewLifecycleOwner(), meetingFileBus -> {
                // the stop item (216) and the slide show's items come and go with the shared document
                updateShareBarVisible();
                // Permissions are refreshed only while a document is shared and no mapped
                // permission name is known yet, so later file updates for the same document do not
                // refetch link info.
                if (hasMeetingDoc() && (TextUtils.isEmpty(permissionViewModel.getCurLinkPerm() != null && permissionViewModel.getCurLinkPerm().getValue() != null ? MeetingConstant.PERMISSION_MAP.get(permissionViewModel.getCurLinkPerm().getValue().name) : null))) {
                    updateDocPermissions();
                }
            });

            // Any local speak-application change re-reads the mic status from the view model, so
            // the mic icon reflects the application state; null beans or beans without data are
            // ignored.
            DataEngine.INSTANCE.getDataHelper().observerLocalApplySpeakStatus(getViewLifecycleOwner(),
                    bean -> {
                        if (bean == null || bean.getData() == null) {
                            return;
                        }
                        if (null != mEngine) {
                            updateMicroStatus(mEngine.getMeetingVM().getMicroStatus());
                        }
                    });

            // The RTC device status is unboxed and routed to setRtcDeviceUserStatus, where only 7,
            // 8 and 9 change buttons.
            meetingDataViewModel.getDataRepository().getUserRtcStatus()
                    .observe(getViewLifecycleOwner(), integer -> setRtcDeviceUserStatus((int) integer));

            // Observers fire only on later changes, so the current device users and statuses are
            // applied once here by hand.
            MeetingUserBean audioUser = meetingDataViewModel.getAudioUser();
            if (null != audioUser) {
                onAudioDeviceChanged(audioUser);
            }

            MeetingUserBean cameraUser = meetingDataViewModel.getCameraUser();
            if (null != cameraUser) {
                onCameraDeviceChanged(cameraUser);
            }

            updateMicroStatus(meetingDataViewModel.getMicroStatus());
            updateCameraStatus(meetingDataViewModel.getCameraStatus());

            // When the engine reports it has handled the speaker route for a fold screen, the
            // initial speaker state is left to that path.
            if (!mEngine.handlerSpeakerRouteForFoldScreen()) {
                updateSpeakerStatus(meetingDataViewModel.getSpeakerStatus());
            }
            // Permission and view-model observers are attached after the button observers.
            observerDataEngine();
        }
    }

    // 7：无可用音频设备 8：无可用摄像头 9：两者均不可用
    private void setRtcDeviceUserStatus(int rtcDeviceStatus) {
        // Disconnected state dims every changed button to half opacity; this alpha is passed into
        // setBtnStatus for each case.
        float alpha = isNetConnect() ? 1.0f : 0.5f;
        switch (rtcDeviceStatus) {
            case 7:
                // Clearing the user first removes the device-type tags before the disable badge is
                // set.
                onAudioDeviceChanged(null);
                setBtnStatus(203, R.string.meetingsdk_index_micro,
                        R.drawable.meetingsdk_icon_micro_bg_pad,
                        R.drawable.meetingsdk_ic_bottom_rtc_status_disable, alpha);
                setBtnStatus(204, R.string.meetingsdk_more_speakerphone,
                        R.drawable.meetingsdk_icon_speaker_bg_pad,
                        R.drawable.meetingsdk_ic_bottom_rtc_status_disable, alpha);
                break;
            case 8:
                onCameraDeviceChanged(null);
                setBtnStatus(205, R.string.meetingsdk_index_camera,
                        R.drawable.ic_index_video_disable_pad,
                        R.drawable.meetingsdk_ic_bottom_rtc_status_disable, alpha);
                break;
            case 9:
                onAudioDeviceChanged(null);
                setBtnStatus(203, R.string.meetingsdk_index_micro,
                        R.drawable.meetingsdk_icon_micro_bg_pad,
                        R.drawable.meetingsdk_ic_bottom_rtc_status_disable, alpha);
                setBtnStatus(204, R.string.meetingsdk_more_speakerphone,
                        R.drawable.meetingsdk_icon_speaker_bg_pad,
                        R.drawable.meetingsdk_ic_bottom_rtc_status_disable, alpha);
                onCameraDeviceChanged(null);
                setBtnStatus(205, R.string.meetingsdk_index_camera,
                        R.drawable.ic_index_video_disable_pad,
                        R.drawable.meetingsdk_ic_bottom_rtc_status_disable, alpha);
                break;
            // Any other status leaves the buttons unchanged.
            default:
        }
    }

    /**
     * Attaches the permission view model and the bottom view model to DataEngine with this
     * fragment; either may be skipped if its view model was not created.
     */
    private void observerDataEngine() {
        if (permissionViewModel != null) {
            permissionViewModel.observerFilePermission(this);
        }
        if (bottomViewModel != null) {
            bottomViewModel.observerDataEngine(this);
        }
    }

    /**
     * Passing null clears both tags with -1; otherwise the mic and speaker states are applied from
     * the user, then the tag shows the device type of the audio user unless the local device is
     * the one in use, in which case no tag is shown.
     */
    private void onAudioDeviceChanged(MeetingUserBean audioUser) {
        MenuItemView microView = getMenuItemView(203);
        MenuItemView speakerView = getMenuItemView(204);
        if (null == audioUser) {
            menuPostTag(microView, -1);
            menuPostTag(speakerView, -1);
            return;
        }
        updateMicroStatus(audioUser.getMicState());
        updateSpeakerStatus(audioUser.getSpeakerState());
        if (getMeetingData().isLocalUsedAudioDevice()) {
            menuPostTag(microView, -1);
            menuPostTag(speakerView, -1);
        } else {
            menuPostTag(microView,
                    MeetingBusinessUtil.getDeviceTypeIconForPad(audioUser.getDeviceType()));
            menuPostTag(speakerView,
                    MeetingBusinessUtil.getDeviceTypeIconForPad(audioUser.getDeviceType()));
        }
    }

    /**
     * Posting defers the tag change to the view's UI thread queue, so it runs after pending layout
     * and may be called from any observer; a null view is skipped.
     */
    private void menuPostTag(MenuItemView view, int rid) {
        if (null == view) {
            return;
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                view.setTagIcon(rid);
            }
        });
    }

    /**
     * Same pattern as the audio case for the single camera button: null clears the tag, a local
     * camera shows no tag, a linked device shows its type icon.
     */
    private void onCameraDeviceChanged(MeetingUserBean cameraUser) {
        MenuItemView cameraView = getMenuItemView(205);
        if (null == cameraUser) {
            menuPostTag(cameraView, -1);
            return;
        }
        updateCameraStatus(cameraUser.getCameraState());
        if (getMeetingData().isLocalUsedCameraDevice()) {
            menuPostTag(cameraView, -1);
        } else {
            menuPostTag(cameraView,
                    MeetingBusinessUtil.getDeviceTypeIconForPad(cameraUser.getDeviceType()));
        }
    }

    /**
     * Without a camera user the method falls into the status-8 path, whose
     * onCameraDeviceChanged(null) only clears the tag, so it does not loop back here. Status 2
     * shows the open icon, 1 the closed icon, 3 and 4 the disable badge; other values leave the
     * button as is.
     */
    public void updateCameraStatus(int status) {
        if (null != mEngine && null == mEngine.getMeetingVM().getCameraUser()) {
            //不存在可用摄像头设备
            setRtcDeviceUserStatus(8);
            return;
        }

        // Offline halves the alpha, for example 0.5f while the network is down and 1.0f otherwise.
        float alpha = isNetConnect() ? 1.0f : 0.5f;
        switch (status) {
            case 2:
                setBtnStatus(205, R.string.meetingsdk_index_camera,
                        R.drawable.ic_index_video_open_pad, -1, alpha);
                break;
            case 1:
                setBtnStatus(205, R.string.meetingsdk_index_camera,
                        R.drawable.ic_index_video_close_pad, -1, alpha);
                break;
            case 3:
            case 4:
                setBtnStatus(205, R.string.meetingsdk_index_camera,
                        R.drawable.ic_index_video_disable_pad,
                        R.drawable.meetingsdk_ic_bottom_rtc_status_disable, alpha);
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in a fixed order: no audio user goes to the status-7 path, disconnected audio
     * shows the disconnect badge regardless of microStatus, and only then does microStatus pick
     * the icon.
     */
    private void updateMicroStatus(int microStatus) {
        if (null != mEngine && null == mEngine.getMeetingVM().getAudioUser()) {
            //不存在可用麦克风设备
            setRtcDeviceUserStatus(7);
            return;
        }
        float alpha = isNetConnect() ? 1.0f : 0.5f;
        if (!isAudioOn()) {
            setBtnStatus(203, R.string.meetingsdk_index_micro,
                    R.drawable.meetingsdk_icon_micro_bg_pad,
                    R.drawable.meetingsdk_ic_bottom_rtc_status_disconnect, alpha);
            return;
        }

        switch (microStatus) {
            case 1:
                // For status 1 the speak-apply tool chooses the text, icon and alpha and reports
                // through its return value whether the mute tip should be shown.
                boolean status = MeetingSpeakApplyTool.Companion.setLocalMicroPhoneBtnRes(microStatus, alpha,
                        (textId, iconResId, iconAlpha) -> {
                            setBtnStatus(203, textId,
                                    iconResId,
                                    -1, iconAlpha);
                            return null;
                        });
                if (status) {
                    showMicrophoneMutePopWindow();
                }
                break;
            case 2:
                // Status 2 shows the open mic icon with no badge; 3 and 4 fall through to the
                // disable badge.
                setBtnStatus(203, R.string.meetingsdk_index_micro,
                        R.drawable.meetingsdk_ic_index_audio_open_pad, -1, alpha);
                break;
            case 3:
            case 4:
                setBtnStatus(203, R.string.meetingsdk_index_micro,
                        R.drawable.meetingsdk_icon_micro_bg_pad,
                        R.drawable.meetingsdk_ic_bottom_rtc_status_disable, alpha);
                break;
            default:
        }
    }

    /**
     * The tip shows only when the mic item exists and is on screen; a null from
     * checkAndShowPopWindow means no tip, and the previous tip is closed before the new one is
     * kept.
     */
    private void showMicrophoneMutePopWindow() {
        View view = getMenuItemView(203);
        if (null == view) {
            return;
        }
        if (!view.isShown()) {
            return;
        }
        MicrophoneMuteTipPopupWindow popupWindow =
                MicrophoneMuteTipPopupWindow.Companion.checkAndShowPopWindow(getActivity(), view, true);
        if (null == popupWindow) {
            return;
        }
        dismissMicrophoneMutePopWindow();
        muteTipPopupWindow = popupWindow;
        if (null != mHandler) {
            // The delayed dismiss acts on whatever tip the field holds five seconds later, and is
            // dropped if onDestroy has already cleared the handler.
            mHandler.postDelayed(() -> {
                dismissMicrophoneMutePopWindow();
            }, 5000L);
        }
    }

    /**
     * Dismisses the held tip without clearing the field, so a later call dismisses the same
     * instance again.
     */
    private void dismissMicrophoneMutePopWindow() {
        if (null != muteTipPopupWindow) {
            muteTipPopupWindow.dismiss();
        }
    }

    /**
     * Unlike the mic, a missing audio user just returns here and leaves the speaker button as it
     * is; disconnected audio shows the disconnect badge first.
     */
    private void updateSpeakerStatus(int speakerStatus) {
        if (null != mEngine && null == mEngine.getMeetingVM().getAudioUser()) {
            return;
        }
        float alpha = isNetConnect() ? 1.0f : 0.5f;
        if (!isAudioOn()) {
            setBtnStatus(204, R.string.meetingsdk_more_speakerphone,
                    R.drawable.meetingsdk_icon_speaker_bg_pad,
                    R.drawable.meetingsdk_ic_bottom_rtc_status_disconnect, alpha);
            return;
        }
        switch (speakerStatus) {
            case 2:
                // 音频路由 0、2 显示耳机，5 显示蓝牙，其余显示扬声器
                int audioRoute = mEngine.getMeetingVM().getAudioRoute();
                // For example route 5 shows the bluetooth label and icon, while route 3 falls to
                // the default speaker-on icon.
                switch (audioRoute) {
                    case 0:
                    case 2:
                        setBtnStatus(204, R.string.meetingsdk_more_headset,
                                R.drawable.meetingsdk_icon_airhead_pad, -1, alpha);
                        break;
                    case 5:
                        setBtnStatus(204, R.string.meetingsdk_more_bluetooth,
                                R.drawable.meetingsdk_icon_bluetooth_pad, -1, alpha);
                        break;
                    default:
                        setBtnStatus(204, R.string.meetingsdk_more_speakerphone,
                                R.drawable.meetingsdk_icon_speaker_on_pad, -1, alpha);
                        break;
                }
                break;
            // Status 1 shows the closed speaker icon; 3 and 4 show the disable badge; other values
            // change nothing.
            case 1:
                setBtnStatus(204, R.string.meetingsdk_more_speakerphone,
                        R.drawable.meetingsdk_icon_speaker_close_pad, -1, alpha);
                break;
            case 3:
            case 4:
                setBtnStatus(204, R.string.meetingsdk_more_speakerphone,
                        R.drawable.meetingsdk_icon_speaker_bg_pad,
                        R.drawable.meetingsdk_ic_bottom_rtc_status_disable, alpha);
                break;
            default:
        }
    }

    /**
     * All four properties are set inside one posted Runnable, so name, icon, badge and alpha
     * change together on the UI thread; a tag id of -1 is used by callers for no badge, and a
     * missing item is skipped.
     */
    private void setBtnStatus(int itemId, final int pNameRid, final int pIconRid,
            final int pTagRid, final float alpha) {
        MenuItemView menuItemView = getMenuItemView(itemId);
        if (null == menuItemView) {
            return;
        }

        menuItemView.post(new Runnable() {
            @Override
            public void run() {
                menuItemView.setAlpha(alpha);
                menuItemView.setMenuName(pNameRid);
                menuItemView.setMenuIcon(pIconRid);
                menuItemView.setStatusIcon(pTagRid);
            }
        });
    }

    /**
     * 判断当前网络是否链接上
     */
    public boolean isNetConnect() {
        // Without an engine the bar counts as offline, which gives buttons the dimmed alpha.
        if (null != mEngine) {
            return mEngine.isNetConnected();
        }
        return false;
    }

    /**
     * Audio counts as closed when the engine or its view model is missing.
     */
    private boolean isAudioOn() {
        if (null != mEngine && mEngine.getMeetingVM() != null) {
            return mEngine.getMeetingVM().isAudioOpen();
        }
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.meetingsdk_pad_meeting_bottom_bar;
    }

    /**
     * The delegate must exist before any getMenuItemView call returns a view; afterViewInit tells
     * the engine only once the views are built.
     */
    @Override
    public void initViews(View root) {
        viewInflateDelegate = new BottomViewMenusTool(this);
        viewInflateDelegate.initViews(root);
        bottomContainer = root.findViewById(R.id.v_bottom_menu_container);
        if (null != mEngine) {
            mEngine.afterViewInit();
        }
    }

    @Override
    public MenuItemView getMenuItemView(int menuId) {
        return viewInflateDelegate == null ? null : viewInflateDelegate.getMenuView(menuId);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The checked flag is ignored; a check change is handled as a tap on that menu id.
     */
    @Override
    public void MenuCheckStatusChanged(int msgId, boolean checked, View rootView) {
        doMenuAction(msgId, rootView);
    }

    /**
     * Central dispatch for the bar, the more menu and the share chooser, which all pass their item
     * id here; nothing runs without an engine, and unknown ids fall to the empty default.
     */
    @Override
    public void doMenuAction(int msgId, View view) {
        if (null == mEngine) {
            return;
        }
        switch (msgId) {
            case 202:
                onclickSwitchViewLayoutMode();
                break;
            case 203:
                mEngine.onClickMicPhoneBtn();
                break;
            case 204:
                mEngine.onClickSpeakerBtn();
                break;
            case 205:
                clickCameraBtn();
                break;
            case 206:
                onclickShareContentMenu();
                break;
            case 201:
                // Item 201 toggles full screen by inverting the engine's current flag.
                mEngine.fullScreenMeetingView(!mEngine.isFullScreen());
                break;
            case 207:
                onClickOverMeetingBtn();
                break;
            case 208:
                onClickMemberCountBtn();
                break;
            case 209:
                showChatRoomFragment();
                break;
            case 211:
                onClickMoreBtnInner();
                break;
            case 227:
                if (null != bottomViewModel) {
                    bottomViewModel.showReportFragment();
                }
                break;
            case 220:
                showSettingFragment();
                break;
            case 210:
                showControlFragment();
                break;
            case 217:
                if (null != bottomViewModel) {
                    bottomViewModel.evaluateDocAddMarkFunction();
                }
                break;
            case 218:
            // Both play ids share one handler, which reads the state of item 218 whichever was
            // tapped.
            case 219:
                switchPlayItemStatus(view);
                break;
            case 224:
                onClickFilePowerBtn(view);
                break;
            case 221:
                if (null != bottomViewModel) {
                    bottomViewModel.openHelpPage();
                }
                break;
            case 216:
                onClickStopShare();
                break;
            case 222:
                handleScreenShareFunction();
                break;
            case 223:
                onClickFileShare();
                break;
            default:
        }
    }

    /**
     * Offline taps are ignored before the permission menu is built.
     */
    private void onClickFilePowerBtn(View view) {
        if (!getMeetingData().mNetworkConnected) {
            return;
        }
        onClickDocPermissionMenu(view);
    }

    /**
     * Sharing is allowed when meeting control permits it, or the local user is speaker or host;
     * otherwise a hint dialog is shown, built once and then reshown.
     */
    private void onclickShareContentMenu() {
        if (null == getMeetingData()) {
            LogUtil.e(TAG, "会议信息为null");
            return;
        }
        if (!getMeetingData().mNetworkConnected) {
            return;
        }
        MeetingControlStateBus.MeetingControlState meetingControl = getMeetingData().getMeetingControl();
        if ((null != meetingControl && meetingControl.getAllowShare()) || getMeetingData().isLocalSpeaker()
                || getMeetingData().isLocalUserHoster()) {
            handleClickShareButton();
            return;
        }
        // The dialog needs an activity; a detached fragment returns silently.
        if (getActivity() == null) return;
        String hintContent =
                getActivity().getString(R.string.meetingsdk_dialog_hint_only_host_can_share_file);
        if (null == mAlertCannotShareFileHintDialog) {
            mAlertCannotShareFileHintDialog = DialogUtil.showTipDialog(getActivity(), hintContent, null);
        } else {
            mAlertCannotShareFileHintDialog.show();
        }
    }

    /**
     * The warning is skipped when WarnTipDialog reports never-show for this access code and
     * white-user flag, or when there is no activity; in those cases screen sharing starts at once,
     * otherwise only the positive button starts it.
     */
    private void handleScreenShareFunction() {
        boolean neverShow = WarnTipDialog.isNeverShow(getMeetingData().accessCode, getMeetingData().isWhiteUser);
        if (getActivity() != null && !neverShow) {
            WarnTipDialog warnTipDialog = new WarnTipDialog(getActivity(), getActivity().getString(R.string.meetingsdk_warn_tip_title),
                    getActivity().getString(R.string.meetingsdk_warn_tip_screen_share), getActivity().getString(R.string.meetingsdk_warn_content_screen_share),
                    getMeetingData().accessCode);
            warnTipDialog.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEngine.onClickShareScreen();
                }
            });
            warnTipDialog.show();
        } else {
            mEngine.onClickShareScreen();
        }
    }

    /**
     * Offline taps on the member button do nothing.
     */
    public void onClickMemberCountBtn() {
        if (!getMeetingData().mNetworkConnected) {
            return;
        }
        showUserListFragment();
    }

    /**
     * The more menu is rebuilt from scratch on each tap: the current link permission is mapped to
     * its key, used both to build the entries and to mark the selected one, and the previous popup
     * is dismissed first.
     */
    public void onClickMoreBtnInner() {
        if (null == bottomViewModel) {
            return;
        }
        String permission = null;
        if (null != permissionViewModel.getCurLinkPerm() && permissionViewModel.getCurLinkPerm().getValue() != null) {
            permission = MeetingConstant.PERMISSION_MAP.get(permissionViewModel.getCurLinkPerm().getValue().name);
        }
        List<MenuBean> menuData = bottomViewModel.createMoreMenuData(hasMeetingDoc(), permission);
        if (null != morePopUpMenu) {
            morePopUpMenu.dismiss();
        }
        morePopUpMenu = new BottomPopMenuTool(getActivity())
                .setDataList(menuData, permission != null ? new String[]{permission} : null)
                .setClickCallback(new ClickCallback<MenuBean>() {
                    @Override
                    public void result(MenuBean result, View rootView) {
                        if (null != result) {
                            doMenuAction(result.id, rootView);
                        }
                    }
                })
                .createPopMenu();
        morePopUpMenu.showPopUpMenu(getMenuItemView(211));
    }

    /**
     * The host gets the end-meeting variant of the popup, everyone else the leave variant.
     */
    @Override
    public void onClickOverMeetingBtn() {
        if (getMeetingData().isLocalUserHoster()) {
            showOverMeetingDialogByTag("over_meeting");
        } else {
            showOverMeetingDialogByTag("leave_meeting");
        }
    }

    /**
     * These panel openers only forward to the engine and do nothing when it is gone.
     */
    @Override
    public void showChatRoomFragment() {
        if (null == mEngine) {
            return;
        }
        mEngine.showChatRoomFragment();
    }

    public void showUserListFragment() {
        if (null == mEngine) {
            return;
        }
        mEngine.showUserListFragment();
    }

    public void showControlFragment() {
        if (null == mEngine) {
            return;
        }
        mEngine.showControlFragment();
    }

    public void showSettingFragment() {
        if (null == mEngine) {
            return;
        }
        mEngine.showSettingFragment();
    }

    public boolean isScreenShare() {
        return getMeetingData().hasMeetingShareScreen();
    }

    /**
     * Reads the shared DataEngine state, not anything kept by this fragment.
     */
    public boolean hasMeetingDoc() {
        return DataEngine.INSTANCE.getDataHelper().isFileShareIng();
    }

    /**
     * Entering screen-share or document view requests the share bar even before the data reports a
     * share.
     */
    @Override
    public void enterScreenShareView() {
        showShareStatusBar(true);
    }

    /**
     * Grid view keeps the share bar only while a document or screen share actually exists.
     */
    @Override
    public void enterGridView() {
        showShareStatusBar(hasMeetingDoc() || isScreenShare());
    }

    /**
     * Each layout callback relabels item 202 with the current mode; a missing item is skipped
     * after the super call.
     */
    @Override
    public void videoViewLayout(MeetingViewLayoutViewModel.ViewAction action) {
        super.videoViewLayout(action);
        MenuItemView menuItemView = getMenuItemView(202);
        if (null == menuItemView) {
            return;
        }
        menuItemView.setMenuIcon(R.drawable.meetingsdk_vide_layout_video_mode);
        menuItemView.setMenuName("仅显示视频");
    }

    @Override
    public void shareContentViewLayout(MeetingViewLayoutViewModel.ViewAction action) {
        super.shareContentViewLayout(action);
        MenuItemView menuItemView = getMenuItemView(202);
        if (null == menuItemView) {
            return;
        }
        menuItemView.setMenuIcon(R.drawable.meetingsdk_view_layout_share_content);
        menuItemView.setMenuName("仅显示内容");
    }

    @Override
    public void mixedViewLayout(MeetingViewLayoutViewModel.ViewAction action) {
        super.mixedViewLayout(action);
        MenuItemView menuItemView = getMenuItemView(202);
        if (null != menuItemView) {
            menuItemView.setMenuIcon(R.drawable.meetingsdk_view_layout_mixed_mode);
            menuItemView.setMenuName("内容和视频");
        }

        // -1 excludes no tag, so every checked item is cleared when mixed layout is entered.
        if (null != viewInflateDelegate) {
            viewInflateDelegate.cancelAllCheckedStatusExclude(-1);
        }
    }

    /**
     * Type 10 clears the checked item for the given tag string; type 11 takes a map with
     * "fragment_tag" and "isShow", where isShow 1 clears all items except that tag and a tag of
     * "ALL" with any other isShow clears every item. For example {fragment_tag: "X", isShow: 0}
     * changes nothing.
     */
    @Override
    public void notifyEvent(int type, Object arg) {
        switch (type) {
            case 10:
                if (null != viewInflateDelegate && arg instanceof String) {
                    viewInflateDelegate.cancelCheckedStatus((String) arg);
                }
                break;
            case 11:
                if (null == viewInflateDelegate) {
                    return;
                }
                if (arg instanceof HashMap) {
                    // The map values are cast directly, so a non-String tag or non-Integer flag
                    // throws ClassCastException.
                    HashMap<String, Object> map = (HashMap<String, Object>) arg;
                    String fragmentTag = (String) map.get("fragment_tag");
                    Integer isShow = (Integer) map.get("isShow");

                    if (isShow != null && isShow == 1) {
                        viewInflateDelegate.cancelAllCheckedStatusExclude(fragmentTag);
                    } else if ("ALL".equals(fragmentTag)) {
                        viewInflateDelegate.cancelAllCheckedStatusExclude(-1);
                    }
                }
                break;
            default:
        }
    }

    /**
     * Skipped while the fragment is not added, since the view model would update a bar that is not
     * attached.
     */
    @Override
    public void updateLocalShareScreenView() {
        if (!isAdded()) {
            return;
        }
        if (null != bottomViewModel) {
            bottomViewModel.updateShareBarVisible(hasMeetingDoc() || isScreenShare());
        }
    }

    /**
     * The local screen-share service is stopped before panels are dismissed, and the dismiss is
     * posted to the UI thread because leaving may be reported from another thread.
     */
    @Override
    public void leaveMeeting() {
        super.leaveMeeting();
        if (null != mEngine) {
            mEngine.stopScreenShareServiceMySelf();
        }
        runOnUiThread(() -> dismissAllNativePanel());
    }

    @Override
    public void dismissMorePanel() {

    }

    @Override
    public void enterSelectedUserView() {
        super.enterSelectedUserView();
    }

    @Override
    public void enterDocShareView() {
        showShareStatusBar(true);
    }

    /**
     * The share chooser is closed by its fully qualified class name as the fragment key.
     */
    @Override
    public void dismissSharePanel() {
        if (null == mEngine) {
            return;
        }
        mEngine.dismissFragment("cn.norvavio.yun.meetingsdk.ui.meeting.view.panel.ShareChoosePanelView");
    }

    /**
     * Only the host-change and end-meeting popups count as open dialog panels here.
     */
    @Override
    public boolean hasDialogPanelShow() {
        if (null != mHostChangePanelPopupWindow && mHostChangePanelPopupWindow.isShowing()) {
            return true;
        }
        if (null != mMeetingOverPopupWindow && mMeetingOverPopupWindow.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * Panels are dismissed on the UI thread after the base class handles the destroy.
     */
    @Override
    public void destroyMeeting() {
        super.destroyMeeting();
        runOnUiThread(() -> dismissAllNativePanel());
    }

    /**
     * Menus that depend on meeting data are shown once the base join has run.
     */
    @Override
    public void joinMeeting(CreateMeetingInfo info) {
        super.joinMeeting(info);
        updateAfterJoinedMeetingMenuViewVisible();
    }

    /**
     * After joining, chat needs both the meeting's chat function and function 20. The layout
     * listener applies the same check when it shows menu 209.
     */
    public void updateAfterJoinedMeetingMenuViewVisible() {
        // Item 207 becomes visible only after joining; chat still needs both checks.
        boolean hasChatRoomFunc = (getMeetingData() != null && getMeetingData().hasChatFunc())
                && FunctionConfigManager.getInstance().isFuncAvailable(20);
        if (viewInflateDelegate != null) {
            viewInflateDelegate.setMenuViewVisible(209, hasChatRoomFunc);
            viewInflateDelegate.setMenuViewVisible(207, true);
        }
    }

    /**
     * Scoped to this fragment through ViewModelProvider, and wired to the WSS controller and to
     * this fragment as its update callback; onCreate calls it, so the WSS controller must be set
     * before then.
     */
    public void initDocPermissionViewModel() {
        permissionViewModel = new ViewModelProvider(this).get(DocPermissionViewModel.class);
        permissionViewModel.setMeetingWSSCtrl(mMeetingWSSCtrl).setPermissionUpdateCallback(this);
    }

    @Override
    public void updateDocPermissions() {
        // The open more menu is refreshed first, then a file with no URL, or an id of zero or
        // less, clears the permission data; otherwise the link id is parsed from the URL and link
        // info is requested.
        if (null == permissionViewModel) return;
        updateMorePopUpMenu();
        MeetingFileBus.MeetingFile meetingFile =
                DataEngine.INSTANCE.getDataHelper().getMeetingFile();
        if (meetingFile == null || meetingFile.getFileId() <= 0 || meetingFile.getFileUrl() == null) {
            permissionViewModel.clearData();
        } else {
            String fileUrl = meetingFile.getFileUrl();
            long fileId = meetingFile.getFileId();
            int fileType = meetingFile.getFileType();
            String linkId = CommonUtil.getUrlLinkId(fileUrl);
            permissionViewModel.setFileType(fileType).setFileId(fileId).setFileLinkId(linkId)
                    .getLinkInfo();
        }
    }

    /**
     * Both permission values are ignored; the engine is sent event 41 with no argument.
     */
    @Override
    public void docPermissionChanged(IdName oldPermission, IdName newPermission) {
        if (null != mEngine) {
            mEngine.notifyEvent(41, null);
        }
    }

    @Override
    public void handleEvent(String event, Map<String, Object> data) {

    }

    /**
     * Runs on the UI thread; when offline it returns before the alpha is computed, so alpha is
     * always 1.0f here. The mic icon follows the volume only while the mic is open, without a
     * badge.
     */
    @Override
    public void notifyLocalAudioVolumeChanged(final int volume) {
        if (null == getActivity()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isNetConnect()) {
                    return;
                }
                final float alpha = isNetConnect() ? 1.0f : 0.5f;
                if (null != mEngine && mEngine.getMeetingVM() != null
                        && mEngine.getMeetingVM().isMicOpen()) {
                    setBtnStatus(203, R.string.meetingsdk_index_micro,
                            MeetingBusinessUtil.getLocalAudioVolumeResIdForPad(volume), -1,
                            alpha);
                }
            }
        });
    }

    /**
     * Full means a positive limit reached or exceeded, e.g. limit 100 and 100 members. Otherwise 0
     * shows 成员(0), 42 shows 成员(42), and 120 shows 成员(120+).
     */
    @Override
    public void updateMemberCountView(int memberCount) {
        MenuItemView memberCountBtn = getMenuItemView(208);
        if (null == memberCountBtn) {
            return;
        }
        long memberLimit = getMeetingData().getMeetingMaxMemberLimit();
        if (memberLimit > 0 && memberCount >= memberLimit) {
            memberCountBtn.setMenuName("成员(满员)");
            ToastUtil.showCenterToast(R.string.meetingsdk_max_member_count_tip);
            // When the member button is hidden by the width rule the tip anchors on the more
            // button 211 instead.
            MenuItemView targetView =
                    (memberCountBtn.isShown() ? memberCountBtn : getMenuItemView(211));
            if (null != targetView && isAdded() && isFirstShowMaxMemberTipPopupWindow) {
                isFirstShowMaxMemberTipPopupWindow = false;
                dismissMaxMemberTipPopupWindow();
                maxMemberTipPopupWindow =
                        MaxMemberTipPopupWindow.Companion.showPopWindow(getActivity(), targetView);
                // The tip is dismissed five seconds later through the anchor view's queue, not the
                // handler.
                targetView.postDelayed(this::dismissMaxMemberTipPopupWindow,
                        5000L);
            }
        } else {
            if (memberCount != 0) {
                memberCountBtn.setMenuName(
                        "成员(" + (memberCount > 99 ? (memberCount + "+") : "" + memberCount) + ")");
            } else {
                memberCountBtn.setMenuName("成员(" + 0 + ")");
            }
        }
    }

    /**
     * The badge count is applied on the UI thread; a missing chat item is skipped.
     */
    @Override
    public void updateUnReadView(int unReadCount) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MenuItemView chatView = getMenuItemView(209);
                if (null == chatView) {
                    return;
                }
                chatView.setRedNum(unReadCount);
            }
        });
    }

    /**
     * The host-change list is refreshed only while that popup is showing.
     */
    @Override
    public void updateHostChangePanel() {
        if (null != getMeetingData()) {
            if (null != mHostChangePanelPopupWindow && mHostChangePanelPopupWindow.isShowing()) {
                mHostChangePanelPopupWindow.updateListData(getMeetingData());
            }
        }
    }

    /**
     * The share bar visibility is recomputed from live data, ignoring any requested state.
     */
    @Override
    public void updateShareBarVisible() {
        if (null != bottomViewModel) {
            bottomViewModel.updateShareBarVisible(hasMeetingDoc() || isScreenShare());
        }
    }

    /**
     * The bar is shown when requested or when something is shared, and the view model also gets
     * whether content really exists; e.g. a request with nothing shared passes (true, false).
     */
    @Override
    public void showShareStatusBar(boolean showShareBar) {
        boolean realVisible = hasMeetingDoc() || isScreenShare();
        boolean bottomVisible;
        if (showShareBar || realVisible) {
            bottomVisible = true;
        } else {
            bottomVisible = false;
        }
        if (null != bottomViewModel) {
            bottomViewModel.showShareBar(bottomVisible, realVisible);
        }
    }

    /**
     * Teardown order: EventBus, layout listener and menu views go first, then the view model is
     * destroyed and unregistered from the engine before the engine reference is cleared, and
     * finally the handler queue and every popup.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (null != EventBus.getDefault()) {
            EventBus.getDefault().unregister(MeetingBottomPadView.this);
        }

        if (null != bottomContainer) {
            bottomContainer.getViewTreeObserver()
                    .removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
        if (null != viewInflateDelegate) {
            viewInflateDelegate.destroy();
        }

        // Shared meeting data held by the SDK app is cleared here, so anything reading it after
        // this fragment is destroyed sees cleared state.
        MeetingSDKApp.getInstance().clearMeetingData();
        if (null != mEngine) {
            if (null != bottomViewModel) {
                bottomViewModel.destroy();
            }
            mEngine.unRegisterIMCtrlCallBacks(bottomViewModel);
            mEngine = null;
        }

        bottomViewModel = null;

        // Clearing pending messages stops a queued camera sync or mute-tip dismiss from running
        // after destroy.
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        dismissAllNativePanel();
    }

    /**
     * The second-level menu is closed because its entries may no longer match; the more menu is
     * only updated in place if it is showing, never opened here.
     */
    @Override
    public void updateMorePopUpMenu() {
        if (null != secondPopMenuTool && secondPopMenuTool.isShowing()) {
            secondPopMenuTool.dismiss();
        }

        String permission = null;
        if (null != permissionViewModel && permissionViewModel.getCurLinkPerm() != null && permissionViewModel.getCurLinkPerm().getValue() != null) {
            permission = MeetingConstant.PERMISSION_MAP.get(permissionViewModel.getCurLinkPerm().getValue().name);
        }

        List<MenuBean> menuData = bottomViewModel.createMoreMenuData(hasMeetingDoc(), permission);

        if (null != morePopUpMenu && morePopUpMenu.isShowing()) {
            morePopUpMenu
                    .setDataList(menuData, permission != null ? new String[]{permission} : null)
                    .updateView();
        }
    }

    /**
     * A showing popup is replaced, and nothing new is created when the activity is destroyed or
     * the fragment detached; the popup is built with the current network flag and anchored on item
     * 207.
     */
    public void showOverMeetingDialogByTag(String tag) {
        if (null != mEngine) {
            mEngine.resetFullScreenHandler();
        }
        if (null != mMeetingOverPopupWindow && mMeetingOverPopupWindow.isShowing()) {
            mMeetingOverPopupWindow.dismiss();
        }
        if (AppUtil.isDestroy(getActivity()) || isDetached()) {
            return;
        }
        mMeetingOverPopupWindow = new MeetingOverPopupWindowForPad(getActivity()).createPopMenu()
                .setNetworkConnected(getMeetingData().mNetworkConnected)
                .setCallback(clickOverMeetingCallback);
        mMeetingOverPopupWindow.showPopUpMenu(getMenuItemView(207), tag);
    }

    /**
     * The checked-state sync is scheduled first so even the early returns below resync the button.
     * No camera user opens the device dialog; with the local camera, the switch popup opens when
     * the engine's checkSelfPermission call returns true, otherwise the camera is toggled
     * directly; a linked camera is always toggled directly.
     */
    private void clickCameraBtn() {
        handleCameraViewCheckStatus();
        if (null == getMeetingData() || null == mEngine
                || null == mEngine.getMeetingVM()) {
            return;
        }

        if (!getMeetingData().mNetworkConnected) {
            showDebugToast("网络未连接");
            return;
        }
        if (null == mEngine.getMeetingVM().getCameraUser()) {
            mEngine.showRTCDeviceLocalDialog(1);
            return;
        }

        if (getMeetingData().isLocalUsedCameraDevice()) {
            if (!mEngine.checkSelfPermission(Manifest.permission.CAMERA,
                    302, false)) {
                mEngine.onClickCameraBtn();
            } else {
                popUpCameraSwitchWindow();
            }
        } else {
            mEngine.onClickCameraBtn();
        }
    }

    /**
     * Removing the pending message before resending collapses rapid calls into one sync 100 ms
     * after the last.
     */
    private void handleCameraViewCheckStatus() {
        if (null != mHandler) {
            mHandler.removeMessages(CHECK_CAMERA_VIEW_STATUS);
            mHandler.sendEmptyMessageDelayed(CHECK_CAMERA_VIEW_STATUS, 100);
        }
    }

    /**
     * Makes the camera button's checked state mirror whether the switch popup is showing, touching
     * the view only when the two differ.
     */
    private final Runnable checkCameraViewCheckedTask = () -> {
        MenuItemView cameraView = getMenuItemView(205);
        if (null == cameraView) {
            return;
        }
        boolean isSelected = cameraView.isChecked();
        boolean isShowing =
                (null != cameraSwitchPopupWindow && cameraSwitchPopupWindow.isShowing());
        if (isSelected != isShowing) {
            cameraView.setChecked(isShowing);
        }
    };

    /**
     * Any previous popup is closed before the guards, so a failed open still leaves none showing;
     * the dismiss listener schedules the checked-state sync when the popup closes.
     */
    private void popUpCameraSwitchWindow() {
        dismissCameraSwitchWindow();
        if (getActivity() == null || isDetached()) {
            return;
        }
        if (null == mEngine || null == mEngine.getMeetingVM()) return;
        cameraSwitchPopupWindow = new CameraSwitchPopupWindow(getActivity());
        cameraSwitchPopupWindow
                .setDismissListener(this::handleCameraViewCheckStatus);
        //判断当前摄像头是开启还是关闭状态
        boolean isCameraOpen = mEngine.getMeetingVM().isCameraOpen();
        // The entries depend on whether the camera is open, so the popup is built fresh on each
        // open.
        cameraSwitchPopupWindow
                .setMenuBeanList(CameraSwitchPopupWindow.Companion.getMenuList(isCameraOpen));
        cameraSwitchPopupWindow
                .setCheckMenuBeanList(CameraSwitchPopupWindow.Companion.getConfigMenuList());
        cameraSwitchPopupWindow
                .setItemClick(new Function1<MenuBean, Unit>() {
                    @Override
                    public Unit invoke(MenuBean menuBean) {
                        if (!isNetConnect()) {
                            showDebugToast("网络未连接");
                            return null;
                        }
                        // Ids 11 and 205 toggle the camera and 230 switches camera; taps while
                        // offline only show a toast.
                        switch (menuBean.id) {
                            case 11:
                            case 205:
                                if (null != mEngine) {
                                    mEngine.onClickCameraBtn();
                                }
                                break;
                            case 230:
                                if (null != mEngine) {
                                    mEngine.onClickSwitchCamera();
                                }
                                break;
                            default:
                                Log.d(TAG, "not illegal");
                                break;
                        }
                        return null;
                    }
                });
        cameraSwitchPopupWindow
                .setItemCheckClick((menuBean, isCheck) -> {
                    if (!isNetConnect()) {
                        showDebugToast("网络未连接");
                        return null;
                    }
                    // Checkbox 233 toggles virtual background and 232 beauty; other ids only log.
                    switch (menuBean.id) {
                        case 233:
                            handleVirtualBackground(isCheck);
                            break;
                        case 232:
                            handleSetBeauty(isCheck);
                            break;
                        default:
                            Log.d(TAG, "not illegal");
                            break;
                    }
                    return null;
                });
        cameraSwitchPopupWindow.createDevicePopMenu();
        cameraSwitchPopupWindow.showPopUpMenu(getMenuItemView(205));
    }

    private void dismissCameraSwitchWindow() {
        if (null != cameraSwitchPopupWindow && cameraSwitchPopupWindow.isShowing()) {
            cameraSwitchPopupWindow.dismiss();
        }
    }

    /**
     * Fixed beauty values are sent with the on/off flag and the flag is saved; without an engine
     * nothing is sent or saved.
     */
    public void handleSetBeauty(boolean isSet) {
        if (null == mEngine) {
            return;
        }
        KSRTCBeautyOptions options = new KSRTCBeautyOptions();

        options.smoothness = (float) 0.5;
        options.lightening = (float) 0.5;
        options.contrastLevel = KSRTCBeautyOptions.ContrastLevel.LIGHTENING_CONTRAST_NORMAL;
        options.redness = (float) 0.1;
        mEngine.settingItemChanged("beauty", isSet, options);
        MeetingConfigManager.getInstance().saveBeautyConfig(isSet);
    }

    /**
     * Unlike beauty, the config is saved even when no engine or RTC controller is present to apply
     * it.
     */
    private void handleVirtualBackground(boolean isSet) {
        if (null != mEngine && mEngine.getRtcCtrl() != null) {
            mEngine.getRtcCtrl().enableVirtualBackground(isSet);
        }
        MeetingConfigManager.getInstance().saveVirtualBackgroundConfig(isSet);
    }

    private void dismissMaxMemberTipPopupWindow() {
        if (null != maxMemberTipPopupWindow && maxMemberTipPopupWindow.isShowing()) {
            maxMemberTipPopupWindow.dismiss();
        }
    }

    /**
     * The Boolean tag on item 218 means playing has stopped only when true: false opens the play
     * menu, true stops playback and marks the item not playing. A missing item or non-Boolean tag
     * does nothing.
     */
    public void switchPlayItemStatus(View view) {
        MenuItemView menuItemView = getMenuItemView(218);
        //判断是开始播放还是暂停播放
        if (menuItemView != null && menuItemView.getTag() instanceof Boolean) {
            boolean isStopPlay = (Boolean) menuItemView.getTag();
            if (!isStopPlay) {
                onClickDocPlayInner(view);
            } else {
                if (null != bottomViewModel) {
                    bottomViewModel.evaluateDocJsStopPlayFunction();
                    bottomViewModel.setPlayItemStatus(false);
                }
                if (null != bottomPopMenuTool) {
                    bottomPopMenuTool.dismiss();
                }
            }
        }
    }

    /**
     * The width decision from the layout listener picks the popup style: a bottom menu when the
     * whole bar fits, otherwise a second-level menu.
     */
    public void onClickDocPlayInner(View view) {
        if (showMenuInBottom) {
            onClickDocPlayInnerBottomMenu(view);
        } else {
            onClickDocPlayInnerSecondMenu(view);
        }
    }

    /**
     * The second-level menu anchors on the tapped view; choosing the entry with id 226 passes true
     * to the play function, any other passes false.
     */
    public void onClickDocPlayInnerSecondMenu(View view) {
        if (null == bottomViewModel || null == view) {
            return;
        }
        List<MenuBean> menuData = bottomViewModel.createPlayDocMenuData();
        if (null != secondPopMenuTool) {
            secondPopMenuTool.dismiss();
        }
        secondPopMenuTool = new SecondPopMenuTool(getActivity())
                .setDataList(menuData)
                .setCheckable(false)
                .setClickCallback(
                        new ClickCallback<MenuBean>() {
                            @Override
                            public void result(MenuBean result, View rootView) {
                                if (null != result) {
                                    if (null != bottomViewModel) {
                                        bottomViewModel.evaluateDocJsPlayFunction(result.id == 226);
                                        bottomViewModel.setPlayItemStatus(true);
                                    }
                                    if (null != bottomPopMenuTool) {
                                        bottomPopMenuTool.dismiss();
                                    }
                                }
                            }
                        })
                .createPopMenu();
        secondPopMenuTool.showPopUpMenu(view);
    }

    /**
     * The bottom style anchors on item 218 rather than the tapped view; the id 226 rule is the
     * same.
     */
    public void onClickDocPlayInnerBottomMenu(View view) {
        if (null == bottomViewModel) {
            return;
        }
        List<MenuBean> menuData = bottomViewModel.createPlayDocMenuData();
        if (null != bottomPopMenuTool) {
            bottomPopMenuTool.dismiss();
        }
        bottomPopMenuTool = new BottomPopMenuTool(getActivity())
                .setDataList(menuData)
                .setClickCallback(new ClickCallback<MenuBean>() {
                    @Override
                    public void result(MenuBean result, View rootView) {
                        if (null != result) {
                            if (null != bottomViewModel) {
                                bottomViewModel.evaluateDocJsPlayFunction(
                                        result.id == 226);
                                bottomViewModel.setPlayItemStatus(true);
                            }
                        }
                    }
                })
                .createPopMenu();
        bottomPopMenuTool.showPopUpMenu(getMenuItemView(218));
    }

    /**
     * Read-only members get no menu; otherwise the current link permission is preselected before
     * showing.
     */
    public void onClickDocPermissionMenu(View view) {
        if (null != secondPopMenuTool) {
            secondPopMenuTool.dismiss();
        }
        if (null == permissionViewModel) {
            return;
        }
        if (permissionViewModel.isReadMember()) return;
        secondPopMenuTool = new SecondPopMenuTool(getActivity())
                .setDataList(permissionViewModel.getMenuBeanList())
                .setClickCallback(
                        new ClickCallback<MenuBean>() {
                            @Override
                            public void result(MenuBean result, View rootView) {
                                if (null != result) {
                                    handleOnclickPermission(result.menuCode);
                                }
                            }
                        })
                .createPopMenu();
        if (permissionViewModel.getCurLinkPerm().getValue() != null) {
            secondPopMenuTool.setSelectedItem(permissionViewModel.getCurLinkPerm().getValue());
        }
        secondPopMenuTool.showPopUpMenu(view);
    }

    /**
     * Equal-video sharing is offered only in KMeeting builds, for white-listed users who are not
     * sharing their screen, and when function 32 is available.
     */
    public void onClickShareChooseInner() {
        if (null == bottomViewModel) {
            return;
        }
        boolean showEqualVideoShare =
                MeetingSDKApp.getInstance().isKMeeting() && getMeetingData().isWhiteUser
                        && !getMeetingData().isLocalSharingScreen();
        showEqualVideoShare = FunctionConfigManager.getInstance().isFuncAvailable(32) && showEqualVideoShare;
        List<MenuBean> menuData = bottomViewModel.createShareMenuData(showEqualVideoShare);
        if (null != bottomPopMenuTool) {
            bottomPopMenuTool.dismiss();
        }
        bottomPopMenuTool = new BottomPopMenuTool(getActivity())
                .setDataList(menuData)
                .setClickCallback(new ClickCallback<MenuBean>() {
                    @Override
                    public void result(MenuBean result, View rootView) {
                        if (null != result) {
                            doMenuAction(result.id, rootView);
                        }
                    }
                })
                .createPopMenu();
        bottomPopMenuTool.showPopUpMenu(getMenuItemView(206));
    }

    /**
     * Id 2 ends the meeting and clears the stored link id, access code and URL; id 3 leaves
     * through the view model; any id then closes the popup.
     */
    private final MeetingOverPopupWindow.Callback clickOverMeetingCallback =
            new MeetingOverPopupWindow.Callback() {
                @Override
                public void onClick(int menuId) {
                    if (null != mEngine) {
                        mEngine.resetFullScreenHandler();
                    }
                    switch (menuId) {
                        case 2:
                            if (null != mEngine) {
                                mEngine.handlerCloseMeeting();
                            }
                            MeetingSDKApp.getInstance().setLinkId("");
                            MeetingSDKApp.getInstance().setAccessCode("");
                            MeetingSDKApp.getInstance().setMeetingUrl("");
                            showDebugToast("点击结束会议");
                            LogUtil.i(TAG, "Click to end the meeting");
                            break;
                        case 3:
                            if (null != bottomViewModel) {
                                bottomViewModel.onClickLeaveMeeting();
                            }
                            break;
                        default:
                    }
                    if (null != mMeetingOverPopupWindow && mMeetingOverPopupWindow.isShowing()) {
                        mMeetingOverPopupWindow.dismiss();
                    }
                }
            };

    /**
     * When the host must hand over, the host-change panel opens and leaving waits for a selection;
     * otherwise linked devices are notified, the meeting is left with no new host and the stored
     * link data is cleared at once.
     */
    @Override
    public void onClickLeaveMeeting(boolean isLeaveWithLinkDevice) {
        if (null != getMeetingData() && getMeetingData().isNeedChangeHostWithLeaveMeeting(isLeaveWithLinkDevice)
                && getActivity() != null) {
            if (null != mMeetingOverPopupWindow) {
                mMeetingOverPopupWindow.dismiss();
            }
            mHostChangePanelPopupWindow = new HostChangePanelPopupWindowForPad(getActivity())
                    .setCallback(new HostChangePanelPopupWindowForPad.Callback() {
                        @Override
                        public void onClick(int menuId) {
                            // Notifying linked devices, leaving and clearing the stored link
                            // data happen only when a new host is selected.
                            mHostChangePanelPopupWindow.dismiss();
                            if (null != mHostChangePanelPopupWindow.getSelectedItem()) {
                                if (isLeaveWithLinkDevice) {
                                    notifyAllDeviceLeaveMeeting(getMeetingData()
                                            .getUserByUniqueId(getMeetingData().getLocalUniqueId()));
                                }
                                if (null != mEngine) {
                                    mEngine.handlerLeaveMeeting(mHostChangePanelPopupWindow.getSelectedItem());
                                }
                                MeetingSDKApp.getInstance().setLinkId("");
                                MeetingSDKApp.getInstance().setAccessCode("");
                                MeetingSDKApp.getInstance().setMeetingUrl("");
                                showDebugToast("移交后离开会议");
                                LogUtil.i(TAG, "移交后离开会议");
                            }
                        }
                    }).createPopMenu().updateListData(getMeetingData());
            mHostChangePanelPopupWindow.showPopUpWindow(getMenuItemView(207));
        } else {
            // Linked devices are told to leave before the engine leaves, while the local user can
            // still be looked up.
            if (isLeaveWithLinkDevice && null != getMeetingData()) {
                notifyAllDeviceLeaveMeeting(getMeetingData()
                        .getUserByUniqueId(getMeetingData().getLocalUniqueId()));
            }
            if (null != mEngine) {
                mEngine.handlerLeaveMeeting(null);
            }
            MeetingSDKApp.getInstance().setLinkId("");
            MeetingSDKApp.getInstance().setAccessCode("");
            MeetingSDKApp.getInstance().setMeetingUrl("");
            showDebugToast("点击离开会议");
            LogUtil.i(TAG, "点击离开会议");
        }
    }

    /**
     * Does nothing without the bottom view model or meeting data.
     */
    public void notifyAllDeviceLeaveMeeting(CombUser user) {
        if (null != bottomViewModel && null != getMeetingData()) {
            bottomViewModel.notifyAllDeviceLeaveMeeting(user,
                    getMeetingData().getLocalUserId());
        }
    }

    /**
     * The permission choice is forwarded, then the menus are closed whether or not the view model
     * exists.
     */
    @Override
    public void handleOnclickPermission(String permissionKey) {
        if (null != permissionViewModel) {
            permissionViewModel.handleOnclickPermission(permissionKey);
        }
        dismissBottomMenuPopUpWindow();
    }

    /**
     * Only menus that are showing are dismissed; the max-member tip is closed too.
     */
    public void dismissBottomMenuPopUpWindow() {
        if (null != secondPopMenuTool && secondPopMenuTool.isShowing()) {
            secondPopMenuTool.dismiss();
        }
        if (null != morePopUpMenu && morePopUpMenu.isShowing()) {
            morePopUpMenu.dismiss();
        }
        dismissMaxMemberTipPopupWindow();
    }

    /**
     * Closes every popup and dialog this fragment holds; leaveMeeting, destroyMeeting, onDestroy
     * and the CloseDialog event all reach here.
     */
    @Override
    public void dismissAllNativePanel() {
        PopMenuToolBase myPopupWindow = mMeetingOverPopupWindow;
        if (null != myPopupWindow) {
            myPopupWindow.dismiss();
        }
        myPopupWindow = mHostChangePanelPopupWindow;
        if (null != myPopupWindow) {
            myPopupWindow.dismiss();
        }
        if (null != bottomPopMenuTool) {
            bottomPopMenuTool.dismiss();
        }
        if (null != switchViewLayoutPopMenuTool) {
            switchViewLayoutPopMenuTool.dismiss();
        }
        if (shareTipDialog != null) {
            shareTipDialog.dismiss();
        }
        dismissMicrophoneMutePopWindow();
        dismissBottomMenuPopUpWindow();
        dismissCameraSwitchWindow();
    }

    @Override
    public void dismissOverMeetingDialog() {
        PopMenuToolBase myPopupWindow = mMeetingOverPopupWindow;
        if (null != myPopupWindow && myPopupWindow.isShowing()) {
            myPopupWindow.dismiss();
        }
    }

    /**
     * Back online restores alpha and recomputes the three device buttons from the view model;
     * offline dims every item and forces the disable badge on mic, speaker and camera.
     */
    @Override
    public void updateNetworkConnected(final boolean isNetworkConnected) {
        this.mNetworkConnected = isNetworkConnected;
        final float alpha = isNetworkConnected ? 1.0f : 0.5f;
        if (isNetworkConnected) {
            if (null != viewInflateDelegate) {
                viewInflateDelegate.setAllViewAlpha(alpha);
            }
            if (null != mEngine) {
                updateMicroStatus(mEngine.getMeetingVM().getMicroStatus());
                updateSpeakerStatus(mEngine.getMeetingVM().getSpeakerStatus());
                updateCameraStatus(mEngine.getMeetingVM().getCameraStatus());
            }
        } else {
            if (null != viewInflateDelegate) {
                viewInflateDelegate.setAllViewAlpha(alpha);
            }
            setBtnStatus(203, R.string.meetingsdk_index_micro,
                    R.drawable.meetingsdk_icon_micro_bg_pad,
                    R.drawable.meetingsdk_ic_bottom_rtc_status_disable, alpha);
            setBtnStatus(204, R.string.meetingsdk_more_speakerphone,
                    R.drawable.meetingsdk_icon_speaker_bg_pad,
                    R.drawable.meetingsdk_ic_bottom_rtc_status_disable, alpha);
            setBtnStatus(205, R.string.meetingsdk_index_camera,
                    R.drawable.ic_index_video_disable_pad,
                    R.drawable.meetingsdk_ic_bottom_rtc_status_disable, alpha);
        }
    }

    /**
     * With nothing shared, or with the local user as speaker, the chooser opens at once; otherwise
     * the view model confirms taking over from the current speaker, named here or empty when none,
     * and the chooser opens only on success.
     */
    public void handleClickShareButton() {
        if (getActivity() == null) return;
        if (!hasMeetingDoc() && !isScreenShare()) {
            onClickShareChooseInner();
        } else {
            // 主讲人
            String speakerName = "";
            if (null != getMeetingData() && null != getMeetingData().getMeetingSpeaker()) {
                MeetingUserBean speakUser = getMeetingData().getMeetingSpeaker();
                if (TextUtils.equals(speakUser.getUserId(), getMeetingData().getLocalUserId())) {
                    onClickShareChooseInner();
                    return;
                } else {
                    speakerName = speakUser.getName();
                }
            }

            if (bottomViewModel != null) {
                bottomViewModel.handleClickShareButton(speakerName, new ResultNotifyCallback<String>() {
                    @Override
                    public void result(boolean success, String result) {
                        if (success) {
                            onClickShareChooseInner();
                        }
                    }
                });
            }
        }
    }

    /**
     * Offline taps do nothing. On confirmation a shared document is stopped, and a screen share is
     * either left when local or switched off when remote, after which the meeting view is shown.
     */
    public void onClickStopShare() {
        if (!getMeetingData().mNetworkConnected) {
            return;
        }
        if (null != mAlertStopShareDialog && mAlertStopShareDialog.isShowing()) {
            mAlertStopShareDialog.dismiss();
        }
        if (getActivity() == null) return;
        String hintContent =
                getActivity().getString(
                        R.string.meetingsdk_dialog_hint_tobe_stop_share);
        mAlertStopShareDialog = DialogUtil.showDialog(getActivity(),
                hintContent, null, "确定", "取消", new ClickCallback<Boolean>() {
                    @Override
                    public void result(Boolean result, View rootView) {
                        if (!result) {
                            return;
                        }

                        if (hasMeetingDoc()) {
                            mMeetingWSSCtrl.sendRequestStopFileShare();
                        }
                        if (isScreenShare()) {
                            if (getMeetingData().isLocalSharingScreen()) {
                                mMeetingWSSCtrl.sendRequestRtcScreenLeave();
                            } else {
                                mMeetingWSSCtrl.sendRequestRtcScreenSwitch(false);
                            }
                            if (null != mEngine) {
                                mEngine.showMeetingView();
                            }
                        }
                    }
                });
    }

    /**
     * 文档共享
     */
    public void onClickFileShare() {
        // The guards are checked again when the Runnable runs, because it may run later from the
        // dialog after the fragment has gone.
        if (getActivity() == null) return;
        Runnable runnable = () -> {
            if ((null != bottomViewModel) && isAdded() && getActivity() != null) {
                bottomViewModel.onClickFileShare(getChildFragmentManagerWrap());
            }
        };
        // The warning appears only during cloud recording of record type 1; the previous warning
        // is dismissed so at most one is held.
        if (DataEngine.INSTANCE.getDataHelper().isYunRecording()
                && 1 == DataEngine.INSTANCE.getDataHelper().getYunRecordInfo().getRecordType()) {
            if (shareTipDialog != null && shareTipDialog.isShowing()) {
                shareTipDialog.dismiss();
            }
            DialogParams params = new DialogParams<>()
                    .setTitle("共享提示")
                    .setMessage("会议正在录制，不支持录制协作文档，继续共享将仅录制音视频")
                    .setMessageColor(R.color.meetingbase_detail_gray)
                    .setNegativeTxt("取消")
                    .setNegativeColor(android.R.color.black)
                    .setPositiveTxt("继续")
                    .setPositiveColor(R.color.meetingbase_blue);
            shareTipDialog = new FitWidthDialog(getActivity(), params)
                    .setYesOnclickListener(
                            new CommonBaseDialog.onYesOnclickListener<Boolean>() {
                                @Override
                                public void onYesClick(Boolean isClick) {
                                    runnable.run();
                                }
                            });
            shareTipDialog.show();
        } else {
            runnable.run();
        }
    }

    @Override
    public void setListener() {
        if (null != bottomContainer) {
            bottomContainer.getViewTreeObserver()
                    .addOnGlobalLayoutListener(onGlobalLayoutListener);
        }
    }

    /**
     * The bottom view model is built here, before any view exists, with whatever engine is set at
     * this point, and is registered with the engine only if one exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bottomViewModel = new MeetingBottomViewModel(mEngine, MeetingBottomPadView.this);
        if (null != mEngine) {
            mEngine.registerMeetingIMCtrlCallBacks(bottomViewModel);
        }
        if (null == mMeetingRootView && getMeetingViewModel() != null) {
            mMeetingRootView = getMeetingViewModel().getRootView();
        }
        initDocPermissionViewModel();

        if (null != EventBus.getDefault()) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Only CloseDialog events from MeetingMainViewBase close the panels; others are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCloseDialog(CloseDialog closeDialog) {
        if (closeDialog != null && TextUtils.equals(closeDialog.fromTag, "MeetingMainViewBase")) {
            dismissAllNativePanel();
        }
    }

    /**
     * 切换布局方式
     */
    private void onclickSwitchViewLayoutMode() {
        // The layout-mode menu preselects the current mode and posts the chosen id; the previous
        // popup is dismissed before a new one is built.
        if (null == bottomViewModel) {
            return;
        }
        List<MenuBean> menuData = bottomViewModel.createViewLayoutModeMenuData();
        if (null != switchViewLayoutPopMenuTool) {
            switchViewLayoutPopMenuTool.dismiss();
        }
        switchViewLayoutPopMenuTool = new BottomPopMenuTool(getActivity())
                .setDataList(menuData)
                .setSelectedItem(new MenuBean(getViewLayoutMode()))
                .setClickCallback(new ClickCallback<MenuBean>() {
                    @Override
                    public void result(MenuBean result, View rootView) {
                        if (null != result) {
                            postViewLayoutMode(result.id);
                        }
                    }
                })
                .createPopMenu();
        switchViewLayoutPopMenuTool.showPopUpMenu(getMenuItemView(202));
    }
}
