/*
 * Runs the in-meeting member panel, a fragment that lists joined and not-yet-joined participants
 * and, for hosts, a second tab of pending entry requests. The constructor takes the engine with
 * its RTC and websocket controllers. onCreate joins a shared VPUserViewModel to receive member
 * add, delete and update callbacks. onViewCreated builds both adapters, picks the first tab,
 * attaches LiveData observers from DataEngine and the meeting view model, and registers on
 * EventBus. Row menu actions go to MenuActionHelper, while entry approvals go straight to the
 * websocket controller; the panel also holds a nickname editor overlay and a network-status
 * banner.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.userlist;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import cn.norvavio.yun.ksrtckit.rtc.listener.KSRTCCallBackAdapter;
import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCAudioVolumeInfo;
import cn.norvavio.yun.meeting.common.bean.bus.ApplySpeakListBus;
import cn.norvavio.yun.meeting.common.bean.bus.ApplySpeakStatusBus;
import cn.norvavio.yun.meeting.common.bean.bus.BaseUserBus;
import cn.norvavio.yun.meeting.common.bean.bus.CombUser;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingApplyListBus;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingControlStateBus;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingInfoBus;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUnjoinedUser;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBase;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBean;
import cn.norvavio.yun.meeting.common.bean.bus.ResponseBean;
import cn.norvavio.yun.meeting.common.collection.subscribe_fee.callback.IMeetingRtcCtrlCallBack;
import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meetingbase.bean.websocket.BaseResponseMessage;
import cn.norvavio.yun.meetingbase.bean.websocket.MeetingUserIdBean;
import cn.norvavio.yun.meetingbase.common.base.BaseActivityWithFragments;
import cn.norvavio.yun.meetingbase.common.base.CommonDialogFragment;
import cn.norvavio.yun.meetingbase.common.base.layoutManager.TryCatchLinearLayoutManager;
import cn.norvavio.yun.meetingbase.common.iInterface.NotifyCallback;
import cn.norvavio.yun.meetingbase.util.AppUtil;
import cn.norvavio.yun.meetingbase.util.CommonUtil;
import cn.norvavio.yun.meetingbase.util.InputUtil;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingbase.util.RomUtils;
import cn.norvavio.yun.meetingbase.util.ToastUtil;
import cn.norvavio.yun.meetingbase.widget.divider.Dp2Px;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.bean.MenuBean;
import cn.norvavio.yun.meetingsdk.bean.eventbus.CloseDialog;
import cn.norvavio.yun.meetingsdk.bean.eventbus.SwitchPageBean;
import cn.norvavio.yun.meetingsdk.bean.user.SpeakApplyUser;
import cn.norvavio.yun.meetingsdk.common.base.animBase.BaseAnimFragment;
import cn.norvavio.yun.meetingsdk.receiver.NetWorkStateReceiver;
import cn.norvavio.yun.meetingsdk.ui.dialog.SharePanelLandPopupWindow;
import cn.norvavio.yun.meetingsdk.ui.dialog.TipsDialogFragment;
import cn.norvavio.yun.meetingsdk.ui.home.manager.config.SDKConfigManager;
import cn.norvavio.yun.meetingsdk.ui.meeting.Iinterface.MenuCallback;
import cn.norvavio.yun.meetingsdk.ui.meeting.Tool.MenuActionHelper;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.rtc.IMeetingRtcCtrl;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.socket.IMeetingWSSCtrl;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.data.MeetingData;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine;
import cn.norvavio.yun.meetingsdk.ui.meeting.userlist.adapter.UserApplyListAdapter;
import cn.norvavio.yun.meetingsdk.ui.meeting.userlist.adapter.UserListAdapter;
import cn.norvavio.yun.meetingsdk.ui.meeting.userlist.tool.UserListPopMenuTool;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.Iinterface.MeetingUserUpdateCallBlack;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.main.childview.ToastStatusTip;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.viewmodel.VPUserViewModel;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.panel.InviteMemberPanel;
import cn.norvavio.yun.meetingsdk.ui.presenter.PutNickNameModel;
import cn.norvavio.yun.meetingsdk.ui.presenter.PutNickNamePresenter;
import cn.norvavio.yun.meetingsdk.util.MeetingBusinessUtil;
import cn.norvavio.yun.meetingsdk.widget.TitleView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements six callback interfaces, so the view model, the RTC engine, row menus, activity back
 * handling and the nickname presenter all call back into this one object. Its views stay null
 * until onCreateView runs, so callbacks that arrive earlier fall through the null checks.
 */
@SuppressWarnings("all")
public class UserListFragment extends BaseAnimFragment
        implements MeetingUserUpdateCallBlack,  View.OnClickListener,
        IMeetingRtcCtrlCallBack, MenuCallback,
        BaseActivityWithFragments.BackPressListener,
        PutNickNameModel.PutNickNameView {
    private static final String TAG = "UserListFragment";

    //列表类型：用户列表
    public static final int USER_LIST = 0;
    //列表类型：申请列表
    public static final int ENTER_APPLY_LIST = 1;


    /**
     * Source of meeting data, controllers and the view model. It is null only after the
     * no-argument constructor, and then getMeetingData returns a fresh empty MeetingData on every
     * call.
     */
    private IMeetingEngine engine;

    /**
     * Bound to the main looper. onDestroy removes every pending callback and message, then drops
     * the reference.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the inner root_frame_layout, which serves as the animation panel and the status-tip
     * host. It is not the inflated layout root that initViews receives under the same name.
     */
    private View rootView;
    private RelativeLayout rlTitle;
    private LinearLayout llInvite, llMenu, switchLL;
    /**
     * Host-only button. updateButtonStatus switches its label between the mute-all and
     * cancel-mute-all texts, following the meeting control's mute-forbid flag.
     */
    private TextView tvMuteAll;

    //成员、申请切换
    private RecyclerView rvUserList, rvApplyList;
    /**
     * Banner shown only to a host once the combined member count reaches the meeting limit.
     * userCountTips toggles it.
     */
    private LinearLayout lLTopWarning;
    private TextView tvTopWarningContent;
    private TextView inMeetingTv, inApplyTv;//用户列表、申请列表 切换列表的按钮
    /**
     * Member list adapter. It is built in initList and gets this fragment as its row callback, so
     * row menus end up in the MenuCallback methods below.
     */
    private UserListAdapter userListAdapter;
    /**
     * Pending entry request adapter. Its apply and refuse buttons click through onClick, carrying
     * the row position as a tag.
     */
    private UserApplyListAdapter userApplyAdapter;
    private ImageView ivSpeakApplyOpt;//发言人管理入口
    private ImageView applyOptIv;//入会申请操作按钮
    private RelativeLayout applyRL, inMeetingRL, inApplyRL;
    private View vRedPot, vSpeakApplyRedPot;//申请列表，使用vRedPot。发言人申请列表合并到用户列表，使用vSpeakApplyRedPot
    private LinearLayout applyListTips;//申请列表空列表提示

    /**
     * Taken from the engine once, in the constructor. meetingWSSCtrl carries single and batch
     * entry approvals; meetingRtcCtrl is dropped in onDestroy.
     */
    private IMeetingWSSCtrl meetingWSSCtrl;
    private IMeetingRtcCtrl meetingRtcCtrl;
    /**
     * Obtained from the ViewModelStore of the engine's main-view fragment, so every panel opened
     * under that fragment shares one instance.
     */
    private VPUserViewModel userUpdateViewModel;

    //设置昵称相关
    private View vsNickNameSet;
    private ImageView ivNickNameViewBack;
    private EditText etNickName;
    private TextView tvNickNameError;
    private Button btSubmit;
    /**
     * The name shown when the editor opened. Submit compares the input against it, and each time
     * the overlay toggles it is written back into the field.
     */
    private String originNickName = "";
    //网络状态提示
    private ToastStatusTip netStatusTip;
    private View vNetConnectStatus;

    /**
     * The tab currently on screen. Only onClickListSwitch assigns it; the overflow buttons and the
     * red-dot observers read it.
     */
    private int curListType = USER_LIST;
    /**
     * The tab that onViewCreated selects once. Later host changes always fall back to USER_LIST.
     */
    private int defListType = USER_LIST;
    /**
     * Set through setMeetingUA and cleared in onDestroy.
     */
    private String meetingUA;
    /**
     * Copied from the meeting data at construction, so later changes to the access code are not
     * picked up. It is passed to MenuActionHelper and to the pad invite panel.
     */
    private String accessCode;

    private TitleView tvTitleView;


    //是否是主持人身份
    private boolean isCurHost = false;

    //是否禁止用户列表的申请权限
    private boolean isDisableMeetingRight = SDKConfigManager.getInstance().isDisableMeetingPermission();
    private SharePanelLandPopupWindow mSharePanelPopupWindow;
    /**
     * One popup shared by both overflow buttons. A showing instance is dismissed before a new one
     * replaces it, so at most one is open.
     */
    private UserListPopMenuTool userListOptDialog;
    /**
     * Created in onViewCreated. Most row actions and websocket responses go through it, and they
     * are dropped silently while it is null.
     */
    private MenuActionHelper menuActionHelper;

    /**
     * Opens the panel on the member tab by default.
     */
    public UserListFragment(IMeetingEngine engine) {
        this(engine, USER_LIST);
    }

    /**
     * If the engine is null, both controllers stay null and every approval call later returns
     * false.
     */
    public UserListFragment(IMeetingEngine engine, @ListType int defListType) {
        this.engine = engine;
        this.defListType = defListType;
        if (engine != null) {
            this.meetingRtcCtrl = engine.getRtcCtrl();
            this.meetingWSSCtrl = engine.getWebSocketCtrl();
        }
        if (getMeetingData() != null){
            accessCode = getMeetingData().accessCode;
        }
    }

    /**
     * 列表类型：0 成员；1 申请
     */
    @IntDef({USER_LIST, ENTER_APPLY_LIST})
    @Retention(RetentionPolicy.SOURCE)
    public  @interface ListType {}

    /**
     * The view model is created and this panel registered only when the engine's main view is a
     * Fragment; otherwise member callbacks never reach this panel. The factory ignores modelClass
     * and always builds a VPUserViewModel bound to the engine.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (engine != null && engine.getMainView() instanceof Fragment){
            Fragment fragment = (Fragment) engine.getMainView();
            userUpdateViewModel = new ViewModelProvider(fragment, new ViewModelProvider.Factory() {
                @NonNull @Override
                public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                    return (T) new VPUserViewModel(engine);
                }
            }).get(VPUserViewModel.class);
            userUpdateViewModel.registerUserUpdateCallBlack(this);
        }
    }

    /**
     * Inflates with a null parent, so the XML root's layout params are not resolved against a
     * container. If inflation gives no view, null is returned and none of the setup runs.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        if (inflater != null) {
            view = inflater.inflate(R.layout.meetingsdk_userlist_panel, null);
        }
        if (view != null) {
            initViews(view);
            // Must follow initViews, because it hands over rlTitle and the root frame that
            // initViews assigns.
            initGestureView();
            // Sets the mute-all button's visibility and label from the current meeting control
            // before any observer fires.
            updateButtonStatus();
        }
        return view;
    }


    /**
     * Gives the title bar and root frame to the base animation class as gesture and animation
     * targets, but only when the base reports that animation is needed. Otherwise it only logs.
     */
    private void initGestureView() {
        if (isNeedAnimation()) {
            setGestureView(rlTitle);
            setAnimPanel(rootView);
            setRootView(rootView);
        } else {
            Log.d(TAG, "no animation");
        }
    }

    /**
     * Leaves the view model and the RTC engine first, so no member or volume update reaches the
     * adapter after it is cleared. Then it releases the handler, the helper and the share popup,
     * and finally unregisters from EventBus.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyStatusTip();
        if (userUpdateViewModel != null) {
            userUpdateViewModel.unRegisterUserUpdateCallBlackList(this);
        }
        if (engine != null) {
            engine.unRegisterRtcCallBack(this);
        }

        if (userListAdapter != null) {
            userListAdapter.clear();
        }

        if (meetingRtcCtrl != null) {
            meetingRtcCtrl = null;
        }
        meetingUA = null;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (menuActionHelper != null) {
            menuActionHelper.clear();
            menuActionHelper = null;
        }
        if (mSharePanelPopupWindow != null) {
            mSharePanelPopupWindow.dismiss();
            mSharePanelPopupWindow = null;
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Takes effect only if called before onCreateView, because initViews reads needTitle once to
     * hide the title bar.
     */
    public void setNeedTitle(boolean needTitle) {
        this.needTitle = needTitle;
    }

    private boolean needTitle = true;

    /**
     * Finds every view and attaches listeners. It also sets the tab row's first visibility: shown
     * only to a host while meeting permissions are not disabled. initRenameView and
     * findNetStatusView run last, because the status tip needs this.rootView assigned.
     */
    private void initViews(@NonNull View rootView) {
        LogUtil.d(TAG, "initViews isDisableRight = " + isDisableMeetingRight);
        if (rootView == null) {
            return;
        }
        rlTitle = rootView.findViewById(R.id.top_title_layout);
        llMenu = rootView.findViewById(R.id.bottom_menu_layout);
        llInvite = rootView.findViewById(R.id.invite_layout);
        tvMuteAll = rootView.findViewById(R.id.mute_text_view);
         rvUserList = rootView.findViewById(R.id.user_list_recycle_view);

        this.rvApplyList = rootView.findViewById(R.id.apply_list_recycle_view);

        // From here on, the field refers to the inner frame, while the parameter still refers to
        // the inflated layout.
        this.rootView = rootView.findViewById(R.id.root_frame_layout);
        llInvite.setOnClickListener(this);
        tvMuteAll.setOnClickListener(this);

        tvTitleView = rootView.findViewById(R.id.tv_title_view);
        // The back arrow goes through hide, which also notifies the engine.
        tvTitleView.setBackListener(v -> hide());
        if (tvTitleView != null && !needTitle) {
            tvTitleView.setVisibility(View.GONE);
        }

        lLTopWarning = rootView.findViewById(R.id.layout_user_limit_warning);
        tvTopWarningContent = rootView.findViewById(R.id.tv_top_warning_content);
        tvTopWarningContent.setText(getString(R.string.meetingsdk_user_limit_count_top_tips));

        inMeetingTv = rootView.findViewById(R.id.tv_meeting_in);
        inMeetingTv.setOnClickListener(v -> onClickListSwitch(USER_LIST));
        inApplyTv = rootView.findViewById(R.id.tv_apply);
        inApplyTv.setOnClickListener(v -> onClickListSwitch(ENTER_APPLY_LIST));
        applyRL = rootView.findViewById(R.id.rl_apply);
        inMeetingRL = rootView.findViewById(R.id.rl_in_meeting);
        inApplyRL = rootView.findViewById(R.id.rl_in_apply);
        applyListTips = rootView.findViewById(R.id.ll_def_tips);

        this.switchLL = rootView.findViewById(R.id.ll_list_switch);
        // Caches the host flag, so refreshBodyViewByHostIfNeed can react only to real changes.
        isCurHost = getMeetingData().isHost();
        if (switchLL != null) {
            if ( !isDisableMeetingRight &&  isCurHost) {
                switchLL.setVisibility(View.VISIBLE);
            } else {
                switchLL.setVisibility(View.GONE);
            }
        }
        vSpeakApplyRedPot = rootView.findViewById(R.id.speak_apply_red_pot);
        ivSpeakApplyOpt = rootView.findViewById(R.id.iv_speak_apply_more);
        // Both overflow buttons start hidden; onClickListSwitch shows the one that matches the
        // active tab.
        ivSpeakApplyOpt.setVisibility(View.GONE);
        // Speak-request overflow, active only on the member tab. Menu id 1 ignores all requests
        // and id 2 allows all, each sent as one batch. The second argument to showPopUpMenu is
        // true only on a non-pad device in landscape.
        ivSpeakApplyOpt.setOnClickListener(v -> {
            if (curListType == USER_LIST){
                if (userListOptDialog != null && userListOptDialog.isShowing()){
                    userListOptDialog.dismiss();
                }
                userListOptDialog = new UserListPopMenuTool(getActivity());
                List<MenuBean> list = new ArrayList<>();
                list.add(new MenuBean(1, "全部忽略", "1"));
                list.add(new MenuBean(2, "全部允许", "2"));

                userListOptDialog.setDataList(list)
                        .setClickCallback((bean, menuView) -> {
                            if (bean == null){
                                return;
                            }
                            int id = bean.id;
                            if (id == 1){
                                speakApplyAllBatchOpt(false);
                            } else if (id == 2){
                                speakApplyAllBatchOpt(true);
                            }
                        })
                        .createUserPopMenu()
                        .showPopUpMenu(ivSpeakApplyOpt, !MeetingSDKApp.getInstance().isPad()
                                && AppUtil.isLand(userListOptDialog.getActivity()));
            }
        });
        vRedPot = rootView.findViewById(R.id.red_pot);

        applyOptIv = rootView.findViewById(R.id.iv_apply_more);
        applyOptIv.setVisibility(View.GONE);
        // Entry-request overflow, active only on the entry tab. Id 1 rejects every pending
        // request; any other id admits all of them, which may go through the capacity dialog
        // first.
        applyOptIv.setOnClickListener(v -> {
            if (curListType == ENTER_APPLY_LIST){
                if (userListOptDialog != null && userListOptDialog.isShowing()){
                    userListOptDialog.dismiss();
                }
                userListOptDialog = new UserListPopMenuTool(getActivity());
                List<MenuBean> list = new ArrayList<>();
                list.add(new MenuBean(1, "全部拒绝", "1"));
                list.add(new MenuBean(2, "全部准入", "2"));

                userListOptDialog.setDataList(list)
                        .setClickCallback((bean, menuView) -> {
                            if (bean == null){
                                return;
                            }
                            if (bean.id == 1){
                                handlerClickAllRefuse();
                            } else {
                                handlerClickAllApply();
                            }
                        })
                        .createUserPopMenu()
                        .showPopUpMenu(applyOptIv, !MeetingSDKApp.getInstance().isPad()
                                && AppUtil.isLand(userListOptDialog.getActivity()));
            }
        });

        // On every connectivity change: updates the banner, passes the flag to the adapter,
        // redraws all rows, rechecks the title count, and gives the flag to the helper.
        setNetConnectChangeListener(new NetWorkStateReceiver.NetConnectChangeListener() {

            @Override
            public void onReceive(boolean isNetConnected) {
                setNetStatusTip(isNetConnected);
                if (userListAdapter != null) {
                    userListAdapter.setNetConnected(isNetConnected);
                    userListAdapter.notifyAllUpdate();
                    userCountTips();
                }
                if (menuActionHelper != null) {
                    menuActionHelper.setNetConnected(isNetConnected);
                }
            }
        });

        // Devices that report four curved screen edges get a 10dp bottom margin on the menu bar.
        // The cast assumes the bar's parent is a RelativeLayout.
        if (RomUtils.isFourCurvedScreen()) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llMenu.getLayoutParams();
            layoutParams.setMargins(0,0, 0, Dp2Px.convert(getActivity(), 10.0F));
            llMenu.setLayoutParams(layoutParams);
        }

        initRenameView(rootView);
        findNetStatusView(rootView);
    }

    /**
     * 初始化更名
     * @param rootView 根布局
     */
    private void initRenameView(View rootView) {
        // Wires the nickname overlay. The back icon and submit button go through onClick, and
        // every keystroke re-checks the trimmed text.
        if (rootView == null) {
            return;
        }
        //更名输入框和按钮
        vsNickNameSet = rootView.findViewById(R.id.nickname_constraint_layout);
        tvNickNameError = rootView.findViewById(R.id.nickname_error);
        ivNickNameViewBack = rootView.findViewById(R.id.nickname_put_back_iv);
        ivNickNameViewBack.setOnClickListener(this);
        etNickName = rootView.findViewById(R.id.nickname_input);
        etNickName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (tvNickNameError == null) {
                    return;
                }
                // When checkNickNameLegal returns a string that isStrValid accepts, that string is
                // shown in red as the error. Otherwise the neutral hint is restored and hidden;
                // INVISIBLE keeps the row's space, so the layout does not jump.
                String tips = PutNickNamePresenter.checkNickNameLegal(s.toString().trim());
                if (CommonUtil.isStrValid(tips)) {
                    tvNickNameError.setVisibility(View.VISIBLE);
                    tvNickNameError.setText(tips);
                    tvNickNameError.setTextColor(getResources().getColor(R.color.meetingsdk_over_meeting_red));
                } else {
                    //设置提示为常态
                    tvNickNameError.setVisibility(View.INVISIBLE);
                    tvNickNameError.setText("使用真实名字，让工作伙伴认识你");
                    tvNickNameError.setTextColor(getResources().getColor(R.color.meetingsdk_title_color));
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Looked up inside the overlay rather than the whole layout.
        btSubmit = vsNickNameSet.findViewById(R.id.submit_area);
        btSubmit.setOnClickListener(this);
    }

    /**
     * The status tip is built on the inner-frame field, not on the parameter, so this must run
     * after initViews assigns this.rootView.
     */
    private void findNetStatusView(@NonNull View rootView) {
        netStatusTip = new ToastStatusTip(this.rootView);
        netStatusTip.initViews();
        vNetConnectStatus = rootView.findViewById(R.id.net_connect_status_view);
    }

    /**
     * Every LiveData observer here uses the view lifecycle owner, so it detaches when the view is
     * destroyed. The RTC callback is the exception: it is removed only in onDestroy.
     */
    private void addDataObserve() {
        if (this.engine != null) {
            this.engine.registerRtcCallBack(this);
        }

        // A meeting info change refreshes the mute button, asks the server again for the pending
        // list, and rebuilds the tab row if the host flag changed.
        DataEngine.INSTANCE.getDataHelper().observeMeetingInfo(getViewLifecycleOwner(), (MeetingInfoBus bus) -> {
            updateButtonStatus();
            refreshMeetingApplyData();
            refreshBodyViewByMeetingInfo();
        });
        DataEngine.INSTANCE.getDataHelper().observeMeetingControl(getViewLifecycleOwner(), (MeetingControlStateBus bus) -> {
            updateButtonStatus();
        });

        // Reacts only to host.change events; any other host-channel event is ignored.
        DataEngine.INSTANCE.getDataHelper().observeHost(getViewLifecycleOwner(), (BaseUserBus bus) -> {
           if (bus != null && TextUtils.equals("host.change", bus.getEvent())) {
               updateButtonStatus();
               refreshBodyViewByHostIfNeed();
           }
        });

        // The pending list goes to the adapter even when it is null; a null or empty list swaps
        // the RecyclerView for the empty-state tip. The tab label uses the server's total rather
        // than the list size. For example, a total of 3 gives the label with (3), while 0 gives
        // the bare label.
        DataEngine.INSTANCE.getDataHelper().observerMeetingApplyList(getViewLifecycleOwner(), (bus) -> {
            List<MeetingApplyListBus.Data.ListDTO> list = null;
            if (bus != null && bus.getData() != null){
                list = bus.getData().getList();
            }
            if (userApplyAdapter != null){
                userApplyAdapter.setDataList(list);
            }
            if (list == null || list.size() == 0){
                if (rvApplyList != null){
                    rvApplyList.setVisibility(View.GONE);
                }
                if (applyListTips != null){
                    applyListTips.setVisibility(View.VISIBLE);
                }
            } else {
                if (rvApplyList != null){
                    rvApplyList.setVisibility(View.VISIBLE);
                }
                if (applyListTips != null){
                    applyListTips.setVisibility(View.GONE);
                }
            }
            int totalCount = 0;
            if (bus != null && bus.getData() != null){
                totalCount = bus.getData().getTotal();
            }
            if (inApplyTv != null){
                if(totalCount > 0) {//总数>0才刷新提示数量
                    inApplyTv.setText("待审批(" + totalCount + ")");
                }else{
                    inApplyTv.setText("待审批");
                }
            }
        });
        // The entry-request dot shows only while the member tab is active, because opening the
        // entry tab is what clears it. If the entry tab is resumed when a count arrives, the
        // engine's tip count is reset to 0 at once.
        if (engine != null && engine.getMeetingVM() != null){
            engine.getMeetingVM().observeEnterMeetingApplyCount(getViewLifecycleOwner(), (Integer integer) -> {
                if (integer > 0) {
                    if(curListType == USER_LIST){
                        if (vRedPot != null){
                            vRedPot.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (vRedPot != null){
                        vRedPot.setVisibility(View.GONE);
                    }
                }
                if(isResumed() && curListType == ENTER_APPLY_LIST) {//在申请列表Resume中
                    engine.setApplyTips(0);
                }
            });

            // The mirror case for speak requests, which are listed inside the member list. The dot
            // shows only while the entry tab is active, and the count is zeroed while the member
            // tab is resumed.
            engine.getMeetingVM().observeSpeakApplyCount(getViewLifecycleOwner(), (Integer applyTips)->{
                if (applyTips > 0) {
                    if (curListType == ENTER_APPLY_LIST){
                        if (vSpeakApplyRedPot != null){
                            vSpeakApplyRedPot.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (vSpeakApplyRedPot != null){
                        vSpeakApplyRedPot.setVisibility(View.GONE);
                    }
                }
                if(isResumed() && curListType == USER_LIST){
                   engine.setSpeakApplyTips(0);
                }
            });
        }

        // This observer and the six below it share one pattern: a null value is logged and
        // skipped, and any other value redraws only the local user's row.
        DataEngine.INSTANCE.getDataHelper().observeAudioStatus(getViewLifecycleOwner(), audioStatus -> {
            if(audioStatus == null){
                LogUtil.d(TAG, "audio status refresh status is null");
                return;
            }
            updateLocalUser();
        });

        DataEngine.INSTANCE.getDataHelper().observeMicroStatus(getViewLifecycleOwner(), microStatus -> {
            if(microStatus == null){
                LogUtil.d(TAG, "mic status refresh status is null");
                return;
            }
            updateLocalUser();
        });

        DataEngine.INSTANCE.getDataHelper().observeSpeakerStatus(getViewLifecycleOwner(), speakStatus -> {
            if(speakStatus == null){
                LogUtil.d(TAG, "speaker status refresh status is null");
                return;
            }

            updateLocalUser();
        });

        DataEngine.INSTANCE.getDataHelper().observeCameraStatus(getViewLifecycleOwner(), cameraStatus -> {
            if(cameraStatus == null){
                LogUtil.d(TAG, "mic status refresh status is null");
                return;
            }
            updateLocalUser();
        });

        DataEngine.INSTANCE.getDataHelper().observeAudioRoute(getViewLifecycleOwner(), audioRouteBus -> {
            if(audioRouteBus == null){
                LogUtil.d(TAG, "AudioRoute refresh is null");
                return;
            }
            updateLocalUser();
        });

        DataEngine.INSTANCE.getDataHelper().observeAudioUser(getViewLifecycleOwner(), audioUser -> {
            if(audioUser == null){
                LogUtil.d(TAG, "AudioUser refresh is null");
                return;
            }

           updateLocalUser();
        });

        DataEngine.INSTANCE.getDataHelper().observeCameraUser(getViewLifecycleOwner(), cameraUser -> {
            if(cameraUser == null){
                LogUtil.d(TAG, "CameraUser refresh is null");
                return;
            }
            updateLocalUser();
        });
        // Speak-request data is observed separately, but it stays tied to the same view lifecycle.
        observeRaiseHand();
    }

    /**
     * 观察举手相关数据
     */
    private void observeRaiseHand() {
        DataEngine dataEngine = DataEngine.INSTANCE;
        // A null bus or null data is skipped. Otherwise the adapter receives the server's current
        // list of speak requests.
        dataEngine.getDataHelper().observerMeetingApplySpeakList(getViewLifecycleOwner(), (ApplySpeakListBus bus) ->{
            if (bus != null && bus.getData() != null){
                ApplySpeakListBus.Data data = bus.getData();
                if (userListAdapter != null){
                    userListAdapter.refreshSpeakApplyList(data.getList());
                }
            }
        });

        //观察本地用户的举手状态
        dataEngine.getDataHelper().observerLocalApplySpeakStatus(getViewLifecycleOwner(), (ApplySpeakStatusBus bus) -> {
            // Any change to the local user's own request redraws only that row.
            updateLocalUser();
        });
    }

    /**
     * Returns false when there is no websocket controller; otherwise it returns what the
     * controller reports. onClick uses the result to decide whether to show a toast.
     */
    private boolean approve(String accountId, String enterApplyRecordId, int accountType, boolean isAgree, String uniqueId) {
        if (meetingWSSCtrl != null) {
            return meetingWSSCtrl.enterMeetingApprove(accountId, enterApplyRecordId, accountType, isAgree, uniqueId);
        }
        return false;
    }

    /**
     * Same contract as approve, but for all pending requests at once.
     */
    private boolean approveBatch(boolean isAgree) {
        if (meetingWSSCtrl != null) {
            return meetingWSSCtrl.enterMeetingApproveBatch(isAgree);
        }
        return false;
    }

    private int getInMeetingCount() {
        return DataEngine.INSTANCE.getDataHelper().getComUserListSize();
    }

    private int getMeetingApplyCount() {
        return DataEngine.INSTANCE.getDataHelper().getMeetingApplyCount();
    }

    /**
     * Falls back to a limit of 300 when the simplified meeting info is absent.
     */
    private int getMeetingMaxCount() {
        return getMeetingData().getMeetingInfoSimp() == null ? 300
                : getMeetingData().getMeetingInfoSimp().getMaxUserCountLimit();
    }

    /**
     * Does nothing when nothing is pending. If admitting everyone would pass the limit, a
     * confirmation dialog comes first: for example, 295 in the meeting plus 10 pending against 300
     * gives 305 > 300. Otherwise the batch is sent at once. applyCount is taken before sending, so
     * the toast reports the count seen at click time.
     */
    private void handlerClickAllApply() {
        LogUtil.d(TAG, "clickAllApply() called");
        int applyCount = getMeetingApplyCount();
        if (applyCount <= 0) {
            return;
        }
        //准入后会超出人数上限时先弹窗确认
        if (getInMeetingCount() + applyCount > getMeetingMaxCount()) {
            CommonDialogFragment dialog = new TipsDialogFragment.Builder()
                    .setTitle("入会审批")
                    .setContent("会议将满员，部分成员无法入会，是否全部准入?")
                    .setConfirm("全部准入")
                    .setCancel("取消")
                    .setCallback(new TipsDialogFragment.Callback() {
                        @Override
                        public void onConfirmClick() {
                            if (approveBatch(true)) {
                                ToastUtil.showCenterToast("已同意" + applyCount + "名成员加入会议");
                            }
                        }

                        @Override
                        public void onCancelClick() {

                        }
                    })
                    .build();
            // Without a fragment manager, the dialog is not shown and nothing is sent.
            if (getFragmentManager() != null) {
                dialog.show(getFragmentManager(), "FullCountDialog");
            }
        } else if (approveBatch(true)) {
            ToastUtil.showCenterToast("已同意" + applyCount + "名成员加入会议");
        }
    }

    /**
     * Refusing needs no confirmation. The toast appears only when something was pending and the
     * batch call reported success.
     */
    private void handlerClickAllRefuse() {
        LogUtil.d(TAG, "handlerClickAllRefuse() called");
        int applyCount = getMeetingApplyCount();
        if (applyCount > 0 && approveBatch(false)) {
            ToastUtil.showCenterToast("已拒绝" + applyCount + "名成员加入会议");
        }
    }

    private void onClickCopyAccessCode() {
        if (engine != null) {
            engine.onClickCopyAccessCode();
        }
    }

    private void onClickShare(String from) {
        if (engine != null) {
            engine.onClickShare(from);
        }
    }

    /**
     * Recomputes the tab row from the new host flag and always falls back to the member tab, so a
     * former host is not left looking at the hidden entry list.
     */
    private void refreshBodyView(boolean isHost) {
        LogUtil.d(TAG, "refreshListView() called with: isHost = [" + isHost + "]");
        if (switchLL != null) {
            if (!isDisableMeetingRight && isHost) {
                switchLL.setVisibility(View.VISIBLE);
            } else {
                switchLL.setVisibility(View.GONE);
            }
        }
        onClickListSwitch(USER_LIST);
    }

    /**
     * Returns early when the host flag matches the cached isCurHost, so repeated meeting-info
     * updates do not reset the tab.
     */
    private void refreshBodyViewByHostIfNeed() {
        LogUtil.d(TAG, "refreshBodyViewByHostIfNeed() called");
        if (isCurHost == getMeetingData().isHost()) {
            return;
        }
        isCurHost = getMeetingData().isHost();
        LogUtil.d(TAG, "refreshBodyViewByHostIfNeed() isCurHost = " + isCurHost);
        refreshBodyView(isCurHost);
    }

    private void refreshBodyViewByMeetingInfo() {
        refreshBodyViewByHostIfNeed();
    }

    /**
     * The reply arrives through observerMeetingApplyList, not through a return value.
     */
    private void refreshMeetingApplyData() {
        if (engine != null && engine.getWebSocketCtrl() != null) {
            engine.getWebSocketCtrl().requestApplyList();
        }
    }

    private void speakApplyAllBatchOpt(boolean isAgree) {
        LogUtil.d(TAG, "speakApplyAllBatchOpt() isAgree: " + isAgree);
        // The toast appears only when the API helper reports the batch was sent.
        if (engine != null && engine.getWebsocketApiHepler() != null
                && engine.getWebsocketApiHepler().approveSpeakApplyBatch(isAgree)) {
            ToastUtil.showCenterToast((isAgree ? "已同意" : "已拒绝") + "所有发言申请");
        }
    }

    /**
     * Writes the count that the entry-request observer in addDataObserve watches; 0 hides the dot.
     */
    private void updateEnterApplyTips(int count) {
        if (engine != null && engine.getMeetingVM() != null) {
            engine.getMeetingVM().updateEnterMeetingApplyCount(count);
        }
    }

    /**
     * Needs a local unique id that isStrValid accepts, and refreshes only that one row instead of
     * the whole list.
     */
    private void updateLocalUser() {
        Log.d(TAG, "updateLocalUser refresh");
        if (getMeetingData() == null) {
            return;
        }
        String localUniqueId = getMeetingData().getLocalUniqueId();
        if (userListAdapter != null && CommonUtil.isStrValid(localUniqueId)) {
            userListAdapter.updateUser(localUniqueId);
        }
    }

    /**
     * Writes the unread speak-request count that feeds the speak dot; 0 clears it.
     */
    private void updateSpeakApplyUnReadNum(int count) {
        if (engine != null && engine.getMeetingVM() != null) {
            engine.getMeetingVM().setSpeakApplyNotReadNum(count);
        }
    }

    /**
     * Can be called more than once; it only logs and destroys when the tip exists.
     */
    public void destroyStatusTip() {
        if(netStatusTip == null){
            return;
        }
        LogUtil.i(TAG, "destroyStatusTip");
        netStatusTip.destroy();
    }

    /**
     * Hides the keyboard, shows a toast, then toggles the overlay. setNickNameSetViewVisible
     * toggles rather than hides, so this closes the overlay only while it is showing.
     */
    @Override
    public void putSuccess(String nickName) {
        InputUtil.hideKeyboard(getView());
        String tips = "昵称修改成功";
        showToast(tips);
        setNickNameSetViewVisible();
    }

    /**
     * 切换设置昵称视图的显示状态
     */
    public void setNickNameSetViewVisible() {
        if (vsNickNameSet == null) {
            return;
        }
        // Posted to the overlay's queue. The field is reset to originNickName on both opening and
        // closing, so a closed editor never keeps half-typed text.
        vsNickNameSet.post(() -> {
            this.etNickName.setText(originNickName);
            boolean isShow = vsNickNameSet.getVisibility() == View.VISIBLE;
            vsNickNameSet.setVisibility((!isShow) ? View.VISIBLE : View.GONE);
        });
    }

    @Override
    public void putFailed(String s) {
        // Shows the presenter's error text in place of the hint and makes it visible.
        if (tvNickNameError != null) {
            tvNickNameError.setText(s);
            tvNickNameError.setVisibility(View.VISIBLE);
        }
    }



    /**
     * 需要先初始化视图，再调用
     */
    public void initList() {
        // Both adapters start from current snapshots instead of waiting for the first LiveData
        // emission, so the lists appear filled at once.
        if (rvUserList != null) {
            rvUserList.setLayoutManager(new TryCatchLinearLayoutManager(getActivity()));

            userListAdapter = new UserListAdapter(getMeetingData(), getActivity(), this);
            rvUserList.setAdapter(userListAdapter);
            // With no item animator, the frequent whole-list refreshes redraw rows without
            // animating them.
            rvUserList.setItemAnimator(null);
            rvUserList.setVisibility(View.VISIBLE);
            userListAdapter.notifyAllUpdate();
        }

        if (inMeetingTv != null) {
            int combUserCount = getMeetingData().getCombineUserNums();
            String s = "会议中(" + combUserCount + ")";
            inMeetingTv.setText(s);
        }

        FragmentActivity context = getActivity();

        DataEngine dataEngine = DataEngine.INSTANCE;
        //初始值
       List<MeetingApplyListBus.Data.ListDTO> list = dataEngine.getDataHelper().getMeetingApplyList();
        if (rvApplyList != null && context != null) {
            rvApplyList.setLayoutManager(new TryCatchLinearLayoutManager(context));
            userApplyAdapter = new UserApplyListAdapter(context, this);
            rvApplyList.setAdapter(userApplyAdapter);
            rvApplyList.setItemAnimator(null);
            // Hidden first; the empty check below decides the final visibility.
            rvApplyList.setVisibility(View.GONE);
            userApplyAdapter.setDataList(list);
        }

        if (list == null || list.size() == 0){
            if (rvApplyList != null){
                rvApplyList.setVisibility(View.GONE);
            }
            if (applyListTips != null){
                applyListTips.setVisibility(View.VISIBLE);
            }
        } else {
            if (rvApplyList != null){
                rvApplyList.setVisibility(View.VISIBLE);
            }
            if (applyListTips != null){
                applyListTips.setVisibility(View.GONE);
            }
        }

        // Same label rule as the observer, but this one reads the count from the data helper.
        if(dataEngine.getDataHelper().getMeetingApplyCount() > 0){
            if (inApplyTv != null){
                inApplyTv.setText("待审批(" + dataEngine.getDataHelper().getMeetingApplyCount() + ")");
            }
        }else{
            if (inApplyTv != null){
                inApplyTv.setText("待审批");
            }
        }

        // The dots start from the current unread counts kept in the meeting view model.
        if (engine != null && engine.getMeetingVM() != null){
            int applyCount = engine.getMeetingVM().getEnterMeetingApplyTipsCount();
            if (vRedPot != null){
                vRedPot.setVisibility(applyCount > 0 ? View.VISIBLE : View.GONE);
            }
            int speapApplyUnRead = engine.getMeetingVM().getSpeakApplyNotReadNum();
            if (vSpeakApplyRedPot != null){
                vSpeakApplyRedPot.setVisibility(speapApplyUnRead > 0 ? View.VISIBLE : View.GONE);
            }
        }

        this.userCountTips();
    }


    /**
     * initList must build the adapters before onClickListSwitch and the observers touch them. The
     * helper is created first so that row callbacks have a target.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        menuActionHelper = new MenuActionHelper(getActivity(), engine)
                .setAccessCode(accessCode);
        initList();
        onClickListSwitch(defListType);
        addDataObserve();
        // Registered once per instance, as unregistration happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    /**
     * A null user is ignored, but the count label and title are always refreshed.
     */
    @Override
    public void addJoinedMember(CombUser user) {
        if (userListAdapter != null && user != null) {
            userListAdapter.addUser(user);
        }
        userCountChanged();
    }

    @Override
    public void deleteJoinedMember(String uniqueId) {
        // Removes by unique key, then refreshes the counts whether or not anything was removed.
        if (userListAdapter != null && CommonUtil.isStrValid(uniqueId)){
            userListAdapter.deleteUser(uniqueId);
        }
        userCountChanged();
    }

    /**
     * Not-yet-joined users change only the list; the counts are left alone.
     */
    @Override
    public void addUnJoinedMember(MeetingUnjoinedUser user) {
        if (userListAdapter != null) {
            userListAdapter.addUnJoinedUser(user);
        }
    }

    @Override
    public void deleteUnJoinedMember(long uniqueId) {
        if (userListAdapter != null) {
            userListAdapter.deleteUnJoinedUser(uniqueId);
        }
    }

    /**
     * Skips the local user: that row is redrawn by the status observers through updateLocalUser.
     */
    @Override
    public void updateJoinedMember(int pos, CombUser user) {
        if (getMeetingData() != null && getMeetingData().isLocalUser(user.getCombUserUniqueKey())){
            return;
        }
        if (userListAdapter != null && user != null) {
            userListAdapter.updateUser(user.getCombUserUniqueKey());
        }
    }

    /**
     * A whole-list replacement redraws every row from the adapter's own source; the list argument
     * is not read here.
     */
    @Override
    public void updateMeetingMemberList(List<CombUser> list) {
        if (userListAdapter != null){
            userListAdapter.notifyAllUpdate();
        }
        userCountChanged();
    }

    @Override
    public void updateUnJoinedMember(int pos, final MeetingUnjoinedUser user) {
        // Located in the adapter by the id the user object supplies, not by pos.
        if (userListAdapter != null && user != null) {
            userListAdapter.updateUnJoinedUser(user.getWpsUserId());
        }
    }

    /**
     * Like updateMeetingMemberList, but triggered by changes to the not-yet-joined list; it also
     * refreshes the counts.
     */
    @Override
    public void updateMeetingUnJoinedMemberList(List<MeetingUnjoinedUser> list) {
        if (userListAdapter != null){
            userListAdapter.notifyAllUpdate();
        }
        userCountChanged();
    }

    @Override
    public void refreshListSortWith() {
        // A re-sort redraws every row; the counts are not touched.
        if (userListAdapter != null) {
            userListAdapter.notifyAllUpdate();
        }
    }

    //更新会中人数
    private void userCountChanged() {
        // The tab label shows the combined joined count from MeetingData, read fresh on each call.
        if (inMeetingTv != null && getMeetingData() != null) {
            String s = "会议中（" + getMeetingData().getCombineUserNums() + ")";
            inMeetingTv.setText(s);
        }
        userCountTips();
    }

    /**
     * Posted to the title view, so it runs on the UI thread after the current layout pass. It
     * stops while the adapter is not built or the meeting file is absent. The title shows the
     * combined count. The warning appears for a host at or above the limit, for example 300 of
     * 300, and hides once either condition stops holding.
     */
    private void userCountTips(){

        if(tvTitleView == null){
            return;
        }
        tvTitleView.post(new Runnable() {
            @Override
            public void run() {
                if(userListAdapter == null){
                    return;
                }
                if (getMeetingData().getMeetingFile() == null) {
                    return;
                }
                int userNum = getMeetingData().getCombineUserNums();
                int wpsMaxNum = getMeetingData().getMeetingMaxMemberLimit();
                if (tvTitleView != null) {
                    String title = "成员("+userNum + ")";
                    tvTitleView.setTitle(title);
                }
                if (lLTopWarning != null) {
                    //人数达到上限且为主持人时显示顶部提示
                    if ( (userNum >= wpsMaxNum) && getMeetingData().isHost()) {
                        lLTopWarning.setVisibility(View.VISIBLE);
                    } else if (lLTopWarning.getVisibility() == View.VISIBLE) {
                        lLTopWarning.setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    /**
     * Runs only once meeting control data exists. The button is shown for hosts and hidden for
     * everyone else, and its label follows the mute-forbid flag.
     */
    public void updateButtonStatus() {
        if (getMeetingData() != null && getMeetingData().getMeetingControl() != null) {
            //设置主持人显示
            if (tvMuteAll != null) {
                if (isHost()) {
                    tvMuteAll.setVisibility(View.VISIBLE);
                } else {
                    tvMuteAll.setVisibility(View.GONE);
                }
                String title = getMeetingData().getMeetingControl().getMuteForbidOpen()? "取消全员禁麦":"全员禁麦";
                tvMuteAll.setText(title);
            }
        }
    }

    public boolean isHost() {
        return getMeetingData() != null && getMeetingData().isHost();
    }


    /**
     * False when the meeting data or its control state is missing.
     */
    public boolean isLocked() {
        return getMeetingData() != null && getMeetingData().getMeetingControl() != null && getMeetingData().getMeetingControl().getLocked();
    }

    public boolean isSpeaker() {
        return getMeetingData() != null && getMeetingData().isSpeaker();
    }

    @Override
    public void handleReceiveResponse(BaseResponseMessage baseResponseBean) {
        // Websocket responses are routed to the helper, which owns the menu actions they answer.
        if(menuActionHelper != null){
            menuActionHelper.handleReceiveResponse(baseResponseBean);
        }
    }

    /**
     * EventBus delivers this on the main thread. Only rename.user.result events matter here:
     * success closes the editor, and failure shows the server's error message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRenameResult(ResponseBean bean) {
        if (bean != null && "rename.user.result".equals(bean.getEvent())) {
            if (bean.isSuccess()) {
                putSuccess(originNickName);
            } else {
                putFailed(bean.getErrorMessage());
            }
        }
    }

    /**
     * Page-switch requests from elsewhere are ignored while the tab row is hidden, so a non-host
     * stays on the member list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSwitchPage(SwitchPageBean bean) {
        if (switchLL != null && switchLL.getVisibility() == View.VISIBLE && bean != null) {
            onClickListSwitch(bean.type);
        }
    }

    @Override
    public void clickNickName(MeetingUserBase user) {
        // Only the local user's own name can be edited; tapping anyone else's name shows a refusal
        // toast.
        if (user != null && getMeetingData().isLocalUser(user.getCombUserUniqueKey())){
            this.originNickName = user.getName();
            setNickNameSetViewVisible();
        } else {
            showToast("无法修改其他人昵称");
        }

    }

    @Override
    public void showUserForBigScreen(MeetingUserBase user) {
        if (user != null){
            // Resolves the combined user by unique key before asking the engine to show it on the
            // main screen.
            CombUser bigUser = DataEngine.INSTANCE.getDataHelper().getCombUser(user.getCombUserUniqueKey());
            engine.showContentForScreen(bigUser, getContext());
        }
    }

    @Override
    public void kickOutMeeting(MeetingUserBase meetingUserBase) {
        // A null user is ignored; the removal request itself is built by the helper.
        if (meetingUserBase == null){
            return;
        }
        if (menuActionHelper != null){
            menuActionHelper.kickOutMeeting(meetingUserBase);
        }
    }

    @Override
    public void kickOutMeeting(List<MeetingUserIdBean> userList) {
        // The batch form of the removal above; a null list is ignored.
        if (userList == null){
            return;
        }
        if (menuActionHelper != null){
            menuActionHelper.kickOutMeeting(userList);
        }
    }

    @Override
    public void handleSetHost(CombUser combUser) {
        if (menuActionHelper != null){
            menuActionHelper.handleSetHost(combUser);
        }
    }

    @Override
    public void clickRaiseHandMenu(boolean isLocal, SpeakApplyUser user) {
        if (menuActionHelper != null){
            menuActionHelper.clickRaiseHandMenu(isLocal, user);
        }
    }

    @Override
    public void handleSetSpeaker(CombUser combUser) {
        if (menuActionHelper != null){
            menuActionHelper.handleSetSpeaker(combUser);
        }
    }


    @Override
    public void handleClickAudio(CombUser user) {
        if (menuActionHelper != null){
            menuActionHelper.handleClickAudio(user);
        }
    }

    @Override
    public void handleClickRTC(CombUser user) {
        if (menuActionHelper != null){
            menuActionHelper.handleClickRTC(user);
        }
    }

    @Override
    public void handleClickUserCamera(CombUser user) {
        if (menuActionHelper != null){
            menuActionHelper.handleClickUserCamera(user);
        }
    }

    @Override
    public void handleClickUserMic(CombUser userBase) {
        if (menuActionHelper != null){
            menuActionHelper.handleClickUserMic(userBase);
        }
    }

    @Override
    public void handleClickMute() {
        if (menuActionHelper != null){
            menuActionHelper.handleClickMute();
        }

    }

    @Override
    public void handleClickLock() {
        if (menuActionHelper != null){
            menuActionHelper.handleClickLock();
        }
    }

    @Override
    public void handleClickShare(NotifyCallback<Boolean> callback) {
        if (menuActionHelper != null){
            // Opens the share panel when the helper reports success with a non-null value; a
            // failure does nothing here.
            menuActionHelper.handleClickShare(new NotifyCallback<Boolean>() {
                @Override
                public void success(Boolean data) {
                    if (data != null){
                        showSharePanel();
                    }
                }

                @Override
                public void failed(String msg) {
                }
            });
        }
    }

    /**
     * Entry point for the invite row click.
     */
    public void handleClickShare() {
        handleClickShare(null);
    }

    @Override
    public void handleClickHelper() {

    }

    @Override
    public void handleCancelForbidRtc() {
        if (menuActionHelper != null){
            menuActionHelper.handleCancelForbidRtc();
        }
    }

    @Override
    public boolean checkConnected() {
        // Reports the network state tracked by the base fragment.
        return isNetConnected();
    }

    @Override
    public void hide() {
        // Besides the base hide, notifies the engine with event 10 and this class's full name, so
        // the engine can track the panel closing.
        super.hide();
        if (engine != null) {
            engine.notifyEvent(10, "cn.norvavio.yun.meetingsdk.ui.meeting.userlist.UserListFragment");
        }
    }

    @Override
    public void onClick(View view) {
        // Debounced: quick repeat taps are dropped before any branch runs.
        if(isFastClick()){
            return;
        }
        int viewId = view.getId();
        if (viewId == R.id.mute_text_view) {
            handleClickMute();

        } else if (viewId == R.id.invite_layout) {
            handleClickShare();

        } else if (viewId == R.id.submit_area) {
            // An unchanged trimmed name counts as success without a request. A changed name goes
            // to the helper, and the result comes back through handleRenameResult.
            String name = etNickName.getText().toString().trim();
            //名字没有修改，直接表示成功
            if (TextUtils.equals(originNickName, name)) {
                putSuccess(name);
                return;
            }
            MeetingUserBean userBean = getMeetingData().getLocalUser();
            //向后台发送修改昵称的请求
            if(menuActionHelper != null && userBean != null){
                menuActionHelper.uploadUserName(userBean.getUserId(), name);
            }
        } else if(viewId == R.id.nickname_put_back_iv){//更名返回
            if (vsNickNameSet != null && vsNickNameSet.getVisibility() == View.VISIBLE) {
                vsNickNameSet.setVisibility(View.GONE);
            }
        } else if(viewId == R.id.bt_refuse){
            // Apply-row buttons carry their adapter position as an Integer tag; any other tag is
            // ignored.
            if (view != null && view.getTag() instanceof Integer){
                int pos = (int) view.getTag();
                if (userApplyAdapter != null){
                    MeetingApplyListBus.Data.ListDTO applyUser = userApplyAdapter.getItem(pos);
                    if (applyUser != null) {
                        // Sends the decision for just this row; the toast appears only when the
                        // websocket controller reports success.
                        boolean isSuc = approve(applyUser.getAccountId(), applyUser.getEnterApplyRecordId(), applyUser.getAccountType(), false, applyUser.getUniqueId());
                        if (isSuc){
                            ToastUtil.showCenterToast("已拒绝" + applyUser.getName() + "加入会议");
                        }
                    }
                }
            }
        } else if(viewId == R.id.bt_apply){
            if (view != null && view.getTag() instanceof Integer){
                int pos = (int) view.getTag();
                if (userApplyAdapter != null){
                    MeetingApplyListBus.Data.ListDTO applyUser = userApplyAdapter.getItem(pos);
                    if (applyUser != null) {
                        // Same path as refuse, but it admits the applicant.
                        boolean isSuc = approve(applyUser.getAccountId(), applyUser.getEnterApplyRecordId(), applyUser.getAccountType(), true, applyUser.getUniqueId());
                        if (isSuc){
                            ToastUtil.showCenterToast("已同意" + applyUser.getName() + "加入会议");
                        }
                    }
                }
            }

        }
    }

    public void showNetStatus(int type) {
        if(netStatusTip == null){
            return;
        }
        LogUtil.i(TAG, "showNetStatus --> type: " + type);
        netStatusTip.showNetStatus(type);
        // Shows the banner container together with the tip.
        vNetConnectStatus.setVisibility(View.VISIBLE);
    }


    public void hideNetStatus(int type) {
        if(netStatusTip == null){
            return;
        }
        LogUtil.i(TAG, "hideNetStatus --> type: " + type);
        // Hides the tip of the given type and then the whole container.
        netStatusTip.dismissWarnTips(type);
        vNetConnectStatus.setVisibility(View.GONE);
    }

    /**
     * Pads never show the banner; on phones it shows or hides the reconnecting tip from the flag.
     */
    public void setNetStatusTip(boolean connect) {
        if (vNetConnectStatus == null) {
            return;
        }

        if (MeetingSDKApp.getInstance().isPad()) {
            return;
        }

        if(connect){
            hideNetStatus(ToastStatusTip.WSS_RECONNECTING);
        } else {
            showNetStatus(ToastStatusTip.WSS_RECONNECTING);
        }
    }

    @NonNull
    public MeetingData getMeetingData() {
        if (engine != null) {
            return engine.getMeetingData();
        } else {
            return new MeetingData();
        }
    }

    @Override
    public boolean onFragmentBackPressed() {
        return handlerBackPress();
    }

    /**
     * Back closes the nickname overlay first; otherwise it hides the panel. Either way the press
     * counts as handled.
     */
    public boolean handlerBackPress() {
        if (vsNickNameSet != null && vsNickNameSet.getVisibility() == View.VISIBLE){
            vsNickNameSet.setVisibility(View.GONE);
            return true;
        }
        hide();
        return true;
    }

    @Override
    public KSRTCCallBackAdapter getKSRtcCallBackAdapter() {
        // Lets the engine read the adapter it calls for RTC events.
        return ksrtcCallBackAdapter;
    }

    private final KSRTCCallBackAdapter ksrtcCallBackAdapter = new KSRTCCallBackAdapter(){
        @Override
        public void onAudioVolumeIndication(KSRTCAudioVolumeInfo[] audios,
                                            int totalVolume) {
            super.onAudioVolumeIndication(audios, totalVolume);
            // Volume reports update the rows' speaking indicators only while the fragment is
            // attached and its activity is not destroyed.
            if(!isDetached() && !AppUtil.isDestroy(getActivity()) && userListAdapter != null){
                userListAdapter.updateAudioVolumeInfos(audios);
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyClosePopupWindow(CloseDialog event) {
        // Only close requests from the main meeting view dismiss the row dialogs; null events and
        // other tags are ignored.
        if (userListAdapter == null || event == null) return;

        String fromTag = event.fromTag;
        if (fromTag == null) return;

        if (TextUtils.equals(fromTag, "MeetingMainViewBase")){
            userListAdapter.dismissAllDialog();
        }
    }

    /**
     * The only place that changes curListType. It shows one list, highlights its tab, and swaps
     * the overflow buttons, then clears the unread count that the visible tab covers: entry
     * requests on the entry tab, speak requests on the member tab. Any other value is drawn as the
     * entry tab but clears neither count.
     */
    private void onClickListSwitch(int type) {
        LogUtil.d(TAG, "onClickListSwitch() called with: type = [" + type + "]");
        curListType = type;
        if(curListType == USER_LIST){
            if (rvUserList != null){
                rvUserList.setVisibility(View.VISIBLE);
            }
            if (applyRL != null){
                applyRL.setVisibility(View.GONE);
            }

            if (inMeetingRL != null){
                inMeetingRL.setBackground(getContext().getDrawable(R.drawable.meetingbase_permission_dialog_bg));
            }
            if (inApplyRL != null){
                inApplyRL.setBackground(null);
            }
            if (applyOptIv != null){
                applyOptIv.setVisibility(View.GONE);
            }
            if (ivSpeakApplyOpt != null){
                ivSpeakApplyOpt.setVisibility(View.VISIBLE);
            }
        }else {
            if (rvUserList != null){
                rvUserList.setVisibility(View.GONE);
            }
            if (applyRL != null){
                applyRL.setVisibility(View.VISIBLE);
            }

            if (inMeetingRL != null){
                inMeetingRL.setBackground(null);
            }
            if (inApplyRL != null){
                inApplyRL.setBackground(getContext().getDrawable(R.drawable.meetingbase_permission_dialog_bg));
            }
            if (applyOptIv != null){
                applyOptIv.setVisibility(View.VISIBLE);
            }
            if (ivSpeakApplyOpt != null){
                ivSpeakApplyOpt.setVisibility(View.GONE);
            }
        }
        if (type == ENTER_APPLY_LIST){//入会申请列表恢复未读准入数
            if(vRedPot != null){
                vRedPot.setVisibility(View.GONE);
            }
            updateEnterApplyTips(0);
        } else if (type == USER_LIST) {//成员列表
            //隐藏红点，刷新未读发言人数

            if (vSpeakApplyRedPot != null){
                vSpeakApplyRedPot.setVisibility(View.GONE);
            }
            updateSpeakApplyUnReadNum(0);
        }
    }

    public void showInviteSharePanelForPad() {
        // Builds InviteMemberPanel from the formatted access code, the host name, and the meeting
        // link (empty when there is no link object). The engine shows it, and removes it on
        // dismiss, under the same class-name key.
        String formatAccessCode = MeetingBusinessUtil.getFormatAccessCode(accessCode);
        String hostName = getMeetingData().getMeetingHost().getName();
        String meetingUrl = getMeetingData().getMeetingInfoSimp().getLink() != null
                ? getMeetingData().getMeetingInfoSimp().getLink().getLinkURL() : "";
        BaseAnimFragment fragment = new InviteMemberPanel(engine)
                .setAccessCode(formatAccessCode)
                .setMeetingUrl(meetingUrl)
                .setHost(hostName);
        fragment.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (engine != null) {
                    engine.dismissFragment("cn.norvavio.yun.meetingsdk.ui.meeting.view.panel.InviteMemberPanel");
                }
            }
        });
        if (engine != null) {
            engine.showFragment("cn.norvavio.yun.meetingsdk.ui.meeting.view.panel.InviteMemberPanel", fragment);
        }
    }

    public void showInviteSharePanelForPhone() {
        if (engine != null) {
            // Phones use the engine's own share panel instead of a fragment.
            engine.onClickShowMeetingSharePanel();
        }
        Log.i(TAG, "分享面板已经打开！");
    }

    public void showSharePanel() {
        // The device type chooses between the pad fragment panel and the phone share panel.
        if (MeetingSDKApp.getInstance().isPad()) {
            showInviteSharePanelForPad();
        } else {
            showInviteSharePanelForPhone();
        }
    }

    /**
     * Android uses this to re-create fragments. It leaves the engine null, so the panel then works
     * on empty meeting data and null controllers.
     */
    public UserListFragment(){

    }

    /**
     * Read when the tab row visibility is set in initViews and when the host changes, so a later
     * value shows only at those points.
     */
    public void setDisableMeetingRight(boolean isDisableMeetingRight) {
        this.isDisableMeetingRight = isDisableMeetingRight;
    }

    /**
     * Returns this so it can be chained after construction.
     */
    public UserListFragment setMeetingUA(String ua) {
        meetingUA = ua;
        return this;
    }

}
