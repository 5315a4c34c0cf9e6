/*
 * Pre-meeting audio and video settings screen for the pad layout. It lets the user switch the
 * microphone, the speaker and a CameraX camera preview on or off, pick a camera from a popup, and
 * see their avatar and name. The on/off flags isMicroOpen, isSpeakerOn and isStartPreviewed, plus
 * lensFacing, are mirrored into the MeetingViewModel pre-switch map under the keys "microphone",
 * "speaker", "camera" and "camera_front"; getSwitchConfig and handleOnResume read that map back.
 * onCreateView runs initView and then initData, because initData reads the saved flags first and
 * then drives the views. The view model's SHOW and HIDE events re-run onResume and onPause, so the
 * devices start and stop with page visibility. Permission results come back through PermissionUtil
 * into two callbacks.
 */
package cn.norvavio.yun.meetingsdk.ui.home.pad.preview;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.norvavio.yun.meeting.common.net.http.request.MeetingCommonHttpManager;
import cn.norvavio.yun.meetingbase.common.iInterface.ClickCallback;
import cn.norvavio.yun.meetingbase.util.AppUtil;
import cn.norvavio.yun.meetingbase.util.AudioUtils;
import cn.norvavio.yun.meetingbase.util.DisplayUtil;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingbase.widget.divider.Dp2Px;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.app.UserAccountManager;
import cn.norvavio.yun.meetingsdk.common.base.BaseFragment;
import cn.norvavio.yun.meetingsdk.ui.home.pad.preview.popupwindow.DevicePopMenuTool;
import cn.norvavio.yun.meetingsdk.ui.home.view.IHomeMainPadView;
import cn.norvavio.yun.meetingsdk.ui.home.view.IHomePreview;
import cn.norvavio.yun.meetingsdk.ui.personal.net.UserInfoApiManager;
import cn.norvavio.yun.meetingsdk.ui.viewmodel.MeetingViewModel;
import cn.norvavio.yun.meetingsdk.util.MeetingBusinessUtil;
import cn.norvavio.yun.meetingsdk.util.device.DeviceManager;
import cn.norvavio.yun.meetingsdk.util.device.audio.AudioHelper;
import cn.norvavio.yun.meetingsdk.util.device.camera.CameraXHelper;
import cn.norvavio.yun.meetingsdk.widget.ShadowViewCard;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.concurrent.ExecutionException;

/**
 * 音视频会前设置页面
 */
public class AudioVideoPreviewFragment extends BaseFragment implements View.OnClickListener, IHomePreview, View.OnFocusChangeListener {
    private final static String TAG = "AudioVideoPreFragment";
    private MeetingViewModel meetingViewModel;

    public int getContentViewId() {
        return R.layout.fragment_audio_video_preview;
    }

    private View mRootView;

    private ImageView ivMicro;

    private ImageView ivSpeaker;

    private ImageView ivCamera;

    private ImageView ivSpread;

    private FrameLayout flVideoMask;

    private FrameLayout flVideoPreviewContainer;

    private CheckBox cbSetting;

    private TextView tvMicro;

    private TextView tvSpeaker;

    private TextView tvCamera;

    private LinearLayout llSetting;

    private ShadowViewCard mViewCamera;

    private ShadowViewCard mViewSpeaker;

    private ShadowViewCard mViewMicro;

    private DevicePopMenuTool devicePopMenuTool;

    private ImageView ivUserIcon;

    private TextView tvUserNam;

    private TextView tvInfo;

    private int settingIconOffX;

    /**
     * Audio mode handed to AudioHelper.setMicroPhoneRoute. It starts at 15 and is replaced by
     * AudioUtils.choiceAudioModel each time the microphone starts; setSpeakerEnable forwards to
     * AudioHelper only while it equals 15.
     */
    private int mode = 15;

    /**
     * True while the camera preview is meant to be shown. It is persisted as "camera" and drives
     * the colour scheme in autoSetBottomMenuStatus.
     */
    private boolean isStartPreviewed = false;

    private boolean isMicroOpen = false;

    private boolean isSpeakerOn = true;

    /**
     * Camera facing used by bindPreview and by the device label; the popup selection overwrites
     * it, and it is persisted as "camera_front".
     */
    private int lensFacing = CameraSelector.LENS_FACING_FRONT;
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    private PreviewView previewView;

    private boolean microPhoneForbidden = false;
    private boolean cameraForbidden = false;
    private int imageSize;
    private ConstraintLayout mlSettingPanel;

    private IHomeMainPadView homeMainPadView;

    /**
     * Lets handleOnResume skip starting devices on the first resume, because initData has already
     * started them from the saved config.
     */
    private boolean isFirstResume = true;
    private PermissionUtil permissionUtil;

    /**
     * Packs the three strings into the fragment arguments under the keys "url", "sid" and "ua", so
     * they survive fragment re-creation.
     */
    public static AudioVideoPreviewFragment newInstance(String url, String sid, String ua) {
        AudioVideoPreviewFragment instance = new AudioVideoPreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("sid", sid);
        bundle.putString("ua", ua);
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * 用户头像更新
     */

    private BroadcastReceiver userIconBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }
            if (intent != null && intent.getStringExtra("url") instanceof String) {
                String url = intent.getStringExtra("url");
                updateUserInfo(url,null);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int orientation = getResources().getConfiguration().orientation;
        // Seeds mIsPort so that onConfigurationChanged redraws only when the orientation really
        // flips between portrait and non-portrait.
        mIsPort = orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater from = LayoutInflater.from(getActivity());
        View view = from.inflate(getContentViewId(), null);
        // initView must run first, because initData and the init methods it calls use the views
        // found here without null checks (for example ivMicro in stopAudio).
        initView(view);
        initData();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (devicePopMenuTool != null) {
            devicePopMenuTool.dismiss();
        }

        if (permissionUtil != null) {
            permissionUtil.destroy();
        }

        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(userIconBroadcastReceiver);
        }
        // Releases the audio helper when the view goes away. The forbidden flag only picks the
        // microphone label and whether a message is built.
        stopAudio(!isAudioPermissionsGranted());

        try {
            if (getActivity() != null) {
                DeviceManager.getInstance().unregisterDeviceHotSwapEvent(getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cancels pending HTTP calls tagged with this fragment, so their callbacks cannot reach
        // views that no longer exist.
        MeetingCommonHttpManager.getInstance().cancelTag(AudioVideoPreviewFragment.this);
        UserInfoApiManager.getInstance().cancelTag();
    }


    public void updateUserInfo(String userIconUrl,String userName) {
        // Hops to the main thread because getUserIconInfo and the broadcast receiver may call in
        // from elsewhere. A null argument leaves that part of the UI unchanged.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null && ivUserIcon != null && isAdded()) {
                    if (userIconUrl != null) {
                        // The image loader comes from mCallback in BaseFragment, with the default
                        // avatar as the placeholder; nothing is loaded if the fragment is
                        // detached.
                        mCallback.loadImage(userIconUrl, ivUserIcon, R.drawable.ic_index_default_avatar);
                    }
                }
                if(userName!=null){
                    tvUserNam.setText(userName);
                }
            }
        });
    }

    public void getUserIconInfo() {
        // Success and failure both show the cached avatar and name from MeetingSDKApp, so a failed
        // refresh still shows whatever was stored before.
        UserAccountManager.getInstance().getAccountInfo(new UserAccountManager.UserAccountListener() {
            @Override
            public void success() {
                LogUtil.d(TAG, "getUserIconInfo | success");
                updateUserInfo(MeetingSDKApp.getInstance().getUserAvatar(), MeetingSDKApp.getInstance().getUserName());
            }

            @Override
            public void fail() {
                LogUtil.e(TAG, "getUserIconInfo | fail");
                updateUserInfo(MeetingSDKApp.getInstance().getUserAvatar(), MeetingSDKApp.getInstance().getUserName());
            }
        });
    }

    /**
     * Result of the camera permission request. On grant it restarts the preview only if the saved
     * flag asked for it; on denial it stops the preview in the forbidden state. It saves with
     * isSaveWhenPause true because the result can arrive before the fragment is resumed again.
     */
    private ActivityResultCallback<Boolean> cameraPermissionCallback = aBoolean -> {
        if (!isAdded()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (aBoolean) {
                if (isStartPreviewed) {
                    startPreview();
                }
            } else {
                stopPreview(true);
                postToastMsg();
            }
        }
        saveSwitchConfig(true);
    };

    /**
     * Same flow as the camera callback, applied to the microphone flag and the audio helper.
     */
    private ActivityResultCallback<Boolean> microPhonePermissionCallback = aBoolean -> {

        if (!isAdded()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (aBoolean) {
                if (isMicroOpen) {
                    startAudio();
                }
            } else {
                stopAudio(true);
                postToastMsg();
            }
        }
        saveSwitchConfig(true);
    };


    /**
     * Applies the microphone flag loaded by getSwitchConfig; without permission it forces the
     * forbidden state, which also writes microphone 0 back to the config.
     */
    private void initAudio() {
        if (isAudioPermissionsGranted()) {
            if (isMicroOpen) {
                startAudio();
            }
        } else {
            stopAudio(true);
        }
    }

    /**
     * Prepares CameraX. The provider future is only requested while attached, and startPreCameraX
     * and stopPreviewCameraX do nothing while it is null. The device popup is also created here,
     * so the camera-name click needs this to have run.
     */
    private void initCamera() {
        CameraXHelper.getInstance().init(getActivity());
        if (getActivity()!=null) {
            cameraProviderFuture = ProcessCameraProvider.getInstance(getActivity());
        }

        if(ivSpread != null){
            ivSpread.setImageResource(R.drawable.meetingsdk_icon_spread);
        }
        devicePopMenuTool = new DevicePopMenuTool(getActivity());

        if (isCameraPermissionsGranted()) {
            if (isStartPreviewed) {
                startPreview();
            }
        } else {
            stopPreview(true);
        }
    }


    private void initSpeaker() {
        setSpeakerEnable(this.isSpeakerOn);
    }

    /**
     * Loads the saved flags into the fields before initAudio, initCamera and initSpeaker act on
     * them. With no saved map the defaults are camera 0, microphone 0 and speaker 1, giving
     * preview off, mic off and speaker on. A saved map that lacks "speaker" turns the speaker off,
     * since only the value 1 counts as on.
     */
    public void getSwitchConfig() {
        if(meetingViewModel == null || meetingViewModel.getPreSwitchConfig()==null) return;
        HashMap<String, Integer> config = meetingViewModel.getPreSwitchConfig().getValue();
        if (config == null) {
            config = new HashMap<>();
            config.put("camera",0);
            config.put("microphone",0);
            config.put("speaker",1);
        }

        Integer cameraStatus = config.get("camera");
        isStartPreviewed = cameraStatus != null && cameraStatus == 1;

        Integer microphoneStatus = config.get("microphone");
        isMicroOpen = microphoneStatus != null && microphoneStatus == 1;

        Integer speakerStatus = config.get("speaker");
        this.isSpeakerOn = speakerStatus != null && speakerStatus == 1;
    }

    /**
     * Picks one message in priority order: a missing device (both, microphone, then camera) comes
     * before a missing permission (both, camera, then microphone). If everything is present and
     * granted, the message stays empty. The result is written to the log.
     */
    private void postToastMsg() {
        boolean hasAvailableCamera = hasAvailableCameraDevice();
        boolean hasMicro = AudioHelper.getInstance().hasMic(getActivity());
        boolean isCameraPermissionsGranted = isCameraPermissionsGranted();
        boolean isAudioPermissionsGranted = isAudioPermissionsGranted();
        String toastMsg = "";
        if (!hasMicro && !hasAvailableCamera) {
            toastMsg = "无可用麦克风和摄像头，开会时将使用手机音视频";
        } else if (!hasMicro) {
            toastMsg = "无可用麦克风，开会时将使用手机音频";
        } else if (!hasAvailableCamera) {
            toastMsg = "无可用摄像头，开会时将使用手机视频";
        } else if (!isCameraPermissionsGranted && !isAudioPermissionsGranted) {
            toastMsg = "未获得麦克风和摄像头访问权限，开会时将使用手机音视频";
        } else if (!isCameraPermissionsGranted) {
            toastMsg = "未获得摄像头访问权限，开会时将使用手机视频";
        } else if (!isAudioPermissionsGranted) {
            toastMsg = "未获得麦克风访问权限，开会时将使用手机音频";
        }
        LogUtil.d(TAG, "toastMsg:" + toastMsg);
    }

    /**
     * Re-applies the saved switches each time the page becomes visible; it does nothing while the
     * view model's lifecycle value says the page is hidden.
     */
    public void handleOnResume(boolean isFirstShow) {
        if(!isPageShowingToUser()){
            return;
        }

        if(meetingViewModel == null || meetingViewModel.getPreSwitchConfig()==null) return;
        HashMap<String, Integer> config = meetingViewModel.getPreSwitchConfig().getValue();

        Log.i(TAG, "preCameraPermOn------------- handleOnResume -> " + meetingViewModel.hashCode()+ ",  "+ meetingViewModel.getPreSwitchConfig().hashCode() + ", " + (config != null ? config.hashCode() : 0) +", " + new Gson().toJson(config));
        // Only the speaker gets a default here. A missing "camera" or "microphone" key reads as
        // off, which stops that device.
        if (config == null) {
            config = new HashMap<>();
            config.put("speaker",1);
        }

        if (!isFirstShow) {
            Integer cameraStatus = config.get("camera");
            boolean toOpenCamera = cameraStatus != null && cameraStatus == 1;

            Integer microphoneStatus = config.get("microphone");
            boolean toStartMic = microphoneStatus != null && microphoneStatus == 1;

            boolean isCameraAuthorized = isCameraPermissionsGranted();
            if (!isCameraAuthorized && ivCamera!=null) {
                ivCamera.setImageResource(R.drawable.meetingsdk_icon_camera_close_pre_pad);
            }

            // The start is posted with a delay of 100 through runOnMain, and isResumed is checked
            // again when it runs, so a pause in between prevents the start.
            if (isCameraAuthorized && toOpenCamera) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (!isResumed()) {
                            return;
                        }
                        startPreview();
                    }
                },100);
            } else {
                // Stops the preview when permission is missing or the saved flag is off; the
                // forbidden state is used only when permission is missing.
                stopPreview(!isCameraAuthorized);
            }

            boolean isAudioPermissionsGranted = isAudioPermissionsGranted();
            if(isAudioPermissionsGranted && toStartMic){
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (!isResumed()) {
                            return;
                        }
                        startAudio();
                    }
                },100);
            } else {
                stopAudio(!isAudioPermissionsGranted);
            }
        }

        // The speaker is applied on every visible resume, including the first, because it needs no
        // permission.
        Integer speakerStatus = config.get("speaker");
        boolean toStartSpeaker = speakerStatus != null && speakerStatus == 1;
        setSpeakerEnable(toStartSpeaker);
    }

    /**
     * Turns off both devices while paused. Each forbidden flag comes from the current permission
     * state, so the labels show why a device is unavailable.
     */
    public void handlePause() {
        stopAudio(!isAudioPermissionsGranted());
        stopPreview(!isCameraPermissionsGranted());
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG,"onResume");
        if (getActivity() == null){
            return;
        }
        refreshView();
        // onResume also runs when the view model reports SHOW, so isFirstResume is cleared on
        // whichever call comes first.
        handleOnResume(isFirstResume);
        isFirstResume = false;
    }

    @Override
    public void onPause() {
        Log.d(TAG,"onPause");
        super.onPause();
        handlePause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty permissions array skips PermissionUtil and its callbacks entirely.
        if(permissions == null || permissions.length == 0) return;

        if(permissionUtil != null){
            permissionUtil.handlePermission(requestCode,grantResults);
        }
    }

    @Override
    public void onClick(View v) {

        if (getActivity() == null) {
            return;
        }
        int child = v.getId();
        // Microphone card: closes it if open; otherwise opens it, or asks for RECORD_AUDIO first,
        // with the answer handled by microPhonePermissionCallback.
        if (child == R.id.fl_micro) {
            if (this.isMicroOpen) {
                stopAudio(!isAudioPermissionsGranted());
            } else {
                if (isAudioPermissionsGranted()) {
                    startAudio();
                } else {
                    requestPermissionsInner(Manifest.permission.RECORD_AUDIO);
                }
            }

        } else if (child == R.id.fl_speaker) {
            setSpeakerEnable(!this.isSpeakerOn);

        } else if (child == R.id.fl_camera) {
            // Camera card: same toggle pattern for the preview, with CAMERA permission handled by
            // cameraPermissionCallback.
            if (this.isStartPreviewed) {
                stopPreview(!isCameraPermissionsGranted());
            } else {
                if (isCameraPermissionsGranted()) {
                    startPreview();
                } else {
                    Log.d(TAG,"申请摄像头权限");
                    requestPermissionsInner(Manifest.permission.CAMERA);
                }
            }

        } else if (child == R.id.tv_camera_name || child == R.id.iv_spread_icon) {
            // Choosing a camera needs permission first; without it, tapping the name only starts
            // the request.
            if(!isCameraPermissionsGranted()){
                requestPermissionsInner(Manifest.permission.CAMERA);
                return;
            }
            if (devicePopMenuTool != null) {
                devicePopMenuTool.setDataList(CameraXHelper.getInstance().getCameraList())
                        .setSelectIdName(CameraXHelper.getInstance().getSelectedDevice())
                        .setClickCallback(new ClickCallback<CameraXHelper.DeviceInfo>() {

                            @Override
                            public void result(CameraXHelper.DeviceInfo deviceInfo, View view) {
                                // A selection stops any running preview, takes the chosen facing,
                                // and starts the preview again so bindPreview rebinds with the new
                                // facing. A null selection restarts the preview with the current
                                // facing.
                                if (isStartPreviewed) {
                                    stopPreview(!isCameraPermissionsGranted());
                                }
                                if(deviceInfo != null){
                                    lensFacing = deviceInfo.facing;
                                }
                                startPreview();
                            }
                        })
                        .createDevicePopMenu()
                        .showPopUpMenu(tvCamera);
            }
        }
    }

    /**
     * Returns false until initData has created permissionUtil, so calls made earlier treat the
     * device as not permitted.
     */
    public boolean isAudioPermissionsGranted() {
        if(permissionUtil != null){
            return permissionUtil.isAudioPermissionsGranted();
        }
        return false;
    }

    public boolean isCameraPermissionsGranted() {
        if(permissionUtil != null){
            return permissionUtil.isCameraPermissionsGranted();
        }
        return false;
    }

    /**
     * Rebinds a running preview, for example after the camera list changes; it does nothing while
     * the preview is off.
     */
    public void refreshCamera() {
        if (isStartPreviewed) {
            stopPreview(true);
            startPreview();
        }
    }

    /**
     * With no camera present, it shows the no-camera label, clears the selected device, and falls
     * into stopPreview, which takes the same no-camera branch.
     */
    private void startPreview() {
        Log.d(TAG,"startPreview");
        if (!hasAvailableCameraDevice()) {
            tvCamera.setText("无可用摄像头");
            CameraXHelper.getInstance().setSelectedDevice(null);
            stopPreview(true);
            postToastMsg();
            return;
        }

        if (flVideoPreviewContainer == null) {
            return;
        }

        // Binding finishes later in the provider listener. The flag and UI below are updated at
        // once, and the listener clears them through stopPreview if binding fails.
        startPreCameraX();

        flVideoPreviewContainer.setVisibility(View.VISIBLE);
        isStartPreviewed = true;
        ivCamera.setAlpha(1f);
        ivCamera.setImageResource(R.drawable.meetingsdk_icon_camera_open_pre_pad);
        tvCamera.setText(getAvailableCameraDeviceName());
        CameraXHelper.getInstance().setSelectedDevice(lensFacing);
        autoSetBottomMenuStatus();
        // Saving happens last, so the map records isStartPreviewed as true and the current
        // lensFacing.
        saveSwitchConfig();
    }

    /**
     * isForbidden chooses between the no-camera label with no selected device, and the camera name
     * with lensFacing as the selected device. Only the forbidden case builds the message.
     */
    private void stopPreview(boolean isForbidden) {
        Log.d(TAG,"stopPreview "+ isForbidden);
        // With no camera present, this branch returns before the flag, UI and config are updated;
        // isStartPreviewed is cleared only through stopPreviewCameraX.
        if (!hasAvailableCameraDevice()) {
            tvCamera.setText("无可用摄像头");
            CameraXHelper.getInstance().setSelectedDevice(null);
            stopPreviewCameraX();
            postToastMsg();
            return;
        }

        if (flVideoPreviewContainer == null) {
            return;
        }
        stopPreviewCameraX();
        this.isStartPreviewed = false;
        flVideoPreviewContainer.setVisibility(View.GONE);
        ivCamera.setImageResource(R.drawable.meetingsdk_icon_camera_close_pre_pad);
        autoSetBottomMenuStatus();
        tvCamera.setText(isForbidden ? "无可用摄像头" : getAvailableCameraDeviceName());
        if (isForbidden) {
            CameraXHelper.getInstance().setSelectedDevice(null);
        } else {
            CameraXHelper.getInstance().setSelectedDevice(lensFacing);
        }

        if (isForbidden) {
            postToastMsg();
        } else {
            ivCamera.setAlpha(1f);
        }

        saveSwitchConfig();
    }

    /**
     * Keyboard or remote focus on a card is shown by marking its icon as selected.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int child = v.getId();
        if (child == R.id.fl_micro) {
            ivMicro.setSelected(hasFocus);
        } else if (child == R.id.fl_speaker) {
            ivSpeaker.setSelected(hasFocus);
        } else if (child == R.id.fl_camera) {
            ivCamera.setSelected(hasFocus);
        }
    }

    /**
     * Recolours the bottom controls for the current preview state. With the preview on: white
     * text, white spread icon, the mask over the video, and 80%-alpha white cards. With it off:
     * black text, the normal spread icon, no mask, and white cards. It runs on the main thread and
     * skips the update once detached.
     */
    public void autoSetBottomMenuStatus() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if(getActivity() == null){
                    return;
                }
                int text_color = getResources().getColor(isStartPreviewed ? android.R.color.white : android.R.color.black);


                if (tvCamera!=null && ivSpread != null) {
                    tvCamera.setTextColor(text_color);
                    ivSpread.setImageResource(isStartPreviewed ? R.drawable.meetingsdk_icon_spread_white : R.drawable.meetingsdk_icon_spread);
                }

                if(tvMicro!=null){
                    tvMicro.setTextColor(text_color);
                }

                if(tvSpeaker!=null){
                    tvSpeaker.setTextColor(text_color);
                }

                if(flVideoMask != null){
                    flVideoMask.setVisibility(isStartPreviewed ? View.VISIBLE : View.GONE);
                }

                int background_color = isStartPreviewed ? R.color.meetingsdk_80alpha_white : R.color.meetingbase_white;
                if (mViewSpeaker != null) {
                    mViewSpeaker.setCustomBackGroundColor(background_color);
                }
                if (mViewCamera != null) {
                    mViewCamera.setCustomBackGroundColor(background_color);
                }
                if (mViewMicro != null) {
                    mViewMicro.setCustomBackGroundColor(background_color);
                }
            }
        });
    }


    /**
     * Updates the flag and icon every time, but routes audio only while mode is 15;
     * saveSwitchConfig persists the choice.
     */
    private void setSpeakerEnable(boolean speakerOpen) {
        if (15 == mode) {
            AudioHelper.getInstance().setSpeakerEnable(speakerOpen);
        }
        this.isSpeakerOn = speakerOpen;

        ivSpeaker.setImageResource(speakerOpen ? R.drawable.meetingsdk_icon_speaker_open_pre_pad : R.drawable.meetingsdk_icon_speaker_close_pre_pad);
        saveSwitchConfig();
    }

    private void startAudio() {
        // If AudioHelper reports no microphone, the mic is switched off in the forbidden state
        // instead.
        boolean isAudioRecordEnable = AudioHelper.getInstance().hasMic(getActivity());
        if (isAudioRecordEnable) {
            this.isMicroOpen = true;
            ivMicro.setAlpha(1f);
            ivMicro.setImageResource(R.drawable.meetingsdk_icon_microphone_open_pre_pad);
            autoChooseMicroPhoneRoute();
            AudioHelper.getInstance().getNoiseLevel();
            // Each volume callback is posted to ivMicro's thread and sets a level icon from the
            // volume cast to int. The isMicroOpen check keeps a late callback from replacing the
            // closed icon after stopAudio.
            AudioHelper.getInstance().setCallback(new AudioHelper.Callback() {
                @Override
                public void onVolume(double volume) {
                    if (ivMicro != null) {
                        ivMicro.post(new Runnable() {
                            @Override
                            public void run() {
                                if (ivMicro != null && isMicroOpen) {
                                    int resId = MeetingBusinessUtil.getLocalAudioVolumeResIdForPrePage((int) volume);
                                    ivMicro.setImageResource(resId);
                                }
                            }
                        });
                    }
                }
            });
            saveSwitchConfig();
        } else {
            stopAudio(true);
            return;
        }
        if (tvMicro != null) {
            tvMicro.setText("麦克风");
        }

    }


    /**
     * Always releases the audio helper and shows the closed icon. The forbidden case shows the
     * no-microphone label and builds the message; otherwise the plain label is restored.
     */
    private void stopAudio(boolean isForbidden) {
        AudioHelper.getInstance().release();
        this.isMicroOpen = false;
        ivMicro.setImageResource(R.drawable.meetingsdk_icon_microphone_close_pre_pad);
        if (isForbidden) {
            tvMicro.setText("无可用麦克风");
            postToastMsg();
        } else {
            ivMicro.setAlpha(1f);
            updateMicroPhoneView();
        }
        saveSwitchConfig();
    }

    /**
     * Replaces mode with the model chosen for the application context, then applies the matching
     * microphone route.
     */
    public void autoChooseMicroPhoneRoute() {
        mode = AudioUtils.choiceAudioModel(AppUtil.getApp());
        AudioHelper.getInstance().setMicroPhoneRoute(mode, AppUtil.getApp());
        updateMicroPhoneView();
    }

    public void updateMicroPhoneView() {
        if(tvMicro!=null){
            tvMicro.setText("麦克风");
        }

    }

    @Override
    public void setHomeMainPadView(IHomeMainPadView homeMainPadView) {
        this.homeMainPadView = homeMainPadView;
    }

    /**
     * A missing LiveData counts as hidden, while a LiveData whose value is still null counts as
     * showing.
     */
    public boolean isPageShowingToUser(){
        return meetingViewModel.getLiveCycleLiveData() != null &&
                (meetingViewModel.getLiveCycleLiveData().getValue() == null ||
                        meetingViewModel.getLiveCycleLiveData().getValue() == MeetingViewModel.MeetingFragmentLifeCycle.SHOW);
    }

    @Override
    public void saveSwitchConfig() {
        saveSwitchConfig(false);
    }

    /**
     * Writes the four fields into the view model's map. It is skipped when not resumed, unless
     * isSaveWhenPause is set, and skipped whenever the page is hidden. The existing map is changed
     * in place, and setValue is still called so that observers are notified.
     */
    public void saveSwitchConfig(boolean isSaveWhenPause) {
        if (meetingViewModel == null || meetingViewModel.getPreSwitchConfig() == null) {
            return;
        }

        if (!isResumed() && !isSaveWhenPause) {
            return;
        }
        if (!isPageShowingToUser()) return;

        HashMap<String, Integer> config = meetingViewModel.getPreSwitchConfig().getValue();
        if (config == null) {
            config = new HashMap<>();
        }
        config.put("microphone", isMicroOpen ? 1 : 0);
        config.put("speaker", isSpeakerOn ? 1 : 0);
        config.put("camera", isStartPreviewed ? 1 : 0);
        // Stores the CameraSelector facing constant, not an on/off value.
        config.put("camera_front", lensFacing);
        meetingViewModel.getPreSwitchConfig().setValue(config);
    }

    public void initData() {
        // PermissionUtil must exist before getSwitchConfig and the init calls, because every
        // permission check goes through it.
        permissionUtil = new PermissionUtil(this).setCameraPermissionCallback(cameraPermissionCallback).setMicroPhonePermissionCallback(microPhonePermissionCallback);
        meetingViewModel = new ViewModelProvider(getActivity()).get(MeetingViewModel.class);
        if(meetingViewModel != null && meetingViewModel.getLiveCycleLiveData() != null){
            // Tied to the view lifecycle, so SHOW and HIDE events stop arriving after
            // onDestroyView. SHOW re-runs onResume and HIDE re-runs onPause, which starts or stops
            // the devices when the host shows or hides this page.
            meetingViewModel.getLiveCycleLiveData().observe(getViewLifecycleOwner(), meetingFragmentLifeCycle -> {
                if(meetingFragmentLifeCycle != null){
                    if(meetingFragmentLifeCycle == MeetingViewModel.MeetingFragmentLifeCycle.SHOW){
                        onResume();
                    }else if(meetingFragmentLifeCycle == MeetingViewModel.MeetingFragmentLifeCycle.HIDE){
                        onPause();
                    }
                }
            });
        }

        if (getActivity() != null) {
            IntentFilter localReceiver = new IntentFilter("cn.norvavio.yun.meetingsdk_USER_ICON_CHANGED");
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(userIconBroadcastReceiver, localReceiver);
        }
        imageSize = Dp2Px.convert(getActivity(),16);
        // Order matters: the saved flags are loaded first, then audio and camera, whose start
        // paths read flags and views, and then the speaker.
        getSwitchConfig();
        initAudio();
        initCamera();
        initSpeaker();
        getUserIconInfo();
    }

    public void initView(View view) {
        this.mRootView = view;
        flVideoMask = view.findViewById(R.id.fl_video_mask);
        flVideoPreviewContainer = view.findViewById(R.id.fl_container_video);
        flVideoPreviewContainer.setVisibility(View.GONE);
        mViewMicro = view.findViewById(R.id.fl_micro);
        // Focus is requested after the first layout pass, so the microphone card holds the initial
        // focus for key navigation.
        mViewMicro.post(new Runnable() {
            @Override
            public void run() {
                mViewMicro.requestFocus();
            }
        });
        ivMicro = view.findViewById(R.id.iv_micro);
        tvMicro = view.findViewById(R.id.tv_micro_name);
        mViewMicro.setOnFocusChangeListener(this);
        mViewMicro.setOnClickListener(this);

        mViewSpeaker = view.findViewById(R.id.fl_speaker);
        ivSpeaker = view.findViewById(R.id.iv_speaker);
        tvSpeaker = view.findViewById(R.id.tv_speaker_name);
        mViewSpeaker.setOnFocusChangeListener(this);
        mViewSpeaker.setOnClickListener(this);

        mViewCamera = view.findViewById(R.id.fl_camera);
        ivCamera = view.findViewById(R.id.iv_camera);
        tvCamera = view.findViewById(R.id.tv_camera_name);
        ivSpread = view.findViewById(R.id.iv_spread_icon);
        ivSpread.setOnClickListener(this);
        tvCamera.setOnClickListener(this);
        mViewCamera.setOnFocusChangeListener(this);
        mViewCamera.setOnClickListener(this);
        mlSettingPanel = view.findViewById(R.id.ml_bottom_setting);
        cbSetting = view.findViewById(R.id.cb_setting);

        ivUserIcon = view.findViewById(R.id.iv_user_icon);
        tvUserNam = view.findViewById(R.id.tv_user_name);

        settingIconOffX = Dp2Px.convert(getActivity(), 30);
        llSetting = view.findViewById(R.id.ll_setting);
        tvInfo = view.findViewById(R.id.tv_logInfo);
        previewView = view.findViewById(R.id.viewFinder);
    }

    private boolean mIsPort = false;

    /**
     * Redraws only on an actual change between portrait and non-portrait; other configuration
     * changes leave the layout alone.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mIsPort && newConfig.orientation != Configuration.ORIENTATION_PORTRAIT) {
            // 横屏
            mIsPort = false;
            refreshView();
        } else if (!mIsPort && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 竖屏
            mIsPort = true;
            refreshView();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Sizes the avatar from the root height after layout. For example, a height of 600 px gives
     * size 120 (capped at 80 dp), a name top margin of 120/7 = 17, and a text size derived from
     * 120/5 = 24 px. A height of 0 or less skips the update.
     */
    private void refreshView() {
        if (mRootView == null) return;
        mRootView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mRootView != null) {
                        if (ivUserIcon == null || tvUserNam == null) return;
                        int height = mRootView.getHeight();
                        LogUtil.d(TAG, "root height = " + height);
                        if (height <= 0) return;
                        int size = height / 5;
                        if (size >= Dp2Px.convert(getContext(), 80)) {
                            size = Dp2Px.convert(getContext(), 80);
                        }
                        ViewGroup.LayoutParams layoutParams = ivUserIcon.getLayoutParams();
                        layoutParams.width = size;
                        layoutParams.height = size;
                        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) tvUserNam.getLayoutParams();
                        params.topMargin = size / 7;
                        int sp = DisplayUtil.px2dip(getContext(), size / 5);
                        tvUserNam.setTextSize(sp);
                    }
                } catch (Exception e) {

                }
            }
        });

    }

    public void requestPermissionsInner(String permission) {
        if (permissionUtil != null) {
            permissionUtil.requestPermissions(permission);
        }
    }

    /**
     * The provider listener runs on the main executor. A failure to get the provider or to bind
     * resets the flag and stops the preview, in the forbidden state if permission is missing.
     */
    private void startPreCameraX() {
        if (getContext() == null) {
            return;
        }

        // Future.get() runs only inside the listener below, once the camera provider is ready, so
        // nothing here blocks. Unbinding is done by stopPreviewCameraX, not here.
        if(cameraProviderFuture == null){
            return;
        }
        cameraProviderFuture.addListener(() -> {
            try {
                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                bindPreview(cameraProvider);
                CameraXHelper.getInstance().setSelectedDevice(lensFacing);
                isStartPreviewed = true;
            } catch (Exception e) {
                e.printStackTrace();
                isStartPreviewed = false;
                stopPreview(!isCameraPermissionsGranted());
            }
        }, ContextCompat.getMainExecutor(getContext()));
    }

    /**
     * If the provider is not ready yet, this method re-registers itself as a listener, so the
     * unbind still happens once the provider is ready.
     */
    private void stopPreviewCameraX() {
        if(cameraProviderFuture == null){
            return;
        }
        if (!cameraProviderFuture.isDone()) {
            if (getContext() != null) {
                cameraProviderFuture.addListener(this::stopPreviewCameraX, ContextCompat.getMainExecutor(getContext()));
            }
            return;
        }
        try {
            ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
            cameraProvider.unbindAll();
            isStartPreviewed = false;
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * unbindAll runs before binding, so only one preview use case is bound at a time. The binding
     * follows this fragment's lifecycle. A facing with no matching camera makes bindToLifecycle
     * throw, which startPreCameraX catches.
     */
    private void bindPreview(ProcessCameraProvider cameraProvider) {
        if (previewView == null) {
            return;
        }
        Preview previewUseCase = new Preview.Builder()
                .build();

        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(lensFacing)
                .build();

        cameraProvider.unbindAll();
        previewUseCase.setSurfaceProvider(previewView.getSurfaceProvider());
        cameraProvider.bindToLifecycle(this, cameraSelector, previewUseCase);
    }

    /**
     * Maps lensFacing to a label: front, back, or system default for any other value. The
     * no-camera label takes priority.
     */
    private String getAvailableCameraDeviceName() {
        // 无可用摄像头
        if (!hasAvailableCameraDevice()) {
            return "无可用摄像头";
        } else {
            // 前置摄像头
            if (lensFacing == CameraSelector.LENS_FACING_FRONT) {
                return "前置摄像头";
            } else if (lensFacing == CameraSelector.LENS_FACING_BACK) {
                return "后置摄像头";
            } else {
                return "系统默认摄像头";
            }
        }
    }

    /**
     * Reports no camera while the fragment is detached, which sends startPreview and stopPreview
     * into their no-camera branches.
     */
    private boolean hasAvailableCameraDevice(){
        if(getActivity() != null){
            return CameraXHelper.getInstance().hasCameraDevices();
        }
        return false;
    }
}
