/*
 * Drives the meeting top bar for the tablet landscape layout. It binds the bar's views, then in
 * onViewCreated builds the view model, popups and duration timer before registering LiveData and
 * data-engine observers, so those objects exist when callbacks first fire. The first meeting info
 * starts the elapsed-time display, and every update refreshes menu visibility and the
 * cloud-recording tag. Share, file and layout changes recompute the share jump tip. Avatar menu
 * entries collect in one id-sorted list fed by user-info and time-bill results, and onDestroy
 * dismisses popups, stops the timer and drops pending messages.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.top.pad;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import cn.norvavio.yun.meeting.common.bean.bus.MeetingInfoBus;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBase;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBean;
import cn.norvavio.yun.meeting.common.bean.bus.YunRecordInfoBus;
import cn.norvavio.yun.meeting.common.bean.config.FunctionConfigManager;
import cn.norvavio.yun.meeting.common.bean.server.MeetingGetInfoResponse;
import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meeting.common.net.http.request.MeetingCommonHttpManager;
import cn.norvavio.yun.meetingbase.MeetingHandler;
import cn.norvavio.yun.meetingbase.bean.TimeBillBatchData;
import cn.norvavio.yun.meetingbase.bean.chat.GetUserInfoResult;
import cn.norvavio.yun.meetingbase.common.ThreadManager;
import cn.norvavio.yun.meetingbase.util.AppUtil;
import cn.norvavio.yun.meetingbase.util.log.MeetingSDKLogUtils;
import cn.norvavio.yun.meetingbase.widget.roundedimageview.RoundedImageView;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.bean.eventbus.JumpToShareEvent;
import cn.norvavio.yun.meetingsdk.bean.meetingmain.PopupMenuBean;
import cn.norvavio.yun.meetingsdk.bean.user.AccountInfo;
import cn.norvavio.yun.meetingsdk.ui.home.pad.top.popupwindow.PersonalPopMenuTool;
import cn.norvavio.yun.meetingsdk.ui.home.pad.top.util.TimeDurationTool;
import cn.norvavio.yun.meetingsdk.ui.home.view.IHomeMainTopView;
import cn.norvavio.yun.meetingsdk.ui.home.viewmodel.HomeMainTopViewModel;
import cn.norvavio.yun.meetingsdk.ui.meeting.Iinterface.IMeetingClickCallback;
import cn.norvavio.yun.meetingsdk.ui.meeting.index.viewModel.MeetingDataBase;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.plugin.IMeetingEngineDispatcher;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.top.MeetingTopBaseView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.top.pad.popupwindow.MultiDevicesListPopUpWindow;
import cn.norvavio.yun.meetingsdk.ui.viewmodel.MeetingViewLayoutViewModel;
import cn.norvavio.yun.meetingsdk.util.MeetingBusinessUtil;
import cn.norvavio.yun.meetingsdk.web.IFragmentCallback;
import cn.norvavio.yun.meetingsdk.web.IWebMeetingCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * @describe 平板横屏-顶部栏
 */
public class MeetingTopPadView extends MeetingTopBaseView implements IHomeMainTopView, View.OnClickListener,
        Handler.Callback {

    private static final String TAG = "MeetingTopPadView";

    private View mRootView;
    /**
     * Created in initData, and observeVerDataSource dereferences it, so initData must assign it
     * before observing.
     */
    private HomeMainTopViewModel mViewModel;

    private LinearLayout llTopLogo;
    /**
     * 标题
     */
    private TextView tvTitle;
    /**
     * 展开小箭头
     */
    private ImageView ivArrowSpread;
    /**
     * logo
     */
    private ImageView ivLogo;
    /**
     * 展开小箭头
     */
    private ImageView ivArrow;
    /**
     * 时长
     */
    private TextView tvMeetingDuration;
    /**
     * 右侧的icon
     */
    private TextView ivSwitchCamera;
    private TextView ivHelp;
    private TextView ivScan;
    private TextView ivMultiDevice;
    private TextView ivMinimized;
    private RoundedImageView mAvatarIv;

    /**
     * 云录制功能
     */
    private View tvRecording;
    /**
     * 云录制和共享分隔线
     */
    private View vDivide;
    /**
     * 正在发言提示
     */
    private TextView tvNoiseMaker;
    /**
     * 当前投屏数
     */
    private TextView tvDeviceNum;
    /**
     * Share tip container; its tag holds the Boolean enableFlush value set in updateJumpToView and
     * read on click to decide whether ivJumpTo spins.
     */
    private LinearLayout llJumpTo;
    private TextView tvJumpTo;
    private ImageView ivJumpTo;
    // 会中时间
    private TimeDurationTool timeDurationTool;
    // 右侧操作相关PopWindow
    private PersonalPopMenuTool personalPopMenuTool;
    // 投屏设备列表PopWindow
    private MultiDevicesListPopUpWindow multiDevicesListPopUpWindow;
    /**
     * Client callback fetched in initData; until then setAvatar and updateMinifyViewVisible do
     * nothing.
     */
    private IWebMeetingCallback mCallback;
    /**
     * Captured once in initData; reportIllegal stops while it is null, although showReportFragment
     * fetches its own copy from the app.
     */
    private IFragmentCallback mFragmentCallback;

    // 是否首次获取会议信息
    private boolean isFirstGetMeetingInfo = true;
    /**
     * Entries for the avatar popup, kept in ascending id order by addPopupMenu and emptied in
     * onDestroy; onClick hands this same list to the popup on each tap.
     */
    private final List<PopupMenuBean> popupMenuBeanList = Collections.synchronizedList(new ArrayList<>());

    private static final int CLEAR_SPEAKER_WHAT = 10;
    private static final int LONG_PRESS_WHAT = 19;
    /**
     * Delay in milliseconds before a queued CLEAR_SPEAKER_WHAT message wipes the speaker label.
     */
    private static final int WHAT_DELAY_TIME = 3 * 1000; //谁在发言消息延时3秒消失

    /**
     * Main-looper handler that only clears the speaker label; onDestroy removes its messages and
     * sets it to null, which is why senders check for null first.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (CLEAR_SPEAKER_WHAT == msg.what) {
                if (tvNoiseMaker != null) {
                    tvNoiseMaker.setText("");
                }
            }
        }
    };

    @Override
    public void setUserInfoPopWindow(GetUserInfoResult accountInfo) {
        // Work is posted to the UI thread, and a null result adds no entries.
        ThreadManager.getInstance().runOnUi(() -> {
            if (null == accountInfo) {
                return;
            }
            // userID is captured here, so the copy action copies the ID shown when the entry was
            // built; an empty nickname falls back to "-", and the subtitle reads like "ID: 123".
            final String userID = accountInfo.userID;
            // 列表基础信息
            PopupMenuBean userNameBean = new PopupMenuBean(401,
                    !TextUtils.isEmpty(accountInfo.getNike())
                            ? accountInfo.getNike() : "-",
                    "ID: " + userID);
            userNameBean.runnable = () -> {
                // 拷贝到粘贴板
                IMeetingEngineDispatcher engine = mEngine;
                // mEngine is read into a local when the entry is tapped; with no engine the tap
                // does nothing.
                if (engine != null) {
                    engine.copyToClipboard(userID);
                }
            };
            addPopupMenu(userNameBean);
            // 上传日志入口
            MeetingSDKLogUtils.Config config = MeetingSDKLogUtils.Config.getInstance(AppUtil.getApp());
            if (config.isLogSwitch()) { // 日志开关开启才显示
                // When the switch is off no entry is added, but one added by an earlier call stays
                // in the list.
                PopupMenuBean uploadLog = new PopupMenuBean(407,
                        "上传日志", null);
                uploadLog.runnable = () -> uploadLogFiles(getDefaultUploadStatusListener());
                addPopupMenu(uploadLog);
            }
        });
    }

    /**
     * 添加举报菜单
     */
    private void adReportIllegalMenu() {
        // Uses id 420, so the sort in addPopupMenu places it after entries with smaller ids such
        // as 401 and 407.
        PopupMenuBean reportBean = new PopupMenuBean(420, getStringByRsId(R.string.meetingsdk_me_report), null);
        reportBean.runnable = () -> reportIllegal();
        addPopupMenu(reportBean);
    }

    private void addPopupMenu(PopupMenuBean newBean){
        // Removing before adding means an entry that PopupMenuBean.equals matches is replaced
        // instead of duplicated; the re-sort keeps ids ascending, e.g. adding 403 to [401, 407]
        // gives [401, 403, 407].
        popupMenuBeanList.remove(newBean);
        popupMenuBeanList.add(newBean);
        Collections.sort(popupMenuBeanList, new Comparator<PopupMenuBean>() {
            @Override
            public int compare(PopupMenuBean a, PopupMenuBean b) {
                return (a.id - b.id);
            }
        });
    }

    @Override
    public void setAvatar(String avatarUrl) {
        // Runs on the UI thread; an empty URL or a missing client callback leaves the current
        // image, and the default avatar drawable is passed to loadImage as the placeholder.
        ThreadManager.getInstance().runOnUi(new Runnable() {
            @Override
            public void run() {
                if (null != mAvatarIv) {
                    if (!TextUtils.isEmpty(avatarUrl) && mCallback != null) {
                        mCallback.loadImage(avatarUrl, mAvatarIv, R.drawable.ic_index_default_avatar);
                    }
                }
            }
        });
    }


    @Override
    public void handleEvent(String eventName, Map<String, Object> map) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.meetingsdk_fragment_meeting_topbar;
    }

    @Override
    public void initViews(View view) {
        // Without a view no fields are bound; the title and logo are filled at once because their
        // content comes from the app, not the meeting.
        if(view == null){
            return;
        }
        mAvatarIv = view.findViewById(R.id.iv_avatar);
        tvNoiseMaker = view.findViewById(R.id.tv_noise_maker);

        llTopLogo = view.findViewById(R.id.ll_logo);
        tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(AppUtil.getInstance().getAppName());
        ivLogo = view.findViewById(R.id.iv_logo);
        ivLogo.setBackgroundResource(AppUtil.getInstance().getAppLogoId());
        ivArrow = view.findViewById(R.id.iv_top_arrow_down);

        tvMeetingDuration = view.findViewById(R.id.tv_meeting_duration);
        ivArrowSpread = view.findViewById(R.id.iv_top_arrow_down);

        ivSwitchCamera = view.findViewById(R.id.iv_switch_camera);
        ivHelp = view.findViewById(R.id.iv_fg);
        ivScan = view.findViewById(R.id.iv_scan);
        ivMultiDevice = view.findViewById(R.id.iv_multi_device);
        tvDeviceNum = view.findViewById(R.id.tv_device_num);

        tvRecording = view.findViewById(R.id.tv_yun_record);
        vDivide = view.findViewById(R.id.v_divider);

        llJumpTo = view.findViewById(R.id.ll_share_content_tip);
        tvJumpTo = view.findViewById(R.id.tv_share_content_jump);
        ivJumpTo = view.findViewById(R.id.iv_share_content_jump);
        // 最小化
        ivMinimized = view.findViewById(R.id.iv_minimized);
    }

    @Override
    public void setListener() {
        // Assumes initViews found all these views. The logo's listener is attached only in
        // updateTopMenuVisible, so the logo ignores taps until the first meeting info arrives.
        ivHelp.setOnClickListener(this);
        ivMultiDevice.setOnClickListener(this);
        ivScan.setOnClickListener(this);
        ivSwitchCamera.setOnClickListener(this);
        mAvatarIv.setOnClickListener(this);
        llJumpTo.setOnClickListener(this);
        ivMinimized.setOnClickListener(this);
    }

    public void initData() {
        // Scoped to this fragment, so the view model lives as long as the fragment does.
        mViewModel = new ViewModelProvider(this).get(HomeMainTopViewModel.class);
        // Popups and the timer are built before observeVerDataSource because its click callback
        // and observers use them.
        personalPopMenuTool = new PersonalPopMenuTool(getActivity());
        multiDevicesListPopUpWindow = new MultiDevicesListPopUpWindow(getActivity());
        // The timer is given this fragment; startChronometer is only called from
        // notifyMeetingInfoUpdate.
        timeDurationTool = new TimeDurationTool(this);

        mCallback = MeetingSDKApp.getInstance().getClientCallback();
        mFragmentCallback = MeetingSDKApp.getInstance().getFragmentCallback();

        // Observers are registered before getData starts the requests, so the results reach
        // observers already in place.
        observeVerDataSource();
        getData();

        // Minimize button visibility is set only here, once per view creation.
        updateMinifyViewVisible();
    }

    private void getData() {
        if (null != mViewModel) {
            mViewModel.getTimeBill();
            mViewModel.getUserInfo();
        }
    }

    /**
     * 观察 ViewModel 网络请求返回的数据
     */
    private void observeVerDataSource() {
        // 投屏弹窗点击事件监听
        if (null != multiDevicesListPopUpWindow) {
            // Type 1 opens fragment 12 and type 2 calls engine.onClickScanTv, both only when the
            // fragment callback exists; the popup is dismissed whatever the type.
            multiDevicesListPopUpWindow.setClickCallBack(type -> {
                IFragmentCallback callback = MeetingSDKApp.getInstance().getFragmentCallback();
                if (null != callback) {
                    if (type == 1) {
                        callback.showFragment(12, "");
                    } else if (type == 2) {
                        IMeetingClickCallback engine = mEngine;
                        if (null != engine) {
                            engine.onClickScanTv();
                        }
                    }
                }
                if (null != multiDevicesListPopUpWindow) {
                    multiDevicesListPopUpWindow.dismiss();
                }
            });
        }
        MutableLiveData<AccountInfo> userInfoLiveData = mViewModel.getUserInfoLiveData();
        if (null != userInfoLiveData) {
            // Tied to the view lifecycle. Each non-null account refreshes the avatar and rebuilds
            // the user menu entries from the app's user detail.
            userInfoLiveData.observe(getViewLifecycleOwner(), accountInfo -> {
                if (null == accountInfo) {
                    return;
                }
                setAvatar(accountInfo.avatar_url);
                setUserInfoPopWindow(MeetingSDKApp.getInstance().createUserDetailInfo());
            });
        }
        if (null != mViewModel && null != mViewModel.getTimeBillBatchData()) {
            mViewModel.getTimeBillBatchData().observe(getViewLifecycleOwner(), new Observer<TimeBillBatchData>() {
                @Override
                public void onChanged(TimeBillBatchData timeBillBatchData) {
                    if (timeBillBatchData != null && timeBillBatchData.getData() != null
                            && timeBillBatchData.getData().getDuration_balance() != null) {
                        // duration_free is divided by 60 and floored, e.g. 150 gives 2.5 and shows
                        // "剩余 2 分钟"; zero shows 0.
                        int duration_free = timeBillBatchData.getData().getDuration_balance().getDuration_free();
                        PopupMenuBean freeBean = new PopupMenuBean(403);
                        freeBean.title = "剩余时长";
                        // For white users nothing is added, and any entry equal to this one under
                        // PopupMenuBean.equals is removed.
                        if (!timeBillBatchData.getData().isWhite_user()) {
                            freeBean.subTitle = "剩余 " + (duration_free != 0
                                    ? (int) Math.floor(duration_free / 60.0F) : 0) + " 分钟";
                            addPopupMenu(freeBean);
                        } else {
                            popupMenuBeanList.remove(freeBean);
                        }
                    }
                }
            });
        }
        IMeetingEngine engine = mEngine;
        // The device, meeting info, recording, share and camera observers are registered only if the
        // engine and its meeting VM exist when the view is created. They are not added later.
        if (engine != null && engine.getMeetingVM() != null) {
            DataEngine dataEngine = DataEngine.INSTANCE;
            // A non-empty list shows its size on the badge, e.g. three devices show "3"; a null or
            // empty list hides the badge. The popup list is refreshed either way.
            dataEngine.getDataHelper().observerMultiDeviceList(getViewLifecycleOwner(), list -> {
                String deviceNum = null;
                if (null != tvDeviceNum) {
                    if (list != null && list.size() > 0) {
                        deviceNum = list.size() + "";
                    }
                    tvDeviceNum.setVisibility(deviceNum == null ? View.GONE : View.VISIBLE);
                    if (deviceNum != null) {
                        tvDeviceNum.setText(deviceNum);
                    }
                }
                if (null != multiDevicesListPopUpWindow) {
                    multiDevicesListPopUpWindow.setMultiDevices(mEngine, list).refreshList();
                }
            });
            dataEngine.getDataHelper().observeMeetingInfo(getViewLifecycleOwner(), meetingInfoBus -> {
                if (null != meetingInfoBus && null != meetingInfoBus.getData()) {
                    // Menu visibility is refreshed on every update, but the flag is cleared after
                    // the first call so the timer starts only once.
                    updateTopMenuVisible();
                    MeetingInfoBus.MeetingInfo meetingInfo = meetingInfoBus.getData();
                    notifyMeetingInfoUpdate(meetingInfo, isFirstGetMeetingInfo);
                    isFirstGetMeetingInfo = false;
                }
            });
            // 注册云录制功能结果返回
            dataEngine.getDataHelper().observeYunRecordInfo(getViewLifecycleOwner(), yunRecordInfoBus -> {
                if (null != yunRecordInfoBus && null != yunRecordInfoBus.getEvent()) {
                    updateYunRecordInfo(yunRecordInfoBus);
                }
            });
            // 共享状态是否显示"点击跳转"
            dataEngine.getDataHelper().observerScreenShare(getViewLifecycleOwner(),
                    screenShareBeanBus -> updateJumpToView());
            dataEngine.getDataHelper().observerMeetingFile(getViewLifecycleOwner(),
                    meetingFileBus -> updateJumpToView());
            // Only non-null status objects are forwarded; updateCameraStatus moves to the UI
            // thread itself.
            dataEngine.getDataHelper().observeCameraStatus(getViewLifecycleOwner(), status -> {
                if (null != status) updateCameraStatus(status.getStatus());
            });
        }
    }

    /**
     * 通知已经获取会议信息
     *
     * @param meeting
     */
    public void notifyMeetingInfoUpdate(MeetingInfoBus.MeetingInfo meeting, boolean isFirstGetMeetingInfo) {
        if (null == meeting) {
            return;
        }
        // Only the first meeting info starts the timer, reveals the duration text and may open the
        // share panel.
        if (isFirstGetMeetingInfo) {
            if (null != timeDurationTool) {
                // 开始接入会计时
                long startTime = meeting.getStartTime();
                // startTime is multiplied by 1000, treating it as seconds and passing
                // milliseconds, e.g. 1000 becomes 1000000.
                timeDurationTool.startChronometer(startTime * 1000);
            }
            if (null != tvMeetingDuration) {
                tvMeetingDuration.setVisibility(View.VISIBLE);
            }
            // 分享、投屏窗口
            if (null != mEngine && (getMeetingData().isLocalSpeaker() || getMeetingData().isLocalUserHoster())) {
                // Shown only when the local user is speaker or host, and posted 500 ms later
                // through MeetingHandler; mEngine is read again when the delay ends.
                MeetingHandler.postDelayed(() -> mEngine.onClickShowMeetingSharePanel(), 500);
            }
        }
        // 判断当前是否已经处于云录制中
        YunRecordInfoBus recordBus = DataEngine.INSTANCE.getDataHelper().getYunRecordInfoBusValue();
        // Reads the stored record state, so a recording already running when the info arrives is
        // shown without waiting for a new event.
        updateYunRecordInfo(recordBus);
    }

    /**
     * 更新会中时间
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Expects msg.obj to hold the formatted duration text, which goes to both the duration
        // label and the engine's document time view. Returning false lets the Handler carry on
        // with its own handling, as Handler.Callback defines.
        String content = (String) msg.obj;
        // 时长
        if (null != tvMeetingDuration) {
            tvMeetingDuration.setText(content);
        }
        IMeetingEngineDispatcher dispatcher = mEngine;
        if (null != dispatcher) {
            dispatcher.updateDocTimeView(content);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Taps that the base class's isFastClick flags as rapid repeats are ignored.
        if (isFastClick()) {
            return;
        }
        if (v.getId() == R.id.iv_fg) {
            // 举报
            reportIllegal();
        } else if (v.getId() == R.id.iv_scan) {
            // 扫码
            IMeetingClickCallback engine = mEngine;
            if (null != engine) {
                engine.onClickScanTv();
            }
        } else if (v.getId() == R.id.iv_avatar) {
            // 个人信息弹窗
            if (null != personalPopMenuTool && null != mAvatarIv) {
                // The popup is rebuilt from the shared menu list on every tap, so entries added
                // since the last tap appear.
                personalPopMenuTool.setDataList(popupMenuBeanList).createPopMenu().showPopUpMenu(mAvatarIv);
            }
        } else if (v.getId() == R.id.ll_logo) {
            IMeetingClickCallback engine = mEngine;
            if (null != engine) {
                engine.onClickShowMeetingSharePanel();
            }
        } else if (v.getId() == R.id.iv_switch_camera) {
            // 切换前后摄像头
            IMeetingClickCallback engine = mEngine;
            if (null != engine) {
                engine.onClickSwitchCamera();
            }
        } else if (v.getId() == R.id.iv_multi_device) {
            if (null == multiDevicesListPopUpWindow) {
                return;
            }
            // Nothing happens while the popup is open, without an engine or meeting view model, or
            // once the fragment is detached; otherwise the popup is filled with the view model's
            // current device list.
            if (multiDevicesListPopUpWindow.isShow()) {
                return;
            }
            IMeetingEngine engine = mEngine;
            if (null == engine || engine.getMeetingVM() == null) {
                return;
            }
            if (null != ivMultiDevice) {
                if (isDetached()) {
                    return;
                }
                multiDevicesListPopUpWindow.setMultiDevices(mEngine, mEngine.getMeetingVM().getMultiDeviceList()).createPopMenu().showPopUpMenu(ivMultiDevice);
            }
        } else if (v.getId() == R.id.ll_share_content_tip) {
            // The event is posted on every tap; rotate is called with 1000 and 1 only when the tag
            // set by updateJumpToView is TRUE.
            EventBus.getDefault().post(new JumpToShareEvent());
            if (null != llJumpTo && Boolean.TRUE.equals(llJumpTo.getTag())) {
                MeetingBusinessUtil.rotate(ivJumpTo, 1000, 1);
            }
        } else if (v.getId() == R.id.iv_minimized) {
            IMeetingClickCallback engine = mEngine;
            if (null != engine) {
                engine.onClickMeetingMinimized();
            }
        }
    }

    /**
     * 举报
     */
    private void reportIllegal() {
        // Stops when the host activity is destroyed or no fragment callback was captured in
        // initData.
        if (AppUtil.isDestroy(getActivity())) {
            return;
        }
        if (null == mFragmentCallback) {
            return;
        }
        showReportFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Popups are dismissed before their references are dropped; then the timer is destroyed,
        // pending speaker-clear messages removed, the menu list emptied and HTTP requests tagged
        // with this fragment cancelled.
        if (null != personalPopMenuTool) {
            personalPopMenuTool.dismiss();
            personalPopMenuTool = null;
        }
        if (null != multiDevicesListPopUpWindow) {
            multiDevicesListPopUpWindow.dismiss();
            multiDevicesListPopUpWindow = null;
        }
        if (null != timeDurationTool) {
            timeDurationTool.destroy();
            timeDurationTool = null;
        }
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        popupMenuBeanList.clear();
        MeetingCommonHttpManager.getInstance().cancelTag(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Negative uids, missing meeting data and uids with no matching user are ignored.
     */
    public void updateMicroPhoneSpeaker(int uid) {
        if (tvNoiseMaker == null) {
            return;
        }
        if (uid < 0 || getMeetingData() == null) {
            return;
        }
        MeetingUserBase meetingUserBase = getMeetingData().getSourceUserWithAgoraUserID(uid);
        if (meetingUserBase == null) {
            return;
        }
        String content = "正在发言：" + meetingUserBase.getName();
        // Posting to the label keeps the text change on the UI thread. Removing earlier clear
        // messages first means only the last speaker's timer fires, e.g. a new speaker at 2 s
        // moves the clear from 3 s to 5 s.
        tvNoiseMaker.post(new Runnable() {
            @Override
            public void run() {
                tvNoiseMaker.setText(content);
                if (mHandler != null) {
                    mHandler.removeMessages(CLEAR_SPEAKER_WHAT);
                    Message message = mHandler.obtainMessage(CLEAR_SPEAKER_WHAT);
                    mHandler.sendMessageDelayed(message, WHAT_DELAY_TIME);
                }
            }
        });
    }

    public void updateTopMenuVisible() {
        // Runs on the UI thread on every meeting info update; help visibility follows function 23,
        // and the logo and multi-device buttons become clickable.
        runOnUiThread(() -> {
            if (null != llTopLogo) {
                ivScan.setVisibility(View.GONE); // 隐藏扫码投屏按钮
                FunctionConfigManager configManager = FunctionConfigManager.getInstance();
                if (configManager.isFuncAvailable(23)) { // 按功能配置显示帮助按钮
                    ivHelp.setVisibility(View.VISIBLE);
                } else {
                    ivHelp.setVisibility(View.GONE);
                }
                ivMultiDevice.setVisibility(View.VISIBLE);
                ivMultiDevice.setOnClickListener(this);
                ivArrowSpread.setVisibility(View.VISIBLE);
                llTopLogo.setOnClickListener(this);
            }
        });
    }

    public void updateCameraStatus(int status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == ivSwitchCamera) {
                    return;
                }
                // The button shows only when the local user is on a camera device and status
                // equals 2; every other case hides it.
                if (!getMeetingData().isLocalUsedCameraDevice()) {
                    ivSwitchCamera.setVisibility(View.GONE);
                    return;
                }
                if (status != 2) {
                    ivSwitchCamera.setVisibility(View.GONE);
                } else {
                    ivSwitchCamera.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData runs here because its observers use getViewLifecycleOwner, which exists only
        // once the view is created.
        initData();
    }

    /**
     * 监听事件
     *
     * @param type
     * @param data
     */
    @Override
    public void notifyEvent(int type, Object data) {
        super.notifyEvent(type, data);
        // Only type 18 is handled; a non-Integer payload is ignored, and exceptions are printed
        // rather than propagated.
        switch (type) {
            case 18: { // 当前正在说话用户
                try {
                    if (data instanceof Integer) {
                        int uid = (int) data;
                        updateMicroPhoneSpeaker(uid);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            break;
            default:
                break;
        }
    }

    /**
     * 更新云录制信息
     *
     * @param bus
     */
    private void updateYunRecordInfo(YunRecordInfoBus bus) {
        if (null == bus || null == bus.getEvent()) {
            return;
        }
        String event = bus.getEvent();
        // Events other than these two strings leave the indicator unchanged.
        if ("start.record".equals(event)) {
            updateYunRecordTextView(true);
        } else if ("stop.record".equals(event)) {
            updateYunRecordTextView(false);
        }
    }

    /**
     * 更新云录制UI
     *
     * @param visible
     */
    private void updateYunRecordTextView(boolean visible) {
        if (null != tvRecording) {
            // Posted to the label so the visibility changes run on the UI thread; the divider
            // follows the recording label.
            tvRecording.post(() -> {
                if (null != vDivide) {
                    vDivide.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
                tvRecording.setVisibility(visible ? View.VISIBLE : View.GONE);
            });
        }
    }

    @Override
    public void videoViewLayout(MeetingViewLayoutViewModel.ViewAction viewAction) {
        super.videoViewLayout(viewAction);
        // The jump icon depends on the layout mode, so the tip is recomputed after each layout
        // change.
        updateJumpToView();
    }

    @Override
    public void shareContentViewLayout(MeetingViewLayoutViewModel.ViewAction viewAction) {
        super.shareContentViewLayout(viewAction);
        // Same refresh as in videoViewLayout, for the share-content layout.
        updateJumpToView();
    }

    /**
     * 自由布局
     * @param viewAction
     */
    @Override
    public void mixedViewLayout(MeetingViewLayoutViewModel.ViewAction viewAction) {
        super.mixedViewLayout(viewAction);
        // Same refresh, for the mixed layout.
        updateJumpToView();
    }

    private void updateJumpToView() {
        runOnUiThread(() -> {
            MeetingDataBase dataBase = getMeetingData();
            if (null == dataBase || null == llJumpTo) {
                return;
            }
            // Either a shared screen or a shared file shows the tip; nothing changes while the
            // fragment is not added or has no context.
            boolean hasShareContent = dataBase.hasMeetingShareScreen() || dataBase.hasMeetingShareFile();
            if (isAdded() && getContext() != null) {
                if (hasShareContent) {
                    llJumpTo.setVisibility(View.VISIBLE);
                    MeetingUserBean meetingUserBean = dataBase.getMeetingSpeaker();
                    // With no speaker the text is just "正在共享"; otherwise it is prefixed with "你"
                    // for the local user or with the speaker's name.
                    String speakerName = "正在共享";
                    boolean isSelf = false;
                    if (null != meetingUserBean) {
                        isSelf = dataBase.isLocalSpeaker();
                        speakerName = isSelf ? "你" : dataBase.getMeetingSpeaker().getName();
                        speakerName += "正在共享";
                    }
                    // In share-content or mixed layouts the icon becomes refresh and the tag is
                    // TRUE, and it is hidden if the local user is sharing. For example, a remote
                    // sharer in video layout gets the jump icon and tag FALSE.
                    boolean enableFlush = isShareContentLayoutMode() || isMixedLayoutMode();
                    int iconId = enableFlush ? R.drawable.meetingsdk_icon_refresh : R.drawable.meetingsdk_icon_jump_to;
                    if (enableFlush && isSelf) {
                        ivJumpTo.setVisibility(View.GONE);
                        ivJumpTo.setImageDrawable(null);
                    } else {
                        ivJumpTo.setVisibility(View.VISIBLE);
                        ivJumpTo.setImageResource(iconId);
                    }
                    llJumpTo.setTag(enableFlush);
                    tvJumpTo.setText(speakerName);
                } else {
                    llJumpTo.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public View getIvBack() {
        // This bar has no back view, so callers get null.
        return null;
    }

    /**
     * 获取分享title位置
     * @return
     */
    @Override
    public View getShareInfoPanelAnchorView() {
        // The arrow anchors the share info panel; it becomes visible in updateTopMenuVisible.
        return ivArrowSpread;
    }

    /**
     * 更新最小化窗口显示
     */
    private void updateMinifyViewVisible() {
        if (ivMinimized == null){
            return;
        }
        // With no client callback the button keeps its layout visibility. Otherwise it shows when
        // the meeting is already minimized or function 34 is available, and hides in every other
        // case.
        if (mCallback != null) {
            int visible = View.GONE;
            if (mCallback.isMeetingMinimized()
                    || FunctionConfigManager.getInstance().isFuncAvailable(34)){
                visible = View.VISIBLE;
            }
            ivMinimized.setVisibility(visible);
        }
    }

    /**
     * show report fragment
     */
    public void showReportFragment() {
        IFragmentCallback fragmentCallback = MeetingSDKApp.getInstance().getFragmentCallback();
        if (fragmentCallback != null) {
            // The bundle is created only when the engine has meeting data, and it carries a new
            // Meeting holding just the access code under "meeting_info"; otherwise fragment 20 is
            // shown with a null bundle.
            Bundle bundle = null;
            IMeetingEngine engine = mEngine;
            if (engine != null && engine.getMeetingData() != null) {
                bundle = new Bundle();
                MeetingGetInfoResponse.Meeting mMeeting = new MeetingGetInfoResponse.Meeting();
                mMeeting.accessCode =  getMeetingData().accessCode;
                bundle.putSerializable("meeting_info", mMeeting);
            }
            fragmentCallback.showFragment(20, "", bundle);
        }
    }
}
