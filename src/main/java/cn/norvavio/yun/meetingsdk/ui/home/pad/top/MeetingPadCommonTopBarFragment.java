/*
 * Builds and runs the pad home screen's top bar: a title and logo area, back, help, scan and
 * multi-device buttons, and an avatar that opens a popup menu. TopBarBuild writes the display
 * flags as fragment arguments, which onCreate reads. onCreateView inflates and wires the views,
 * then onViewCreated runs initData, which connects the view model, registers a local broadcast
 * receiver for avatar changes, observes user-info and time-bill data and fills the menu. Every
 * menu entry goes through addPopupMenu into one id-sorted list shared by the observers, the local
 * builders and the avatar click that shows it. onResume pushes nickname or avatar changes back
 * into the user-info LiveData, and onDestroy tears down the popup, list, receiver and tagged HTTP
 * requests.
 */
package cn.norvavio.yun.meetingsdk.ui.home.pad.top;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.norvavio.yun.meeting.common.CommonApp;
import cn.norvavio.yun.meeting.common.bean.config.FunctionConfigManager;
import cn.norvavio.yun.meeting.common.debug.ui.activity.MeetingDevelopActivity;
import cn.norvavio.yun.meeting.common.debug.viewmodel.DevelopDataHelper;
import cn.norvavio.yun.meeting.common.net.http.request.MeetingCommonHttpManager;
import cn.norvavio.yun.meeting.common.update.AppUpdateManager;
import cn.norvavio.yun.meetingbase.bean.chat.GetUserInfoResult;
import cn.norvavio.yun.meetingbase.common.ThreadManager;
import cn.norvavio.yun.meetingbase.util.AppUtil;
import cn.norvavio.yun.meetingbase.util.CommonUtil;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingbase.util.log.MeetingSDKLogUtils;
import cn.norvavio.yun.meetingbase.widget.divider.Dp2Px;
import cn.norvavio.yun.meetingbase.widget.roundedimageview.RoundedImageView;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.bean.meetingmain.PopupMenuBean;
import cn.norvavio.yun.meetingsdk.bean.user.AccountInfo;
import cn.norvavio.yun.meetingsdk.common.base.BaseFragment;
import cn.norvavio.yun.meetingsdk.ui.dialog.EnsureDialogFragment;
import cn.norvavio.yun.meetingsdk.ui.home.pad.top.popupwindow.PersonalPopMenuTool;
import cn.norvavio.yun.meetingsdk.ui.home.view.IHomeMainTopView;
import cn.norvavio.yun.meetingsdk.ui.home.viewmodel.HomeMainTopViewModel;
import cn.norvavio.yun.meetingsdk.ui.personal.SafePermissionsActivity;
import cn.norvavio.yun.meetingsdk.util.MeetingAppUtil;
import cn.norvavio.yun.meetingsdk.util.MeetingUtil;
import cn.norvavio.yun.meetingsdk.web.IFragmentCallback;
import cn.norvavio.yun.meetingsdk.web.IWebMeetingCallback;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements IHomeMainTopView's setAvatar, setCallback, setFragmentCallback and
 * setUserInfoPopWindow, and handles the help, scan and avatar clicks itself; each menu action is a
 * Runnable stored on its PopupMenuBean.
 */
public class MeetingPadCommonTopBarFragment extends BaseFragment implements IHomeMainTopView, View.OnClickListener {
    private final static String TAG = "MeetingPadCommonTopBarFragment";
    /**
     * Web pages opened by the personal-information list entry 422 and the third-party sharing list
     * entry 423.
     */
    private static final String URL_INFO_LIST = "https://privacy.example/policies/infolists/app";
    private static final String URL_SDK_LIST = "https://privacy.example/policies/sdklists/app";
    /**
     * Argument keys shared by TopBarBuild.build and onCreate; renaming one side alone makes that
     * flag fall back to its default in onCreate.
     */
    private static final String KEY_TITLE = "title";
    private static final String KEY_SHOW_LOGO = "show_logo";
    private static final String KEY_SHOW_BACK = "show_back";
    private static final String KEY_SHOW_SCAN = "show_scan";
    private static final String KEY_SHOW_MULTI_DEVICE = "show_multi_device";
    private static final String KEY_SHOW_HELP = "show_help";
    private static final String KEY_SHOW_CHANGE = "show_change";
    /**
     * Handler what
     */
    private static final int LONG_PRESS_WHAT = 19;
    private static final int WHAT_DELAY_TIME = 3 * 1000;
    private ImageView ivBack;
    private LinearLayout llTopLogo;
    private TextView tvTitle;
    private TextView tvContentTitle;
    private ImageView ivTitle;
    private ImageView ivArrow;
    private RoundedImageView mAvatarIv;

    private IWebMeetingCallback mCallback;
    IFragmentCallback mFragmentCallback;
    private ITopListener mListener;
    private View mRootView;
    private HomeMainTopViewModel mViewModel;
    private PersonalPopMenuTool personalPopMenuTool;
    /**
     * Shared menu model: every insert goes through addPopupMenu, which locks on this list, and the
     * avatar click hands the list to the popup tool; onDestroy clears it.
     */
    private final List<PopupMenuBean> popupMenuBeanList = new ArrayList<>();
    private TextView ivHelp;
    private TextView ivScan;
    private TextView ivMultiDevice;

    /**
     * 会议时间
     */
    private int timeRemaining = 0;
    /**
     * Lets onResume skip the first resume after creation, so the nickname and avatar sync runs
     * only when the fragment returns to the foreground.
     */
    private boolean firstResume = true;
    private String title;
    private boolean isShowLogo = false;
    private boolean isShowBack = false;
    private boolean isShowScan = false;
    private boolean isShowMultiDevice = false;
    /**
     * Field defaults apply only when the fragment has no arguments; with arguments, onCreate
     * overwrites every flag and falls back to true for any missing key.
     */
    private boolean isShowHelp = true;
    private boolean isShowChangeAccount = true;
    /**
     * Kept so updateCanSwitchUserViewListener can retitle the existing account entry in place;
     * stays null unless addAccountMenu passed its isKMeeting check.
     */
    private PopupMenuBean accountMenuBean;

    /**
     * Listens for the local broadcast registered in initData and unregistered in onDestroy; the
     * isAdded check drops events that arrive while the fragment is not attached.
     */
    private BroadcastReceiver userIconBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }
            // getStringExtra returns a String or null, so this guard rejects a missing intent or a
            // missing url extra; an empty url still passes and setAvatar then ignores it.
            if (intent == null || !(intent.getStringExtra("url") instanceof String)) {
                return;
            }
            String url = intent.getStringExtra("url");
            setAvatar(url);
        }
    };

    /**
     * Adds the entries that need no server data. The account, privacy, about and logout entries
     * appear only when isKMeeting holds, and the debug entry only when debuggable. Call order does
     * not matter because addPopupMenu re-sorts by id.
     */
    public void createLocalPopUpMenu() {
        addAccountMenu();
        addPrivacyProtocol();
        addAbout();
        addLoginOutMenu();
        addDebug();
    }

    public int getLayoutId() {
        return R.layout.meetingsdk_homemain_topbar;
    }

    /**
     * Must run after the view exists, because the observers use getViewLifecycleOwner; that is why
     * onViewCreated calls it and onCreate does not.
     */
    public void initData() {
        mViewModel = new ViewModelProvider(this).get(HomeMainTopViewModel.class);
        personalPopMenuTool = new PersonalPopMenuTool(getActivity());

        // These overwrite the callbacks TopBarBuild.build set, so once the view is created the
        // app-wide callbacks from MeetingSDKApp are the ones in use.
        setCallback(MeetingSDKApp.getInstance().getClientCallback());
        setFragmentCallback(MeetingSDKApp.getInstance().getFragmentCallback());

        if (getActivity() != null) {
            // 注册广播
            String strFilter = "cn.norvavio.yun.meetingsdk" + "_USER_ICON_CHANGED";
            // The action is the SDK package name plus a _USER_ICON_CHANGED suffix; senders must
            // use the same string and put the new avatar address in the url extra.
            IntentFilter filter = new IntentFilter(strFilter);
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(userIconBroadcastReceiver, filter);
        }

        // Observation starts before getData issues the time-bill and user-info requests, and the
        // local menu entries are added last.
        observeVerDataSource();
        getData();
        createLocalPopUpMenu();
    }

    /**
     * Reads the flags set in onCreate, so it must run after onCreate. isShowBack switches between
     * two title layouts: with back, the centered title shows and the left title and logo hide;
     * without back, the reverse. A non-empty title argument replaces the app name in both text
     * views.
     */
    public void initViews(View rootView) {
        if (rootView == null) {
            return;
        }
        ivBack = rootView.findViewById(R.id.iv_back);
        ivBack.setOnClickListener(v -> {
            if (null != mListener) {
                mListener.back();
            }
        });


        tvContentTitle = rootView.findViewById(R.id.tv_title_center);
        tvContentTitle.setText(AppUtil.getInstance().getAppName());
        tvContentTitle.setVisibility(isShowBack ? View.VISIBLE : View.GONE);
        if (!TextUtils.isEmpty(title)) {
            tvContentTitle.setText(title);
        }

        tvTitle = rootView.findViewById(R.id.tv_title);
        tvTitle.setText(AppUtil.getInstance().getAppName());
        tvTitle.setVisibility(isShowBack ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }

        ivTitle = rootView.findViewById(R.id.iv_logo);
        ivTitle.setVisibility(isShowBack ? View.GONE : View.VISIBLE);

        ivArrow = rootView.findViewById(R.id.iv_top_arrow_down);
        ivArrow.setVisibility(View.GONE);

        //头像
        mAvatarIv = rootView.findViewById(R.id.iv_avatar);
        //头像的监听事件
        mAvatarIv.setOnClickListener(this);

        llTopLogo = rootView.findViewById(R.id.ll_logo);
        llTopLogo.setVisibility(isShowLogo ? View.VISIBLE : View.GONE);

        ivHelp = rootView.findViewById(R.id.iv_fg);
        ivScan = rootView.findViewById(R.id.iv_scan);
        ivMultiDevice = rootView.findViewById(R.id.iv_multi_device);
        ivBack.setVisibility(isShowBack ? View.VISIBLE : View.GONE);
        // Help shows only when its flag is set and FunctionConfigManager reports function 23 as
        // available.
        ivHelp.setVisibility(isShowHelp && FunctionConfigManager.getInstance().isFuncAvailable(23) ? View.VISIBLE : View.GONE);
        ivScan.setVisibility(isShowScan ? View.VISIBLE : View.GONE);
        ivMultiDevice.setVisibility(isShowMultiDevice ? View.VISIBLE : View.GONE);
        ivHelp.setOnClickListener(this);
        ivMultiDevice.setOnClickListener(this);
        ivScan.setOnClickListener(this);
    }

    /**
     * Both requests go through the view model, and the results come back through the LiveData
     * observed in observeVerDataSource; nothing is requested if the view model is not created yet.
     */
    private void getData() {
        if (mViewModel != null) {
            mViewModel.getTimeBill();
            mViewModel.getUserInfo();
        }
    }

    private void observeVerDataSource() {
        // 用户接口
        if (mViewModel.getUserInfoLiveData() != null) {
            // Each user-info result does four things: it refreshes the avatar, rebuilds the 401
            // user entry from MeetingSDKApp's user detail rather than from this result, retitles
            // the account entry and, when account switching is allowed, restyles the title for a
            // personal or company account.
            mViewModel.getUserInfoLiveData().observe(getViewLifecycleOwner(), result -> {
                if (result == null) {
                    return;
                }
                setAvatar(result.avatar_url);
                setUserInfoPopWindow(MeetingSDKApp.getInstance().createUserDetailInfo());
                handleAccountSwitchMenu();
                if (isShowChangeAccount) {
                    handleCompanyLogoSwitch(result);
                }
            });
        }

        //剩余时长
        if (mViewModel != null && mViewModel.getTimeBillBatchData() != null) {
            mViewModel.getTimeBillBatchData().observe(getViewLifecycleOwner(), result -> {
                // A missing level anywhere in the response leaves the menu unchanged.
                if (result == null || result.getData() == null || result.getData().getDuration_balance() == null) {
                    return;
                }

                // This fresh bean with id 403 is the remaining-time entry; the remove call below
                // drops the old entry only if PopupMenuBean equality matches it to this new
                // instance.
                int durationFree = result.getData().getDuration_balance().getDuration_free();
                PopupMenuBean menuBean = new PopupMenuBean(403);
                menuBean.title = "剩余时长";

                // White-listed users get no remaining-time entry; all others get one showing the
                // balance in whole minutes.
                if (result.getData().isWhite_user()) {
                    popupMenuBeanList.remove(menuBean);
                } else {
                    // Rounds down to whole minutes. A durationFree of 150 gives 150 / 60F = 2.5,
                    // floored to 2, so the subtitle reads 2 minutes; 59 gives 0. The zero branch
                    // yields the same value the formula would.
                    if (durationFree == 0) {
                        timeRemaining = 0;
                    } else {
                        //按分钟计算，向下取整
                        timeRemaining = (int) Math.floor((durationFree / 60F));
                    }

                    menuBean.subTitle = "剩余 " + timeRemaining + " 分钟";
                    menuBean.runnable = new Runnable() {
                        @Override
                        public void run() {
                            toMeetingTimePage();
                        }
                    };
                    // Goes through addPopupMenu, so the entry is placed by id, and under
                    // privatization it is dropped because 403 is not among the kept ids.
                    addPopupMenu(menuBean);
                }
            });
        }

    }

    //默认显示切换账号，企业账号显示企业logo
    private void handleCompanyLogoSwitch(AccountInfo result) {
        if (result == null) {
            return;
        }
        // Forces the left title and logo visible even when isShowBack hid them in initViews.
        // Personal accounts show the personal title string and the app logo. Company accounts show
        // the company name and load company_logo through Glide with the app logo as placeholder,
        // or show the app logo when there is no company logo.
        tvTitle.setVisibility(View.VISIBLE);
        ivTitle.setVisibility(View.VISIBLE);
        if (!result.is_company_account) {
            tvTitle.setText(R.string.meetingsdk_home_top_bar_personal_title);
            ivTitle.setImageResource(AppUtil.getInstance().getAppLogoId());
        } else {
            tvTitle.setText(MeetingSDKApp.getInstance().getCompanyName());
            if (result.company_logo != null) {
                Glide.with(this)
                        .load(result.company_logo)
                        .placeholder(AppUtil.getInstance().getAppLogoId())
                        .into(ivTitle);
            } else {
                ivTitle.setImageResource(AppUtil.getInstance().getAppLogoId());
            }
        }
    }


    // 跳转到会议时长说明页面
    final void toMeetingTimePage() {
        // Passes the last computed minute count, which is 0 until a time-bill result arrives;
        // screen 7 opens only when a fragment callback is set.
        Bundle bundle = new Bundle();
        bundle.putInt("extra_time_remaining", timeRemaining);
        if (mFragmentCallback != null) {
            mFragmentCallback.showFragment(7, null, bundle);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that isFastClick reports as repeats are dropped before any branch runs.
        if (isFastClick()) {
            return;
        }
        if (v.getId() == R.id.iv_fg) {
            // 举报
            reportIllegal();
        } else if (v.getId() == R.id.iv_scan) {
            //调用客户方的接口
            if (mCallback != null) {
                mCallback.scanCode();
            }
        } else if (v.getId() == R.id.iv_avatar) {
            // Hands the current sorted list to the popup tool, rebuilds the popup and anchors it
            // under the avatar, shifted up by 5 dp. The list is read at click time, so entries
            // added later appear the next time the popup opens.
            if (personalPopMenuTool != null && mAvatarIv != null) {
                personalPopMenuTool.setDataList(popupMenuBeanList)
                        .createPopMenu()
                        .showPopUpMenu(mAvatarIv, 0, Dp2Px.convert(getContext(), -5F));
            }
        } else if (v.getId() == R.id.ll_logo) {
            if (mCallback != null) {
                mCallback.openAccountSwitchDialog();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Missing keys default to true here, unlike the field defaults. TopBarBuild.build
            // always writes every key, so these fallbacks matter only for arguments built another
            // way.
            title = arguments.getString(KEY_TITLE, "");
            isShowLogo = arguments.getBoolean(KEY_SHOW_LOGO, true);
            isShowBack = arguments.getBoolean(KEY_SHOW_BACK, true);
            isShowScan = arguments.getBoolean(KEY_SHOW_SCAN, true);
            isShowMultiDevice = arguments.getBoolean(KEY_SHOW_MULTI_DEVICE, true);
            isShowHelp = arguments.getBoolean(KEY_SHOW_HELP, true);
            isShowChangeAccount = arguments.getBoolean(KEY_SHOW_CHANGE, true);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are wired here, before onViewCreated calls initData, so the observers find tvTitle
        // and ivTitle already set.
        View rootView = inflater.inflate(getLayoutId(), container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //防止内存泄漏考虑对popService进行销毁
        if (null != personalPopMenuTool) {
            personalPopMenuTool.dismiss();
            personalPopMenuTool = null;
        }
        popupMenuBeanList.clear();
        if (getContext() != null) {
            // Pairs with the registration in initData, and is skipped if the context is already
            // gone.
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(userIconBroadcastReceiver);
        }
        // Cancels the HTTP calls tagged with this fragment in MeetingCommonHttpManager.
        MeetingCommonHttpManager.getInstance().cancelTag(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
            return;
        }

        // Nothing is synced until the menu has entries and a user-info value exists.
        if (!CommonUtil.isListValid(popupMenuBeanList)) {
            return;
        }
        //防止为null
        if (mViewModel.getUserInfoLiveData().getValue() == null) {
            return;
        }
        // Compares the cached user info with MeetingSDKApp's current nickname and avatar and
        // patches the cached object in place. If either differs, the object is re-posted once,
        // which reruns the user-info observer and so refreshes the avatar and menu.
        boolean shouldPost = false;

        //昵称变化时同步
        if (!TextUtils.equals(mViewModel.getUserInfoLiveData().getValue().nickname,
                MeetingSDKApp.getInstance().getUserName())) {
            shouldPost = true;
            mViewModel.getUserInfoLiveData().getValue().nickname = MeetingSDKApp.getInstance().getUserName();
        }

        //头像变化时同步
        if (!TextUtils.equals(mViewModel.getUserInfoLiveData().getValue().avatar_url,
                MeetingSDKApp.getInstance().getUserAvatar())) {
            shouldPost = true;
            mViewModel.getUserInfoLiveData().getValue().avatar_url = MeetingSDKApp.getInstance().getUserAvatar();
        }

        if (shouldPost) {
            mViewModel.getUserInfoLiveData().postValue(mViewModel.getUserInfoLiveData().getValue());
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    @Override
    public void setAvatar(String url) {
        // Posted through ThreadManager to the UI thread before the image view is touched. An empty
        // url or a null callback leaves the avatar as it is; loading is done by the host's
        // loadImage with the default avatar drawable.
        ThreadManager.getInstance().runOnUi(new Runnable() {
            @Override
            public void run() {
                // 头像
                if (mAvatarIv == null) return;
                if (TextUtils.isEmpty(url)) return;
                if (mCallback != null) {
                    mCallback.loadImage(url, mAvatarIv, R.drawable.ic_index_default_avatar);
                }
            }
        });
    }

    @Override
    public void setCallback(IWebMeetingCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void setFragmentCallback(IFragmentCallback callback) {
        this.mFragmentCallback = callback;
    }

    /**
     * 设置返回事件的监听方法
     */
    public void setTopListener(ITopListener topListener) {
        this.mListener = topListener;
    }

    @Override
    public void setUserInfoPopWindow(GetUserInfoResult result) {
        // Builds the menu on the UI thread. Entry 401 shows the nickname, or "-" when it is empty,
        // with the user ID, and opens screen 5 with the result serialized under extra_user_info.
        ThreadManager.getInstance().runOnUi(() -> {
            if (result == null) {
                return;
            }
            // 点击头像监听事件
            String userId = result != null ? result.userID : "-";

            PopupMenuBean userInfoBean = new PopupMenuBean(401
                    , !TextUtils.isEmpty(result.getNike()) ? result.getNike() : "-", "ID: " + (result != null ? result.userID : "-"));
            userInfoBean.runnable = new Runnable() {
                @Override
                public void run() {
                    if (mFragmentCallback != null) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("extra_user_info", result);
                        mFragmentCallback.showFragment(5, null, bundle);
                    }
                }
            };
            addPopupMenu(userInfoBean);
            // The upload-log entry 407 is added only while the log switch is on, and its action
            // uploads with the default status listener.
            if (MeetingSDKLogUtils.Config.getInstance(AppUtil.getApp()).isLogSwitch()) {
                PopupMenuBean uploadLogPopMenu = new PopupMenuBean(407, "上传日志", null);
                uploadLogPopMenu.runnable = () -> {
                    uploadLogFiles(getDefaultUploadStatusListener());
                };
                addPopupMenu(uploadLogPopMenu);
            }
        });
    }


    /**
     * Central insert for the menu list. Under privatization only ids 405, 424 and 425 pass, and
     * every other entry returns here without reaching the list.
     */
    private void addPopupMenu(PopupMenuBean popupMenuBean) {
        if (popupMenuBean != null) {
            //私有化仅保留几个菜单项
            if (CommonApp.INSTANCE.isPrivatization()) {
                switch (popupMenuBean.id) {
                    case 405:
                    case 424:
                    case 425:
                        break;
                    default:
                        return;
                }
            }
        }

        // Locked because entries arrive both from UI-thread runnables and from LiveData observers.
        // An entry equal to the new bean is removed first, so the new bean replaces it instead of
        // duplicating it.
        synchronized (popupMenuBeanList) {
            //先移除后添加新的，如果没有该项就只添加新的。同步块！！ThreadSafe
            popupMenuBeanList.remove(popupMenuBean);
            popupMenuBeanList.add(popupMenuBean);
            //按id重新排序
            Collections.sort(popupMenuBeanList, new Comparator<PopupMenuBean>() {
                @Override
                public int compare(PopupMenuBean o1, PopupMenuBean o2) {
                    return o1.id - o2.id;
                }
            });
        }
    }

    private void addDebug() {
        // The developer-mode entry 425 appears only when DevelopDataHelper reports debuggable, and
        // it is one of the ids kept under privatization.
        if (DevelopDataHelper.getInstance().isDebuggable()) {
            //开发者模式
            PopupMenuBean uploadLogPopMenu = new PopupMenuBean(425, "会议开发者模式", "");
            uploadLogPopMenu.runnable = () -> {
                MeetingDevelopActivity.actionStart(getActivity(), false);
            };
            addPopupMenu(uploadLogPopMenu);
        }
    }

    private void addAccountMenu() {
        if (!MeetingSDKApp.getInstance().isKMeeting()) {
            return;
        }
        // Chooses the title from the account count at creation: more than one account gives the
        // switch wording, otherwise the log-in wording. updateCanSwitchUserViewListener rewrites
        // it later.
        String titleString = MeetingSDKApp.getInstance().getUserAccountNum() > 1 ? "切换其他账号" : "登录其他账号";
        accountMenuBean = new PopupMenuBean(402, titleString, "");
        // Reads the count again at click time, so the action follows the current accounts even if
        // the title is stale. More than one account opens the switch dialog; otherwise
        // loginOtherAccount runs. Both go through MeetingSDKApp's client callback.
        accountMenuBean.runnable = () -> {
            if (MeetingSDKApp.getInstance().getUserAccountNum() > 1) {
                if (MeetingSDKApp.getInstance().getClientCallback() != null) {
                    MeetingSDKApp.getInstance().getClientCallback().openAccountSwitchDialog();
                }
            } else {
                if (MeetingSDKApp.getInstance().getClientCallback() != null) {
                    MeetingSDKApp.getInstance().getClientCallback().loginOtherAccount();
                }
            }
        };
        addPopupMenu(accountMenuBean);
    }

    private void addPrivacyProtocol() {
        if (!MeetingSDKApp.getInstance().isKMeeting()) {
            return;
        }
        // Entry 408 hands the privacy page to the host callback and does nothing once the activity
        // is destroyed.
        PopupMenuBean privateMenuBean = new PopupMenuBean(408, getStringByRsId(R.string.meetingsdk_private), null);
        privateMenuBean.runnable = () -> {
            if (!AppUtil.isDestroy(getActivity())) {
                if (mCallback != null) {
                    mCallback.forPrivacyProtocolPage();
                }
            }
        };
        addPopupMenu(privateMenuBean);
    }

    private void addAbout() {
        if (!MeetingSDKApp.getInstance().isKMeeting()) {
            return;
        }
        // Entry 409 opens screen 6 with no bundle.
        PopupMenuBean aboutMenuBean = new PopupMenuBean(409, getStringByRsId(R.string.meetingsdk_about), null);
        aboutMenuBean.runnable = () -> {
            if (mFragmentCallback != null) {
                mFragmentCallback.showFragment(6, null);
            }
        };
        addPopupMenu(aboutMenuBean);
    }

    private void addLoginOutMenu() {
        if (!MeetingSDKApp.getInstance().isKMeeting()) {
            return;
        }
        // The logout entry 424 is drawn in red and asks for confirmation in EnsureDialogFragment.
        // Only onConfirmClick calls the host's logout; cancel does nothing.
        PopupMenuBean logOutMenuBean = new PopupMenuBean(424, "退出登录", null);
        logOutMenuBean.setTitleColor(R.color.meetingsdk_red);
        logOutMenuBean.runnable = new Runnable() {
            @Override
            public void run() {
                new EnsureDialogFragment.Builder()
                        .setContent(R.string.meetingsdk_dialog_logout_sure_2)
                        .setConfirm(R.string.meetingsdk_dialog_logout)
                        .setCallback(new EnsureDialogFragment.Callback() {
                            @Override
                            public void onConfirmClick() {
                                if (mCallback != null) {
                                    mCallback.logout();
                                }
                            }

                            @Override
                            public void onCancelClick() {

                            }
                        }).build().show(getFragmentManager(), "EnsureDialogFragment");
            }
        };
        addPopupMenu(logOutMenuBean);
    }

    private void addCheckUpdateMenu() {
        // The check-update entry 406 is skipped for privatized builds and shows the current
        // version name as its subtitle; its action runs AppUpdateManager's check while the
        // activity is alive.
        if (!MeetingSDKApp.getInstance().isKMeeting() || CommonApp.INSTANCE.isPrivatization()) {
            //私有化不加检查更新
            return;
        }
        String versionName = MeetingAppUtil.getAppVersionName();
        PopupMenuBean checkUpdateMenu = new PopupMenuBean(406, "检查更新", "当前版本 v" + versionName);
        checkUpdateMenu.runnable = new Runnable() {
            @Override
            public void run() {
                if (!AppUtil.isDestroy(getActivity())) {
                    AppUpdateManager.getInstance().checkUpdate(getActivity(), false);
                }
            }
        };
        addPopupMenu(checkUpdateMenu);
    }

    private void adReportIllegalMenu() {
        // The report entry 227 has no isKMeeting check and reuses reportIllegal, the same path as
        // the help button.
        PopupMenuBean reportIllegalMenu = new PopupMenuBean(227, getStringByRsId(R.string.meetingsdk_me_report), null);
        reportIllegalMenu.runnable = new Runnable() {
            @Override
            public void run() {
                reportIllegal();
            }
        };
        addPopupMenu(reportIllegalMenu);
    }

    private void addAccountSafeMenu() {
        if (!MeetingSDKApp.getInstance().isKMeeting()) {
            return;
        }
        PopupMenuBean accountSafeMenuBean = new PopupMenuBean(404, getStringByRsId(R.string.meetingsdk_me_account_safe), null);
        accountSafeMenuBean.runnable = new Runnable() {
            @Override
            public void run() {
                if (!AppUtil.isDestroy(getActivity())) {
                    // Opens the account security page in a web fragment through mFragmentCallback
                    // while the activity is alive.
                    String pcUrl = "https://account.example/safe?from=app&isandroidapp=true&hide=logout";
                    mFragmentCallback.showWebFragment(pcUrl, true, "");
                }
            }
        };
        addPopupMenu(accountSafeMenuBean);
    }

    private void addAuthorizationMenu() {
        if (!MeetingSDKApp.getInstance().isKMeeting()) {
            return;
        }
        // Entry 405 starts SafePermissionsActivity and is one of the three ids kept under
        // privatization.
        PopupMenuBean authorizationMenuBean = new PopupMenuBean(405, getStringByRsId(R.string.meetingsdk_me_permissions), null);
        authorizationMenuBean.runnable = new Runnable() {
            public void run() {
                if (!AppUtil.isDestroy(getActivity())) {
                    SafePermissionsActivity
                            .start(getActivity());
                }
            }
        };
        addPopupMenu(authorizationMenuBean);
    }

    /**
     * 导航到 隐私协议/ 个人信息收集清单/ 第三方信息共享清单
     */
    private void addAgreementView() {
        if (!MeetingSDKApp.getInstance().isKMeeting()) {
            return;
        }
        // Adds three entries, ids 421 to 423: the protocol page through the host callback, and the
        // personal-information and third-party sharing lists as web fragments titled with their
        // menu strings.
        PopupMenuBean privacyVew = new PopupMenuBean(421, getStringByRsId(R.string.meetingsdk_about_privacy), null);
        privacyVew.runnable = () -> {
            if (!AppUtil.isDestroy(getActivity())) {
                if (null != mCallback) {
                    mCallback.forProtocolPage();
                }
            }
        };
        addPopupMenu(privacyVew);
        PopupMenuBean privacyCollectVew = new PopupMenuBean(422, getStringByRsId(R.string.meetingsdk_collect_personal), null);
        privacyCollectVew.runnable = () -> {
            if (!AppUtil.isDestroy(getActivity())) {
                if (null != mFragmentCallback) {
                    mFragmentCallback.showWebFragment(URL_INFO_LIST, true, getStringByRsId(R.string.meetingsdk_collect_personal));
                }
            }
        };
        addPopupMenu(privacyCollectVew);
        PopupMenuBean privacyShareVew = new PopupMenuBean(423, getStringByRsId(R.string.meetingsdk_collect_third_share), null);
        privacyShareVew.runnable = () -> {
            if (!AppUtil.isDestroy(getActivity())) {
                if (null != mFragmentCallback) {
                    mFragmentCallback.showWebFragment(URL_SDK_LIST, true, getStringByRsId(R.string.meetingsdk_collect_third_share));
                }
            }
        };
        addPopupMenu(privacyShareVew);
    }

    /**
     * 举报非法违规
     */
    private void reportIllegal() {
        // Opens screen 20 with an empty argument, only while the activity is alive and a fragment
        // callback is set.
        if (!AppUtil.isDestroy(getActivity())) {
            if (mFragmentCallback != null) {
                mFragmentCallback.showFragment(20, "");
            }
        }
    }

    /**
     * 账号切换菜单处理
     */
    private void handleAccountSwitchMenu() {
        // Runs only for isKMeeting with account switching allowed. It sets the account entry's
        // title from the current count, then re-evaluates it whenever MeetingSDKApp's sid list
        // changes, counting the sids through MeetingUtil.transWpsSidCount.
        if (!MeetingSDKApp.getInstance().isKMeeting() || !isShowChangeAccount) {
            return;
        }

        updateCanSwitchUserViewListener(MeetingSDKApp.getInstance().getUserAccountNum() > 1);

        //账号发生变化的时候，更新逻辑
        MeetingSDKApp.getInstance().observerWpsSids(getViewLifecycleOwner(), list -> {
            LogUtil.d(TAG, "handleAccountSwitchMenu | observer wps sids update");
            updateCanSwitchUserViewListener(MeetingUtil.transWpsSidCount(list) > 1);
        });
    }

    /**
     * 更新绑定的账号切换View
     *
     * @param canSwitch 是否允许切换
     */
    private void updateCanSwitchUserViewListener(boolean canSwitch) {
        // Does nothing once detached. Otherwise only the title text of the existing 402 bean
        // changes, and the change shows the next time the popup is built.
        if (isDetached()) {
            return;
        }
        if (accountMenuBean != null) {
            accountMenuBean.title = canSwitch ? "切换其他账号" : "登录其他账号";
        }
    }

    /**
     * Collects display flags and callbacks and produces a configured fragment. Its defaults hide
     * help, logo, back, scan and multi-device and allow account change. The flags travel as
     * arguments, so the framework keeps them when it re-creates the fragment; the callbacks are
     * set on the instance directly.
     */
    public static class TopBarBuild {
        private String title = "";
        private boolean isShowLogo = false;
        private boolean isShowBack = false;
        private boolean isShowScan = false;
        private boolean isShowMultiDevice = false;
        private boolean isShowHelp = false;
        private boolean isShowAccountChange = true;

        private IWebMeetingCallback callback;
        private IFragmentCallback fragmentCallback;
        private ITopListener listener;

        public MeetingPadCommonTopBarFragment build() {
            MeetingPadCommonTopBarFragment fragment = new MeetingPadCommonTopBarFragment();
            Bundle bundle = new Bundle();
            bundle.putString(KEY_TITLE, title);
            bundle.putBoolean(KEY_SHOW_BACK, isShowBack);
            bundle.putBoolean(KEY_SHOW_SCAN, isShowScan);
            bundle.putBoolean(KEY_SHOW_MULTI_DEVICE, isShowMultiDevice);
            bundle.putBoolean(KEY_SHOW_HELP, isShowHelp);
            bundle.putBoolean(KEY_SHOW_LOGO, isShowLogo);
            bundle.putBoolean(KEY_SHOW_CHANGE, isShowAccountChange);
            fragment.setArguments(bundle);
            // These are set on this instance only. initData later replaces the two callbacks with
            // MeetingSDKApp's, so the listener is the one value set here that stays in effect.
            fragment.setTopListener(listener);
            fragment.setCallback(callback);
            fragment.setFragmentCallback(fragmentCallback);
            return fragment;
        }

        public TopBarBuild setCallback(IWebMeetingCallback callback) {
            this.callback = callback;
            return this;
        }

        public TopBarBuild setFragmentCallback(IFragmentCallback fragmentCallback) {
            this.fragmentCallback = fragmentCallback;
            return this;
        }

        public TopBarBuild setListener(ITopListener listener) {
            this.listener = listener;
            return this;
        }

        public TopBarBuild setShowAccountChange(boolean showAccountChange) {
            isShowAccountChange = showAccountChange;
            return this;
        }

        public TopBarBuild setShowBack(boolean showBack) {
            isShowBack = showBack;
            return this;
        }

        public TopBarBuild setShowHelp(boolean showHelp) {
            isShowHelp = showHelp;
            return this;
        }

        public TopBarBuild setShowLogo(boolean showLogo) {
            isShowLogo = showLogo;
            return this;
        }

        public TopBarBuild setShowMultiDevice(boolean showMultiDevice) {
            isShowMultiDevice = showMultiDevice;
            return this;
        }

        public TopBarBuild setShowScan(boolean showScan) {
            isShowScan = showScan;
            return this;
        }

        public TopBarBuild setTitle(String title) {
            this.title = title;
            return this;
        }
    }

    /**
     * Receives the back-button tap from the top bar; the tap is ignored when no listener is set.
     */
    public interface ITopListener {
        void back();
    }

}
