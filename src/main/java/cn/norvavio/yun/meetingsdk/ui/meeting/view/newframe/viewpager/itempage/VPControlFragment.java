/*
 * Drives the meeting-control page of the meeting view pager, with switches and pickers for locking
 * the meeting, member sharing, join approval, the allowed join range, mute-on-enter and
 * camera-on-enter, plus mute-all, invite and join-request entries. initView binds the widgets, and
 * initData takes the websocket helper and MeetingData from the engine, builds the two option lists
 * and subscribes to DataEngine's meeting-info, control, host, speaker and apply-list streams.
 * Those callbacks redraw the widgets from MeetingData's control state. User actions arrive through
 * result and onClick and go out as websocket, helper or controller requests. Each programmatic
 * redraw detaches a switch's listener around setCheck so that it does not come back as a user
 * toggle.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.itempage;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import cn.norvavio.yun.meeting.common.bean.bus.MeetingControlStateBus;
import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meetingbase.common.ThreadManager;
import cn.norvavio.yun.meetingbase.common.iInterface.ClickCallback;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingbase.util.ToastUtil;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.ui.booking.viewholder.MeetingBookingSelectItemBean;
import cn.norvavio.yun.meetingsdk.ui.booking.viewholder.MeetingBookingSelectListener;
import cn.norvavio.yun.meetingsdk.ui.home.manager.config.SDKConfigManager;
import cn.norvavio.yun.meetingsdk.ui.meeting.Tool.MenuActionHelper;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.data.MeetingData;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.IMeetingBodyViewCallBack;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.MeetingViewPageChildView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.panel.MeetingEnterApprovalPanel;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.panel.MeetingRightSelectPanel;
import cn.norvavio.yun.meetingsdk.widget.ItemSwitchView;
import cn.norvavio.yun.meetingsdk.widget.create.MeetingCommonEditItem;

import java.util.ArrayList;
import java.util.List;

import websocket.WebsocketApiHelper;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.manager.PageManager;

/**
 * 文件名：VPControlFragment
 * 文件描述：会控页面
 */
public class VPControlFragment extends MeetingViewPageChildView<IMeetingBodyViewCallBack> implements View.OnClickListener, ClickCallback<Boolean> {
    private static final String TAG = "VPControlFragment";
    /**
     * Join-range options (ids no_limit, same_company, only_invited). The select panel gets this
     * same list and its callback reads isSelect back from it, so these flags hold the current
     * choice for getCurAllowRange.
     */
    private final List<MeetingBookingSelectItemBean> rightDataList = new ArrayList<>();
    /**
     * Mute-on-enter options with int ids 0 to 2, matched by setMuteMicEnter against the status
     * kept in DataEngine.
     */
    private final List<MeetingBookingSelectItemBean> muteMicroEnterDataList = new ArrayList<>();
    private ItemSwitchView svLock;
    private ItemSwitchView svAllowShare;
    private MeetingCommonEditItem mceMuteMicEnter;
    private MeetingCommonEditItem mceRightItem;
    private TextView titleView;
    private TextView tvMuteAll;
    private TextView tvInviteView;
    private TextView enterApplyTv;
    private ItemSwitchView sApply;
    private MeetingEnterApprovalPanel mMeetingEnterApprovalPanel;
    private RelativeLayout enterApplyRL;
    private MenuActionHelper menuActionHelper;
    /**
     * Null until initData and again after onDestroyView, so every send through it is guarded by a
     * null check.
     */
    private WebsocketApiHelper websocketApiHelper;
    private MeetingData meetingData;
    /**
     * Copied from meetingData in initData; stays null when no MeetingData is available, and is
     * then passed as null to every request.
     */
    private String accessCode;
    private String localUserId;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Read once when the fragment is built. When true, the approval switch, range item and apply
     * row are hidden, updateApplyCount does nothing and the apply-list observer is never
     * registered.
     */
    private boolean isDisableMeetingRight = SDKConfigManager.getInstance().isDisableMeetingPermission();    // 隐藏会议权限
    /**
     * Read once when the fragment is built; only decides whether the mute-on-enter item is shown
     * in initView.
     */
    private boolean isShowMuteMicEnterSwitch = SDKConfigManager.getInstance().isShowMuteEnter(); //是否显示静音入会选项
    private ItemSwitchView isvOpenCamera; // 开启视频入会

    /**
     * Leaves the engine unset; the other constructor stores it through setMeetingEngine so
     * initData can fetch the websocket helper from it.
     */
    public VPControlFragment() {}

    public VPControlFragment(IMeetingEngine engine) {
        Log.d(TAG,"construct vpControlFragment");
        setMeetingEngine(engine);
    }

    @Override
    public int getLayoutId() {
        return R.layout.meetingsdk_control_panetl;
    }

    /**
     * 处理是否锁定会议
     */
    public void handleClickLock() {
        // The target state is the inverse of the stored one. Locked true sends
        // setMeetingLock(accessCode, false, ...), and a missing control state reads as unlocked,
        // so a lock request is sent. Offline, nothing is sent.
        boolean isLock = !isLocked();
        if (!isNetConnected()) { // 无网络
            return;
        }
        if (isLock) {
            if (websocketApiHelper != null)
            websocketApiHelper.setMeetingLock(accessCode, true, localUserId);
        } else {
            if (websocketApiHelper != null)
            websocketApiHelper.setMeetingLock(accessCode, false, localUserId);
        }
    }

    /**
     * 切换是否允许自由滑动ppt
     */
    public void handleClickFreeScrollDoc(boolean isFree) {
        // Returns before any toast, so the user gets no feedback when offline.
        if (!isNetConnected()) { // 无网络
            return;
        }
        if (isFree) {
            // 如果是允许，执行UserID + 允许行为
            if (websocketApiHelper != null) {
                websocketApiHelper.setAudiencePreviewDocument(accessCode, localUserId, true);
                // The toast appears only when a request was actually sent.
                ToastUtil.showCenterToast("已允许成员自由浏览文档");
            }
        } else {
            if (websocketApiHelper != null) {
                websocketApiHelper.setAudiencePreviewDocument( accessCode, localUserId, false);
                ToastUtil.showCenterToast("已禁止成员自由浏览文档");
            }
        }
    }

    /**
     * 处理是否全员静音
     */
    public void handleClickMute() {
        // Also needs MeetingData. The work is delegated to MenuActionHelper, which was given
        // accessCode in initData.
        if (meetingData == null || !isNetConnected()) { // 无网络
            return;
        }
        if (menuActionHelper != null) {
            menuActionHelper.handleClickMute();
        }
    }

    /**
     * 处理是否允许共享
     */
    public void handleAllowShare() {
        // Same inversion as the lock: if share is currently allowed, sends false. A missing
        // control state counts as not allowed, so true is sent.
        boolean isAllowShare = !isAllowShare();
        if (!isNetConnected()) { // 无网络
            return;
        }
        if (isAllowShare) {
            if (websocketApiHelper != null)
                websocketApiHelper.setShare(accessCode, true, localUserId);
        } else {
            if (websocketApiHelper != null)
                websocketApiHelper.setShare(accessCode, false, localUserId);
        }
    }

    /**
     * 当前允许共享的状态
     */
    public boolean isAllowShare() {
        // Falls back to false whenever the data or its control state is absent.
        if (meetingData != null && meetingData.getMeetingControl() != null) {
            return meetingData.getMeetingControl().getAllowShare();
        }
        return false;
    }

    /**
     * 当前是否锁定会议
     */
    public boolean isLocked() {
        if (meetingData != null && meetingData.getMeetingControl() != null) {
            return meetingData.getMeetingControl().getLocked();
        }
        return false;
    }

    /**
     * 判断是否当前房主用户
     */
    public boolean isLocalHost() {
        // Reads through getMeetingData() and not through the cached meetingData field, so it does
        // not depend on initData having run.
        return getMeetingData().isLocalUserHoster();
    }

    /**
     * 判断当前是否主讲用户
     */
    public boolean isLocalSpeaker(){
        return getMeetingData().isLocalSpeaker();
    }
    // 是否会议状态为空
    public boolean isMeetingStateNull(){
        // True before initData and after onDestroyView clears meetingData; updateSwitchStatus and
        // updateMuteMicStatus use this guard.
        return meetingData == null || meetingData.getMeetingControl() == null;
    }

    /**
     * 设置可见，主持人才能看到菜单
     */
    public void setMenuVisible(boolean visible) {
        // GONE rather than INVISIBLE so the rows collapse. Only the share and lock rows are
        // affected; updateSwitchStatus passes the host flag.
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (svAllowShare != null) {
            svAllowShare.setVisibility(visibility);
        }
        if (svLock != null) {
            svLock.setVisibility(visibility);
        }
    }

    @Override
    public void initView(View view) {
        LogUtil.d(TAG, "initViews isDisableMeetingRight = " + isDisableMeetingRight);
        // With a null view every widget field stays null, and most later updates check for that.
        if (view == null) {
            return;
        }
        titleView = view.findViewById(R.id.top_title_layout);
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }

        // The free-scroll switch is always hidden here, even though result still handles its id.
        View freeScrollItem = view.findViewById(R.id.free_scroll_ppt_item_switch_view);
        if(freeScrollItem != null) {
            freeScrollItem.setVisibility(View.GONE);
        }
        svLock = view.findViewById(R.id.lock_item_switch_view);
        svAllowShare = view.findViewById(R.id.share_permission_item_switch_view);

        if (svLock != null) {
            svLock.setTitle(R.string.meetingsdk_join_lock_main_title);
        }
        if (svAllowShare != null) {
            svAllowShare.setTitle(R.string.meetingsdk_allow_share_main_title);
        }

        // 静音入会选项
        mceMuteMicEnter = view.findViewById(R.id.mute_enter_permission_Edit_view);
        // Visibility follows the config flag read at construction.
        if(isShowMuteMicEnterSwitch){
            mceMuteMicEnter.setVisibility(View.VISIBLE);
        }else{
            mceMuteMicEnter.setVisibility(View.GONE);
        }
        if (mceMuteMicEnter != null) {
            mceMuteMicEnter.setShowClose(false);
            // Tapping the item's expand area opens the mute-on-enter picker.
            mceMuteMicEnter.setExpandViewClickListener(view1 -> showMuteMicEnterPage());
        }

        sApply = view.findViewById(R.id.apply_item_switch_view);
        if (sApply != null) {
            sApply.setTitle("开启入会审批");
        }
        mceRightItem = view.findViewById(R.id.mce_right);
        mceRightItem.setShowClose(false);
        mceRightItem.setExpandViewClickListener(view1 -> showAllowRangePage());
        // The approval switch is shown whenever meeting permissions are enabled. The range item
        // also needs a corporate account.
        if(isDisableMeetingRight) {
            sApply.setVisibility(View.GONE);
            mceRightItem.setVisibility(View.GONE);
        } else {
            sApply.setVisibility(View.VISIBLE);
            boolean isCorp = MeetingSDKApp.getInstance().isCorpAccount();
            if (isCorp) {
                mceRightItem.setVisibility(View.VISIBLE);
            } else {
                mceRightItem.setVisibility(View.GONE);
            }
        }
        tvMuteAll = view.findViewById(R.id.mute_all_text_view);
        if (tvMuteAll != null) {
            tvMuteAll.setOnClickListener(this);
        }
        tvInviteView = view.findViewById(R.id.invite_text_view);
        if (tvInviteView != null) {
            tvInviteView.setOnClickListener(this);
        }
        enterApplyRL = view.findViewById(R.id.rl_apply);
        // A tap on this row reaches onClick, which opens the approval panel.
        enterApplyRL.setOnClickListener(this);
        enterApplyTv = view.findViewById(R.id.tv_apply_count);
        if (isDisableMeetingRight) {
            enterApplyRL.setVisibility(View.GONE);
        } else {
            enterApplyRL.setVisibility(View.VISIBLE);
        }
        isvOpenCamera = view.findViewById(R.id.switch_open_camera_join_meeting);
        isvOpenCamera.setTitle(R.string.meetingsdk_open_camera_join_meeting_title);
        isvOpenCamera.setSubTitle(R.string.meetingsdk_open_camera_join_meeting_subtitle);
        // Registering this fragment routes camera toggles into result.
        isvOpenCamera.setCheckedListener(this);
    }

    @Override
    public void initData(LifecycleOwner owner){
        if (mEngine != null) {
            websocketApiHelper = mEngine.getWebsocketApiHepler();
        }
        // 获取当前的MeetingData
        meetingData = getMeetingData();
        if (meetingData != null) {
            accessCode = meetingData.accessCode;
            localUserId = meetingData.getLocalUserId();
        }
        // A new helper is built on each call, with accessCode possibly null if MeetingData was
        // missing.
        menuActionHelper = new MenuActionHelper(getActivity(), mEngine).setAccessCode(accessCode);

        // The list is rebuilt on every call of initData, so it holds only the latest entries.
        rightDataList.clear();
        rightDataList.add(new MeetingBookingSelectItemBean("no_limit", "所有人可入会", false));
        rightDataList.add(new MeetingBookingSelectItemBean("same_company", "本企业成员可入会", false));
        DataEngine engine = DataEngine.INSTANCE;
        // The invited-only option is offered only when this is not an immediate meeting, so an
        // instant meeting gets just two choices.
        if (!engine.getDataHelper().isImmediateEnterMeeting()) {
            rightDataList.add(new MeetingBookingSelectItemBean("only_invited", "仅邀请成员可入会", false));
        }

        muteMicroEnterDataList.clear();
        // The mute-on-enter options are rebuilt as well, with all flags false until
        // setMuteMicEnter marks one.
        muteMicroEnterDataList.add(new MeetingBookingSelectItemBean(0, "关闭", false));
        muteMicroEnterDataList.add(new MeetingBookingSelectItemBean(1, "开启", false));
        muteMicroEnterDataList.add(new MeetingBookingSelectItemBean(2, "超过6人自动开启", false));

        // The observers are bound to the view lifecycle owner, so callbacks stop when the view is
        // destroyed.
        engine.getDataHelper().observeMeetingInfo(getViewLifecycleOwner(),event -> {
            LogUtil.d(TAG,"initData | observeMeetingInfo");
            updateMuteMicStatus();
            updateSwitchStatus();
        });
        engine.getDataHelper().observeMeetingControl(getViewLifecycleOwner(),(bus)->{
            LogUtil.d(TAG,"initData | observeMeetingControl");
            // Events without data are dropped, because every branch below reads from
            // bus.getData().
            if (null == bus || null == bus.getData()) {
                return;
            }
            // The event string picks one widget group. Share and lock changes first show a toast
            // describing the new state, then redraw.
            if ("allow.user.share".equals(bus.getEvent())) {
                if(bus.getData().getAllowShare()){
                    showToast("主持人已设置：所有参会人可以发起共享");
                }else{
                    showToast("主持人已设置：仅主持人和演示者可以发起共享");
                }
                setMeetingShare();
            } else if ("meeting.lock".equals(bus.getEvent())) {
                if(bus.getData().getLocked()){
                    showToast("会议已锁定，新成员无法加入会议");
                }else{
                    showToast("会议已解锁，新成员可以加入会议");
                }
                setMeetingLock();
            } else if ("enter_meeting_auth".equals(bus.getEvent())) {
                LogUtil.d(TAG, "meeting control enter meeting auth data update");
                setAllowRangeValue();
                setApplySwitch();
            } else if ("user.mute".equals(bus.getEvent())) {
                LogUtil.d(TAG, "meeting control user mute data update");
                updateMuteMicStatus();
            } else if ("mute.mic.enter".equals(bus.getEvent())) {
                LogUtil.d(TAG, "meeting control mute mic enter data update");
                // The status comes from the event data itself, not from DataEngine.
                setMuteMicEnter(bus.getData().getMuteMicEnterStatus());
            } else if ("open.camera.enter".equals(bus.getEvent())) {
                LogUtil.d(TAG, "meeting control open camera data update");
                updateJoinMeetingOpenCameraSwitch();
            }
        });
        engine.getDataHelper().observeHost(getViewLifecycleOwner(),(bus)->{
            LogUtil.d(TAG,"initData | observeHost");
            // A host change reruns both updates, because the mute-all button and the share and
            // lock rows are shown only to the host.
            if(null != bus && TextUtils.equals("host.change",bus.getEvent())) {
                updateMuteMicStatus();
                updateSwitchStatus();
            }
        });
        engine.getDataHelper().observeSpeaker(getViewLifecycleOwner(),(bus)->{
            LogUtil.d(TAG,"initData | observeSpeaker");
            if(null != bus && TextUtils.equals("speaker.change",bus.getEvent())) {
                updateMuteMicStatus();
                updateSwitchStatus();
            }
        });
        // Join requests are tracked only when meeting permissions are enabled.
        if (!isDisableMeetingRight) {
            engine.getDataHelper().observerMeetingApplyList(getViewLifecycleOwner(),(event)->{
                LogUtil.d(TAG,"initData | observerMeetingApplyList");
                if (event != null && event.getData() != null) {
                    int count = event.getData().getTotal();
                    updateApplyCount(count);
                }
                // Only while the page is resumed, and after a 200 ms delay, zero unread is
                // reported for the control page key, so the page's badge is cleared while the user
                // is looking at it.
                if (isResumed()) {
                    ThreadManager.getInstance().runOnUiDelayed(() -> {
                        postUnreadNum(TAG, PageManager.CONTROL_FRAGMENT, 0);
                    }, 200L);
                }
            });
        }
    }

    @Override
    public void setViewFirst() {
        // Fills the widgets from the current state at once instead of waiting for the first
        // events.
        LogUtil.d(TAG,"setViewFirst");
                updateMuteMicStatus();
                updateSwitchStatus();
                updateApplyCount(DataEngine.INSTANCE.getDataHelper().getMeetingApplyCount());
    }

    public void updateSwitchStatus() {
        LogUtil.d(TAG, "updateSwitchStatus");
        // Returns early before initData or after destroy, because the setters below dereference
        // meetingData's control state without their own check.
        if(isMeetingStateNull()){
            return;
        }
        // The share and lock rows are visible only to the host.
        setMenuVisible(getMeetingData().isLocalUserHoster());
        setMeetingLock();
        setMeetingShare();
        // The mute status is taken from DataEngine, not from MeetingData's control state.
        setMuteMicEnter(DataEngine.INSTANCE.getDataHelper().getMuteMicEnterStatus());
        setAllowRangeValue();
        setApplySwitch();
        updateJoinMeetingOpenCameraSwitch();
    }

    private void setMeetingLock() {
        boolean isLocked = meetingData.getMeetingControl().getLocked();
        if (svLock != null) {
            // Detaching the listener keeps setCheck from calling result, which would send another
            // lock request. The listener is reattached after the subtitle is set.
            svLock.setCheckedListener(null);
            svLock.setCheck(isLocked);
            if (isLocked) {
                svLock.setSubTitle(R.string.meetingsdk_join_lock_sub_title_checked);
            } else {
                svLock.setSubTitle(R.string.meetingsdk_join_lock_sub_title);
            }
            svLock.setCheckedListener(this);
        }
    }

    private void setMeetingShare() {
        boolean allowShare = meetingData.getMeetingControl().getAllowShare();
        if (svAllowShare != null) {
            // Same detach and reattach as setMeetingLock, so a redraw does not send a share
            // request.
            svAllowShare.setCheckedListener(null);
            svAllowShare.setCheck(allowShare);
            if (allowShare) {
                svAllowShare.setSubTitle(R.string.meetingsdk_allow_share_sub_title_checked);
            } else {
                svAllowShare.setSubTitle(R.string.meetingsdk_allow_share_sub_title);
            }
            svAllowShare.setCheckedListener(this);
        }
    }

    private void setMuteMicEnter(int status) {
        LogUtil.d(TAG, "setMuteMicEnter() called with: isMuteMicEnter = [" + status + "]");
        // If no id matches, the text is cleared and every flag is set false.
        String selectString = "";
        for (MeetingBookingSelectItemBean bean : muteMicroEnterDataList) {
            // Example: a status of 2 selects the third bean and shows its title.
            if (bean.id == status) {
                bean.isSelect = true;
                selectString = bean.title;
            } else {
                bean.isSelect = false;
            }
        }
        if (mceMuteMicEnter != null) {
            mceMuteMicEnter.setRightStr(selectString);
        }
    }

    private void setAllowRangeValue() {
        MeetingControlStateBus.MeetingControlState controlState = getMeetingData().getMeetingControl();
        // A missing control state is treated as unrestricted.
        String range = controlState == null ? "no_limit" : controlState.getAllow_user_range();
        setAllowRangeValue(range);
    }
    private void setAllowRangeValue(String range) {
        // A null or empty range also means no_limit.
        if (TextUtils.isEmpty(range)) {
            range = "no_limit";
        }
        // Default label for when no option matches. In an instant meeting, for example,
        // only_invited is not in the list, so every flag is cleared and this label is shown.
        String selectString = "所有人可入会";

        for (MeetingBookingSelectItemBean bean : rightDataList) {
            if (bean.ids.equals(range)) {
                bean.isSelect = true;
                selectString = bean.title;
            } else {
                bean.isSelect = false;
            }
        }
        if (mceRightItem != null) {
            mceRightItem.setRightStr(selectString);
        }
    }

    private void setApplySwitch() {
        // The subtitle is the same in both states; only the check mark follows join_need_approve.
        boolean isOpen = meetingData.getMeetingControl().getJoin_need_approve();
        if (sApply != null) {
            sApply.setCheckedListener(null);
            sApply.setCheck(isOpen);
            sApply.setSubTitle("开启后，所有成员入会需主持人同意");
            sApply.setCheckedListener(this);
        }
    }

    private void updateApplyCount(int count) {
        LogUtil.d(TAG, "updateApplyCount | isDisableMeetingRight = " + isDisableMeetingRight + "   count = " + count);
        // When permissions are disabled nothing changes, so the apply row stays hidden.
        if (isDisableMeetingRight) {
            return;
        }
        // Example: a count of 3 shows "3人申请入会". Zero or a negative count hides the text.
        if (count > 0) {
            enterApplyTv.setVisibility(View.VISIBLE);
            enterApplyTv.setText(count + "人申请入会");
        } else {
            enterApplyTv.setVisibility(View.GONE);
        }
    }
    private void updateJoinMeetingOpenCameraSwitch(){
        MeetingControlStateBus.MeetingControlState controlState = getMeetingData().getMeetingControl();
        // With no control state the camera switch keeps its current state.
        if(controlState != null){
            boolean isOpen = controlState.getNeed_open_video();
            LogUtil.d(TAG, "updateJoinMeetingOpenCameraSwitch() called with: isOpen = [" + isOpen + "]");
            setOpenCameraItemCheck(isOpen);
        }
    }
    public void updateMuteMicStatus() {
        LogUtil.d(TAG, "updateMuteMicStatus");
        if (tvMuteAll != null) {
            // The mute-all button is visible only to the host.
            boolean isHost = isLocalHost();
            if (isHost) {
                tvMuteAll.setVisibility(View.VISIBLE);
            } else {
                tvMuteAll.setVisibility(View.GONE);
            }

            boolean isAllMuteMicForbid = false;
            // The label follows muteForbidOpen. Without a control state it defaults to the "全员禁麦"
            // label.
            if(!isMeetingStateNull()){
                isAllMuteMicForbid = meetingData.getMeetingControl().getMuteForbidOpen();
            }
            tvMuteAll.setText(isAllMuteMicForbid ? "取消全员禁麦" : "全员禁麦");
        }
    }

    /**
     * 展示邀请界面
     */
    public void showSharePanel() {
        if (mEngine != null) {
            mEngine.onClickShowMeetingSharePanel();
        }
    }

    private void showEnterApproval() {
        // An open panel is dismissed first, and a new panel is created each time.
        if (mMeetingEnterApprovalPanel != null && mMeetingEnterApprovalPanel.isShowIng()) {
            mMeetingEnterApprovalPanel.dismiss();
            mMeetingEnterApprovalPanel = null;
        }
        mMeetingEnterApprovalPanel = new MeetingEnterApprovalPanel();
        mMeetingEnterApprovalPanel.setMMeetingWSSCtrl(mMeetingWSSCtrl);
        mMeetingEnterApprovalPanel.setMEngine(mEngine);
        mMeetingEnterApprovalPanel.show(getParentFragmentManager(), "MeetingEnterApprovalPanel");
        if (mEngine != null && mEngine.getMeetingVM() != null) {
            // Once the panel is shown, the view model's enter-meeting apply count is reset to
            // zero.
            mEngine.getMeetingVM().updateEnterMeetingApplyCount(0);
        }
    }

    private void showAllowRangePage() {
        // The panel receives rightDataList itself, and the callback reads the flags from that list
        // instead of from its dataList argument.
        new MeetingRightSelectPanel(rightDataList, new MeetingBookingSelectListener() {
            @Override
            public void onSelect(List<MeetingBookingSelectItemBean> dataList) {
                // Label used if no option ends up selected.
                String select = "允许所有人入会";
                for (MeetingBookingSelectItemBean item : rightDataList) {
                    if (item.isSelect) {
                        select = item.title;
                        break;
                    }
                }
                if (mceRightItem != null) {
                    mceRightItem.setRightStr(select);
                }
                // One request carries both the range and the approval state, so a range change
                // resends the current approval switch too.
                setMeetingEnterAuth();
            }
        }).show(getParentFragmentManager(), "MeetingRightSelectPanel");
    }

    //开启视频入会
    private void onSwitchOpenCameraJoinMeeting(boolean isOpen){
        if(menuActionHelper != null){
            // The switch is set to whatever state the helper's callback reports.
            menuActionHelper.onSwitchOpenCameraJoinMeeting(isOpen,(isOpen1, tip)->{
                setOpenCameraItemCheck(isOpen1);
            });
        }
    }
    private void setOpenCameraItemCheck(boolean isCheck) {
        if (isvOpenCamera != null) {
            // Detached so that setCheck does not re-enter result and send the request again.
            isvOpenCamera.setCheckedListener(null);
            isvOpenCamera.setCheck(isCheck);
            isvOpenCamera.setCheckedListener(this);
            if(getMeetingData() != null){
                // The subtitle's format argument is filled with the meeting's max push stream
                // count.
                String count = ""+getMeetingData().getMaxPushStreamCount();
                String subTitle = getString(R.string.meetingsdk_open_camera_join_meeting_subtitle, count);
                isvOpenCamera.setSubTitle(subTitle);
            }
        }
    }

    private void setMeetingEnterAuth() {
        // Both values are read from UI state: the range from the list flags and approval from the
        // switch.
        String range = getCurAllowRange();
        boolean isJoinApprove = getCurIsJoinApprove();
        // No request is sent when the base class's controller is null.
        if (mMeetingWSSCtrl != null) {
            mMeetingWSSCtrl.setEnterAuth(range, isJoinApprove, accessCode, localUserId);
        }
    }

    private String getCurAllowRange() {
        // An empty list means no_limit. Otherwise the first selected id wins, falling back to
        // no_limit when none is selected.
        if(rightDataList == null || rightDataList.size() == 0){
            return "no_limit";
        }
        String range = "no_limit";
        for (MeetingBookingSelectItemBean item : rightDataList) {
            if (item.isSelect) {
                range = item.ids;
                break;
            }
        }
        return range;
    }

    private boolean getCurIsJoinApprove() {
        // Reads the switch's current check state, so a user toggle that reaches result already
        // carries the new value here.
        return sApply != null ? sApply.isChecked() : false;
    }

    private void showMuteMicEnterPage(){
        // Works like the range picker, titled "成员静音入会"; the callback reads the selected flag from
        // muteMicroEnterDataList.
        MeetingRightSelectPanel panel = new MeetingRightSelectPanel(muteMicroEnterDataList, dataList -> {
            MeetingBookingSelectItemBean itemBean = null;
            for (MeetingBookingSelectItemBean item : muteMicroEnterDataList) {
                if (item.isSelect) {
                    itemBean = item;
                    break;
                }
            }
            if(itemBean != null){
                LogUtil.d(TAG, "onSwitchMuteMicEnter() called with: isOn = [" + itemBean.id + "]");
                if(mceMuteMicEnter != null){
                    mceMuteMicEnter.setRightStr(itemBean.title);
                }
                // A request is sent only when the choice differs from DataEngine's status.
                // Choosing 1 when the status is already 1 updates the label but sends nothing.
                int currentStatus = DataEngine.INSTANCE.getDataHelper().getMuteMicEnterStatus();
                if(websocketApiHelper != null && currentStatus != itemBean.id) {
                    websocketApiHelper.setAudienceJoinMicMute(itemBean.id, localUserId);
                }
            }
        }, "成员静音入会");
        panel.show(getParentFragmentManager(), "MeetingMuteMicEnterPanel");
    }
    @Override
    public void result(Boolean isOpen, View view) {
        if (view == null) {
            return;
        }
        // Dispatches on the toggled view's id. For share and lock the request goes out first, and
        // the subtitle is then set from isOpen without waiting for the control event.
        int id = view.getId();
        if (id == R.id.share_permission_item_switch_view) { // 是否允许共享
            // handleAllowShare inverts the stored state and ignores isOpen.
            handleAllowShare();
            if (isOpen) {
                svAllowShare.setSubTitle(R.string.meetingsdk_allow_share_sub_title_checked);
            } else {
                svAllowShare.setSubTitle(R.string.meetingsdk_allow_share_sub_title);
            }
            Log.i(TAG, "切換允许共享");
        } else if (id == R.id.lock_item_switch_view) { // 是否加入会议
            handleClickLock();
            if (isOpen) {
                svLock.setSubTitle(R.string.meetingsdk_join_lock_sub_title_checked);
            } else {
                svLock.setSubTitle(R.string.meetingsdk_join_lock_sub_title);
            }
            Log.i(TAG, "切换允许加入会议");
        } else if (id == R.id.free_scroll_ppt_item_switch_view) {
            handleClickFreeScrollDoc(isOpen);
            Log.i(TAG, "切换是否自由滚动ppt");
        } else if (id == R.id.apply_item_switch_view) {
            // Approval is read back by getCurIsJoinApprove from sApply's checked state.
            setMeetingEnterAuth();
            Log.i(TAG, "切换是否开启入会审批");
        } else if(id == R.id.switch_open_camera_join_meeting){
            LogUtil.i(TAG, "切换开启视频入会开关");
            onSwitchOpenCameraJoinMeeting(isOpen);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Pending join requests make the approval panel open automatically each time the page
        // resumes.
        if (mEngine != null && mEngine.getMeetingVM() != null
                && mEngine.getMeetingVM().getEnterMeetingApplyTipsCount() > 0) {
            showEnterApproval(); // 有数量自动弹出控制面板
        }

    }

    @Override
    public void onDestroy() {
        Log.d(TAG,"onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        LogUtil.d(TAG,"onDestroyView");
        super.onDestroyView();
        if (mHandler != null) {
            // Drops anything still queued on the main-thread handler.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (menuActionHelper != null) {
            menuActionHelper.clear();
            menuActionHelper = null;
        }
        // Clearing these makes later calls see nulls: the handle methods skip sending and
        // isMeetingStateNull returns true.
        mEngine=null;
        meetingData = null;
        websocketApiHelper = null;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored when the base class reports a fast repeat click.
        if (!isFastClick()) {
            if (v == null) {
                return;
            }
            int id = v.getId();
            if (id == R.id.mute_all_text_view) { // 全员禁麦
                handleClickMute();
                LogUtil.i(TAG, "全员禁麦");
            } else if (id == R.id.rl_apply) {   //入会审批
                LogUtil.i(TAG, "click enter approval");
                showEnterApproval();
            } else if (id == R.id.invite_text_view) {
                LogUtil.i(TAG, "click invite bt");
                showSharePanel();
            }
        }
    }


}
