/*
 * Shows the meeting's participants as one page of a pager and switches between a member grid, a
 * large view of one selected user, a one-to-one layout used when the grid has two or fewer items,
 * and an optional child user-list fragment. Member changes arrive through the overridden engine
 * callbacks. Each one is moved to the UI thread and applied to memberGridAdapter2.
 * updateUserListAfter then decides which of these views is visible, sends refresh payloads to the
 * grid, and forwards the change to UserItemViewPagerTool and OneToOneViewDelegate. Local audio,
 * microphone and camera status come from DataEngine observers. Remote per-user updates come from
 * the shared VPUserViewModel. The setup is split across onCreate, initView, doOtherInit and
 * initData, and onDestroy releases the same registrations.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.itempage;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.norvavio.yun.meeting.common.bean.bus.CombUser;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUnjoinedUser;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBase;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBean;
import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meeting.common.debug.LogHelper;
import cn.norvavio.yun.meetingbase.common.base.BaseActivityWithFragments;
import cn.norvavio.yun.meetingbase.common.recycler.BaseMultiRecyclerAdapter2;
import cn.norvavio.yun.meetingbase.common.recycler.IRecyclerItemType;
import cn.norvavio.yun.meetingbase.util.AnimUtil;
import cn.norvavio.yun.meetingbase.util.AppUtil;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingbase.util.RecyclerViewAnimUtil;
import cn.norvavio.yun.meetingbase.util.SystemUiUtil;
import cn.norvavio.yun.meetingbase.util.ToastUtil;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.bean.eventbus.OnSoftInputEvent;
import cn.norvavio.yun.meetingsdk.bean.meetingupdate.AgoraUserRefreshBean;
import cn.norvavio.yun.meetingsdk.ui.adapter.MemberGridAdapter2;
import cn.norvavio.yun.meetingsdk.ui.gesture.DragFrameLayout;
import cn.norvavio.yun.meetingsdk.ui.meeting.Tool.recycleview.MeetingRecycleViewTool;
import cn.norvavio.yun.meetingsdk.ui.meeting.index.viewModel.MeetingDataBase;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.MeetingEngine;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.main.MeetingMainViewBase;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.plugin.FallbackToAudioOnlyTipsPlugin;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.plugin.NotifyToastAudioStatus;
import cn.norvavio.yun.meetingsdk.ui.meeting.userlist.UserListFragment;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.Iinterface.RecycleViewItemSizeRegister;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.childView.base.ViewLifeCycle;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.main.childview.FloatBubbleTip;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.VPMeetingUserBaseFragment;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.oneToOneView.OneToOneViewDelegate;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.viewmodel.VPUserViewModel;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.viewtool.UserItemViewPagerTool;
import cn.norvavio.yun.meetingsdk.util.MeetingBusinessUtil;
import cn.norvavio.yun.meetingsdk.web.IWebMeetingCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import cn.norvavio.yun.meetingsdk.ui.viewmodel.MeetingSelectedEnterViewModel;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.manager.PageManager;

/**
 * Acts as a back-press listener for the host activity and as the size provider that the grid
 * adapter queries, through getRecycleViewValidateRect, for the area its cells may fill.
 */
public class VPMeetingUserFragment extends VPMeetingUserBaseFragment implements BaseActivityWithFragments.BackPressListener, RecycleViewItemSizeRegister {

    private static final String TAG = "VPMeetingUserFragment";


    private RelativeLayout rlRootView;
    /**
     * Last height seen for the root layout; only the global-layout listener set in initView writes
     * it.
     */
    private volatile int height = 0;
    private FrameLayout rootMeetingView;
    private FrameLayout userListContainer;
    private RecyclerView rvMemberGrid;
    /**
     * Client callback taken from MeetingSDKApp in onCreate; enterGridView uses it to leave
     * system-UI fullscreen and skips it when it is null.
     */
    private IWebMeetingCallback mCallback;
    private FrameLayout flVideoContainer;
    private FrameLayout flTitleTabs;
    private CheckBox mSwitchUser;
    private TextView tvTips;
    private TextView tvNoiseMaker;
    /**
     * ViewModel scoped to this fragment, built by the custom factory in initMemberGridRecycleView;
     * it supplies the grid's layout manager and item decoration and broadcasts item-size changes.
     */
    private MeetingRecycleViewTool meetingRecycleViewTool;
    /**
     * Created in initView only when a context is available, so every use checks for null; it shows
     * the count of speak applications and, when tapped, toggles the member list.
     */
    private FloatBubbleTip floatBubbleTip;
    /***
     * userItem展示
     * ***/

    private UserItemViewPagerTool userViewPagerTool;
    private FrameLayout flUserViewPagerContainer;
    private FrameLayout oneToOneContainer;
    /***
     * userItem展示
     * ***/


    //用户列表fragment
    private UserListFragment userListFragment;

    //网格列表
    private MemberGridAdapter2 memberGridAdapter2;
    private GridLayoutManager gridLayoutManager;

    /**
     * Holds the pager tool and the one-to-one delegate so that onDestroy and onFragmentBackPressed
     * can treat them alike; the delegate entry can be null, and both loops skip null entries.
     */
    private final List<ViewLifeCycle> viewLifeCycleList = new ArrayList<>();

    // 一对一 View 装配器
    private OneToOneViewDelegate oneToOneViewDelegate;
    /**
     * 视频会议标签与成员列表标签之间切换
     */
    @Override
    public void setListener() {
        // A checked box attaches a fresh user-list fragment and an unchecked box removes it; the
        // container's visibility follows the box before the view-mode recalculation is posted.
        mSwitchUser.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                addUserListFragment();
            } else {
                removeUserListFragment();
            }
            if (userListContainer != null) {
                userListContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                //布局完成后再刷新视图可见性
                userListContainer.post(this::updateMemberViewVisible);
            }
        });
    }

    /**
     * Both listeners feed notifyRemoteUserUpdate and are bound to the view lifecycle, so they stop
     * with the view; the isDetached check drops updates that arrive while the fragment is detached
     * from its activity.
     */
    private void addUserUpdateObserver() {
        if (userUpdateViewModel != null) {
            userUpdateViewModel.setAgoraUserRefreshListener(getViewLifecycleOwner(), new Observer<AgoraUserRefreshBean>() {
                @Override
                public void onChanged(AgoraUserRefreshBean agoraUserRefreshBean) {
                    if (isDetached()) return;
                    notifyRemoteUserUpdate(agoraUserRefreshBean);
                }
            });
            userUpdateViewModel.setHighFrequencyRefreshListener(getViewLifecycleOwner(), new Observer<AgoraUserRefreshBean>() {
                @Override
                public void onChanged(AgoraUserRefreshBean agoraUserRefreshBean) {
                    if (isDetached()) return;
                    notifyRemoteUserUpdate(agoraUserRefreshBean);
                }
            });
        }
    }

    /**
     * Called when the camera status changes. It rebinds the local user's grid cell, then sends
     * payload 2048 | 128 = 2176 across the whole grid. The pager and the one-to-one view get
     * Integer.MAX_VALUE for the local unique ID. It returns early when there is no adapter or no
     * meeting data.
     */
    public void updateLocalVideoStatus() {

        if (memberGridAdapter2 == null) return;
        if (getMeetingData() == null) return;
        int localPos = memberGridAdapter2.findLocalCombUserPosition();
        // A position of -1 means the local user has no grid cell, so only the grid refresh is
        // skipped; the pager and the one-to-one view are still refreshed below.
        if (localPos != -1) {
            memberGridAdapter2.notifyItemChangedSortWith(localPos, null);
            refreshUserListCheckStatus(2048);
        }
        String uniqueKey = getMeetingData().getLocalUniqueId();

        if (userViewPagerTool != null) {
            userViewPagerTool.refreshUserView(uniqueKey, Integer.MAX_VALUE);
        }
        if (oneToOneViewDelegate != null) {
            oneToOneViewDelegate.refreshUserView(uniqueKey, Integer.MAX_VALUE);
        }
    }

    /**
     * Only a joined CombUser whose camera user reports camera state 2 makes the pager select it
     * and asks for the selected-user view; unjoined items and other camera states are ignored. The
     * work is queued onto the UI thread.
     */
    private void updateSelectedItem(final IRecyclerItemType item) {
        runOnUiThread(() -> {
            if (memberGridAdapter2 == null) {
                return;
            }
            if (mEngine == null) {
                return;
            }
            if (item instanceof CombUser) {
                CombUser combUser = (CombUser) item;
                MeetingUserBean joinUser = combUser.getCameraUser();
                if (joinUser != null) {
                    if (joinUser.getCameraState() == 2) {
                        if (userViewPagerTool != null) {
                            userViewPagerTool.setCurrentItem(item);
                        }
                        postSelectedEnterViewMode(MeetingSelectedEnterViewModel.ENTER_SELECTED_USER_VIEW);
                    }
                }
            }
        });
    }

    /**
     * Skips the request when grid mode is already active, so repeated calls from
     * updateMemberViewVisible do not post redundant mode changes.
     */
    private void postEnterGridViewMode() {
        if (isGridViewMode()) {
            return;
        }
        postSelectedEnterViewMode(MeetingSelectedEnterViewModel.ENTER_GRID_VIEW);
    }

    @Override
    public int getLayoutId() {
        return R.layout.meetingsdk_meeting_newframe_vp_user;
    }

    /**
     * Registers the observers only when both the engine and its meeting VM exist. Audio and
     * microphone changes both lead to notifyLocalMicPhoneStatusChange, and camera changes lead to
     * updateLocalVideoStatus. A null status value is logged and ignored.
     */
    @Override
    public void initData(LifecycleOwner lifecycleOwner) {

        if (mEngine != null) {
            if (mEngine.getMeetingVM() != null) {
                DataEngine dataEngine = DataEngine.INSTANCE;
                dataEngine.getDataHelper().observeAudioStatus(getViewLifecycleOwner(), audioStatusChange -> {
                    if (audioStatusChange == null) {
                        LogUtil.d(TAG, "audio status refresh status is null");
                        return;
                    }
                    LogUtil.d(TAG, "audio status refresh status is"
                            + audioStatusChange.getStatus());
                    notifyLocalMicPhoneStatusChange();
                });
                dataEngine.getDataHelper().observeMicroStatus(getViewLifecycleOwner(), microphoneStatus -> {
                    if (microphoneStatus == null) {
                        LogUtil.d(TAG, "mic status refresh status is null");
                        return;
                    }
                    LogUtil.d(TAG, "mic status refresh status is"
                            + microphoneStatus.getStatus());
                    notifyLocalMicPhoneStatusChange();
                });
                dataEngine.getDataHelper().observeCameraStatus(getViewLifecycleOwner(), cameraStatusChange -> {
                    if (cameraStatusChange == null) {
                        LogUtil.d(TAG, "camera status refresh status is null");
                        return;
                    }
                    LogUtil.d(TAG, "camera status refresh status is"
                            + cameraStatusChange.getStatus());
                    updateLocalVideoStatus();
                });
                // Attaches to the view model created in onCreate; if that creation was skipped,
                // addUserUpdateObserver finds it null and attaches nothing.
                addUserUpdateObserver();
            }


        }
    }

    @Override
    public void initView(View rootView) {
        if (rootView == null) return;

        rlRootView = rootView.findViewById(R.id.rl_main_grid_root);
        // Runs on every layout pass and records the root height only when it differs from the
        // stored value.
        rlRootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (height != rlRootView.getHeight()) {
                height = rlRootView.getHeight();
            }
        });
        flTitleTabs = rootView.findViewById(R.id.ll_switch_layout);
        // The bubble sits at the end of the title bar, vertically centred, with a 30dp end margin.
        // Its click goes through performClick on the checkbox, so it fires the same checked-change
        // listener as a direct tap.
        if (getContext() != null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            layoutParams.setMarginEnd(getContext().getResources().getDimensionPixelSize(R.dimen.meetingsdk_view_size_30dp));
            floatBubbleTip = new FloatBubbleTip(getContext());
            floatBubbleTip.addToContainer(flTitleTabs, layoutParams);
            floatBubbleTip.setBubbleClickListener(view -> {
                if (mSwitchUser != null) {
                    mSwitchUser.performClick();
                }
            });
        }
        rootMeetingView = rootView.findViewById(R.id.rl_video_meeting_root);
        userListContainer = rootView.findViewById(R.id.fl_user_list_container);
        mSwitchUser = rootView.findViewById(R.id.cb_user_layout_switch);
        tvTips = rootView.findViewById(R.id.tv_tips);
        tvNoiseMaker = rootView.findViewById(R.id.tv_speaker_name);
        tvRecordStatus = rootView.findViewById(R.id.tv_record_status);
        flUserViewPagerContainer = rootView.findViewById(R.id.fl_viewpager_container);
        // The pager tool receives mEngine at this point, so the engine must already be set through
        // the engine constructor before the view is built.
        userViewPagerTool = new UserItemViewPagerTool(this, mEngine, flUserViewPagerContainer);
        userViewPagerTool.initViews();

        flVideoContainer = rootView.findViewById(R.id.ic_vedio_content);
        rvMemberGrid = rootView.findViewById(R.id.rv_member_grid);
        oneToOneContainer = rootView.findViewById(R.id.fl_two_member_container);
        // The delegate is created only when the layout supplies a DragFrameLayout. Otherwise
        // oneToOneViewDelegate stays null, and the guarded call sites skip it.
        if (oneToOneContainer instanceof DragFrameLayout) {
            oneToOneViewDelegate = new OneToOneViewDelegate((MeetingEngine) mEngine, (DragFrameLayout) oneToOneContainer, getContext());
            oneToOneViewDelegate.initViews();
        }

        viewLifeCycleList.add(userViewPagerTool);
        viewLifeCycleList.add(oneToOneViewDelegate);
        //这里要初始化下
        postEnterGridViewMode();
    }

    /**
     * Builds the grid adapter and RecyclerView; the member-update methods return early until
     * memberGridAdapter2 exists.
     */
    @Override
    public void doOtherInit() {
        initMemberGridRecycleView();
    }

    /**
     * Leaves video fullscreen only in selected-user mode; in grid mode, or when there is no
     * engine, it does nothing.
     */
    @Override
    public void doFullscreenHandler() {
        if (mEngine == null) return;
        if (isGridViewMode()) {
            return;
        }
        if (isSelectedUserMode()) {
            mEngine.videoFullscreen(false);
        }
    }

    /**
     * Stable IDs let the adapter keep each cell bound to the same user across full notifications.
     * The factory ignores modelClass and always builds a MeetingRecycleViewTool around this
     * adapter. ViewModelProvider returns an instance already stored for this fragment, so the
     * factory runs only on the first get.
     */
    private void initMemberGridRecycleView() {
        memberGridAdapter2 = new MemberGridAdapter2(mEngine, 1);
        memberGridAdapter2.setHasStableIds(true);
        memberGridAdapter2.setRecycleViewRegister(this);

        ViewModelProvider.Factory factory = new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                MeetingRecycleViewTool viewModel = new MeetingRecycleViewTool(VPMeetingUserFragment.this, getViewLifecycleOwner(), memberGridAdapter2);
                return (T) viewModel;
            }
        };

        meetingRecycleViewTool = new ViewModelProvider(this, factory).get(MeetingRecycleViewTool.class);
        gridLayoutManager = meetingRecycleViewTool.createLayoutManager(getActivity());

        rvMemberGrid.setLayoutManager(gridLayoutManager);
        // Keeps four off-screen cells cached and turns off item animations, so payload updates
        // rebind cells in place without change animations.
        rvMemberGrid.setItemViewCacheSize(4);
        rvMemberGrid.setAdapter(memberGridAdapter2);
        rvMemberGrid.setItemAnimator(null);
        rvMemberGrid.addItemDecoration(meetingRecycleViewTool.createItemDecoration(getContext()));
        RecyclerViewAnimUtil.closeDefaultAnimator(rvMemberGrid);
    }

    /**
     * The VPUserViewModel is scoped to the main-view fragment rather than to this page, so it
     * outlives this fragment. The instance is registered as this fragment's user-update and body
     * callback and then handed to the engine as an RTC callback. onDestroy undoes both
     * registrations.
     */
    private void initUserUpdateViewModel() {
        if (mEngine != null && mEngine.getMainView() instanceof Fragment) {
            Fragment fragment = (Fragment) mEngine.getMainView();
            userUpdateViewModel = new ViewModelProvider(fragment, new ViewModelProvider.Factory() {
                @NonNull
                @Override
                public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                    return (T) new VPUserViewModel(mEngine);
                }
            }).get(VPUserViewModel.class);

            userUpdateViewModel.registerUserUpdateCallBlack(this);
            userUpdateViewModel.setIMeetingBodyCallback(this);
            Log.d(TAG, "VPUserViewModel -> " + userUpdateViewModel.hashCode());

        }
        if (mEngine != null) {
            mEngine.registerRtcCallBack(userUpdateViewModel);
        }
    }

    /**
     * 获取子空间可用尺寸
     *
     * @return
     */
    @Override
    public Rect getRecycleViewValidateRect() {
        int validWidth = SystemUiUtil.getScreenWidth(AppUtil.getApp());
        int validHeight = SystemUiUtil.getScreenHeight(AppUtil.getApp()) - topMargin - bottomMargin;
        if (rvMemberGrid != null) {
            int recycleHeight = rvMemberGrid.getMeasuredHeight();
            int recycleWidth = rvMemberGrid.getMeasuredWidth();

            validHeight = recycleHeight;
            validWidth = recycleWidth;
        }
        Rect validRect = new Rect(0, 0, validWidth, validHeight);
        Log.i(TAG, "getRecycleViewValidateRect : " + validRect.toString());
        return validRect;
    }


    /**
     * Removes any existing list first, so at most one UserListFragment is added by this method.
     * The new list is created with meeting-right actions, title and animation disabled.
     * commitAllowingStateLoss avoids the exception a plain commit throws after state is saved. The
     * tag must match the one hasUserListFragment looks up.
     */
    private void addUserListFragment() {
        if (isDetached()) return;
        if (hasUserListFragment()) {
            removeUserListFragment();
        }

        if (getActivity() == null) {
            return;
        }
        FragmentManager fragmentManager = getChildFragmentManagerWrap();
        if (fragmentManager == null) {
            return;
        }
        userListFragment = new UserListFragment(mEngine);
        userListFragment.setDisableMeetingRight(true);
        userListFragment.setNeedTitle(false);
        userListFragment.setNeedAnimation(false);
        fragmentManager.beginTransaction()
                .add(R.id.fl_user_list_container, userListFragment, "cn.norvavio.yun.meetingsdk.ui.meeting.userlist.UserListFragment")
                .commitAllowingStateLoss();
    }

    /**
     * Removes the fragment through the stored reference rather than by tag, and does nothing if no
     * list was ever created.
     */
    private void removeUserListFragment() {
        if (isDetached()) return;
        if (userListFragment == null) return;
        if (getActivity() == null) {
            return;
        }
        FragmentManager fragmentManager = getChildFragmentManagerWrap();
        if (fragmentManager == null) {
            return;
        }
        fragmentManager.beginTransaction().remove(userListFragment).commitAllowingStateLoss();
    }

    /**
     * Looks up the list by the same tag that addUserListFragment uses. Fragment commits run
     * asynchronously, so right after an add or remove this can still report the previous state.
     */
    private boolean hasUserListFragment() {

        if (getActivity() == null) {
            return false;
        }

        FragmentManager fragmentManager = getChildFragmentManagerWrap();
        if (fragmentManager == null) {
            return false;
        }

        String tag = "cn.norvavio.yun.meetingsdk.ui.meeting.userlist.UserListFragment";
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        return fragment instanceof UserListFragment;
    }

    /**
     * Replaces the whole grid data set. updateUserListBefore runs first so the join-toast analysis
     * can compare the adapter's old items with the incoming list. The count taken before the
     * change is then passed to updateUserListAfter together with the new count.
     */
    @Override
    public void updateMeetingMemberList(final List<CombUser> userList) {
        runOnUiThread(() -> {
            Log.d(TAG, "updateMeetingMemberList");
            if (userList == null) return;
            if (memberGridAdapter2 == null) return;

            int oldUserCount = memberGridAdapter2.getItemCount();
            updateUserListBefore(oldUserCount);

            memberGridAdapter2.addAllData(userList, true, false);
            memberGridAdapter2.notifyDataSetChanged();
            updateUserListAfter(oldUserCount, memberGridAdapter2.getItemCount());

            if (userViewPagerTool != null) {
                userViewPagerTool.updateMeetingMemberList(userList);
            }
        });
    }

    public boolean isFullScreen() {
        if (mEngine != null) {
            return mEngine.isFullScreen();
        }
        return false;
    }

    /**
     * Reverses the hiding done in onPause with a 300 ms fade-in, then fully rebinds the grid and
     * the pager and schedules a size recalculation.
     */
    private void handleUserMemberListOnResume() {
        if (rootMeetingView != null) {
            rootMeetingView.setVisibility(View.VISIBLE);
            AnimUtil.fadeIn(rootMeetingView, 0.0f, 1.0f, 300, null);
        }
        if (memberGridAdapter2 != null) {
            memberGridAdapter2.notifyDataSetChanged();
        }
        if (userViewPagerTool != null) {
            userViewPagerTool.notifyDataSetChanged();
        }
        refreshRecycleViewRect();
    }


    /**
     * 更新未加入的成员列表
     *
     * @param unJoinedList
     */
    @Override
    public void updateMeetingUnJoinedMemberList(final List<MeetingUnjoinedUser> unJoinedList) {
        // A null or empty list adds nothing to the grid, but the grid is still fully notified and
        // the pager still receives the list. Passing -1 and false to updateUserListAfter keeps the
        // meeting count text and the host panels untouched.
        runOnUiThread(() -> {
            if (memberGridAdapter2 == null) return;
            if (unJoinedList != null && !unJoinedList.isEmpty()) {
                memberGridAdapter2.addUnJoinedData(unJoinedList, false);
            }
            memberGridAdapter2.notifyDataSetChanged();
            // Posted so that item sizes are recalculated after the RecyclerView has laid out the
            // new data.
            rvMemberGrid.post(this::notifyAllItemSizeChanged);
            if (userViewPagerTool != null) {
                userViewPagerTool.updateMeetingUnJoinedMemberList(unJoinedList);
            }
            updateUserListAfter(-1, memberGridAdapter2.getItemCount(), false);
        });
    }

    /**
     * Leaves landscape and system fullscreen first. With more than 2 grid items, the grid is shown
     * and every cell is rebound; with 2 or fewer items, only the one-to-one view is refreshed.
     */
    @Override
    public void enterGridView() {
        if (mEngine != null) {
            mEngine.setScreenLandscape(false);
        }
        if (mCallback != null) {
            mCallback.setSystemUIFullscreen(false);
        }

        if (userViewPagerTool != null) {
            userViewPagerTool.enterGridView();
        }
        if (memberGridAdapter2 != null) {
            if (memberGridAdapter2.getItemCount() > 2) {
                setMemberGridVisible(View.VISIBLE);
                if (memberGridAdapter2 != null) {
                    memberGridAdapter2.notifyItemRangeChanged(0, memberGridAdapter2.getItemCount());
                }
            } else {
                oneToOneViewDelegate.updateAllUserView();
            }
        }

    }

    /**
     * The grid is hidden so that only the pager's large view remains; enterUnjoinedUserView below
     * follows the same pattern.
     */
    @Override
    public void enterSelectedUserView() {
        setMemberGridVisible(View.GONE);
        if (userViewPagerTool != null) {
            userViewPagerTool.enterSelectedUserView();
        }
    }

    @Override
    public void enterUnjoinedUserView() {
        setMemberGridVisible(View.GONE);
        if (userViewPagerTool != null) {
            userViewPagerTool.enterUnjoinedUserView();
        }
    }

    @Override
    public View findMarginView(View rootView) {
        return rootMeetingView;
    }

    /**
     * 更新用户列表
     *
     * @param updateCount
     */
    private void updateUserListAfter(int oldCount, int updateCount) {
        updateUserListAfter(oldCount, updateCount, true);
    }

    /**
     * Shows the over-member-count panel only to the host and only when the count crosses 20. Old
     * 19 and new 20 shows it; old 20 and new 21 does not. The callers that pass -1 use
     * isCombUserChange = false and never reach this method.
     */
    public void ShowOverMemberNumControlPanel(int oldCount, int updateCount) {
        if (!getMeetingData().isHost()) {
            return;
        }
        if (oldCount < 20 && updateCount >= 20) {
            mEngine.ShowOverMemberNumControlPanel(null);
        }
    }

    /**
     * Compares the grid visibility before and after updateMemberViewVisible. A grid that has just
     * become visible gets a full Integer.MAX_VALUE refresh; otherwise the payload is 6144 | 128 =
     * 6272. Item sizes are recalculated after layout in both cases.
     */
    private void updateUserListAfter(int oldCount, int updateCount, boolean isCombUserChange) {
        //已入会成员增减时为true,未入会成员变化时为false

        boolean oldIsVisible = rvMemberGrid != null && rvMemberGrid.getVisibility() == View.VISIBLE;
        updateMemberViewVisible();
        boolean newIsVisible = rvMemberGrid != null && rvMemberGrid.getVisibility() == View.VISIBLE;
        Log.d(TAG, "updateUserListAfter oldCount = " + oldCount + ", newCount = " + updateCount);
        if (rvMemberGrid != null) {
            rvMemberGrid.post(this::notifyAllItemSizeChanged);
            int refreshType = 6144;

            if (!oldIsVisible && newIsVisible) {
                refreshType = Integer.MAX_VALUE;
            }

            refreshUserListCheckStatus(refreshType);
        }

        // The one-to-one delegate receives the adapter's entire item list, joined and unjoined,
        // whenever any member changes.
        if (oneToOneViewDelegate != null) {
            if (memberGridAdapter2 != null) {
                List<IRecyclerItemType> itemList = memberGridAdapter2.getData();
                Log.d(TAG, "updateUserListAfter isCombUserChange: " + isCombUserChange + ", current itemList size:" + itemList.size());
                oneToOneViewDelegate.notifyUserNumCountChanged(itemList);
            }
        }

        //只有数量增减才会触发
        if (isCombUserChange) {
            if (mEngine != null) {
                mEngine.resetFullScreenHandler();
                mEngine.updateHostChangePanel();
            }

            if (getMeetingData() != null && getMeetingData().getMeetingInfoSimp() != null) {
                getMeetingData().getMeetingInfoSimp().getMaxUserCountLimit();
            }
            // The count comes from the caller's updateCount, which is the adapter's item count;
            // for example 5 becomes "会议中(5)".
            String countDescription = "会议中(" + updateCount + ")";

            if (tvTips != null) {
                tvTips.setText(countDescription);
            }
            ShowOverMemberNumControlPanel(oldCount, updateCount);
        }
    }

    /**
     * 用户列表大小变化的之后要做的
     */
    private void refreshUserListCheckStatus(int refreshMigration) {
        int status = 128;
        if (refreshMigration > 0) {
            status = refreshMigration | 128;
        }
        if (memberGridAdapter2 != null) {
            memberGridAdapter2.notifyItemRangeChanged(0, memberGridAdapter2.getItemCount(), status);
        }
    }

    /**
     * Pushes the old and new member counts to the engine and syncs the meeting data into the
     * adapter. The join toast is skipped when oldCount is 0, so the first fill of an empty grid
     * announces no one.
     */
    private void updateUserListBefore(int oldCount) {
        List<CombUser> combUserList = null;
        if (getMeetingData() != null) {
            combUserList = getMeetingData().getCombineUserList();
        }
        if (mEngine != null && combUserList != null) {
            mEngine.updateMemberCountView(oldCount, combUserList.size());
        }
        updateMemberGridOtherInfo();
        if (oldCount != 0) {
            analyseNewJoinedMember(combUserList);
        }
    }

    /**
     * Returns without a toast when join hints are switched off. The adapter's current items are
     * copied into a snapshot, and MeetingBusinessUtil derives the toast text by comparing that
     * snapshot with the received list.
     */
    private void analyseNewJoinedMember(List<CombUser> receiveCombUserList) {
        if (!getMeetingData().isJoinMeetingHint()) {
            LogUtil.i(TAG, "as been set to false, No reminder for joining");
            return;
        }

        List<IRecyclerItemType> oldList = new ArrayList<>();
        if (memberGridAdapter2.getData() != null) {
            oldList.addAll(memberGridAdapter2.getData());
        }

        String showHintName = MeetingBusinessUtil.getNewJoinMemberToastContent(oldList, receiveCombUserList);

        if (mEngine != null) {
            mEngine.showEnterTip(showHintName);
        }
    }

    /**
     * 设置宫格顶部边距后刷新列表尺寸
     *
     * @param size
     */
    @Override
    public void setGridTopMargin(int size) {
        super.setGridTopMargin(size);
        refreshRecycleViewRect();

    }

    /**
     * The bubble text is always updated. The bubble stays hidden while the user-list fragment is
     * found by tag, and otherwise is shown only when num > 0. A resumed page also resets its own
     * unread count to 0.
     */
    @Override
    public void setSpeakApplyTips(int num) {
        if (floatBubbleTip != null) {
            String tips = num + "人申请发言";
            floatBubbleTip.setContent(tips);
            if (hasUserListFragment()) {
                floatBubbleTip.hide();
            } else {
                if (num > 0) {
                    floatBubbleTip.show();
                } else {
                    floatBubbleTip.hide();
                }
            }
        }
        if (isResumed()) {
            postUnreadNum(TAG, PageManager.MEETING_USER_FRAGMENT, 0);
        }
    }

    /**
     * 清空未读数，有未读的发言申请时切换到成员列表
     */
    private void handleUnReadNumOnResume() {
        postUnreadNum(TAG, PageManager.MEETING_USER_FRAGMENT, 0);
        if (mEngine != null && mEngine.getMeetingVM() != null) {
            // performClick on the unchecked switch runs the checked-change listener, which
            // attaches the user-list fragment.
            if (mEngine.getMeetingVM().getSpeakApplyNotReadNum() > 0) {
                if (mSwitchUser != null && !mSwitchUser.isChecked()) {
                    mSwitchUser.performClick();
                }
            }
        }
    }


    @Override
    public void setViewFirst() {
        if (getMeetingData() != null) {
            updateMeetingMemberList(new ArrayList<>(getMeetingData().getCombineUserList()));
            updateMeetingUnJoinedMemberList(new ArrayList<>(getMeetingData().getUnJoinedUserList()));
        }
    }

    @Override
    public void addJoinedMember(final CombUser receiveCombUser) {
        runOnUiThread(() -> {
            if (memberGridAdapter2 == null) return;
            if (getMeetingData() == null) return;
            if (receiveCombUser == null) return;

            Log.d(TAG, "updateMeetingMember: addJoinedMember meetingUser:" + receiveCombUser.getName());

            int oldCount = memberGridAdapter2.getItemCount();

            updateUserListBefore(oldCount);
            int existPosition = memberGridAdapter2.indexOf(receiveCombUser);
            if (existPosition >= 0) {
                Log.d(TAG, "memberGridAdapter2 exist user，update it :" + receiveCombUser.getName());
                memberGridAdapter2.notifyItemChangedSortWith(existPosition, Integer.MAX_VALUE);
            } else {
                Log.d(TAG, "memberGridAdapter2 not exist user，add it :" + receiveCombUser.getName());
                memberGridAdapter2.addMeetingUserItem(receiveCombUser, "updateMeetingMember");
            }

            updateUserListAfter(oldCount, memberGridAdapter2.getItemCount());

            if (userViewPagerTool != null) {
                userViewPagerTool.addJoinedMember(receiveCombUser);
            }
        });
    }

    @Override
    public void addUnJoinedMember(MeetingUnjoinedUser unjoinedUser) {
        runOnUiThread(() -> {
            if (unjoinedUser != null && memberGridAdapter2 != null) {
                int oldPosition = memberGridAdapter2.getItemPosition(unjoinedUser);
                if (oldPosition != -1) {
                    memberGridAdapter2.notifyItemChanged(oldPosition);
                }
                if (userViewPagerTool != null) {
                    userViewPagerTool.addUnJoinedMember(unjoinedUser);
                }
                updateUserListAfter(-1, memberGridAdapter2.getItemCount(), false);
            }
        });
    }

    @Override
    public void deleteJoinedMember(final String agoraUserID) {
        runOnUiThread(() -> {
            Log.d(TAG, "memberGridAdapter2 exist user，remove it :" + agoraUserID);

            if (memberGridAdapter2 == null || getMeetingData() == null) return;

            int oldCount = memberGridAdapter2.getItemCount();

            updateUserListBefore(oldCount);

            MeetingDataBase.FindUserBean findUserBean = memberGridAdapter2.findCombUser(agoraUserID);
            if (findUserBean != null && findUserBean.linkDeviceUser != null) {
                memberGridAdapter2.removeItem(findUserBean.position, "updateMeetingMember");
            }
            updateUserListAfter(oldCount, memberGridAdapter2.getItemCount());
            if (userViewPagerTool != null) {
                userViewPagerTool.deleteJoinedMember(agoraUserID);
            }
        });
    }

    @Override
    public void deleteUnJoinedMember(final long userID) {
        runOnUiThread(() -> {
            if (memberGridAdapter2 == null) return;
            MeetingUnjoinedUser unjoinedUser = MeetingUnjoinedUser.Companion.createFromWS(userID);

            int oldPosition = memberGridAdapter2.getItemPosition(unjoinedUser);
            if (oldPosition != -1) {
                memberGridAdapter2.removeItem(unjoinedUser, "updateUnjoinMember");
            }
            if (userViewPagerTool != null) {
                userViewPagerTool.deleteUnJoinedMember(userID);
            }
            updateUserListAfter(-1, memberGridAdapter2.getItemCount(), false);
        });
    }


    @Override
    public void updateJoinedMember(final int refreshFlag, final CombUser combUser) {
        runOnUiThread(() -> {
            if (combUser != null && memberGridAdapter2 != null) {
                MeetingDataBase.FindUserBean findUserBean = memberGridAdapter2.findCombUser(combUser.getCombUserUniqueKey());
                if (findUserBean != null) {
                    MeetingDataBase.RefreshBodyViewFrom refreshFrom = new MeetingDataBase.RefreshBodyViewFrom("wss");
                    notifyRefreshView(findUserBean, refreshFlag, refreshFrom);
                }
            }
            if (userViewPagerTool != null) {
                userViewPagerTool.updateJoinedMember(refreshFlag, combUser);
            }
            if (oneToOneViewDelegate != null) {
                oneToOneViewDelegate.updateJoinedMember(refreshFlag, combUser);
            }
        });
    }

    @Override
    public void updateUnJoinedMember(final int refreshFlag, final MeetingUnjoinedUser meetingUnjoinedUser) {
        runOnUiThread(() -> {
            if (memberGridAdapter2 == null) return;
            int oldPosition = memberGridAdapter2.getItemPosition(meetingUnjoinedUser);
            if (oldPosition != -1) {
                memberGridAdapter2.getItem(oldPosition);
                memberGridAdapter2.notifyItemChanged(oldPosition);
            }
            if (userViewPagerTool != null) {
                userViewPagerTool.updateUnJoinedMember(refreshFlag, meetingUnjoinedUser);
            }
            if (oneToOneViewDelegate != null) {
                oneToOneViewDelegate.updateUnJoinedMember(refreshFlag, meetingUnjoinedUser);
            }
        });
    }

    @Override
    public void leaveMeeting() {
        super.leaveMeeting();
        runOnUiThread(() -> {
            if (memberGridAdapter2 != null) {
                memberGridAdapter2.clearData();
            }
            if (rvMemberGrid != null) {
                rvMemberGrid.removeAllViews();
            }
        });
    }

    @Override
    public void notifyAllItemSizeChanged() {
        if (meetingRecycleViewTool != null) {
            meetingRecycleViewTool.notifyAllItemSizeChanged();
        }
        refreshUserListCheckStatus(-1);
    }

    @Override
    public void refreshListSortWith() {
        if (memberGridAdapter2 != null) {
            memberGridAdapter2.notifyAllItemSortWith();
        }
    }

    @Override
    public void registerItemSizeChangeListener(Observer<MeetingRecycleViewTool.ObserverBean> onItemSizeChanged) {
        if (meetingRecycleViewTool != null) {
            meetingRecycleViewTool.registerItemSizeChangeListener(onItemSizeChanged);
        }
    }

    @Override
    public void unRegisterItemSizeChangeListener(Observer<MeetingRecycleViewTool.ObserverBean> onItemSizeChanged) {
        if (meetingRecycleViewTool != null) {
            meetingRecycleViewTool.unRegisterItemSizeChangeListener(onItemSizeChanged);
        }
    }

    /**
     * 把当前会议数据同步给宫格适配器
     */
    public void updateMemberGridOtherInfo() {
        if (memberGridAdapter2 == null) return;
        memberGridAdapter2.setMeetingData(getMeetingData());
    }


    /**
     * 麦克风状态改变时刷新本地用户视图
     */
    private void notifyLocalMicPhoneStatusChange() {
        if (memberGridAdapter2 == null) return;
        String uniqueKey = getMeetingData().getLocalUniqueId();
        int localRefreshPos = memberGridAdapter2.findLocalCombUserPosition();
        if (localRefreshPos != -1) {
            memberGridAdapter2.notifyItemRangeChanged(localRefreshPos, 1, 18);
        }

        if (userViewPagerTool != null) {
            userViewPagerTool.refreshUserView(uniqueKey, 18);
        }
        if (oneToOneViewDelegate != null) {
            oneToOneViewDelegate.refreshUserView(uniqueKey, 18);
        }
    }

    @Override
    public void notifyLocalAudioVolumeChanged(int volume) {
        notifyLocalMicPhoneStatusChange();
    }

    /**
     * Ignored when the fragment is not added or the adapter has no data. A row whose
     * linkDeviceUser key equals the local unique ID goes to the local path; every other row,
     * including one with a null linkDeviceUser, goes to the remote path.
     */
    public void notifyRefreshView(MeetingDataBase.FindUserBean findUserBean, int refreshType, MeetingDataBase.RefreshBodyViewFrom refreshBodyViewFrom) {
        if (!isAdded()) return;
        if (memberGridAdapter2 == null || findUserBean == null) return;
        if (memberGridAdapter2.getData() == null) return;

        String refreshFrom = "null";
        if (refreshBodyViewFrom != null) {
            refreshFrom = refreshBodyViewFrom.toString();
        }

        Log.d(TAG, "notifyRefreshView: refreshType = " + LogHelper.INSTANCE.getRefreshType(refreshType) + "     findUserBean = " + findUserBean.toString() + "     refreshFrom = " + refreshFrom);

        // 本地用户改变
        if (findUserBean.linkDeviceUser != null &&
                TextUtils.equals(getMeetingData().getLocalUniqueId(), findUserBean.linkDeviceUser.getCombUserUniqueKey())) {
            refreshLocalUserView(findUserBean, refreshType);
        } else {
            refreshRemoteUserView(findUserBean, refreshType);
        }
    }

    /**
     * Beans that are null, have updateType 0 or have a non-positive agoraId are dropped before
     * switching threads. The pager and the one-to-one view receive the bean only when the grid
     * finds a matching user.
     */
    public void notifyRemoteUserUpdate(AgoraUserRefreshBean agoraUserRefreshBean) {
        if (agoraUserRefreshBean == null || agoraUserRefreshBean.updateType == 0 || agoraUserRefreshBean.agoraId <= 0) {
            return;
        }
        Log.d(TAG, "update agoraUser :" + agoraUserRefreshBean.toString());
        runOnUiThread(() -> {
            MeetingDataBase.FindUserBean findUserBean = memberGridAdapter2.findCombUser(agoraUserRefreshBean.agoraId);
            if (findUserBean != null) {
                notifyRefreshView(findUserBean, agoraUserRefreshBean.updateType, agoraUserRefreshBean.from);
                if (userViewPagerTool != null) {
                    userViewPagerTool.refreshUserView(agoraUserRefreshBean);
                }
                if (oneToOneViewDelegate != null) {
                    oneToOneViewDelegate.refreshUserView(agoraUserRefreshBean);
                }
            }
        });
    }

    /**
     * 通知本地SelfUser刷新，refreshType 是变化的消息类型
     *
     * @param findUserBean
     * @param refreshType
     */
    private void refreshLocalUserView(MeetingDataBase.FindUserBean findUserBean, int refreshType) {
        LogUtil.d(TAG, "refreshLocalUserView | type = " + LogHelper.INSTANCE.getRefreshType(refreshType));
        if ((refreshType & 4) != 0) {
            if (memberGridAdapter2 != null) {
                memberGridAdapter2.notifyItemRangeChanged(findUserBean.position, 1, 4);
            }
        }
    }

    /**
     * 通知更新远程CombUser，refreshType 是变化的消息类型
     *
     * @param findUserBean
     * @param refreshType
     */
    private void refreshRemoteUserView(MeetingDataBase.FindUserBean findUserBean, int refreshType) {
        LogUtil.d(TAG, "refreshRemoteUserView | type = " + LogHelper.INSTANCE.getRefreshType(refreshType));
        int status = refreshType;
        if ((refreshType & 1) != 0) {
            memberGridAdapter2.notifyItemChangedSortWith(findUserBean.position, status);
            refreshUserListCheckStatus(refreshType & 0x800);

        } else {
            memberGridAdapter2.notifyItemChanged(findUserBean.position, refreshType);
        }
    }

    /**
     * Chooses the fallback or the recovery string, formatted with the user's name. Grid mode shows
     * a centred toast. Selected-user mode shows a debug toast only when the pager's selected item
     * has the same combined unique key as that user. Any other mode shows nothing.
     */
    private void showFallbackToAudioOnlyToast(NotifyToastAudioStatus status) {
        if (status == null) return;
        LogUtil.d(TAG, "showFallbackToAudioOnlyToast with " + status.toString());
        if (!isAdded()) return;
        int resId = R.string.meetingsdk_only_audio_fallback;
        if (!status.isFallbackOrRecover()) {
            resId = R.string.meetingsdk_only_audio_recover;
        }
        String toastString = getResources().getString(resId, status.getName());
        // 宫格模式直接提示
        if (isGridViewMode()) {
            ToastUtil.showCenterToast(toastString);
            return;
        }
        // 模式大画面， 当前显示的是离线的用户的大画面才提示
        if (isSelectedUserMode() && userViewPagerTool != null) {
            MeetingUserBase offlineUser = getMeetingData().getSourceUserWithAgoraUserID(status.getAgoraId());
            MeetingUserBase selectedUserItem = userViewPagerTool.getSelectedItem();
            if (offlineUser != null && selectedUserItem != null) {
                if (TextUtils.equals(offlineUser.getCombUserUniqueKey(), selectedUserItem.getCombUserUniqueKey())) {
                    ToastUtil.showToastDebug(toastString);
                }
            }
        }
    }

    @Override
    public void updateListItemRenderMode(int agoraID) {
        super.updateListItemRenderMode(agoraID);
        // 宫格视频大于一个才显示 && 当前的模式是宫格模式才显示
        if (isGridViewMode() && agoraID >= 0 && memberGridAdapter2 != null) {
            if (memberGridAdapter2.getItemCount() <= 1) {
                return;
            }
            MeetingDataBase.FindUserBean userBean = memberGridAdapter2.findCombUser(agoraID);
            if (userBean != null && userBean.linkDeviceUser != null) {
                memberGridAdapter2.notifyItemRangeChanged(userBean.position, 1, 2048);
                if (oneToOneViewDelegate != null) {
                    oneToOneViewDelegate.refreshUserView(userBean.linkDeviceUser.getCombUserUniqueKey(), 2048);
                }
            }

        }
    }

    /**
     * 根据人数和成员列表开关切换宫格、大画面和一对一视图
     */
    private void updateMemberViewVisible() {
        boolean showUserList = mSwitchUser != null && mSwitchUser.isChecked();
        if (memberGridAdapter2 != null) {

            //人数大于2时使用宫格或大画面，否则使用一对一视图
            if (memberGridAdapter2.getItemCount() > 2) {
                if (isSelectedUserMode() && !showUserList) {
                    userViewPagerTool.setVisible(View.VISIBLE);
                } else {
                    userViewPagerTool.setVisible(View.GONE);
                }
                if (isGridViewMode() && !showUserList) {
                    setMemberGridVisible(View.VISIBLE);
                } else {
                    setMemberGridVisible(View.GONE);
                }
                memberGridAdapter2.setOnItemClickLitener(itemClickListener);
                memberGridAdapter2.setOnItemLongClickListener(longClickListener);
                oneToOneViewDelegate.setVisible(View.GONE);
            } else {
                userViewPagerTool.setVisible(View.GONE);
                setMemberGridVisible(View.GONE);
                memberGridAdapter2.setOnItemClickLitener(null);
                memberGridAdapter2.setOnItemLongClickListener(null);
                oneToOneViewDelegate.setVisible(View.VISIBLE);
                postEnterGridViewMode();
            }
        }
    }

    /**
     * Only a real change is applied. Showing fades the grid in over 300 ms, while hiding takes
     * effect at once.
     */
    private void setMemberGridVisible(int visibility) {
        if (rvMemberGrid == null) return;
        if (rvMemberGrid.getVisibility() != visibility) {
            if (visibility == View.VISIBLE) {
                rvMemberGrid.setVisibility(View.VISIBLE);
                AnimUtil.fadeIn(rvMemberGrid, 0.0f, 1.0f, 300, null);
            } else {
                rvMemberGrid.setVisibility(visibility);
            }
        }
    }

    @Override
    public void notifyEvent(int event, Object arg) {
        super.notifyEvent(event, arg);
        try {
            switch (event) {
                case 18:
                    if (arg instanceof Integer) {
                        updateMicroPhoneSpeaker((Integer) arg);
                    }
                    break;
                case MeetingMainViewBase.NOTIFY_VIEW_RECORDING_STATUS_CHANGED:
                    if (arg instanceof Boolean) {
                        Boolean isRecord = (Boolean) arg;
                        handlRecordStatus(isRecord);
                    }
                    break;
                case FallbackToAudioOnlyTipsPlugin.NOTIFY_TOAST_AUDIO_FALLBACK_OR_RECOVER:
                    if (arg instanceof NotifyToastAudioStatus) {
                        showFallbackToAudioOnlyToast((NotifyToastAudioStatus) arg);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Message code whose only handler is the clear-speaker branch of mHandler.
     */
    private static final int CLEAR_SPEAKER_WHAT = 10;
    private TextView tvRecordStatus;
    /**
     * Runs on the main looper. Clearing and hiding the speaker label is the only message it
     * handles.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (CLEAR_SPEAKER_WHAT == msg.what) {
                if (tvNoiseMaker != null) {
                    tvNoiseMaker.setText("");
                    tvNoiseMaker.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Posted through the label view; the text is fixed, and only its visibility follows the
     * recording flag.
     */
    private void handlRecordStatus(boolean isRecord) {
        if (tvRecordStatus != null) {
            tvRecordStatus.post(() -> {
                tvRecordStatus.setText("录制中");
                tvRecordStatus.setVisibility(isRecord ? View.VISIBLE : View.GONE);
            });
        }
    }

    /**
     * Negative IDs, missing meeting data and unknown users are ignored. Each call cancels the
     * pending clear and schedules a new one 3000 ms later. Calls at 0 s and 2 s therefore hide the
     * label at 5 s.
     */
    public void updateMicroPhoneSpeaker(int agoraUserID) {
        MeetingUserBase item;
        if (tvNoiseMaker != null && agoraUserID >= 0) {
            if (getMeetingData() == null) {
                return;
            }

            item = getMeetingData().getSourceUserWithAgoraUserID(agoraUserID);

            if (item == null) {
                return;
            }
            String speaker = "正在发言：" + item.getName();
            tvNoiseMaker.post(() -> {
                tvNoiseMaker.setText(speaker);
                tvNoiseMaker.setVisibility(View.VISIBLE);
                if (mHandler != null) {
                    mHandler.removeMessages(CLEAR_SPEAKER_WHAT);
                    Message message = mHandler.obtainMessage(CLEAR_SPEAKER_WHAT);
                    mHandler.sendMessageDelayed(message, 3000);
                }
            });
        }
    }

    @Override
    public void videoFullscreen(boolean isFullscreen) {
        try {
            if (userViewPagerTool != null) {
                userViewPagerTool.videoFullscreen(isFullscreen);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setApplyTips(int count) {

    }

    /**
     * Public no-argument constructor that the fragment framework can use to recreate the page; it
     * sets no engine.
     */
    public VPMeetingUserFragment() {
    }

    public VPMeetingUserFragment(IMeetingEngine mEngine) {
        setMeetingEngine(mEngine);
    }

    /**
     * Created in onCreate; it stays null when the engine's main view is not a Fragment.
     */
    private VPUserViewModel userUpdateViewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCallback = MeetingSDKApp.getInstance().getClientCallback();
        initUserUpdateViewModel();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (userUpdateViewModel != null) {
            userUpdateViewModel.unRegisterUserUpdateCallBlackList(this);
        }
        for (ViewLifeCycle targetTab : viewLifeCycleList) {
            if (targetTab != null) {
                targetTab.destroy();
            }
        }
        viewLifeCycleList.clear();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mEngine != null) {
            mEngine.closeCoverMeetingPageFragment();
            mEngine.unRegisterRtcCallBack(userUpdateViewModel);
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onFragmentBackPressed() {
        try {
            if (isFullScreen()) {
                mEngine.videoFullscreen(false);
                return true;
            }
            if (isSelectedUserMode()) {
                postEnterGridViewMode();
                return true;
            }
            for (ViewLifeCycle targetTab : viewLifeCycleList) {
                if (targetTab != null && targetTab.handleBack()) {
                    return true;
                }
            }
            return handleBack();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void handleEvent(String message, Map<String, Object> params) {
    }


    @Override
    public void onPause() {
        super.onPause();
        if (rootMeetingView != null) {
            rootMeetingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores and rebinds the views first, then clears the unread count, which may open the
        // member list.
        handleUserMemberListOnResume();
        handleUnReadNumOnResume();
    }

    /**
     * 软键盘隐藏的时候重置一下列表尺寸
     *
     * @param onSoftInputEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSoftInputEvent(OnSoftInputEvent onSoftInputEvent) {
        if (onSoftInputEvent.isSoftInputHide) {
            refreshRecycleViewRect();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshRecycleViewRect();
    }

    /**
     * Requests a layout and recalculates item sizes 100 ms later, so the layout pass can update
     * the measured size that getRecycleViewValidateRect reads.
     */
    private void refreshRecycleViewRect() {
        if (rvMemberGrid != null) {
            rvMemberGrid.requestLayout();
            rvMemberGrid.postDelayed(this::notifyAllItemSizeChanged, 100);
        }
    }

    /**
     * Kept as fields so updateMemberViewVisible can attach and detach the same listener instances
     * as the member count changes.
     */
    private final BaseMultiRecyclerAdapter2.OnItemClickListener<IRecyclerItemType> itemClickListener = ((view, position, data) -> onItemClick(position));
    private final BaseMultiRecyclerAdapter2.OnItemLongClickListener<IRecyclerItemType> longClickListener = ((view, position, data) -> onItemLongClickPosition(position));

    /**
     * 在这里处理选中效果
     *
     * @param position
     */
    private void onItemClick(int position) {

        // Ignores clicks when the data is empty or the position is outside 0 to size - 1, then
        // hands the item to updateSelectedItem.
        if (memberGridAdapter2 == null) return;
        if (memberGridAdapter2.getData() == null || memberGridAdapter2.getData().isEmpty()) {
            return;
        }
        if (position > (memberGridAdapter2.getData().size() - 1) || position < 0) {
            return;
        }
        updateSelectedItem(memberGridAdapter2.getData().get(position));
    }

    /**
     * Needs an engine with a meeting VM. Unjoined users are ignored; any other item is passed to
     * the engine's showContentForScreen.
     */
    private void onItemLongClickPosition(int position) {
        if (mEngine == null || mEngine.getMeetingVM() == null) {
            return;
        }
        if (memberGridAdapter2 != null && memberGridAdapter2.getData() != null) {
            IRecyclerItemType iRecyclerItemType = memberGridAdapter2.getData().get(position);
            if (iRecyclerItemType instanceof MeetingUnjoinedUser) {
                return;
            }
        }

        if (memberGridAdapter2 != null && memberGridAdapter2.getData() != null)
            mEngine.showContentForScreen(memberGridAdapter2.getData().get(position), getContext());
    }
}
