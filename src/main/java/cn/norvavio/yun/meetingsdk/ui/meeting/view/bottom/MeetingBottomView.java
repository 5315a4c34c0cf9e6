/*
 * Runs the meeting screen's bottom toolbar. It binds the mic, speaker, camera, chat, share,
 * members, more and end-meeting menu items, plus a share status bar. It keeps their icons, status
 * tags and opacity in step with device, network and share state, and passes clicks on to mEngine,
 * two view models and several popup windows. Setup follows the fragment lifecycle: onCreate builds
 * the view models, initViews binds the views and the menu helper, and onViewCreated subscribes to
 * DataEngine LiveData and seeds each button from MeetingDataViewModel. Most methods check mEngine
 * for null first, because onDestroy clears it and every later guarded call then does nothing.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import cn.norvavio.yun.meeting.common.bean.bus.CombUser;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingControlStateBus;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingFileBus;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBase;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBean;
import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meetingbase.bean.IdName;
import cn.norvavio.yun.meetingbase.common.ThreadManager;
import cn.norvavio.yun.meetingbase.common.base.dialog.base.CommonBaseDialog;
import cn.norvavio.yun.meetingbase.common.base.dialog.base.DialogParams;
import cn.norvavio.yun.meetingbase.util.AppUtil;
import cn.norvavio.yun.meetingbase.util.CommonUtil;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingbase.util.ToastUtil;
import cn.norvavio.yun.meetingbase.widget.divider.Dp2Px;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.bean.MenuBean;
import cn.norvavio.yun.meetingsdk.bean.eventbus.LocalSpeakerSwitchEvent;
import cn.norvavio.yun.meetingsdk.ui.dialog.HostChangePanelPopupWindow;
import cn.norvavio.yun.meetingsdk.ui.dialog.MeetingOverPopupWindow;
import cn.norvavio.yun.meetingsdk.ui.dialog.MorePanelPopupWindow;
import cn.norvavio.yun.meetingsdk.ui.meeting.Tool.MeetingConstant;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.viewmodel.bottom.MeetingBottomViewModel;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.viewmodel.panel.DocPermissionViewModel;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.menu.BottomViewMenusTool;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.menu.iinterface.MenuActionCallback;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.popupwindow.SpeakerRouterPopupWindow;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.panel.DocPermissionUpdateCallback;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.panel.ShareChoosePanelView;
import cn.norvavio.yun.meetingsdk.ui.viewmodel.MeetingDataViewModel;
import cn.norvavio.yun.meetingsdk.util.MeetingBusinessUtil;
import cn.norvavio.yun.meetingsdk.widget.MenuItemView;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import app.dialog.FitWidthDialog;
import cn.norvavio.yun.meetingsdk.ui.viewmodel.MeetingSelectedEnterViewModel;

/**
 * Every button refresh ends in setBtnStatus or setBtnTag with one of three menu ids: 203 mic, 204
 * speaker, 205 camera. Share-bar state is always recomputed from the DataEngine file-share and
 * screen-share flags rather than stored here.
 */
public class MeetingBottomView extends MeetingBottomBaseView implements View.OnClickListener, MenuActionCallback, MorePanelPopupWindow.Callback, DocPermissionUpdateCallback {
    private static final String TAG = "MeetingBottomView";

    /**
     * Starts true and is written only by updateNetworkConnected. Within this class, only
     * onClickFilePowerBtn reads this field; the other click guards read
     * getMeetingData().mNetworkConnected instead.
     */
    public boolean mNetworkConnected = true;
    private boolean isLocalCameraOpen = true;
    private volatile boolean isFrontCamera = true;
    private int oldCount = 0;
    /**
     * Rebuilt each time the speaker button opens the route menu. It is dismissed when the audio
     * route becomes 0, 2 or 5, and again in onDestroy.
     */
    private SpeakerRouterPopupWindow speakerRouterPopupWindow;
    private HostChangePanelPopupWindow mHostChangePanelPopupWindow;
    private MeetingOverPopupWindow mMeetingOverPopupWindow;
    private MeetingBottomViewModel bottomViewModel;
    private View mMeetingRootView;


    public LinearLayout llBottomBar;
    public TextView tvViewSwitch;//切换视图
    public TextView tvShareStop;
    public TextView tvShareHint;//共享提示
    public LinearLayout llStop;
    public LinearLayout llSwitch;
    public RelativeLayout rlShareStatusBar;
    public View vBottomContainer;
    public View tvShareHintLine;
    public ImageView ivViewSwitch;
    private AlertDialog mAlertCannotShareFileHintDialog;
    private AlertDialog mAlertStopShareDialog;


    /**
     * Created in initViews. Until then getMenuItemView returns null, so any button update that
     * arrives earlier is silently dropped.
     */
    private BottomViewMenusTool bottomViewMenusDelegate;

    private MorePanelPopupWindow mMorePanelPopupWindow;

    private DocPermissionViewModel permissionViewModel;
    private int max_numText_width;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public int getLayoutId() {
        return R.layout.meetingsdk_layer_video_bottom_bar;
    }


    @Override
    public void setListener() {
        // Only the stop-share and view-switch rows of the share bar use this view's onClick(View).
        // Menu items are built by BottomViewMenusTool, which is handed this view in initViews.
        llSwitch.setOnClickListener(this);
        llStop.setOnClickListener(this);

    }


    @Override
    public void initViews(View view) {
        vBottomContainer = view.findViewById(R.id.v_bottom_container);
        rlShareStatusBar = view.findViewById(R.id.rl_share_status_bar);
        tvShareHint = view.findViewById(R.id.tv_share_hint);
        tvViewSwitch = view.findViewById(R.id.tv_view_model_switch);
        llSwitch = view.findViewById(R.id.ll_swtich);
        llStop = view.findViewById(R.id.ll_stop);

        tvShareStop = view.findViewById(R.id.tv_share_stop);
        llBottomBar = view.findViewById(R.id.ll_bottom_bar);
        ivViewSwitch = view.findViewById(R.id.iv_switch);
        // The menu helper must exist before the first setBtnStatus or setBtnTag call. Otherwise
        // those calls find no MenuItemView and return without doing anything.
        bottomViewMenusDelegate = new BottomViewMenusTool(this);
        bottomViewMenusDelegate.initViews(view);


        // afterViewInit is called only after every view field and the menu helper are bound, so
        // the engine can act on a complete toolbar.
        if (mEngine != null) {
            mEngine.afterViewInit();
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without an engine or its meeting view model, no observers are registered and nothing is
        // seeded. The buttons then keep whatever the layout gives them.
        if (mEngine == null || mEngine.getMeetingVM() == null)
            return;
        // An audio-status change does not use the value it carries. It re-reads both the mic and
        // speaker status from the meeting view model, so both buttons are redrawn together.
        DataEngine.INSTANCE.getDataHelper().observeAudioStatus(getViewLifecycleOwner(), status -> {
            if (status == null) {
                LogUtil.d(TAG, "audio status refresh status is null");
                return;
            }
            LogUtil.d(TAG, "audio status refresh status is" + status.getStatus());
            updateMicroStatus(mEngine.getMeetingVM().getMicroStatus());
            updateSpeakerStatus(mEngine.getMeetingVM().getSpeakerStatus());
        });
        DataEngine.INSTANCE.getDataHelper().observeMicroStatus(getViewLifecycleOwner(), status -> {
            if (status == null) {
                LogUtil.d(TAG, "mic status refresh status is null");
                return;
            }
            LogUtil.d(TAG, "mic status refresh status is" + status.getStatus());
            updateMicroStatus(status.getStatus());
        });
        DataEngine.INSTANCE.getDataHelper().observeSpeakerStatus(getViewLifecycleOwner(), status -> {
            if (status == null) {
                LogUtil.d(TAG, "speaker status refresh status is null");
                return;
            }
            LogUtil.d(TAG, "speaker status refresh status is" + status.getStatus());
            updateSpeakerStatus(status.getStatus());
        });

        // Camera status updates only the camera button; its null check and log text follow the
        // same pattern as the mic observer above.
        DataEngine.INSTANCE.getDataHelper().observeCameraStatus(getViewLifecycleOwner(), status -> {
            if (status == null) {
                LogUtil.d(TAG, "mic status refresh status is null");
                return;
            }
            LogUtil.d(TAG, "mic status refresh status is" + status.getStatus());
            updateCameraStatus(status.getStatus());
        });

        // A route change redraws only the speaker button, because updateSpeakerStatus picks the
        // label and icon from the current route (headset, earpiece, bluetooth or speakerphone).
        DataEngine.INSTANCE.getDataHelper().observeAudioRoute(getViewLifecycleOwner(), status -> {
            if (status == null) {
                LogUtil.d(TAG, "AudioRoute refresh is null");
                return;
            }
            LogUtil.d(TAG, "AudioRoute refresh is" + status.getStatus());
            updateSpeakerStatus(mEngine.getMeetingVM().getSpeakerStatus());

        });


        // Fires when the user holding the audio device changes. onAudioDeviceChanged redraws the
        // mic and speaker and sets their device tag.
        DataEngine.INSTANCE.getDataHelper().observeAudioUser(getViewLifecycleOwner(), meetingUserBean -> {
            if (meetingUserBean == null) {
                LogUtil.d(TAG, "AudioUser refresh is null");
                return;
            }
            LogUtil.d(TAG, "AudioUser refresh is" + meetingUserBean.getUserId());
            onAudioDeviceChanged(meetingUserBean);

        });

        DataEngine.INSTANCE.getDataHelper().observeCameraUser(getViewLifecycleOwner(), meetingUserBean -> {
            if (meetingUserBean == null) {
                LogUtil.d(TAG, "CameraUser refresh is null");
                return;
            }
            LogUtil.d(TAG, "CameraUser refresh is" + meetingUserBean.getUserId());
            onCameraDeviceChanged(meetingUserBean);
        });

        MeetingDataViewModel meetingVM = mEngine.getMeetingVM();

        // Device-user status integers go straight to setRtcDeviceUserStatus. For example, 3 or 9
        // disables mic, speaker and camera together.
        meetingVM.getDataRepository().getRtcDeviceStatus().observe(getViewLifecycleOwner(), s -> setRtcDeviceUserStatus(s));

        // The observers above fire only on later changes, so the current state is read once from
        // the view model here. That way the buttons are right from the first frame.
        MeetingUserBean audioUser = meetingVM.getAudioUser();
        if (audioUser != null) {
            onAudioDeviceChanged(audioUser);
        }
        MeetingUserBean cameraUser = meetingVM.getCameraUser();
        if (cameraUser != null) {
            onCameraDeviceChanged(cameraUser);
        }
        updateMicroStatus(meetingVM.getMicroStatus());

        updateCameraStatus(meetingVM.getCameraStatus());

        // The speaker button is seeded here only when the engine reports it did not already handle
        // the route for a fold screen.
        if (!mEngine.handlerSpeakerRouteForFoldScreen()) {
            updateSpeakerStatus(meetingVM.getSpeakerStatus());
        }

        // This runs after the view-model seeding, so the permission and bottom view models start
        // observing a fully initialised toolbar.
        observerDataEngine();
    }

    /**
     * Sets the small device-type tag on the camera button (205). When another device holds the
     * camera, the tag shows that device's icon. It is cleared with -1 when there is no camera
     * user, when the local device holds the camera, or when getDeviceTypeIcon returns 0 or less.
     */
    private void onCameraDeviceChanged(MeetingUserBean bean) {
        if (bean == null) {
            setBtnTag(205, -1);
        } else {
            updateCameraStatus(bean.getCameraState());
            if (getMeetingData().isLocalUsedCameraDevice()) {
                setBtnTag(205, -1);

            } else {
                int deviceTypeIcon = MeetingBusinessUtil.getDeviceTypeIcon(bean.getDeviceType());
                if (deviceTypeIcon > 0) {
                    setBtnTag(205, deviceTypeIcon);
                } else {
                    setBtnTag(205, -1);
                }
            }
        }
    }

    /**
     * The audio counterpart drives both the mic (203) and speaker (204) tags. Unlike the camera
     * path, it passes the device icon through without checking for a positive value, so whatever
     * getDeviceTypeIcon returns reaches setTagIcon.
     */
    private void onAudioDeviceChanged(MeetingUserBean bean) {
        if (bean == null) {
            setBtnTag(203, -1);
            setBtnTag(204, -1);
        } else {
            updateMicroStatus(bean.getMicState());
            updateSpeakerStatus(bean.getSpeakerState());
            if (getMeetingData().isLocalUsedAudioDevice()) {
                setBtnTag(203, -1);
                setBtnTag(204, -1);

            } else {
                int deviceTypeIcon = MeetingBusinessUtil.getDeviceTypeIcon(bean.getDeviceType());
                setBtnTag(203, deviceTypeIcon);
                setBtnTag(204, deviceTypeIcon);
            }
        }
    }

    @Override
    public void handleEvent(String type, Map<String, Object> data) {

    }

    @Override
    public void handleOnclickPermission(String permission) {

    }


    /**
     * Both view models get this view as their callback target. Each is null-checked because both
     * are created in onCreate, and this can run only after that.
     */
    private void observerDataEngine() {
        if (permissionViewModel != null) {
            permissionViewModel.observerFilePermission(this);
        }
        if (bottomViewModel != null) {
            bottomViewModel.observerDataEngine(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mEngine != null) {
            // The bottom view model is torn down first. Then the same instance that onCreate
            // registered with the engine is unregistered.
            if (bottomViewModel != null) {
                bottomViewModel.destroy();
            }
            mEngine.unRegisterIMCtrlCallBacks(bottomViewModel);
            // Clearing mEngine turns every later mEngine-guarded method into a no-op, including
            // callbacks that arrive after destruction.
            mEngine = null;
        }

        if (mHandler != null) {
            // Passing null removes every pending callback and message on this main-looper handler.
            mHandler.removeCallbacksAndMessages(null);
        }

        if (speakerRouterPopupWindow != null) {
            speakerRouterPopupWindow.dismiss();
        }
        dismissAllNativePanel();
        // Clears the meeting data held by the MeetingSDKApp singleton when the toolbar is
        // destroyed.
        MeetingSDKApp.getInstance().clearMeetingData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Converts 26 dp to pixels for the current display and stores the result.
        max_numText_width = Dp2Px.convert(AppUtil.getApp(), 26);

        // The bottom view model captures mEngine as it is at onCreate and is registered for IM
        // control callbacks. onDestroy later undoes that registration.
        bottomViewModel = new MeetingBottomViewModel(mEngine, this);

        if (mEngine != null) {
            mEngine.registerMeetingIMCtrlCallBacks(bottomViewModel);
        }


        if (getMeetingViewModel() != null) {
            mMeetingRootView = getMeetingViewModel().getRootView();
        }

        // ViewModelProvider(this) scopes the permission view model to this fragment. The WSS
        // control and the callback are set again on every onCreate.
        permissionViewModel = new ViewModelProvider(this).get(DocPermissionViewModel.class);
        permissionViewModel.setMeetingWSSCtrl(mMeetingWSSCtrl)
                .setPermissionUpdateCallback(this);
    }

    @Override
    public void docPermissionChanged(IdName oldValue, IdName newValue) {


        if (mEngine != null) {
            // A change in document permission is forwarded to the engine as event 41, with no data
            // attached.
            mEngine.notifyEvent(41, null);
        }
    }


    public void setBottomViewPadding() {
        // Sets the bar's weight sum to its child count, plus 4 in landscape. For example, 5
        // children give a sum of 5 in portrait and 9 in landscape, so in landscape the buttons
        // fill a smaller share of the width. The work is posted to the UI thread and skipped if
        // the bar is not bound.
        runOnUiThread(() -> {
            boolean land = AppUtil.isLand(getContext());
            if (llBottomBar != null) {
                int childCount = llBottomBar.getChildCount();
                if (land) {
                    childCount += 4;
                }
                llBottomBar.setWeightSum(childCount);
                llBottomBar.requestLayout();
            }
        });

    }

    /**
     * 取消会议共享
     */
    public void onClickStopShare() {
        // Does nothing while offline. Any stop-share dialog already open is dismissed first, so
        // only one is ever shown.
        if (!getMeetingData().mNetworkConnected) {
            return;
        }
        if (mAlertStopShareDialog != null && mAlertStopShareDialog.isShowing()) {
            mAlertStopShareDialog.dismiss();
        }
        mAlertStopShareDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.meetingsdk_dialog_hint_tobe_stop_share)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The document and screen checks are independent. If both are active,
                        // confirming stops the file share and also leaves or switches off the
                        // screen share.
                        if (hasMeetingDoc()) {
                            mMeetingWSSCtrl.sendRequestStopFileShare();
                        }
                        if (isScreenShare()) {
                            // When the local device is the one sharing its screen, it leaves the
                            // screen share. Otherwise it sends a switch request with false. In
                            // either case the normal meeting view is shown afterwards.
                            if (getMeetingData().isLocalSharingScreen()) {
                                mMeetingWSSCtrl.sendRequestRtcScreenLeave();
                            } else {
                                mMeetingWSSCtrl.sendRequestRtcScreenSwitch(false);
                            }
                            if (mEngine != null) {
                                mEngine.showMeetingView();
                            }
                        }

                    }
                })
                .setNegativeButton(R.string.meetingsdk_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setCancelable(false)
                .create();
        mAlertStopShareDialog.show();
        MeetingBusinessUtil.setMeetingDialogButtonColor(mAlertStopShareDialog);
    }


    @Override
    public void onClick(int clickType) {
        // Any click through this callback resets the engine's full-screen handler before the
        // action runs.
        if (mEngine != null) {
            mEngine.resetFullScreenHandler();
        }
        switch (clickType) {
            case 3:
                LogUtil.d(TAG, "click type doc permission");
                // Case 3 is document permission. A read-only member only gets a toast. Anyone else
                // has all panels closed first, and then the permission fragment opens.
                if (permissionViewModel != null && permissionViewModel.isReadMember()) {
                    ToastUtil.showCenterToast("文档已设置权限，你无法修改");
                } else {
                    dismissAllNativePanel();
                    onClickFilePowerBtn();
                }
                break;
            case 4:
                LogUtil.d(TAG, "click share");
                handleClickChooseShareButton();
                break;
            case 5:
                LogUtil.d(TAG, "click invite");
                dismissMorePanel();
                if (mEngine != null) {
                    mEngine.onClickShowMeetingSharePanel();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void doMenuAction(int menuId, View view) {
        // Menu ids map to actions as follows: 203 mic, 204 speaker, 205 camera, 206 share, 207 end
        // meeting, 208 members, 209 chat, 210 control, 211 more, 220 settings, 221 help, 227
        // report, 228 device manager, 229 TV scan. With no engine, every click is ignored.
        if (mEngine == null) {
            return;
        }
        switch (menuId) {
            case 203:
                LogUtil.d(TAG, "click mic");
                mEngine.onClickMicPhoneBtn();
                break;
            case 204:
                LogUtil.d(TAG, "click speaker");
                onclickSpeakerBtn();
                break;
            case 205:
                LogUtil.d(TAG, "click camera");
                mEngine.onClickCameraBtn();
                break;
            case 209:
                LogUtil.d(TAG, "click chat");
                if (getMeetingData() != null && getMeetingData().hasChatFunc()) {
                    showChatRoomFragment();
                } else {
                    ToastUtil.showCenterToast("聊天功能未开放，敬请期待！");
                }
                break;
            case 211:
                LogUtil.d(TAG, "click more");
                onClickMoreBtn();
                break;
            case 207:
                LogUtil.d(TAG, "click over meeting");
                onClickOverMeetingBtn();
                break;
            case 206:
                LogUtil.d(TAG, "click share content");
                handleClickChooseShareButton();
                break;
            case 208:
                LogUtil.d(TAG, "click members");
                dismissMorePanel();
                onClickMemberCountBtn();
                break;
            case 210:
                LogUtil.d(TAG, "click control");
                dismissMorePanel();
                showControlFragment();
                break;
            case 220:
                LogUtil.d(TAG, "click setting");
                dismissMorePanel();
                showSettingFragment();
                break;
            case 221:
                LogUtil.d(TAG, "click help");
                // Unlike the other More-panel items, help returns while offline before the panel
                // is dismissed, so the panel stays open.
                if (!getMeetingData().mNetworkConnected) {
                    return;
                }
                dismissMorePanel();
                showQuestionHelpWebFragment();
                break;
            case 227:
                LogUtil.d(TAG, "click report illegal");
                dismissMorePanel();
                if (bottomViewModel != null) {
                    bottomViewModel.showReportFragment();
                }
                break;
            case 228:
                LogUtil.d(TAG, "click device manager");
                dismissMorePanel();
                if (bottomViewModel != null) {
                    bottomViewModel.showMultiDevicesManager();
                }
                break;
            case 229:
                LogUtil.d(TAG, "click scan tv");
                dismissMorePanel();
                showTVScanFragment();
                break;
            default:
                break;
        }
    }

    private void onClickViewSwitchBtn() {
        if (mEngine == null) {
            return;
        }
        // Outside content-share mode, the switch enters the content view only when a document or
        // screen is being shared. Inside content-share mode, it posts a request to enter the grid
        // view.
        if (!isContentShareMode()) {
            if (hasMeetingDoc() || isScreenShare()) {
                mEngine.enterContentShareItem();
            }
        } else {
            postSelectedEnterViewMode(MeetingSelectedEnterViewModel.ENTER_GRID_VIEW);
        }
    }

    private void handleClickChooseShareButton() {
        if (getMeetingData() == null) {
            LogUtil.e(TAG, "会议信息为null");
            return;
        }
        if (!getMeetingData().mNetworkConnected) {
            return;
        }
        MeetingControlStateBus.MeetingControlState meetingControl = getMeetingData().getMeetingControl();

        // Sharing is allowed when meeting control permits it, or when the local user is the
        // speaker or the host. Anyone else gets a dialog instead of the share panel.
        if ((meetingControl != null && meetingControl.getAllowShare())
                || getMeetingData().isLocalSpeaker() || getMeetingData().isLocalUserHoster()) {
            dismissMorePanel();
            handleClickShareButton();
        } else {
            // A new hint dialog replaces the field on each refused click. Its button dismisses
            // this dialog through the field.
            mAlertCannotShareFileHintDialog = new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.meetingsdk_dialog_hint_only_host_can_share_file)
                    .setPositiveButton(R.string.meetingsdk_dialog_btn_isee, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mAlertCannotShareFileHintDialog.dismiss();
                        }
                    })
                    .setCancelable(false)
                    .create();
            mAlertCannotShareFileHintDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {


                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
            mAlertCannotShareFileHintDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                }
            });
            mAlertCannotShareFileHintDialog.show();
            MeetingBusinessUtil.setMeetingDialogButtonColor(mAlertCannotShareFileHintDialog);
        }

    }

    public void handleClickShareButton() {
        // Rapid repeat clicks and clicks on a destroyed activity are dropped before anything
        // opens.
        if (isFastClick() || AppUtil.isDestroy(getActivity())) {
            return;
        }
        // With nothing being shared, the share chooser opens straight away.
        if (!hasMeetingDoc() && !isScreenShare()) {
            showShareChooseFragment();
            return;
        }
        String name;
        if (getMeetingData() != null && getMeetingData().getMeetingSpeaker() != null) {
            MeetingUserBase meetingSpeaker = getMeetingData().getMeetingSpeaker();
            // If the local user is already the speaker, there is no other sharer to warn about, so
            // the chooser opens without asking.
            if (getMeetingData().isLocalSpeaker()) {
                showShareChooseFragment();
                return;
            }
            name = meetingSpeaker.getName();
        } else {
            // With no speaker known, the name is blank and the warning text starts directly with
            // the sharing message.
            name = "";
        }
        // someone else is sharing: ask before replacing the current share
        DialogParams params = new DialogParams<>().setTitle("共享")
                .setMessage(name + "正在共享，继续共享会终止当前的共享，是否继续共享？")
                .setNegativeTxt("继续共享").setNegativeColor(R.color.meetingbase_blue)
                .setPositiveTxt("取消").setPositiveColor(android.R.color.black);
        // The negative button is labelled to continue and opens the chooser. The positive button
        // is labelled cancel and only logs.
        new FitWidthDialog(getActivity(), params)
                .setYesOnclickListener(new CommonBaseDialog.onYesOnclickListener<Boolean>() {
                    @Override
                    public void onYesClick(Boolean result) {
                        Log.d(TAG, "取消打开共享面板");
                    }
                })
                .setNoOnclickListener(new CommonBaseDialog.onNoOnclickListener() {
                    @Override
                    public void onNoClick() {
                        showShareChooseFragment();
                    }
                })
                .show();
    }

    /**
     * Screen-share state comes from the DataEngine data helper. The share bar, the switch and the
     * stop logic all rely on this flag together with hasMeetingDoc.
     */
    public boolean isScreenShare() {
        return DataEngine.INSTANCE.getDataHelper().isScreenShareIng();
    }

    public boolean hasMeetingDoc() {
        return DataEngine.INSTANCE.getDataHelper().isFileShareIng();
    }

    @Override
    public void enterUnjoinedUserView() {
        updateSwitchTextAndIcon();
    }

    @Override
    public void enterSelectedUserView() {
        updateSwitchTextAndIcon();
    }

    @Override
    public void enterGridView() {
        // On returning to the grid, the bar is shown only if a document or screen share is still
        // active.
        showShareStatusBar(hasMeetingDoc() || isScreenShare());

    }

    @Override
    public void enterDocShareView() {
        showShareStatusBar(true);
    }

    @Override
    public void enterScreenShareView() {
        showShareStatusBar(true);
    }

    @Override
    public void showShareStatusBar(boolean showShareStatusBar) {
        // The argument is combined with the live share flags, so passing false still keeps the bar
        // when sharing is active. updateShareBarVisible decides visibility from the share flags
        // alone. The engine is told the combined value.
        boolean show = showShareStatusBar || hasMeetingDoc() || isScreenShare();
        updateShareBarVisible();
        if (show) {
            updateSwitchTextAndIcon();
            updateShareTextAndStopIcon();
        }
        if (mEngine != null) {
            mEngine.shareBarVisibleChange(show);
        }
    }

    public void updateSwitchTextAndIcon() {
        // The label and icon are chosen by isContentShareMode. Outside that mode they use the
        // preview string and the check icon; inside it they use the video-view string and the
        // video icon. The update is posted to the UI thread and skipped if the views are not bound
        // yet.
        ThreadManager.getInstance().runOnUi(() -> {
            if (tvViewSwitch == null || ivViewSwitch == null) {
                return;
            }
            int preResId;
            int icon;
            if (!isContentShareMode()) {
                preResId = R.string.meetingsdk_preview;
                icon = R.drawable.meetingsdk_share_switch_check;
            } else {
                preResId = R.string.meetingsdk_video_view;
                icon = R.drawable.meetingsdk_share_switch_video;
            }
            tvViewSwitch.setVisibility(View.VISIBLE);
            tvViewSwitch.setText(preResId);
            ivViewSwitch.setImageResource(icon);
        });
    }

    private void updateShareTextAndStopIcon() {
        ThreadManager.getInstance().runOnUi(() -> {
            // At half opacity while offline. The stop row is also made non-clickable, so it cannot
            // send a stop request without a connection.
            float alpha = isNetConnect() ? 1f : 0.5f;

            // The click listener is attached again here, so the stop row responds even if it was
            // replaced since setListener ran.
            llStop.setOnClickListener(MeetingBottomView.this);
            tvShareStop.setText(R.string.meetingsdk_stop_share);

            // The stop row is hidden unless the local user is the host or the speaker.
            if (!getMeetingData().isHost() && !getMeetingData().isSpeaker()) {
                llStop.setVisibility(View.GONE);
            } else {
                llStop.setVisibility(View.VISIBLE);
            }


            llStop.setClickable(isNetConnect());
            llStop.setAlpha(alpha);

            String text = "正在共享" + (hasMeetingDoc() ? "文档" : "屏幕");
            MeetingUserBase meetingSpeaker = getMeetingData().getMeetingSpeaker();
            // The hint reads as the sharer's name, then the sharing text, then document or screen.
            // The name is "您" when the local user is the speaker, the speaker's short name
            // otherwise, or blank when there is no speaker.
            String name = getMeetingData().isSpeaker() ? "您" : meetingSpeaker != null ? meetingSpeaker.getShortName() : "";

            String hintText = name + text;
            tvShareHint.setText(hintText);
        });
    }

    @Override
    public void showChatRoomFragment() {
        if (mEngine == null) {
            return;
        }
        mEngine.showChatRoomFragment();
    }

    public void showUserListFragment() {
        if (mEngine == null) {
            return;
        }
        mEngine.showUserListFragment();
    }

    @Override
    public void onClickOverMeetingBtn() {
        // Hosts get the popup tagged "over_meeting"; everyone else gets "leave_meeting".
        if (getMeetingData().isLocalUserHoster()) {
            showOverMeetingDialogByTag("over_meeting");
        } else {
            showOverMeetingDialogByTag("leave_meeting");
        }
    }

    public void showControlFragment() {
        if (mEngine == null) {
            return;
        }
        mEngine.showControlFragment();
    }

    public void showSettingFragment() {
        if (mEngine == null) {
            return;
        }
        mEngine.showSettingFragment();
    }

    public void showDocPermissionFragment() {
        if (mEngine == null) {
            return;
        }
        mEngine.showDocPermissionFragment();
    }

    private void showQuestionHelpWebFragment() {
        if (bottomViewModel != null) {
            bottomViewModel.openHelpPage();
        }
    }

    public void showShareChooseFragment() {
        if (mEngine == null) {
            return;
        }
        mEngine.showShareChooseFragment();
    }

    @Override
    public void updateLocalShareScreenView() {
        getFragment(ShareChoosePanelView.class.getName());
        // Looks up the share-chooser panel by its class name. The refresh runs only if the result
        // is that panel type, so a missing fragment is skipped.
        Fragment panelFragment = getFragment(ShareChoosePanelView.class.getName());
        if (panelFragment instanceof ShareChoosePanelView) {
            ((ShareChoosePanelView) panelFragment).updateShareScreenView();
        }
    }

    public void showTVScanFragment() {
        LogUtil.d(TAG, "showTVScanFragment() called");
        if (mEngine != null) {
            mEngine.onClickScanTv();
        }
    }

    @Override
    public void notifyLocalAudioVolumeChanged(int volume) {
        // Volume updates are dropped once the fragment has no activity.
        if (getActivity() == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The icon follows the volume only while online and while the mic is open. Because
                // the offline case has already returned, the alpha below comes out as 1 unless the
                // connection drops in between.
                if (!isNetConnect()) {
                    return;
                }
                if (mEngine == null || mEngine.getMeetingVM() == null || !mEngine.getMeetingVM().isMicOpen()) {
                    return;
                }
                float alpha = isNetConnect() ? 1f : 0.5f;
                setMicroBtn(R.string.meetingsdk_index_micro, MeetingBusinessUtil.getLocalAudioVolumeResId(volume), alpha);
            }
        });
    }

    @Override
    public void updateMorePopUpMenu() {
        if (bottomViewModel == null) {
            return;
        }
        // Only a More panel that is currently showing is refreshed. A panel opened later reads the
        // control visibility itself in onClickMoreBtn.
        if (mMorePanelPopupWindow == null || !mMorePanelPopupWindow.isShowing()) {
            return;
        }
        mMorePanelPopupWindow.setControlViewVisible(bottomViewModel.shouldControlViewVisible());
    }

    public int speakerRouteItemClick(MenuBean menu) {
        // Returns -1 without acting when there is no engine, when offline, or when the route is 0,
        // 2 or 5. Otherwise it returns 0.
        if (mEngine == null) {
            return -1;
        }
        if (!isNetConnect()) {
            showDebugToast("网络未连接");
            return -1;
        }
        int audioRoute = mEngine.getMeetingVM().getAudioRoute();
        // routes 0, 2 (headset) and 5 (bluetooth) cannot be switched from the menu
        if (audioRoute == 5
                || audioRoute == 0
                || audioRoute == 2) {
            return -1;
        }

        if (!isNetConnect()) {
            showDebugToast("网络未连接");
            return -1;
        }
        if (menu != null) {
            // 301 and 303 move the route from 1 to 3, and 302 moves it to 1. Options 301 and 302
            // also call switchSpeakerStatus(true, 0) when the status is 1. Option 303 calls
            // switchSpeakerStatus(false, 0) when the status is 2.
            switch (menu.id) {
                case 301:
                    if (mEngine.getMeetingVM().getAudioRoute() == 1) {
                        mEngine.switchAudioRoute(3);
                    }
                    if (mEngine.getMeetingVM().getSpeakerStatus() == 1) {
                        mEngine.switchSpeakerStatus(true, 0);
                    }
                    break;
                case 302:
                    if (mEngine.getMeetingVM().getAudioRoute() != 1) {
                        mEngine.switchAudioRoute(1);
                    }
                    if (mEngine.getMeetingVM().getSpeakerStatus() == 1) {
                        mEngine.switchSpeakerStatus(true, 0);
                    }
                    break;
                case 303:
                    if (mEngine.getMeetingVM().getAudioRoute() == 1) {
                        mEngine.switchAudioRoute(3);
                    }
                    if (mEngine.getMeetingVM().getSpeakerStatus() == 2) {
                        mEngine.switchSpeakerStatus(false, 0);
                    }
                    break;
                default:
                    break;
            }
            // The switch event is posted after any non-null menu choice, even when no route or
            // status call was needed.
            EventBus.getDefault().post(new LocalSpeakerSwitchEvent());
        }
        return 0;
    }

    private void onClickFilePowerBtn() {
        // Uses this class's own network flag, which updateNetworkConnected keeps current.
        if (!mNetworkConnected) {
            return;
        }
        showDocPermissionFragment();
    }

    public void onClickMoreBtn() {
        if (!getMeetingData().mNetworkConnected) {
            return;
        }
        // Any open panel is hidden, and a new MorePanelPopupWindow is built each time, wired to
        // the engine and to this callback.
        dismissMorePanel();
        mMorePanelPopupWindow = new MorePanelPopupWindow(getActivity(), MeetingBottomView.this);
        mMorePanelPopupWindow.setEngine(mEngine);
        mMorePanelPopupWindow.setCallback(this);

        int numVisible = getMeetingData().getCombineUserNums();
        // Item 208 (members) shows the combined user count from the meeting data.
        mMorePanelPopupWindow.setMenuNum(numVisible, 208);
        if (bottomViewModel != null) {
            mMorePanelPopupWindow.setControlViewVisible(bottomViewModel.shouldControlViewVisible());
        }

        // The panel is positioned on the meeting root view, using the orientation at the moment it
        // opens.
        mMorePanelPopupWindow.show(mMeetingRootView, judgeCurrentScreenLand());


        // This must run after show, because updateMorePanelDocPerm does nothing unless the panel
        // is already showing. A missing view model, LiveData or value all pass null.
        updateMorePanelDocPerm(permissionViewModel != null &&
                permissionViewModel.getCurLinkPerm() != null &&
                permissionViewModel.getCurLinkPerm().getValue() != null ?
                permissionViewModel.getCurLinkPerm().getValue() : null);
    }

    /**
     * 修改doc权限文案数据
     *
     * @param value
     */
    public void updateMorePanelDocPerm(IdName value) {
        // The permission's name is mapped through MeetingConstant.PERMISSION_MAP before the
        // showing check. A null value leads to setDocPermission(null).
        String perm = value != null ? MeetingConstant.PERMISSION_MAP.get(value.name) : null;
        if (mMorePanelPopupWindow == null || !mMorePanelPopupWindow.isShowing()) {
            return;
        }
        mMorePanelPopupWindow.setDocPermission(perm);
    }

    public void onclickSpeakerBtn() {
        // Returns silently if the activity, meeting data, engine or local user is missing.
        if (getActivity() == null || getMeetingData() == null || mEngine == null || getMeetingData().getLocalUser() == null) {
            return;

        }

        // The speaker route menu applies only when the local user owns the audio device. Otherwise
        // the click falls through to the engine's default speaker toggle at the end.
        if (TextUtils.equals(mEngine.getMeetingVM().getAudioUserId(), getMeetingData().getLocalUser().getUserId())) {
            if (mEngine.getMeetingVM().getAudioUser() != null) {
                // While audio is off, the click goes to the engine so it can handle the toggle.
                if (!isAudioOn()) {
                    mEngine.onClickSpeakerBtn();
                    return;
                }
                // Speaker statuses 3 and 4 are the ones updateSpeakerStatus draws as disabled, and
                // here they make the click a no-op.
                if (mEngine.getMeetingVM().getSpeakerStatus() == 4
                        || mEngine.getMeetingVM().getSpeakerStatus() == 3) {
                    return;
                }
                int audioRoute = mEngine.getMeetingVM().getAudioRoute();
                // with a headset or bluetooth device the button toggles directly instead of showing the route menu
                if (audioRoute == 5
                        || audioRoute == 0
                        || audioRoute == 2) {
                    mEngine.onClickSpeakerBtn();
                    EventBus.getDefault().post(new LocalSpeakerSwitchEvent());

                    return;
                }
                if (!getMeetingData().mNetworkConnected) {
                    showDebugToast("网络未连接");
                    return;
                }
                // Any route menu already open is dismissed, so only one is ever showing.
                if (speakerRouterPopupWindow != null && speakerRouterPopupWindow.isShowing()) {
                    speakerRouterPopupWindow.dismiss();
                }
                speakerRouterPopupWindow = new SpeakerRouterPopupWindow(getActivity());
                speakerRouterPopupWindow.setMenuBeanList(SpeakerRouterPopupWindow.Companion.getMenuList());
                // Pre-selects the current option. Route 1 selects 302. Otherwise speaker status 1
                // selects 303, and anything else selects 301. For example, route 3 with status 2
                // selects 301.
                if (mEngine.getMeetingVM().getAudioRoute() == 1) {
                    speakerRouterPopupWindow.setSelectedMenu(new MenuBean(302));
                } else if (mEngine.getMeetingVM().getSpeakerStatus() == 1) {
                    speakerRouterPopupWindow.setSelectedMenu(new MenuBean(303));
                } else {
                    speakerRouterPopupWindow.setSelectedMenu(new MenuBean(301));
                }
                speakerRouterPopupWindow.setItemClick(this::speakerRouteItemClick);
                speakerRouterPopupWindow.createDevicePopMenu();
                // The menu is anchored to the speaker menu item, id 204.
                MenuItemView menuItemView = getMenuItemView(204);
                speakerRouterPopupWindow.showPopUpMenu(menuItemView);
                return;
            }
        }

        mEngine.onClickSpeakerBtn();
    }

    private boolean isAudioOn() {
        // Returns false without an engine or view model, so the speaker and mic buttons then take
        // their disabled, disconnected look.
        if (mEngine != null && mEngine.getMeetingVM() != null) {
            return mEngine.getMeetingVM().isAudioOpen();
        }
        return false;
    }


    private void setRtcDeviceUserStatus(int status) {
        // Half opacity while offline. Statuses 2 and 8 disable the camera, 1 and 7 disable the mic
        // and speaker, and 3 and 9 disable all three. Each disabled button's device tag is also
        // cleared through the change handlers with null.
        float alpha = isNetConnect() ? 1f : 0.5f;
        switch (status) {
            case 2:
            case 8:
                onCameraDeviceChanged(null);
                setCameraBtn(R.string.meetingsdk_index_camera, R.drawable.ic_index_video_open, R.drawable.meetingsdk_ic_bottom_rtc_status_disable, alpha);

                break;
            case 3:
            case 9:
                onAudioDeviceChanged(null);
                setMicroBtn(R.string.meetingsdk_index_micro, R.drawable.meetingsdk_ic_index_audio_open, R.drawable.meetingsdk_ic_bottom_rtc_status_disable, alpha);
                setSpeakerBtn(R.string.meetingsdk_more_speakerphone, R.drawable.meetingsdk_ic_index_speakerphone_on, R.drawable.meetingsdk_ic_bottom_rtc_status_disable, alpha);
                onCameraDeviceChanged(null);
                setCameraBtn(R.string.meetingsdk_index_camera, R.drawable.ic_index_video_open, R.drawable.meetingsdk_ic_bottom_rtc_status_disable, alpha);

                break;
            case 1:
            case 7:
                onAudioDeviceChanged(null);
                setMicroBtn(R.string.meetingsdk_index_micro, R.drawable.meetingsdk_ic_index_audio_open, R.drawable.meetingsdk_ic_bottom_rtc_status_disable, alpha);
                setSpeakerBtn(R.string.meetingsdk_more_speakerphone, R.drawable.meetingsdk_ic_index_speakerphone_on, R.drawable.meetingsdk_ic_bottom_rtc_status_disable, alpha);

                break;
            default:
                break;
        }
    }

    /**
     * 菜单按钮动作所需的状态
     *
     * @param menuType
     * @param nameResId
     * @param iconResId
     * @param tagResId
     * @param alpha
     */
    private void setBtnStatus(int menuType, int nameResId, int iconResId, int tagResId, float alpha) {
        MenuItemView menuItemView = getMenuItemView(menuType);
        if (menuItemView == null) {
            return;
        }
        // Posting to the menu item's queue runs these view updates on the UI thread, so callers on
        // any thread can use this. The background is set again on every update.
        menuItemView.post(() -> {
            menuItemView.setAlpha(alpha);
            menuItemView.setMenuName(nameResId);
            menuItemView.setMenuBg(R.drawable.meetingsdk_bottom_menu_bg);
            menuItemView.setMenuIcon(iconResId);
            menuItemView.setStatusIcon(tagResId);
        });
    }

    /**
     * 菜单TAG颜色需要的状态
     *
     * @param menuType
     * @param tagResId
     */
    private void setBtnTag(int menuType, int tagResId) {
        MenuItemView menuItemView = getMenuItemView(menuType);
        if (menuItemView == null) {
            return;
        }
        // Only the tag icon changes here. The name, icon and opacity stay as the last setBtnStatus
        // call left them.
        menuItemView.post(new Runnable() {
            @Override
            public void run() {
                menuItemView.setTagIcon(tagResId);
            }
        });
    }

    private void setMicroBtn(int nameResId, int iconResId, int tagResId, float alpha) {
        setBtnStatus(203, nameResId, iconResId, tagResId, alpha);
    }

    private void setSpeakerBtn(int nameResId, int iconResId, int tagResId, float alpha) {
        setBtnStatus(204, nameResId, iconResId, tagResId, alpha);
    }

    private void setCameraBtn(int nameResId, int iconResId, int tagResId, float alpha) {
        setBtnStatus(205, nameResId, iconResId, tagResId, alpha);
    }

    /**
     * The three-argument overloads pass -1 as the status icon for the normal, non-disabled states.
     */
    private void setMicroBtn(int nameResId, int iconResId, float alpha) {
        setBtnStatus(203, nameResId, iconResId, -1, alpha);
    }

    private void setSpeakerBtn(int nameResId, int iconResId, float alpha) {
        setBtnStatus(204, nameResId, iconResId, -1, alpha);
    }

    private void setCameraBtn(int nameResId, int iconResId, float alpha) {
        setBtnStatus(205, nameResId, iconResId, -1, alpha);
    }

    @Override
    public MenuItemView getMenuItemView(int menuType) {
        // Returns null until initViews has created the menu helper.
        if (bottomViewMenusDelegate != null) {
            return bottomViewMenusDelegate.getMenuView(menuType);
        }
        return null;
    }


    /**
     * 网络状态改变刷新界面
     *
     * @param connected
     */
    @Override
    public void updateNetworkConnected(boolean connected) {
        this.mNetworkConnected = connected;
        float alpha = connected ? 1f : 0.5f;
        // Both branches set the menus and the share-bar rows to 1 or 0.5 opacity. Only going back
        // online also re-reads the mic, speaker and camera status, so those icons are redrawn for
        // the restored connection.
        if (connected) {
            /**
             * 设置声音的图标状态
             */
            if (mEngine != null) {
                updateMicroStatus(mEngine.getMeetingVM().getMicroStatus());
                updateSpeakerStatus(mEngine.getMeetingVM().getSpeakerStatus());
                updateCameraStatus(mEngine.getMeetingVM().getCameraStatus());
            }
            if (bottomViewMenusDelegate != null) {
                bottomViewMenusDelegate.setAllViewAlpha(alpha);
            }
            if (mMorePanelPopupWindow != null && mMorePanelPopupWindow.isShowing()) {
                mMorePanelPopupWindow.setHelpAndShareOpacity(false);
            }
            llSwitch.setAlpha(alpha);
            llStop.setAlpha(alpha);
        } else {
            if (bottomViewMenusDelegate != null) {
                bottomViewMenusDelegate.setAllViewAlpha(alpha);
            }
            llSwitch.setAlpha(alpha);
            llStop.setAlpha(alpha);
            if (mMorePanelPopupWindow != null && mMorePanelPopupWindow.isShowing()) {
                mMorePanelPopupWindow.setHelpAndShareOpacity(true);
            }
        }
    }

    @Override
    public void updateHostChangePanel() {
        if (getMeetingData() == null) {
            return;
        }

        // Refreshes only a host-change panel that is already showing. It fills its list from the
        // meeting data when it is opened.
        if (mHostChangePanelPopupWindow == null || !mHostChangePanelPopupWindow.isShowing()) {
            return;
        }
        mHostChangePanelPopupWindow.updateListDatas(getMeetingData());
    }


    @Override
    public void updateDocPermissions() {
        if (permissionViewModel == null) {
            return;
        }

        MeetingFileBus.MeetingFile meetingFile = getMeetingData().getMeetingFile();
        // A document counts as present only when the file exists, its id is greater than 0 and its
        // URL is not null. An id of 0 is treated the same as no document.
        boolean hasDoc = meetingFile != null && meetingFile.getFileId() > 0 && meetingFile.getFileUrl() != null;
        if (hasDoc) {
            Log.d(TAG, "文档存在，正在获取权限");
            String fileUrl = meetingFile.getFileUrl();
            long fileId = meetingFile.getFileId();
            int fileType = meetingFile.getFileType();
            // The link id is taken from the file URL. The setters are chained and end in
            // getLinkInfo, which fetches the permission that doOtherInit's observer then receives.
            String linkId = CommonUtil.getUrlLinkId(fileUrl);

            permissionViewModel.setFileType(fileType)
                    .setFileId(fileId)
                    .setFileLinkId(linkId)
                    .getLinkInfo();
        } else {
            Log.d(TAG, "文档不存在，清空");
            permissionViewModel.clearData();
        }
    }

    public boolean isNetConnect() {
        if (mEngine != null) {
            return mEngine.isNetConnected();
        }
        return false;
    }


    private void updateSpeakerStatus(int status) {
        LogUtil.d(TAG, "updateSpeakerStatus() called with: isAudioOn = [" + isAudioOn() + "], status = [" + status + "]");
        // With an engine but no audio user, the speaker button is left as it is. updateMicroStatus
        // covers that case by disabling both buttons.
        if (mEngine != null && mEngine.getMeetingVM().getAudioUser() == null) {
            return;
        }
        float alpha = isNetConnect() ? 1f : 0.5f;

        // With audio off, every status is overridden by the disabled icon and the disconnect tag.
        if (!isAudioOn()) {
            setSpeakerBtn(R.string.meetingsdk_more_speakerphone, R.drawable.meetingsdk_icon_speakerphone_disable, R.drawable.meetingsdk_ic_bottom_rtc_status_disconnect, alpha);
            return;
        }
        switch (status) {
            case 1:
                setSpeakerBtn(R.string.meetingsdk_more_speakerphone, R.drawable.meetingsdk_ic_index_speakerphone_off, alpha);
                break;
            case 2:
                // Status 2 reflects the route only for the local audio owner. For example, route 5
                // shows the bluetooth label, and route 1 shows the earpiece icon with the
                // speakerphone-close label. Another device's owner always gets the plain
                // speakerphone icon.
                if (mEngine.getMeetingVM().getAudioUser() != null && getMeetingData().getLocalUser() != null) {
                    if (!TextUtils.equals(mEngine.getMeetingVM().getAudioUser().getUserId(), getMeetingData().getLocalUser().getUserId())) {
                        setSpeakerBtn(R.string.meetingsdk_more_speakerphone, R.drawable.meetingsdk_ic_index_speakerphone_on, -1, alpha);
                    } else {
                        int audioRoute = mEngine.getMeetingVM().getAudioRoute();
                        switch (audioRoute) {
                            case 0:
                            case 2:
                                setSpeakerBtn(R.string.meetingsdk_more_headset, R.drawable.meetingsdk_icon_airhead, alpha);
                                break;
                            case 1:
                                setSpeakerBtn(R.string.meetingsdk_more_speakerphone_close, R.drawable.meetingsdk_ic_index_speaker_earpiece, alpha);
                                break;
                            case 5:
                                setSpeakerBtn(R.string.meetingsdk_more_bluetooth, R.drawable.meetingsdk_icon_bluetooth, alpha);
                                break;
                            default:
                                setSpeakerBtn(R.string.meetingsdk_more_speakerphone, R.drawable.meetingsdk_ic_index_speakerphone_on, alpha);
                        }
                    }
                }
                break;
            case 3:
            case 4:
                setSpeakerBtn(R.string.meetingsdk_more_speakerphone, R.drawable.meetingsdk_icon_speakerphone_disable, R.drawable.meetingsdk_ic_bottom_rtc_status_disable, alpha);
                break;
            default:
                break;
        }
        // On routes 0, 2 and 5 the route menu cannot be used (see speakerRouteItemClick), so any
        // open one is closed.
        int audioRoute = mEngine.getMeetingVM().getAudioRoute();
        if (audioRoute == 5
                || audioRoute == 0
                || audioRoute == 2) {
            if (speakerRouterPopupWindow != null && speakerRouterPopupWindow.isShowing()) {
                speakerRouterPopupWindow.dismiss();
            }
        }
    }

    private void updateMicroStatus(int status) {
        LogUtil.d(TAG, "updateMicroStatus() called with: status = [" + status + "]");
        // No audio user falls back to device status 7. That greys out both mic and speaker and
        // clears their device tags.
        if (mEngine != null && mEngine.getMeetingVM().getAudioUser() == null) {
            setRtcDeviceUserStatus(7);
            return;
        }
        float alpha = isNetConnect() ? 1f : 0.5f;
        // With audio off, the status is ignored and the mic shows the disabled icon with the
        // disconnect tag. Otherwise 1 and 2 choose the closed and open icons, 3 and 4 the disabled
        // look, and other values change nothing.
        if (!isAudioOn()) {
            setMicroBtn(R.string.meetingsdk_index_micro, R.drawable.meetingsdk_icon_micro_disable, R.drawable.meetingsdk_ic_bottom_rtc_status_disconnect, alpha);
        } else {
            switch (status) {
                case 1:
                    setMicroBtn(R.string.meetingsdk_index_micro, R.drawable.meetingsdk_ic_index_audio_close, alpha);
                    break;
                case 2:
                    setMicroBtn(R.string.meetingsdk_index_micro, R.drawable.meetingsdk_ic_index_audio_open, alpha);
                    break;
                case 3:
                case 4:
                    setMicroBtn(R.string.meetingsdk_index_micro, R.drawable.meetingsdk_icon_micro_disable, R.drawable.meetingsdk_ic_bottom_rtc_status_disable, alpha);
                    break;
                default:
                    break;
            }
        }
    }

    private void updateCameraStatus(int status) {
        LogUtil.d(TAG, "updateCameraStatus() called with: isAudioOn = [" + isAudioOn() + "], status = [" + status + "]");
        float alpha = isNetConnect() ? 1f : 0.5f;
        // No camera user falls back to device status 8, which greys out the camera and clears its
        // tag.
        if (mEngine != null && mEngine.getMeetingVM().getCameraUser() == null) {
            setRtcDeviceUserStatus(8);
            return;
        }

        switch (status) {
            case 3:
            case 4:
                setCameraBtn(R.string.meetingsdk_index_camera, R.drawable.meetingsdk_icon_camera_disable, R.drawable.meetingsdk_ic_bottom_rtc_status_disable, alpha);
                break;
            case 2:
                setCameraBtn(R.string.meetingsdk_index_camera, R.drawable.ic_index_video_open, alpha);
                break;
            case 1:
                setCameraBtn(R.string.meetingsdk_index_camera, R.drawable.ic_index_video_close, alpha);
                break;
            default:
                break;
        }


    }


    public void showOverMeetingDialogByTag(String tag) {
        if (mEngine != null) {
            mEngine.resetFullScreenHandler();
        }
        // Any open end-meeting popup is dismissed first. A new one is built on each call, unless
        // the activity is destroyed or the fragment detached.
        if (mMeetingOverPopupWindow != null && mMeetingOverPopupWindow.isShowing()) {
            mMeetingOverPopupWindow.dismiss();
        }
        if (AppUtil.isDestroy(getActivity()) || this.isDetached()) {
            return;
        }
        mMeetingOverPopupWindow = new MeetingOverPopupWindow(getActivity());

        mMeetingOverPopupWindow.setCallback(new MeetingOverPopupWindow.Callback() {
            @Override
            public void onClick(int type) {
                if (mEngine != null) {
                    mEngine.resetFullScreenHandler();
                }
                // Popup choices: 1 just hides. 2 closes the meeting through the engine and clears
                // the link id, access code and meeting URL. 3 leaves through the bottom view
                // model.
                switch (type) {
                    case 1:
                        mMeetingOverPopupWindow.hide();
                        break;
                    case 2:
                        mMeetingOverPopupWindow.hide();
                        if (mEngine != null) {
                            mEngine.handlerCloseMeeting();
                        }
                        MeetingSDKApp.getInstance().setLinkId("");
                        MeetingSDKApp.getInstance().setAccessCode("");
                        MeetingSDKApp.getInstance().setMeetingUrl("");

                        showDebugToast("点击结束会议");
                        LogUtil.i(TAG, "Click to end the meeting");
                        break;
                    case 3:
                        mMeetingOverPopupWindow.hide();
                        if (bottomViewModel != null) {
                            bottomViewModel.onClickLeaveMeeting();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        mMeetingOverPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        // The popup is told the current network state before it is shown, with the tag deciding
        // between end and leave.
        mMeetingOverPopupWindow.setNetworkConnected(getMeetingData().mNetworkConnected);
        mMeetingOverPopupWindow.show(mMeetingRootView, judgeCurrentScreenLand(), tag);

    }

    @Override
    public void dismissOverMeetingDialog() {
        if (mMeetingOverPopupWindow != null && mMeetingOverPopupWindow.isShowing()) {
            mMeetingOverPopupWindow.dismiss();
        }
    }

    public void onClickMemberCountBtn() {
        if (!getMeetingData().mNetworkConnected) {
            return;
        }
        showUserListFragment();
    }

    @Override
    public void updateMemberCountView(int numVisible) {
        // The member count in the More panel changes only while the panel is showing.
        if (mMorePanelPopupWindow == null || !mMorePanelPopupWindow.isShowing()) {
            return;
        }
        mMorePanelPopupWindow.setMenuNum(numVisible, 208);
    }


    @Override
    public void updateUnReadView(int count) {
        // The unread count is set on the chat item (209) directly rather than posted, so callers
        // must already be on the UI thread.
        MenuItemView menuItemView = getMenuItemView(209);
        if (menuItemView == null) {
            return;
        }
        menuItemView.setRedNum(count);
    }


    @Override
    public void doOtherInit() {
        super.doOtherInit();
        if (permissionViewModel != null && permissionViewModel.getCurLinkPerm() != null) {
            // Observed with the fragment as lifecycle owner. Each new link permission is pushed to
            // the More panel and is dropped there if the panel is not showing.
            permissionViewModel.getCurLinkPerm().observe(this, value -> {
                String name = value == null ? "null" : value.toString();
                Log.d(TAG, "获取权限成功，" + name);
                if (permissionViewModel != null) {
                    updateMorePanelDocPerm(value);
                }
            });
        }
    }


    @Override
    public void destroyMeeting() {
        super.destroyMeeting();
        // The base-class teardown runs first. Then the panels are closed on the UI thread.
        runOnUiThread(this::dismissAllNativePanel);
    }

    @Override
    public void leaveMeeting() {
        super.leaveMeeting();
        if (mEngine != null) {
            // Leaving also stops this device's own screen share service before the panels close.
            mEngine.stopScreenShareServiceMySelf();
        }
        runOnUiThread(this::dismissAllNativePanel);
    }

    @Override
    public void dismissAllNativePanel() {
        if (mEngine != null) {
            // Closes the engine's panel fragments and the three popups held here. The speaker
            // route menu is left for updateSpeakerStatus and onDestroy to handle.
            mEngine.closeAllPanelFragment();
        }

        if (mMorePanelPopupWindow != null) {
            mMorePanelPopupWindow.dismiss();
        }
        if (mMeetingOverPopupWindow != null) {
            mMeetingOverPopupWindow.dismiss();
        }
        if (mHostChangePanelPopupWindow != null) {
            mHostChangePanelPopupWindow.dismiss();
        }

    }


    public void notifyAllDeviceLeaveMeeting(CombUser user) {
        if (bottomViewModel != null && getMeetingData() != null) {
            // Passes the local user id along with the user, and only when both the view model and
            // the meeting data exist.
            bottomViewModel.notifyAllDeviceLeaveMeeting(user, getMeetingData().getLocalUserId());
        }
    }

    @Override
    public void MenuCheckStatusChanged(int location, boolean isSelect, View view) {
    }

    @Override
    public void dismissSharePanel() {
        if (mEngine == null) {
            return;
        }
        // Only the share-chooser panel is removed, found by its class name.
        mEngine.dismissFragment(ShareChoosePanelView.class.getName());

    }

    @Override
    public boolean hasDialogPanelShow() {
        // Reports true if any of the host-change, end-meeting or More popups is showing.
        boolean isShowing = false;

        if (mHostChangePanelPopupWindow != null && mHostChangePanelPopupWindow.isShowing()) {
            isShowing = true;
        }

        if (mMeetingOverPopupWindow != null && mMeetingOverPopupWindow.isShowing()) {
            isShowing = true;
        }

        if (mMorePanelPopupWindow != null && mMorePanelPopupWindow.isShowing()) {
            isShowing = true;
        }
        return isShowing;
    }

    @Override
    public void dismissMorePanel() {
        // Uses hide rather than dismiss, and only on a panel that is currently showing.
        if (mMorePanelPopupWindow != null && mMorePanelPopupWindow.isShowing()) {
            mMorePanelPopupWindow.hide();
        }
    }


    @Override
    public void onClickLeaveMeeting(boolean isLeaveWithLinkDevice) {
        // When the host must be handed over, the popup decides. Notifying linked devices, leaving
        // and clearing the link data happen only when an item is selected, linked devices first;
        // otherwise the panel closes and the user stays. Without a handover, leaving goes ahead
        // with null.
        if (getMeetingData().isNeedChangeHostWithLeaveMeeting(isLeaveWithLinkDevice) && getActivity() != null) {
            mHostChangePanelPopupWindow = new HostChangePanelPopupWindow(getActivity());
            mHostChangePanelPopupWindow.setCallback(new HostChangePanelPopupWindow.Callback() {
                @Override
                public void onClick(int i) {
                    // The popup is dismissed first. The selected host is then read from it, and
                    // that selection decides whether leaving goes ahead.
                    mHostChangePanelPopupWindow.dismiss();
                    if (mHostChangePanelPopupWindow.getSelectedItem() != null) {
                        if (isLeaveWithLinkDevice) {
                            notifyAllDeviceLeaveMeeting(getMeetingData().getUserByUniqueId(getMeetingData().getLocalUniqueId()));
                        }
                        if (mEngine != null) {
                            mEngine.handlerLeaveMeeting(mHostChangePanelPopupWindow.getSelectedItem());
                        }
                        MeetingSDKApp.getInstance().setLinkId("");
                        MeetingSDKApp.getInstance().setAccessCode("");
                        MeetingSDKApp.getInstance().setMeetingUrl("");

                        showDebugToast("移交后离开会议");
                        LogUtil.i(TAG, "移交后离开会议");
                    }

                }
            });
            mHostChangePanelPopupWindow.updateListDatas(getMeetingData());
            mHostChangePanelPopupWindow.show(mMeetingRootView, judgeCurrentScreenLand());
        } else {
            if (isLeaveWithLinkDevice) {
                notifyAllDeviceLeaveMeeting(getMeetingData().getUserByUniqueId(getMeetingData().getLocalUniqueId()));
            }
            if (mEngine != null) {
                mEngine.handlerLeaveMeeting(null);
            }
            MeetingSDKApp.getInstance().setLinkId("");
            MeetingSDKApp.getInstance().setAccessCode("");
            MeetingSDKApp.getInstance().setMeetingUrl("");

            showDebugToast("点击离开会议");
            LogUtil.i(TAG, "点击离开会议");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The weight sum is recomputed for the new orientation. The three popups are hidden
        // because each was placed using the orientation that judgeCurrentScreenLand reported when
        // it opened.
        setBottomViewPadding();
        dismissMorePanel();
        if (mMeetingOverPopupWindow != null) {
            mMeetingOverPopupWindow.hide();
        }
        if (mHostChangePanelPopupWindow != null) {
            mHostChangePanelPopupWindow.hide();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Share state may change while the fragment is paused, so the bar is recomputed on every
        // resume.
        updateShareBarVisible();
    }

    /**
     * The share state is read on the calling thread; only the view change is posted. The early
     * return skips setVisibility when the bar's own visibility already matches, whether or not an
     * ancestor is hidden.
     */
    @Override
    public void updateShareBarVisible() {
        boolean show = hasMeetingDoc() || isScreenShare();
        ThreadManager.getInstance().runOnUi(() -> {
            if (rlShareStatusBar == null || show == (rlShareStatusBar.getVisibility() == View.VISIBLE)) {
                return;
            }
            rlShareStatusBar.setVisibility(show ? View.VISIBLE : View.GONE);
        });
    }

    @Override
    public void onClick(View view) {
        Log.d(TAG, "bottomView onClick");
        int id = view.getId();
        // Both share-bar rows do nothing once the engine is gone, for example after onDestroy.
        if (mEngine == null) {
            return;
        }
        if (id == R.id.ll_stop) {
            LogUtil.d(TAG, "click stop screen");
            onClickStopShare();
        } else if (id == R.id.ll_swtich) {
            LogUtil.d(TAG, "click view switch");
            onClickViewSwitchBtn();
        }
    }
}
