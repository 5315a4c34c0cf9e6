/*
 * Runs the phone pre-meeting preview: a full-height bottom sheet that, when pulled up, shows
 * either a CameraX camera preview or a personal page, along with microphone, speaker, camera and
 * lens-switch toggles. Four fields hold the toggle state: isMicroOpen, isSpeakerOn,
 * isStartPreviewed and lensFacing. They are read from and written back to the activity-scoped
 * MeetingViewModel's preSwitchConfig map, so the choices survive this manager. The sheet callback
 * drives most of the work: the first upward slide calls onPullUp, reaching expanded calls
 * onExpand, and collapsing calls onFold. initData must run to create the permission helper, the
 * view model and the camera provider future. Until it does, permission checks return false and
 * saves are skipped.
 */
package cn.norvavio.yun.meetingsdk.ui.home.phone.preview;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultCallback;
import androidx.annotation.NonNull;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import cn.norvavio.yun.meetingbase.common.ThreadManager;
import cn.norvavio.yun.meetingbase.common.base.BaseActivityWithFragments;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingbase.widget.divider.Dp2Px;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.ui.home.pad.preview.PermissionUtil;
import cn.norvavio.yun.meetingsdk.ui.home.view.IHomeMainPadView;
import cn.norvavio.yun.meetingsdk.ui.home.view.IHomePreview;
import cn.norvavio.yun.meetingsdk.ui.personal.net.UserInfoApiManager;
import cn.norvavio.yun.meetingsdk.ui.viewmodel.MeetingViewModel;
import cn.norvavio.yun.meetingsdk.util.MeetingBusinessUtil;
import cn.norvavio.yun.meetingsdk.util.device.audio.AudioHelper;
import cn.norvavio.yun.meetingsdk.util.device.camera.CameraXHelper;
import cn.norvavio.yun.meetingsdk.web.IWebMeetingCallback;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.HashMap;
import java.util.concurrent.ExecutionException;

/**
 * Acts as the click, focus and back-press listener for the fragment's views. The IHomePreview
 * methods let the hosting fragment forward lifecycle events and permission results.
 */
public class PhonePreviewManager implements View.OnClickListener, IHomePreview, View.OnFocusChangeListener, BaseActivityWithFragments.BackPressListener {
    private static final String TAG = "PhonePreviewManager";

    private PreviewView mPreviewView;
    private View mViewMicro, mViewCamera, mViewSpeaker;
    private FrameLayout mFLSwitchCamera, mFlVideoPreviewContainer;
    private RelativeLayout mPersonalContainer;
    private ImageView ivMicro, ivSpeaker, ivCamera, mPersonalIcon;
    private ImageView mIvGuide;
    private View mMarkBg;
    private View mMarkPreView;

    private  Fragment mFragment;
    private FragmentActivity mActivity;

    private PermissionUtil permissionUtil;

    /**
     * Holds BottomSheetBehavior state constants. The collapse, expand and back-press logic
     * compares against mCurSheetStatus.
     */
    private int 		          mCurSheetStatus;
    private int 		          mLastSheetStatus;
    private NestedScrollView      mNestedScrollView;
    private BottomSheetBehavior   mBottomSheetBehavior;

    /**
     * Stores the camera toggle, not whether frames are showing. startCamera sets it even while the
     * sheet is collapsed and nothing is bound. It is saved under the "camera" key.
     */
    private volatile boolean isStartPreviewed = false;//标记是否处于预览状态
    /**
     * Set by initCamera and null until then. startPreview and stopPreview return early while it is
     * null.
     */
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;//相机资源
    private volatile boolean isMicroOpen = false;//标记是否开启麦克风
    /**
     * Defaults to on, but getSwitchConfig overwrites it. A missing "speaker" entry turns it off.
     */
    private volatile boolean isSpeakerOn = true;

    /**
     * Passed to CameraSelector.requireLensFacing and saved under "camera_front". switchCamera
     * flips it between the FRONT and BACK constants.
     */
    private int lensFacing = 0; // 0是前置 1是后置

    /**
     * Read once from the default display in the constructor. Both stay 0 if the fragment had no
     * activity then.
     */
    private int mScreenH, mScreenW;

    /**
     * Lets onResume skip the first SHOW event, because initData has already applied the saved
     * state by then.
     */
    private boolean isFirstResume = true;

    /**
     * Set back to true whenever the sheet collapses. It is cleared by the first upward slide or by
     * startCamera(true), so onPullUp fires at most once per collapsed-to-open cycle.
     */
    private boolean isListenerPullUpSlide = true; //标识是否监听上拉预览动作
    private float curSlideOffset = 0.0f;  //记录当前上拉距离

    /**
     * Reset only by a manual close, such as fold or destroy. An automatic close after the timeout
     * leaves it true, so the tips appear at most once per expansion.
     */
    private boolean isShowedTips = false; //标记tips是否显示过

    private View mOptTipsDialog;

    private MeetingViewModel meetingViewModel;

    /**
     * The only message id mMainHandler acts on. It carries the delayed automatic close of the tips
     * view.
     */
    private static final int KEY_CLOSE_OPT_TIPS = 1;

    public IWebMeetingCallback mCallback;

    /**
     * Bound to the main looper, so closeOptTips runs on the UI thread when the delayed message
     * arrives.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            LogUtil.d(TAG, "main handle receive close msg");
            if (msg != null) {
                switch (msg.what) {
                    case KEY_CLOSE_OPT_TIPS:
                        closeOptTips(true);
                        break;
                }
            }
        }
    };

    /**
     * Tracks the sheet state and turns drags into scrim fades and preview start or stop.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetCallBack = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // Records the previous state before storing the new one. Other code reads
            // mCurSheetStatus, so it must be current before any handler below runs.
            mLastSheetStatus = mCurSheetStatus;
            mCurSheetStatus = newState;

            LogUtil.d(TAG,"onStateChanged() called with: mLastSheetStatus = [" + mLastSheetStatus + "]" +
                    "    mCurSheetStatus = [" + mCurSheetStatus + "]");

            // Only the expanded and collapsed states trigger work. Dragging, settling and
            // half-expanded are just recorded, and still count as "open" for isPerViewClose.
            if(mCurSheetStatus == BottomSheetBehavior.STATE_EXPANDED){
                //展开
                onExpand();
            }else if(mCurSheetStatus == BottomSheetBehavior.STATE_COLLAPSED){
                isListenerPullUpSlide = true; //标识是否监听上拉预览动作
                //收起
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Fold handling runs only on API 23 and above. Below that, collapsing releases
                    // neither the microphone nor the camera preview.
                    onFold();
                }
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            // The preview or personal page starts on the first increase in offset, not at full
            // expansion. For example, from collapsed at 0.0, a drag to 0.05 is greater than 0.0,
            // so onPullUp runs once. Later slides are ignored until the sheet collapses again.
            if (isListenerPullUpSlide) {
                //判断isListenerPullUpSlide 标识下，监听上拉动作
                if (slideOffset > curSlideOffset) {
                    isListenerPullUpSlide = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        onPullUp();
                    }
                }
            }
            // Updated on every slide so the next call compares against the latest offset.
            curSlideOffset = slideOffset;
            // Ties the scrim darkness and status bar color to the drag position.
            onMarkBg(slideOffset);
        }
    };

    /**
     * Ignored once the fragment is detached. On grant, the saved camera flag is applied; on
     * denial, stopCamera clears the flag and saves 0.
     */
    private final ActivityResultCallback<Boolean> cameraPermissionCallback = granted -> {
        if (mFragment != null && mFragment.isAdded()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (granted) {
                    initCameraStatus();
                } else {
                    stopCamera();
                }
            }
        }
    };

    /**
     * Mirrors the camera callback. A denial calls stopAudio(true), which leaves the icon's alpha
     * as it is.
     */
    private final ActivityResultCallback<Boolean> microPhonePermissionCallback = granted -> {
        if (mFragment != null && mFragment.isAdded()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (granted) {
                    LogUtil.d(TAG, "micphone permission response is true");
                    initAudioStatus();
                } else {
                    LogUtil.d(TAG, "micphone permission response is false");
                    stopAudio(true);
                }
            }
        }
    };

    /**
     * fragment must not be null, since getActivity is called before any check. The activity may be
     * null if the fragment is not attached. In that case the screen size stays 0 and most methods
     * return early.
     */
    public PhonePreviewManager(Fragment fragment, IWebMeetingCallback mCallback) {
        this.mFragment = fragment;
        this.mActivity = fragment.getActivity();
        this.mCallback = mCallback;

        if (mFragment != null && mActivity != null) {
            WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
            mScreenW = wm.getDefaultDisplay().getWidth();
            mScreenH = wm.getDefaultDisplay().getHeight();
        }
    }

    @Override
    public void setHomeMainPadView(IHomeMainPadView view) {
        //phone 模式暂时无效
    }

    /**
     * The host fragment inflates this layout and passes its root to initView.
     */
    public int getContentViewId() {
        return R.layout.fragment_audio_video_preview;
    }


    /**
     * 获取缓存的开关配置
     */
    public void getSwitchConfig() {

        // Turns the stored 0/1 values into the three booleans; any value other than 1 counts as
        // off. With no stored map, every key reads 0, so the camera, microphone and speaker all
        // start off. For example, {camera=1, microphone=0} with no "speaker" key gives camera on,
        // microphone off and speaker off.
        if (meetingViewModel != null && meetingViewModel.getPreSwitchConfig() != null) {
            HashMap<String, Integer> preSwitchConfig =
                    meetingViewModel.getPreSwitchConfig().getValue();
            if (preSwitchConfig == null) {
                preSwitchConfig = new HashMap<>();
                preSwitchConfig.put("camera", 0);
                preSwitchConfig.put("microphone", 0);
                preSwitchConfig.put("speaker", 0);
            }
            Integer value = preSwitchConfig.get("camera");
            isStartPreviewed = value != null && value == 1;

            value = preSwitchConfig.get("microphone");
            isMicroOpen = value != null && value == 1;

            value = preSwitchConfig.get("speaker");
            isSpeakerOn = value != null && value == 1;
        }
    }

    /**
     * Must run after the fragment's view exists, because it observes through
     * getViewLifecycleOwner, which throws before the view is created.
     */
    public void initData() {
        LogUtil.d(TAG, "initData() called");

        if (mFragment != null && mActivity != null) {
            // Permission results from this helper are delivered to the two callbacks above.
            permissionUtil = new PermissionUtil(mFragment).
                    setCameraPermissionCallback(cameraPermissionCallback)
                    .setMicroPhonePermissionCallback(microPhonePermissionCallback);

            // Scoped to the activity, so the preSwitchConfig map and the SHOW/HIDE events are
            // shared with anything else in that activity using the same view model.
            meetingViewModel = new ViewModelProvider(mActivity).get(MeetingViewModel.class);

            if (meetingViewModel != null && meetingViewModel.getLiveCycleLiveData() != null) {
                // The observer is removed with the fragment's view. SHOW and HIDE from the meeting
                // lifecycle are turned into onResume and onPause.
                meetingViewModel.getLiveCycleLiveData().observe(mFragment.getViewLifecycleOwner(), new Observer<MeetingViewModel.MeetingFragmentLifeCycle>() {
                    @Override
                    public void onChanged(MeetingViewModel.MeetingFragmentLifeCycle lifeCycle) {
                        if (lifeCycle != null) {
                            if (lifeCycle == MeetingViewModel.MeetingFragmentLifeCycle.SHOW) {
                                onResume();
                            } else if (lifeCycle == MeetingViewModel.MeetingFragmentLifeCycle.HIDE) {
                                onPause();
                            }
                        }
                    }
                });
            }

            // Set again before applying state, so the first SHOW after each initData is skipped.
            isFirstResume = true;
            // The saved config is read first so the init calls below act on restored flags instead
            // of the field defaults.
            getSwitchConfig();
            initAudio();
            // Creates cameraProviderFuture, which startPreview and stopPreview need.
            initCamera();
            initSpeaker();
        }
    }

    /**
     * Sizes the sheet and its pages to the screen and wires the toggle views. It does nothing if
     * root is null.
     */
    public void initView(View root) {

        if (root == null) {
            return;
        }

        // Uses the larger dimension as the height, so the sheet is portrait-tall even if the size
        // was read in landscape. For example, 1080 by 2340 gives 2340.
        final int screenH = Math.max(mScreenH, mScreenW);
        LogUtil.d(TAG, "initView | mScreenH = " + mScreenH + "     mScreenW = " + mScreenW + "     screenH = " + screenH);

        mNestedScrollView = root.findViewById(R.id.ns);
        ViewGroup.LayoutParams layoutParams = mNestedScrollView.getLayoutParams();
        // The sheet covers the full screen height; only its collapsed peek shows at first.
        layoutParams.height = screenH;

        mBottomSheetBehavior = BottomSheetBehavior.from(mNestedScrollView);
        mBottomSheetBehavior.addBottomSheetCallback(mBottomSheetCallBack);
        // The fields are set directly below, so isPerViewClose reports collapsed without waiting
        // for a state callback.
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        mCurSheetStatus = BottomSheetBehavior.STATE_COLLAPSED;
        mLastSheetStatus = BottomSheetBehavior.STATE_COLLAPSED;

        mPersonalContainer = root.findViewById(R.id.personal_container);
        ViewGroup.LayoutParams layoutParams1 = mPersonalContainer.getLayoutParams();
        // The personal page fills the sheet minus 40 dp, matching the video container height set
        // below.
        layoutParams1.height = screenH - Dp2Px.convert(mActivity, 40.0f);

        mPersonalIcon = root.findViewById(R.id.iv_user_icon);
        RelativeLayout.LayoutParams iconIp = (RelativeLayout.LayoutParams) mPersonalIcon.getLayoutParams();
        // Centres the avatar in the page above an 88 dp area, then raises it by 50 dp. For
        // example, if the conversions give 120, 264 and 150 px and screenH is 2340, the margin is
        // (2340 - 120 - 264) / 2 - 150 = 828.
        iconIp.topMargin = (screenH - Dp2Px.convert(mActivity, 40.0f) - Dp2Px.convert(mActivity, 88.0f)) / 2 - Dp2Px.convert(mActivity, 50.0f);

        mFlVideoPreviewContainer = root.findViewById(R.id.video_container);
        // Posted so the height is set after the sheet's first layout pass.
        mNestedScrollView.post(() -> {
            ViewGroup.LayoutParams lp = mFlVideoPreviewContainer.getLayoutParams();
            lp.height = screenH - Dp2Px.convert(mActivity, 40.0f);
        });

        mPreviewView = root.findViewById(R.id.video_preview);
        // COMPATIBLE makes PreviewView render through a TextureView instead of a SurfaceView.
        mPreviewView.setImplementationMode(PreviewView.ImplementationMode.COMPATIBLE);

        mMarkBg = root.findViewById(R.id.mark_bg);
        // Starts fully transparent; onMarkBg darkens it as the sheet rises.
        mMarkBg.setBackgroundColor(Color.parseColor("#00000000"));

        mMarkPreView = root.findViewById(R.id.mark_preview);
        //语音
        mViewMicro = root.findViewById(R.id.fl_micro);
        // Posted so focus is requested once the view is attached. onFocusChange then marks the
        // microphone icon as selected.
        mViewMicro.post(new Runnable() {
            @Override
            public void run() {
                mViewMicro.requestFocus();
            }
        });
        ivMicro = root.findViewById(R.id.iv_micro);
        mViewMicro.setOnFocusChangeListener(this);
        mViewMicro.setOnClickListener(this);

        //扬声器
        mViewSpeaker = root.findViewById(R.id.fl_speaker);
        ivSpeaker = root.findViewById(R.id.iv_speaker);
        mViewSpeaker.setOnFocusChangeListener(this);
        mViewSpeaker.setOnClickListener(this);

        //摄像头
        mViewCamera = root.findViewById(R.id.fl_camera);
        ivCamera = root.findViewById(R.id.iv_camera);
        mViewCamera.setOnFocusChangeListener(this);
        mViewCamera.setOnClickListener(this);

        mIvGuide = root.findViewById(R.id.iv_head_expand);
        mFLSwitchCamera = root.findViewById(R.id.fl_switch_camera);
        mFLSwitchCamera.setOnClickListener(this);

        mOptTipsDialog = root.findViewById(R.id.tt_root_view);

        // Registering a click listener makes the blocking view consume taps, so they do not reach
        // the views beneath it.
        root.findViewById(R.id.v_block).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d(TAG, "onClick block");
            }
        });

    }

    /**
     * 初始化音频
     */
    private void initAudio(){

        LogUtil.d(TAG, "initAudio() called");

        // Without permission the microphone is forced off, whatever the saved flag says.
        if (isAudioPermissionsGranted()) {
            LogUtil.d(TAG, "initAudio() called have audio permission");
            initAudioStatus();
        } else {
            stopAudio(true);
        }
    }

    private void initAudioStatus() {
        Log.d(TAG, "initAudioStatus() called isMicroOpen is " + isMicroOpen);
        if (isMicroOpen) {
            startAudio();
        } else {
            // The force flag is true when permission is missing, which keeps the icon's alpha
            // unchanged.
            stopAudio(!isAudioPermissionsGranted());
        }
    }

    /**
     * 初始化相机
     */
    private void initCamera(){

        LogUtil.d(TAG, "initCamera() called");

        if (mActivity == null) {
            return;
        }
        // Must come before startPreview, which asks CameraXHelper whether any camera device
        // exists.
        CameraXHelper.getInstance().init(mActivity);

        //获取相机句柄
        cameraProviderFuture = ProcessCameraProvider.getInstance(mActivity);

        // The future is created even without permission, so a later grant can bind without calling
        // initCamera again.
        if (isCameraPermissionsGranted()) {
            LogUtil.d(TAG, "initCamera() called have camera permiss");
            initCameraStatus();
        } else {
            stopCamera();
        }
    }

    private void initCameraStatus() {
        LogUtil.d(TAG, "initCameraStatus() called isStartPreviewed is " + isStartPreviewed);
        if (isStartPreviewed) {
            // Passes false so a restored "camera on" state does not force the sheet open.
            startCamera(false);
        } else {
            stopCamera();
        }
    }


    private void initSpeaker() {
        // Reapplies the flag so the icon matches and the value is saved.
        setSpeakerEnable(isSpeakerOn);
    }

    public boolean isCameraPermissionsGranted() {
        if (permissionUtil != null) {
            return permissionUtil.isCameraPermissionsGranted();
        }
        // Returns false until initData has created permissionUtil.
        return false;
    }

    public boolean isAudioPermissionsGranted() {
        if (permissionUtil != null) {
            return permissionUtil.isAudioPermissionsGranted();
        }
        return false;
    }

    /**
     * 扬声器 生效
     */
    private void setSpeakerEnable(boolean enable) {
        // Only the flag and icon change here; no audio routing happens in this class. The value
        // reaches others through saveSwitchConfig.
        isSpeakerOn = enable;
        if(ivSpeaker != null){
            ivSpeaker.setImageResource(enable ?
                    R.drawable.meetingsdk_icon_speaker_open_pre_pad :
                    R.drawable.meetingsdk_icon_speaker_close_pre_pad
            );
        }

        saveSwitchConfig();
    }

    private boolean isPerViewClose() {
        // True only for the collapsed state. Half-expanded, dragging and settling all count as
        // open.
        return mCurSheetStatus == BottomSheetBehavior.STATE_COLLAPSED || mCurSheetStatus == BottomSheetBehavior.STATE_COLLAPSED;
    }


    private boolean isPreViewExpand() {
        return mCurSheetStatus == BottomSheetBehavior.STATE_EXPANDED;
    }


    /** 上拉时过程 监听mark_bg 标记背景 **/
    private void onMarkBg(float slideOffset) {

        ThreadManager.getInstance().runOnUi(new Runnable() {
            @Override
            public void run() {
                try {

                    // Maps an offset of 0..1 to an alpha of 0..153. For example, 0.5 gives 76,
                    // which is hex "4c", so the color is "#4c000000". 0.03 gives 4, which is
                    // padded to "04". A negative offset gives an eight-digit hex string;
                    // parseColor rejects it, and the catch leaves both colors unchanged.
                    int alpha = (int) (slideOffset * 153.0f);

                    String tempAlpha = Integer.toHexString(alpha);

                    // Pads one-digit values so the string is always #AARRGGBB with a two-digit
                    // alpha.
                    if (TextUtils.isEmpty(tempAlpha)) {
                        tempAlpha = "00";
                    } else if (tempAlpha.length() == 1) {
                        tempAlpha = "0" + tempAlpha;
                    }

                    String color = "#" + tempAlpha + "000000";

                    if (mMarkBg != null) {
                        mMarkBg.setBackgroundColor(Color.parseColor(color));
                    }

                    if(mCallback != null){
                        // The status bar is given the same translucent black, so it darkens
                        // together with the scrim.
                        mCallback.setStatusBarColor(color, true);
                    }

                } catch (Exception e) {
                }
            }
        });
    }

    /** 显示mark_bg **/
    private void showMarkBg() {
        LogUtil.d(TAG, "showMarkBg() called");
        // An offset of 1.0 gives alpha 153, which is "#99000000".
        onMarkBg(1.0f);
    }

    /** 隐藏mark_bg **/
    private void hideMarkBg() {
        LogUtil.d(TAG, "hideMarkBg() called");
        // An offset of 0.0 gives "0", padded to "#00000000", which is fully transparent.
        onMarkBg(0.0f);
    }

    /** 上拉触发一次 处理逻辑**/
    private void onPullUp() {
        LogUtil.d(TAG, "onPullUp() called");

        // Runs early in the drag. The camera preview binds while the sheet is still moving, and
        // expandCheck later covers any case this missed.
        if(isStartPreviewed){
            startPreview();
        }else{
            showPersonalPage();
        }
    }

    /**
     * 展开的交互
     */
    private void onExpand(){
        LogUtil.d(TAG, "onExpand() called");
        // The tips show first so their 5000 ms timer starts as soon as the sheet opens.
        showOptTips();
        expandCheck();

        showMarkBg();

        setGuideIconByExpand();

        // This runs after mCurSheetStatus has become EXPANDED, so startAudio registers the volume
        // meter.
        startAudioCollectionIfNeed();
    }

    /**
     * 折叠的交互
     */
    private void onFold(){
        LogUtil.d(TAG, "onFold() called");
        // A manual close resets isShowedTips, so the next expansion shows the tips again.
        closeOptTips(false);

        if(isStartPreviewed){
            // Only unbinds and hides the preview. isStartPreviewed stays true, so the next pull-up
            // restarts it.
            stopPreview(false);
        }

        hidePersonalPage();

        hideMarkBg();

        setGuideIconByFold();

        // Releases the microphone but keeps isMicroOpen, so onExpand can restart it.
        stopAudioCollectionIfNeed();
    }

    private void onDropDown() {
        LogUtil.d(TAG, "onDropDown() called");
    }

    /**
     * 展开时 校对相应的ui展示
     */
    private void expandCheck(){
        // Makes sure the right page is visible once expanded. This covers expansions with no
        // pull-up slide, such as startCamera(true), which turns off the pull-up listener.
        if(isStartPreviewed){
            ThreadManager.getInstance().runOnUi(() -> {
                if (mFlVideoPreviewContainer != null &&
                        mFlVideoPreviewContainer.getVisibility() != View.VISIBLE ) {
                    LogUtil.d(TAG, "expandCheck startPreview");
                    // Like the other camera and audio starts on the sheet path, this runs only on
                    // API 23 and above.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        startPreview();
                    }
                }
            });
        }else{
            ThreadManager.getInstance().runOnUi(() -> {
                if (mPersonalContainer != null &&
                        mPersonalContainer.getVisibility() != View.VISIBLE ) {
                    LogUtil.d(TAG, "expandCheck showPersonal");
                    showPersonalPage();
                }
            });
        }
    }

    private void setGuideIconByExpand() {
        LogUtil.d(TAG, "setGuideIconByExpand() called");
        ThreadManager.getInstance().runOnUi(() -> {
            if (mIvGuide != null) {
                mIvGuide.setImageResource(R.drawable.meetingsdk_preview_expand_down);
            }
        });
    }

    private void setGuideIconByFold() {
        LogUtil.d(TAG, "setGuideIconByFold() called");
        ThreadManager.getInstance().runOnUi(() -> {
            if (mIvGuide != null) {
                mIvGuide.setImageResource(R.drawable.meetingsdk_preview_expand_up);
            }
        });
    }

    /**
     * mMarkPreView covers the video area for 500 ms after the page is shown, then is hidden.
     */
    private void showVideoPage() {
        LogUtil.d(TAG, "showVideoPage() called");
        ThreadManager.getInstance().runOnUi(new Runnable() {
            @Override
            public void run() {
                if (mFlVideoPreviewContainer != null) {
                    mFlVideoPreviewContainer.setVisibility(View.VISIBLE);
                }
                if (mMarkPreView != null) {
                    mMarkPreView.setVisibility(View.VISIBLE);
                }
            }
        });

        // The delayed hide runs even if hideVideoPage is called within the 500 ms.
        ThreadManager.getInstance().runOnUiDelayed(() -> {
            LogUtil.d(TAG, "showVideoPage | hide preview mark");
            if (mMarkPreView != null) {
                mMarkPreView.setVisibility(View.INVISIBLE);
            }
        }, 500);
    }

    /**
     * Uses INVISIBLE, not GONE, so the container keeps its size in the layout.
     */
    private void hideVideoPage() {
        LogUtil.d(TAG, "hideVideoPage() called");
        ThreadManager.getInstance().runOnUi(new Runnable() {
            @Override
            public void run() {
                if (mFlVideoPreviewContainer != null) {
                    mFlVideoPreviewContainer.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void showPersonalPage() {
        LogUtil.d(TAG, "showPersonalPage() called");
        ThreadManager.getInstance().runOnUi(() -> {
            if (mPersonalContainer != null) {
                mPersonalContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hidePersonalPage() {
        LogUtil.d(TAG, "hidePersonalPage() called");
        ThreadManager.getInstance().runOnUi(() -> {
            if (mPersonalContainer != null) {
                mPersonalContainer.setVisibility(View.INVISIBLE);
            }
        });
    }

    /** 显示tips提示  **/
    private void showOptTips() {

        LogUtil.d(TAG, "showOptTips() called isShowedTips = " + isShowedTips);

        // Prevents repeat tips and repeat timers during one expansion.
        if (isShowedTips) {
            //tips 显示过了。
            return;
        }

        // A null speaker view means initView has not run, so nothing is shown or scheduled.
        if (mViewSpeaker == null) {
            return;
        }

        isShowedTips = true;

        showTipDialog();

        //延时关闭tips显示
        if (mMainHandler != null) {
            Message message = mMainHandler.obtainMessage();
            message.what = KEY_CLOSE_OPT_TIPS;
            // After 5000 ms the handler calls closeOptTips(true), which hides the tips but keeps
            // isShowedTips true.
            mMainHandler.sendMessageDelayed(message, 5000);
        }
    }

    /** 关闭tips显示 **/
    private void closeOptTips(boolean isAuto) {

        LogUtil.d(TAG, "closeOptTips() called with: isAuto = [" + isAuto + "]");

        // Automatic closes keep the flag, so the tips stay hidden for the rest of this expansion.
        if (!isAuto) {
            isShowedTips = false;
        }

        if (mMainHandler != null) {
            // Removes any pending auto-close so an old message cannot hide tips shown later.
            mMainHandler.removeMessages(KEY_CLOSE_OPT_TIPS);
        }

        hideTipDialog();
    }

    private void showTipDialog() {
        // isShown is true only if the view and all its ancestors are visible, so a visible tip
        // inside a hidden parent is still posted.
        if (mOptTipsDialog != null && mOptTipsDialog.isShown()) {
            return;
        }
        if (mOptTipsDialog != null) {
            // The visibility change is posted to the view's queue, which runs on the UI thread.
            mOptTipsDialog.post(() -> mOptTipsDialog.setVisibility(View.VISIBLE));
        }
    }

    private void hideTipDialog() {
        if (mOptTipsDialog != null) {
            mOptTipsDialog.post(() -> mOptTipsDialog.setVisibility(View.GONE));
        }
    }

    private void startAudioCollectionIfNeed() {
        try {

            LogUtil.d(TAG, "startAudioCollectionIfNeed() called isMicroOpen = " + isMicroOpen);

            // Starts audio only if the user left the microphone on.
            if (isMicroOpen && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                startAudio();
            }
        } catch (Exception e) {
        }
    }

    private void stopAudioCollectionIfNeed() {
        try {

            LogUtil.d(TAG, "stopAudioCollectionIfNeed() called isMicroOpen = " + isMicroOpen);

            // Releases audio but keeps isMicroOpen, so a later expand or resume can start it
            // again.
            if (isMicroOpen) {
                AudioHelper.getInstance().release();
            }
        } catch (Exception e) {

        }
    }

    private void stopCameraCollectionIfNeed() {
        try {

            LogUtil.d(TAG, "stopCameraCollectionIfNeed() called isStartPreviewed = " + isStartPreviewed);

            // Unbinds without changing isStartPreviewed, so the camera choice is kept across pause
            // and destroy.
            if (isStartPreviewed && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                stopPreview(false);
            }
        } catch (Exception e) {
        }

    }

    /**
     * 开启音频
     */
    private void startAudio() {
        // Sets the flag and icon, then starts volume metering only while the sheet is fully
        // expanded.
        if (mActivity == null) {
            return;
        }

        isMicroOpen = true;

        if(ivMicro != null){
            // Restores full opacity in case a forced stop left the icon at another alpha.
            ivMicro.setAlpha(1.0f);
            ivMicro.setImageResource(R.drawable.meetingsdk_icon_microphone_open_pre_pad);
        }

        // While collapsed, only the flag and icon change; onExpand calls
        // startAudioCollectionIfNeed to begin metering later.
        if (isPreViewExpand()) {
            AudioHelper.getInstance().getNoiseLevel();
            AudioHelper.getInstance().setCallback(new AudioHelper.Callback() {
                @Override
                public void onVolume(double volumeLevel) {
                    if (ivMicro != null) {
                        // The volume callback may arrive off the UI thread, so the icon update is
                        // posted to the view.
                        ivMicro.post(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again when the post runs: the microphone may have been
                                // turned off in between, and a late volume level would otherwise
                                // replace the closed icon.
                                if (ivMicro == null || !isMicroOpen) {
                                    return;
                                }
                                // volumeLevel is cut to an int before choosing the level icon.
                                ivMicro.setImageResource(MeetingBusinessUtil.getLocalAudioVolumeResIdForPrePage((int) volumeLevel));
                            }
                        });
                    }
                }
            });
        }

        saveSwitchConfig();
    }

    /**
     * 关闭音频
     */
    private void stopAudio(boolean isForce){
        // Releases audio even if it was never started.
        AudioHelper.getInstance().release();//释放资源

        isMicroOpen = false;

        if(ivMicro != null){
            ivMicro.setImageResource(R.drawable.meetingsdk_icon_microphone_close_pre_pad);
            // Only a non-forced stop resets the alpha. A forced stop, used when permission is
            // missing, keeps the alpha as it was.
            if(!isForce){
                ivMicro.setAlpha(1.0f);
            }
        }
        saveSwitchConfig();
    }

    /**
     * needExpand is true only from the camera button. It opens a collapsed sheet and turns off
     * pull-up handling so onPullUp does not start a second preview.
     */
    private void startCamera(boolean needExpand) {
        LogUtil.d(TAG, "startCamera() called isSwitch = " + needExpand +
                "    isPerViewClose = " + isPerViewClose());

        if(needExpand && isPerViewClose()){

            //不再监听上拉动作
            isListenerPullUpSlide = false;
            if(mBottomSheetBehavior != null){
                mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }

        // Set before the check below, so if expandCheck runs on reaching expanded, it sees the
        // camera as on and starts the preview.
        isStartPreviewed = true;

        // If the state callback has already moved mCurSheetStatus away from collapsed, the preview
        // starts here; otherwise expandCheck starts it on reaching expanded.
        if(!isPerViewClose()){
            startPreview();
        }
        refreshCameraIcon();
        saveSwitchConfig();
    }

    private void startPreview() {
        LogUtil.d(TAG, "startPreview");
        // Needs initCamera to have created the future.
        if (mActivity == null || cameraProviderFuture == null) {
            return;
        }

        if (hasAvailableCameraDevice()) {
            // The listener runs on the main executor once the provider is ready, or right away if
            // the future is already done.
            cameraProviderFuture.addListener(() -> {
                try {
                    //这里拿到 processCameraProvider 并不能直接使用，因为这是全局的，要使用还得绑定 lifecycleOwner 状态
                    ProcessCameraProvider cameraProvider = cameraProviderFuture.get();

                    bindPreview(cameraProvider);

                    // The pages swap only after binding succeeds. An exception leaves the personal
                    // page in place.
                    hidePersonalPage();
                    showVideoPage();

                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "startPreview have exception");
                }
            }, ContextCompat.getMainExecutor(mActivity));
        }
    }

    /**
     * Binds one Preview use case to the fragment's lifecycle, so CameraX stops the camera when the
     * fragment stops.
     */
    private void bindPreview(@NonNull ProcessCameraProvider cameraProvider) {
        LogUtil.d(TAG, "bindPreview() called");
        if (mPreviewView == null) {
            return;
        }

        LogUtil.d(TAG, "bindPreview() called | lensFacing = " + lensFacing);
        //现在拿到了 ProcessCameraProvider，需要使用此来绑定 activity/fragment 的生命周期
        //1、获取预览对象
        Preview preview = new Preview.Builder()
                .build();
        //2、按 lensFacing 选择前置或后置摄像头
        final CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(lensFacing)
                .build();
        //3、解绑之前的所有 useCase
        cameraProvider.unbindAll();

        //4、链接预览视图与预览 useCase ，把 PreviewView 的 SurfaceProvider 赋值给 preview 的 SurfaceProvider，这样就可以显示相机预览的视图了
        preview.setSurfaceProvider(mPreviewView.getSurfaceProvider());
        //5、遵顼设置的生命周期，将生命周期感知相机控制器绑定到 activity/fragment
        cameraProvider.bindToLifecycle(mFragment, cameraSelector, preview);
    }

    /**
     * isSwithCamera=true only unbinds the camera and leaves the pages as they are. The deferred
     * re-call passes true, so the pages are not changed a second time.
     */
    private void stopPreview(boolean isSwithCamera){
        LogUtil.d(TAG, "stopPreview");
        if (!isSwithCamera) {
            hideVideoPage();
        }

        // The personal page replaces the video only when the sheet is fully expanded; on a
        // collapse it stays hidden.
        if (isPreViewExpand() && !isSwithCamera) {
            showPersonalPage();
        }

        if (cameraProviderFuture == null) {
            return;
        }
        // If the provider is not ready yet, this method runs again on the main thread when it is,
        // to do the unbind.
        if (!cameraProviderFuture.isDone()) {
            if (mActivity != null) {
                cameraProviderFuture.addListener(() -> stopPreview(true), ContextCompat.getMainExecutor(mActivity));
            }
            return;
        }
        try {
                // The future is done here, so get() returns without blocking.
                ProcessCameraProvider processCameraProvider =
                        cameraProviderFuture.get();
                processCameraProvider.unbindAll();//卸载与 processCameraProvider关联的所有的 useCase
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "stopPreview have exception");
        }
    }

    /**
     * Depends on CameraXHelper.init having run in initCamera.
     */
    private boolean hasAvailableCameraDevice() {
        return CameraXHelper.getInstance().hasCameraDevices();
    }

    private void refreshCameraIcon(){
        LogUtil.d(TAG, "refreshCameraIcon() called");
        // Without permission the icon always shows closed, whatever the flag says, and its alpha
        // is left as it is.
        if (!isCameraPermissionsGranted()) {
            if (ivCamera != null) {
                //没有权限的时候 摄像头是关闭的
                ivCamera.setImageResource(R.drawable.meetingsdk_icon_camera_close_pre_pad);
            }
        } else if(isStartPreviewed){
            if(ivCamera != null){
                ivCamera.setImageResource(R.drawable.meetingsdk_icon_camera_open_pre_pad);
                ivCamera.setAlpha(1.0f);
            }
        }else{
            if(ivCamera != null){
                ivCamera.setImageResource(R.drawable.meetingsdk_icon_camera_close_pre_pad);
                ivCamera.setAlpha(1.0f);
            }
        }
    }

    private void stopCamera() {
        LogUtil.d(TAG, "stopCamera() called");
        // The flag is cleared first so the icon refresh shows closed and the save writes camera=0.
        isStartPreviewed = false;
        stopPreview(false);
        refreshCameraIcon();
        saveSwitchConfig();
    }

    private void switchAudioStatus() {
        Log.d(TAG, "switchAudioStatus() called isMicroOpen is " + isMicroOpen);
        if (isMicroOpen) {
            // Turning off passes true for force when permission has been revoked.
            stopAudio(!isAudioPermissionsGranted());
        } else {
            if (isAudioPermissionsGranted()) {
                startAudio();
            } else {
                LogUtil.d(TAG, "switchAudioStatus() called no audio permission request");
                // isMicroOpen is not changed here. On grant, the callback runs initAudioStatus
                // with the flag as it is.
                requestPermissionsInner(Manifest.permission.RECORD_AUDIO);
            }
        }
    }

    private void switchCameraStatus() {
        LogUtil.d(TAG, "switchCameraStatus() called isStartPreviewed is " + isStartPreviewed);
        if (isStartPreviewed) {
            stopCamera();
        } else {
            if (isCameraPermissionsGranted()) {
                LogUtil.d(TAG, "switchCameraStatus() called have permission");
                startCamera(true);
            } else {
                LogUtil.d(TAG, "switchCameraStatus() called no permission");
                // As with audio, the grant callback applies the current isStartPreviewed through
                // initCameraStatus.
                requestPermissionsInner(Manifest.permission.CAMERA);
            }
        }
    }

    /**
     * Android sends empty arrays when the request is interrupted; such results are dropped.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissions == null || permissions.length == 0) {
            return;
        }

        if (permissionUtil != null) {
            permissionUtil.handlePermission(requestCode, grantResults);
        }
    }

    public void requestPermissionsInner(String permission) {
        if(permissionUtil != null){
            permissionUtil.requestPermissions(permission);
        }
    }

    /**
     * Called on SHOW. After the skipped first call, it reapplies the current flags so audio and
     * camera match them again.
     */
    public void onResume() {
        LogUtil.d(TAG, "onResume | isFirstResume = " + isFirstResume);
        if (isFirstResume) {
            isFirstResume = false;
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            initAudioStatus();
            initCameraStatus();
        }
    }

    /**
     * Releases the microphone and camera but keeps their flags. Collapsing the sheet also fires
     * onFold through the sheet callback on API 23 and above.
     */
    public void onPause() {
        LogUtil.d(TAG, "onPause");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            stopAudioCollectionIfNeed();
            stopCameraCollectionIfNeed();
        }
        if(mBottomSheetBehavior!=null){
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * closeOptTips(false) also removes the pending auto-close message from mMainHandler.
     */
    public void onDestroyView() {
        LogUtil.d(TAG, "onDestroyView");
        if (permissionUtil != null) {
            permissionUtil.destroy();
        }
        closeOptTips(false);

        stopAudioCollectionIfNeed();
        stopCameraCollectionIfNeed();

        UserInfoApiManager.getInstance().cancelTag();
    }

    /**
     * Back closes an open sheet and consumes the press; when collapsed, it returns false so the
     * host handles back.
     */
    @Override
    public boolean onFragmentBackPressed() {
        //返回的时候，如果是预览页，就返回闭合的底部折叠界面
        if (mBottomSheetBehavior != null && (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED || mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HALF_EXPANDED)) {
            mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            // Hides the tips now. isShowedTips and the pending message are reset when the collapse
            // reaches onFold.
            hideTipDialog();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {

        // Taps are ignored when no activity was available at construction.
        if(mActivity == null){
            return;
        }

        int id = v.getId();
        if(id == R.id.fl_micro){
            switchAudioStatus();
        }else if(id == R.id.fl_speaker){
            setSpeakerEnable(!isSpeakerOn);
        }else if(id == R.id.fl_camera){
            switchCameraStatus();
        }else if(id == R.id.fl_switch_camera){
            switchCamera();
        }
    }



    /**
     * 切换前后置摄像头
     */
    private void switchCamera() {
        // Passing true unbinds the camera but keeps the video page visible during the switch.
        if (isStartPreviewed) {//如果是正在预览的状态
            stopPreview(true);//就停止预览
        }

        // Any value other than BACK becomes BACK. For example, the default 0 (front) becomes back,
        // and back becomes front.
        if (lensFacing == CameraSelector.LENS_FACING_BACK) {
            lensFacing = CameraSelector.LENS_FACING_FRONT;
        } else {
            lensFacing = CameraSelector.LENS_FACING_BACK;
        }

        startPreview();
        // Saves the new lensFacing under "camera_front".
        saveSwitchConfig();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Copies focus to the icon's selected state, so selector drawables can highlight the
        // focused toggle.
        int id = v.getId();
        if(id == R.id.fl_micro){
            ivMicro.setSelected(hasFocus);
        }else if(id == R.id.fl_speaker){
            ivSpeaker.setSelected(hasFocus);
        }else if(id == R.id.fl_camera){
            ivCamera.setSelected(hasFocus);
        }
    }


    /**
     * Rereads the shared map, for example after another screen changed it, and applies the values
     * to audio, camera and speaker.
     */
    public void refreshSwitchConfig() {

        getSwitchConfig();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            initAudioStatus();
            initCameraStatus();
            initSpeaker();
        }
    }

    @Override
    public void saveSwitchConfig(){
        saveSwitchConfig(false);
    }

    /**
     * save Switch config
     */
    public void saveSwitchConfig(boolean isForce){ //在切换前、后置摄像头、切换麦克风， 更改扬声器， 设置摄像头的时候触发

        LogUtil.d(TAG, "saveSwitchConfig() called with: force = [" + isForce + "]");

        if (meetingViewModel != null) {
            // Without force, changes made while the fragment is not resumed, such as the stops
            // during initData, leave the stored map unchanged.
            if ((mFragment != null && mFragment.isResumed()) || isForce) {
                if (meetingViewModel.getPreSwitchConfig() != null){
                    // The existing map is updated and passed back to setValue, so the LiveData
                    // notifies its observers.
                    HashMap<String, Integer> preSwitchConfig = meetingViewModel.getPreSwitchConfig().getValue();
                    if (preSwitchConfig == null) {
                        preSwitchConfig = new HashMap<>();
                    }
                    preSwitchConfig.put("microphone", isMicroOpen? 1 : 0);
                    preSwitchConfig.put("speaker", isSpeakerOn? 1 : 0);
                    preSwitchConfig.put("camera", isStartPreviewed? 1 : 0);
                    // lensFacing is stored as its int value next to the three 0/1 switches.
                    preSwitchConfig.put("camera_front", lensFacing);
                    meetingViewModel.getPreSwitchConfig().setValue(preSwitchConfig);
                }
            }
        }
    }


    /**
     * Loading goes through mCallback, with the default head drawable passed in. Nothing happens
     * when there is no callback.
     */
    public void setPersonalIcon(String personalIcon) {
        if(mCallback != null){
            mCallback.loadImage(personalIcon, mPersonalIcon, R.drawable.meetingsdk_icon_head);
        }
    }
}
