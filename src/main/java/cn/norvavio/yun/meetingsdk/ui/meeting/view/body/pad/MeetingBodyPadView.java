/*
 * Drives the meeting body screen, which has three parts: a member grid (RecyclerView), a large
 * area showing the selected user or an unjoined user, and a share area for document or screen
 * sharing. The grid moves between a gallery container in video mode and a side speaker container
 * in mixed mode. Layout-mode callbacks (mixed, video, share content) reparent the grid and run a
 * MotionLayout transition that expands or collapses the side list. They then auto-select what the
 * large area shows. Member, remote-user and local-device updates come from view models,
 * lifecycle-bound observers, EventBus and engine callbacks. They all pass through
 * executeRefreshListTask, which queues them while a transition or scroll runs and replays them in
 * afterAnimateAction. Setup order: view models in onCreate, views in initViews, the grid in
 * doOtherInit, observers in onViewCreated. The selection lives in the adapter; beforeItemType
 * remembers the last choice, and meetingShareBean holds the debounced share state.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.body.pad;

import android.animation.ValueAnimator;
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
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.norvavio.yun.meeting.common.bean.bus.CombUser;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingFileBus;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUnjoinedUser;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBase;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBean;
import cn.norvavio.yun.meeting.common.bean.bus.NotifyBeanBus;
import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meetingbase.MeetingHandler;
import cn.norvavio.yun.meetingbase.common.base.BaseActivityWithFragments;
import cn.norvavio.yun.meetingbase.common.recycler.BaseMultiRecyclerAdapter2;
import cn.norvavio.yun.meetingbase.common.recycler.IRecyclerItemType;
import cn.norvavio.yun.meetingbase.common.recycler.RecyclerItemClickListener;
import cn.norvavio.yun.meetingbase.util.AnimUtil;
import cn.norvavio.yun.meetingbase.util.AppUtil;
import cn.norvavio.yun.meetingbase.util.DimensUtil;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingbase.util.RecyclerViewAnimUtil;
import cn.norvavio.yun.meetingbase.util.ToastUtil;
import cn.norvavio.yun.meetingbase.widget.RatioFrameLayout;
import cn.norvavio.yun.meetingbase.widget.divider.Dp2Px;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.bean.MeetingShareBean;
import cn.norvavio.yun.meetingsdk.bean.eventbus.JumpToShareEvent;
import cn.norvavio.yun.meetingsdk.bean.eventbus.SwitchPageBean;
import cn.norvavio.yun.meetingsdk.bean.meeting.CreateMeetingInfo;
import cn.norvavio.yun.meetingsdk.bean.meetingupdate.AgoraUserRefreshBean;
import cn.norvavio.yun.meetingsdk.multidevice.view.MultiDeviceIconList;
import cn.norvavio.yun.meetingsdk.ui.adapter.MemberGridAdapter2;
import cn.norvavio.yun.meetingsdk.ui.meeting.Tool.SubscribeVideoTool;
import cn.norvavio.yun.meetingsdk.ui.meeting.Tool.recycleview.MeetingRecycleViewTool;
import cn.norvavio.yun.meetingsdk.ui.meeting.index.viewModel.MeetingDataBase;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.plugin.NotifyToastAudioStatus;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.plugin.FallbackToAudioOnlyTipsPlugin;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.Iinterface.RecycleViewItemSizeRegister;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.MeetingBodyBaseView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.childView.BigUserVideoView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.childView.BodyChildViewManager;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.childView.MeetingShareContentView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.childView.ShareContentItem;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.childView.UserIconBigView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.childView.UserStatusBarBigView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.childView.base.MeetingBodyChildBaseView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.childView.base.ViewLifeCycle;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.viewmodel.VPShareContentViewModel;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.viewmodel.VPUserViewModel;
import cn.norvavio.yun.meetingsdk.ui.viewmodel.MeetingViewLayoutViewModel;
import cn.norvavio.yun.meetingsdk.util.MeetingBusinessUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import cn.norvavio.yun.meetingsdk.ui.viewmodel.MeetingSelectedEnterViewModel;

public class MeetingBodyPadView extends MeetingBodyBaseView implements View.OnClickListener, BaseActivityWithFragments.BackPressListener, RecycleViewItemSizeRegister, View.OnLongClickListener {

    private static final String TAG = "MeetingBodyPadView";

    /**
     * Height in dp of the top bar. initConstant converts it to pixels into topMargin, which
     * propertyAnimation uses as the full top margin of the root view outside full screen.
     */
    private static final int TOP_BAR_HEIGHT = 50;//顶部bar高度

    /**
     * Pixel width of the side panel, from a dimension resource. In mixed mode the grid is this
     * minus padding wide. In video mode, with the side panel open, getRecycleViewValidateRect
     * subtracts asidePanelWidth plus padding from the content width.
     */
    private int asidePanelWidth;
    /**
     * Pixel size of an 8dp dimension. It is the body root's start/end margin outside full screen
     * and a term in the grid width and valid-rect calculations.
     */
    private int padding;

    /**
     * Thumbnail of the current share, shown beside the large view. It becomes visible when a share
     * exists while the selected-user or unjoined-user view is active, or in mixed mode when a user
     * rather than the share is the current choice. Clicking it selects the share; long-pressing it
     * sends the share to the engine's content action.
     */
    private ShareContentItem shareContentSmallItem;
    //会议视频前台按钮列表模式—参会人列表
    public MemberGridAdapter2 memberGridAdapter2;
    /**
     * Hosts the document web view and the screen-share content. File opening, web view,
     * fullscreen, configuration and event calls are forwarded to it when it is non-null.
     */
    private MeetingShareContentView shareContentView;
    /**
     * Owns the large-area child views (avatar, big video, status bar, unjoined member view) and
     * receives the same view-mode switches as shareContentView. The getters below fetch its
     * children by numeric key.
     */
    private BodyChildViewManager bodyChildViewManager;
    //会议文件、屏幕分享模块
    private MeetingShareBean meetingShareBean;// 文件分享或屏幕分享bean

    //recycleView 工具类
    private MeetingRecycleViewTool meetingRecycleViewTool;
    /**
     * Created by meetingRecycleViewTool and also handed to subscribeVideoTool, so both work on the
     * same layout manager instance.
     */
    private GridLayoutManager gridLayoutManager;

    /**
     * Taken from this fragment's ViewModel store and registered as an engine RTC callback in
     * onCreate. onDestroy unregisters it before mEngine is cleared.
     */
    private VPShareContentViewModel shareContentViewModel;
    /**
     * Taken from the engine main view fragment's store, so it is obtained only when that main view
     * is a Fragment. It calls back into this view for user updates and feeds
     * remoteUserUpdateObserve.
     */
    private VPUserViewModel userUpdateViewModel;
    /**
     * Last item chosen for the large area. It can differ from the adapter selection: a share item
     * clears the adapter selection but is recorded here. The test meetingShareBean != null &&
     * beforeItemType instanceof MeetingShareBean is how the code checks whether the share is the
     * current choice.
     */
    private IRecyclerItemType beforeItemType = null;

    /**
     * Built from the adapter and layout manager with a cache size of 4. beforeAnimateAction has it
     * collect the visible users, and afterAnimateAction has it handle that collection. onDestroy
     * destroys it through lifeCycleList.
     */
    private SubscribeVideoTool subscribeVideoTool;
    /**
     * Pixel height of the bottom bar, used as the full bottom margin of the root view.
     * propertyAnimation skips the restore animation when the margin already equals this value.
     */
    private int gridViewMarginBottom = 0;
    /**
     * Objects destroyed in onDestroy: subscribeVideoTool, added in initMemberGridRecycleView, and
     * bodyChildViewManager, added in initViews. The list is cleared after they are destroyed.
     */
    private final List<ViewLifeCycle> lifeCycleList = new ArrayList<>();

    //会议页面动画
    private ValueAnimator bodyViewAnimator;
    /**
     * True while a MotionLayout transition runs or the grid is being dragged or settling. While it
     * is set, executeRefreshListTask queues list updates instead of running them.
     */
    private boolean animating = false;
    //全屏状态
    private boolean isFullScreening = false;
    //刷新UI队列
    private final List<Runnable> reFreshViewRunnableList = Collections.synchronizedList(new ArrayList<>());

    /**
     * Pixel value of TOP_BAR_HEIGHT from initConstant; it is the full top margin that
     * propertyAnimation grows to or shrinks from.
     */
    private int topMargin;//视频会议视图顶部的距离


    /**
     * Shows the engine's over-member panel to the host when the adapter count crosses 20 upward in
     * one update. Example: a count of 18 before and 21 after shows it. A count of 20 before and 25
     * after does not, since the count was already at 20. Non-hosts return at once. Counts are
     * adapter item counts, so unjoined rows added by addUnJoinedData are included.
     */
    private void ShowOverMemberNumControlPanel(int beforeItemCount, int afterItemCount) {
        //仅主持人处理
        if (getMeetingData().isHost() == false) {
            return;
        }
        //人数首次达到20时显示控制面板
        if (afterItemCount >= 20 && beforeItemCount < 20) {
            mEngine.ShowOverMemberNumControlPanel(null);
        }
    }

    /**
     * Shows or hides the avatar, big video and status-bar containers together. When showing, the
     * avatar's visibility change and fade-in are posted to its own queue, while the other two
     * become visible at once. When hiding, all three go GONE immediately. If the fragment is
     * detached or the avatar child is missing, the method returns early and the other two are left
     * unchanged.
     */
    private void _setLeftUserBigContentViewVisibleInner(boolean visible) {
        if (!isAdded()) {
            return;
        }
        if (getUserAvatarView() == null) {
            return;
        }
        if (visible) {
            FrameLayout avatarContainer = getUserAvatarView().getContainer();
            if (avatarContainer != null) {
                avatarContainer.post(() -> {
                    avatarContainer.setVisibility(View.VISIBLE);
                    AnimUtil.fadeIn(avatarContainer, 0f, 1f, ANIMA_DURATION, null);
                });
            }
            getUserBigVideoView().getContainer().setVisibility(View.VISIBLE);
            getUserStatusBarBigView().getContainer().setVisibility(View.VISIBLE);
        } else {
            getUserAvatarView().getContainer().setVisibility(View.GONE);
            getUserBigVideoView().getContainer().setVisibility(View.GONE);
            getUserStatusBarBigView().getContainer().setVisibility(View.GONE);
        }
    }

    /**
     * Applies a selection on the UI thread. When the previous selection differs from the new item,
     * it is passed to updateItem first. A share item is recorded in beforeItemType but clears the
     * adapter selection; any other item becomes the adapter selection. The view mode is then
     * posted by type. A CombUser enters the selected-user view and refreshes its video, fullscreen
     * info and network icon. A share enters doc view for type 1 or screen view for type 2, the
     * values updateMeetingShareStatus assigns. An unjoined user opens its big view. A null item
     * only clears the selection.
     */
    private void _updateSelectedItemInner(IRecyclerItemType item) {
        if (memberGridAdapter2 == null) {
            return;
        }
        if (item == null) {
            memberGridAdapter2.setSelectedItem((IRecyclerItemType) null);
            return;
        }

        Log.i(TAG, "_updateSelectedItemInner");
        IRecyclerItemType beforeSelected = memberGridAdapter2.getSelectedItem();
        if (beforeSelected != null && beforeSelected != item) {
            memberGridAdapter2.updateItem(beforeSelected);
        }
        //记录上一次选中状态
        beforeItemType = item;

        boolean isShareItem = item instanceof MeetingShareBean;
        if (isShareItem) {
            //取消参会 界面选中状态
            memberGridAdapter2.setSelectedItem((IRecyclerItemType) null);
        } else {
            memberGridAdapter2.setSelectedItem(item);
        }

        if (item instanceof CombUser) {
            CombUser combUser = (CombUser) item;
            //前台工具条更新状态
            postSelectedEnterViewMode(MeetingSelectedEnterViewModel.ENTER_SELECTED_USER_VIEW);
            updateSelectedUserVideoView(combUser);
            //设置全屏状态
            refreshFullScreenInfo();
            //网络状态更新
            refreshSelectedUserNetStatus(combUser);
        }

        if (isShareItem) {
            int type = ((MeetingShareBean) item).meetingShareType;
            if (type == 1) {
                postSelectedEnterViewMode(MeetingSelectedEnterViewModel.ENTER_DOC_SHARE_VIEW);
            } else if (type == 2) {
                postSelectedEnterViewMode(MeetingSelectedEnterViewModel.ENTER_SCREEN_SHARE_VIEW);
            }
        }

        if (item instanceof MeetingUnjoinedUser){
            MeetingUnjoinedUser unJoinedUser = (MeetingUnjoinedUser) item;
            if (bodyChildViewManager != null) {
                bodyChildViewManager.enterUnJoinMemberBigView(unJoinedUser);
            }
            postSelectedEnterViewMode(MeetingSelectedEnterViewModel.ENTER_UN_JOINED_USER_VIEW);
        }
    }

    /**
     * Builds the join tip by comparing the grid rows as they were before this update with the new
     * combined user list. updateUserListBefore calls this before the adapter is changed. Nothing
     * happens when join hints are off in meeting data, and the tip is shown only when mEngine is
     * non-null.
     */
    private void analyseNewJoinedMember(List<CombUser> newCombUser) {

        if (!getMeetingData().isJoinMeetingHint()) {
            LogUtil.i(TAG,"Has been set to false, No reminder for joining");
            return;
        }

        // A copy is taken so the comparison keeps seeing the old rows even though the same task
        // changes the adapter list right after.
        List<IRecyclerItemType> oldList = new ArrayList<>();
        if (memberGridAdapter2.getData() != null) {
            oldList.addAll(memberGridAdapter2.getData());
        }
        String content = MeetingBusinessUtil.getNewJoinMemberToastContent(oldList, newCombUser);
        if (mEngine != null) {
            mEngine.showEnterTip(content);
        }
    }

    /**
     * Picks what the large area shows after a layout-mode switch. Video mode only switches the
     * toolbar to grid. Share-content mode selects or starts the share. Mixed mode prefers an
     * active share over the first grid row. A detached fragment does nothing.
     */
    private void autoEnterSelectedMeetingView() {

        if (!isAdded()) {
            return;
        }

        if (isVideoLayoutMode()) {
            //列表前台按钮切换为 全屏模式
            postSelectedEnterViewMode(MeetingSelectedEnterViewModel.ENTER_GRID_VIEW);
        } else if (isShareContentLayoutMode()) {
            autoSelectContentShareItem();
        } else if (isMixedLayoutMode()) {
            IRecyclerItemType item = null;

            // 当选中的item为null时，且有共享内容时，直接设置共享内容为选中状态
            if (meetingShareBean == null) {
                // If sharing is active but no share bean exists yet, the switch call runs the
                // share flow. Its debounced updateMeetingShareStatus later creates the bean with
                // isNew true, and afterUpdateShareItem selects it, so this path returns without
                // selecting now. A doc share with no file in meeting data falls through to the
                // selection below.
                if (hasMeetingDoc()) {
                    if (getMeetingData() != null && getMeetingData().getMeetingFile() != null) {
                        fileShareSwitchStatus(true, getMeetingData().getMeetingFile());
                        return;
                    }
                } else if (isScreenShare()) {
                    screenShareSwitchStatus(true);
                    return;
                }
            }

            // updateMeetingShareStatus only creates the bean with type 1 or 2, so the > 0 test
            // picks the share. Otherwise the row at position 0 is selected and the grid is
            // scrolled to the top.
            if (meetingShareBean != null && meetingShareBean.meetingShareType > 0) {
                item = meetingShareBean;
            } else {
                if (memberGridAdapter2 != null) {
                    item = memberGridAdapter2.getItem(0);
                }
            }
            updateSelectedItem(item);
            if (rvMemberGrid != null) {
                rvMemberGrid.scrollToPosition(0);
            }
        }
    }

    /**
     * Reapplies the mode-dependent width and gravity to the grid. It is called after view binding,
     * after each transition and on configuration change, because the width depends on the side
     * panel state and the screen width.
     */
    private void autoSetMemberGridListWidth() {
        if (rvMemberGrid == null) {
            return;
        }
        rvMemberGrid.setLayoutParams(generateMemberGridLayoutLayoutParams());
    }

    /**
     * Leaves the big-user preview. The back button's tag is set to GONE, so isBigUserPreView turns
     * false at once. Then full screen is exited through the engine, and in video mode the gallery
     * layout is restored and the toolbar switched to grid.
     */
    private void backPreviewBigVideoView() {
        //销毁预览的全屏模式
        previewBackViewVisible(false);

        if (mEngine != null) {
            mEngine.fullScreenMeetingView(false);
        }

        if (!isVideoLayoutMode()) {
            return;
        }

        updateVideoViewLayoutVisible();
        postSelectedEnterViewMode(MeetingSelectedEnterViewModel.ENTER_GRID_VIEW);
    }

    /**
     * Gate for updateSelectedItem. Mixed mode accepts any item, null included. Video mode accepts
     * users and unjoined users only while the big preview is open. Share-content mode accepts only
     * the share bean. Example: tapping a user in plain video mode is dropped here unless
     * onItemClickPosition has already marked the preview visible.
     */
    private boolean canUpdateSelectedItem(IRecyclerItemType item) {
        if (isMixedLayoutMode()) {
            Log.d(TAG, "isMixedLayoutMode can updateSelectedItem()");
            return true;
        }

        if (isBigUserPreView() && (item instanceof MeetingUnjoinedUser || item instanceof CombUser)) {
            Log.d(TAG, "isBigUserPreView can updateSelectedItem()");
            return true;
        }

        if (isShareContentLayoutMode() && item instanceof MeetingShareBean) {
            Log.d(TAG, "isShareContentLayoutMode can updateSelectedItem()");
            return true;
        }
        return false;
    }

    /**
     * Hides the grid (INVISIBLE keeps its size in layout) and posts the mode change to the grid's
     * queue, so it runs after work already queued there. The mixed and video tasks set the grid
     * VISIBLE again at their end. Without a grid the task is dropped.
     */
    private void changeMeetingViewModeTask(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (rvMemberGrid != null) {
            //切换期间先隐藏列表
            rvMemberGrid.setVisibility(View.INVISIBLE);
            //添加处理模式切换事件
            rvMemberGrid.post(runnable);
        }
    }

    /**
     * 用户删除 判断是否重新选中Item
     */
    private boolean deleteUserReSelectItem(IRecyclerItemType deleteItem) {

        // Returns true only when the removed item was the selected one, matched by unique key
        // within the same kind (unjoined with unjoined, joined with joined); the adapter then
        // picks a default selection. When the share is the current choice, the adapter selection
        // is cleared and false is returned, so callers keep the share.
        if (memberGridAdapter2 == null) {
            return false;
        }

        //云文档||屏幕分享
        if (this.meetingShareBean != null && beforeItemType instanceof MeetingShareBean) {
            memberGridAdapter2.setSelectedItem((IRecyclerItemType) null);//暂无选中
            return false;
        }

        IRecyclerItemType selectedItem = memberGridAdapter2.getSelectedItem();

        //删除的是选中的未加入用户
        if (selectedItem instanceof MeetingUnjoinedUser && deleteItem instanceof MeetingUnjoinedUser) {
            String noItemUnique = ((MeetingUnjoinedUser) deleteItem).getCombUserUniqueKey();
            String selUnique = ((MeetingUnjoinedUser) selectedItem).getCombUserUniqueKey();
            if (TextUtils.equals(noItemUnique, selUnique)) {
                memberGridAdapter2.autoSelectDefaultItem();
                return true;
            }
        }

        //删除的是选中的参会用户
        if (selectedItem instanceof CombUser && deleteItem instanceof CombUser) {

            String deleteItemUnique = ((CombUser) deleteItem).getCombUserUniqueKey();
            String selectedItemUnique = ((CombUser) selectedItem).getCombUserUniqueKey();

            if (TextUtils.equals(deleteItemUnique, selectedItemUnique)) {
                memberGridAdapter2.autoSelectDefaultItem();
                return true;
            }
        }

        return false;
    }

    /**
     * Entry point for list work coming from callbacks. While animating, the task goes through
     * addRefreshTask into the queue that afterAnimateAction drains. Otherwise it is handed to
     * runOnUiThread. The flag is read here on the calling thread and checked again on the UI
     * thread inside addRefreshTask.
     */
    private void executeRefreshListTask(final Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (isAnimating()) {
            addRefreshTask(runnable);
        } else {
            runOnUiThread(runnable);
        }
    }

    /**
     * Changes the grid's current FrameLayout params in place and returns them; the result is null
     * when the grid is not bound. Example in video mode: on a 1920 px screen where 278dp converts
     * to 556 px and 16dp to 32 px, the width is 1364 px with the side panel open and 1888 px
     * closed. Share-content mode keeps the width and gravity and only sets the height.
     */
    private FrameLayout.LayoutParams generateMemberGridLayoutLayoutParams() {
        if (rvMemberGrid == null) {
            return null;
        }
        FrameLayout.LayoutParams memberGridLayoutParams = (FrameLayout.LayoutParams) rvMemberGrid.getLayoutParams();
        if (isMixedLayoutMode()) {
            memberGridLayoutParams.width = asidePanelWidth - padding;
            memberGridLayoutParams.gravity = Gravity.TOP;
        } else if (isVideoLayoutMode()) {

            if (isAsidePanelOpened()) {
                // 256 + 8 + 8 + 6 = 278 dp is subtracted with the side panel open, against 8 + 8 =
                // 16 dp with it closed.
                memberGridLayoutParams.width = DimensUtil.getScreenWidth(getActivity()) - Dp2Px.convert(getActivity(), 256 + 8 + 8 + 6);
            } else {
                memberGridLayoutParams.width = DimensUtil.getScreenWidth(getActivity()) - Dp2Px.convert(getActivity(), 8 + 8);
            }
            memberGridLayoutParams.gravity = Gravity.CENTER;
        }
        //由于height的初始值可能是WRAP_CONTENT，这里主动的修改一下
        memberGridLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        return memberGridLayoutParams;
    }

    /**
     * Used when the local camera turns off while the local user is selected. refreshFullScreenInfo
     * then redraws the large area for the selected user.
     */
    private void hideFullScreenLocalVideoIfNeed() {
        if (getUserBigVideoView() != null) {
            getUserBigVideoView().hideFullScreenLocalVideoIfNeed();
        }
        refreshFullScreenInfo();
    }

    /**
     * Sets up the grid. The adapter uses stable ids. The MeetingRecycleViewTool is kept in this
     * fragment's ViewModel store; if one already exists there, the factory is not called and that
     * instance is returned. The layout manager is shared with SubscribeVideoTool. The view cache
     * size matches the tool's cache of 4, and item animations are off. Taps and long presses go
     * through RecyclerItemClickListener, and the scroll listener pairs scroll states with the
     * before/after actions.
     */
    private void initMemberGridRecycleView() {
        memberGridAdapter2 = new MemberGridAdapter2(mEngine, 0);
        memberGridAdapter2.setHasStableIds(true);
        memberGridAdapter2.setRecycleViewRegister(this);
        meetingRecycleViewTool = new ViewModelProvider(this, new ViewModelProvider.Factory(){
            @SuppressWarnings("unchecked")
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) new MeetingRecycleViewTool(MeetingBodyPadView.this,getViewLifecycleOwner(),memberGridAdapter2);
            }
        }).get(MeetingRecycleViewTool.class);
        gridLayoutManager = meetingRecycleViewTool.createLayoutManager(getActivity());
        subscribeVideoTool = new SubscribeVideoTool(memberGridAdapter2, gridLayoutManager);
        subscribeVideoTool.setCacheSize(4);
        rvMemberGrid.setItemViewCacheSize(subscribeVideoTool.getCacheSize());
        rvMemberGrid.setItemAnimator(null);
        rvMemberGrid.setLayoutManager(gridLayoutManager);
        rvMemberGrid.setAdapter(memberGridAdapter2);
        rvMemberGrid.addItemDecoration(meetingRecycleViewTool.createItemDecoration(getActivity()));
        RecyclerViewAnimUtil.closeDefaultAnimator(rvMemberGrid);
        rvMemberGrid.addOnItemTouchListener(new RecyclerItemClickListener(rvMemberGrid, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                onItemClickPosition(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // The position is range-checked against the current data before use. Rows whose
                // class is exactly MeetingUnjoinedUser get no long-press action.
                if (position < 0 || position >= memberGridAdapter2.getData().size()) {
                    return;
                }
                if (memberGridAdapter2.getData().get(position).getClass() == MeetingUnjoinedUser.class) {
                    return;
                }
                onItemLongClickPosition(position);
            }
        }));
        rvMemberGrid.addOnScrollListener(onScrollListener);
        lifeCycleList.add(subscribeVideoTool);
    }

    /**
     * Builds the share view model with this view and the engine, then registers it for RTC
     * callbacks. If mEngine is still null here, the model is made but not registered.
     */
    private void initShareContentViewModel() {
        shareContentViewModel = new ViewModelProvider(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) new VPShareContentViewModel(MeetingBodyPadView.this, mEngine);
            }
        }).get(VPShareContentViewModel.class);
        if (mEngine != null) {
            mEngine.registerRtcCallBack(shareContentViewModel);
        }
    }

    /**
     * This view registers with the view model for user updates and body callbacks; onDestroy
     * removes the user update callback and unregisters the RTC callback.
     */
    private void initUserUpdateViewModel() {
        if (mEngine != null && mEngine.getMainView() instanceof Fragment) {
            Fragment fragment = (Fragment) mEngine.getMainView();
            userUpdateViewModel = new ViewModelProvider(fragment, new ViewModelProvider.Factory() {
                @NonNull
                @Override
                @SuppressWarnings("unchecked")
                public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                    return (T) new VPUserViewModel(mEngine);
                }
            }).get(VPUserViewModel.class);
            userUpdateViewModel.registerUserUpdateCallBlack(this);
            userUpdateViewModel.setIMeetingBodyCallback(this);
            Log.d(TAG, "VPUserViewModel -> " + userUpdateViewModel.hashCode());
        }

        if (mEngine != null){
            mEngine.registerRtcCallBack(userUpdateViewModel);
        }
    }

    /**
     * The preview counts as open when the back button's tag holds View.VISIBLE and the layout is
     * video mode. previewBackViewVisible writes that tag synchronously. A missing button or tag
     * counts as closed.
     */
    private boolean isBigUserPreView() {
        Object tag = null;
        if (ivBigVideoBack != null) {
            tag = ivBigVideoBack.getTag();
        }
        return tag instanceof Integer && ((int) tag) == View.VISIBLE && isVideoLayoutMode();
    }

    /**
     * Decides whether a row update may keep its video bit. With a CombUser selected, every user
     * except that one keeps it. With the share as the current choice, everyone keeps it. With
     * nothing or an unjoined user selected, it is kept only in video mode.
     */
    private boolean isNeedRefreshUserListVideo(String combUserUnique) {
        //选中的用户不需要刷新列表视频
        if (memberGridAdapter2.getSelectedItem() instanceof CombUser) {
            MeetingUserBase selectedItem = (CombUser) memberGridAdapter2.getSelectedItem();
            if (null != selectedItem && TextUtils.equals(selectedItem.getCombUserUniqueKey(), combUserUnique)) {
                return false;
            }
            return true;
        }

        //当前选中的是共享内容
        if (this.meetingShareBean != null && beforeItemType instanceof MeetingShareBean) {
            return true;
        }

        //非选中item -> 全员模式 观察全员模式
        return isVideoLayoutMode();
    }

    //本地麦克风或摄像头状态改变时刷新
    private void notifyLocalMicPhoneStatusChange() {
        // Rebinds only the local user's row, with payload 18, on a post to the grid's queue, then
        // refreshes the large area if a CombUser is selected. Callers are the audio, mic and
        // multi-device observers and local volume changes.
        if (memberGridAdapter2 != null) {
            final int localPos = memberGridAdapter2.findLocalCombUserPosition();
            if (localPos != -1) {
                final BaseMultiRecyclerAdapter2 adapter = memberGridAdapter2;
                if (adapter != null && adapter.getItemCount() > 0) {
                    rvMemberGrid.post(() -> memberGridAdapter2.notifyItemRangeChanged(localPos, 1, Integer.valueOf(18)));
                }
            }
        }
        //全屏状态
        refreshFullScreenInfo();
    }

    /**
     * Routes a user update found by findCombUser. Bit 0x10 is added to the type first: type 1
     * becomes 0x11 (17) and type 8 becomes 0x18 (24). That combined value is what reaches the
     * adapter. The local user, matched by unique key against getLocalUniqueId, goes to
     * refreshLocalUserView; everyone else goes through refreshRemoteUserView.
     */
    private void notifyRefreshView(MeetingDataBase.FindUserBean findUserBean, int type, MeetingDataBase.RefreshBodyViewFrom refreshBodyViewFrom) {
        if (!isAdded()) return;

        if (memberGridAdapter2 == null || findUserBean == null) {
            return;
        }
        if (memberGridAdapter2.getData() == null) {
            return;
        }

        int refreshBodyType = type | 0x10;
        Log.d("MeetingBodyPadView", "notifyRefreshView:" + "      type = " + refreshBodyType + "     findUserBean = " + (findUserBean == null ? "null" : findUserBean.toString()) + "     refreshfrom = " + (refreshBodyViewFrom == null ? "null" : refreshBodyViewFrom.toString()));

        MeetingUserBase meetingUser = findUserBean.linkDeviceUser;
        if (meetingUser != null && TextUtils.equals(getMeetingData().getLocalUniqueId(), meetingUser.getCombUserUniqueKey())) {
            refreshLocalUserView(findUserBean, refreshBodyType);
        } else {
            refreshRemoteUserView(findUserBean, refreshBodyType);
        }

    }

    /**
     * Sends the long-pressed row to the engine's content-for-screen action. It is skipped while
     * the engine or its meeting view model is missing; the caller has already range-checked the
     * position.
     */
    private void onItemLongClickPosition(int position) {
        if (mEngine != null && mEngine.getMeetingVM() != null) {
            IRecyclerItemType item = memberGridAdapter2.getData().get(position);
            showContentForScreen(item);
        }
    }

    /**
     * The intended visibility goes into the tag synchronously, while the real setVisibility is
     * posted. isBigUserPreView reads the tag, so the preview state is correct before the posted
     * change runs.
     */
    private void previewBackViewVisible(boolean visible) {
        int vis = visible ? View.VISIBLE : View.GONE;
        if (ivBigVideoBack != null) {
            ivBigVideoBack.setTag(vis);
            ivBigVideoBack.post(() -> ivBigVideoBack.setVisibility(vis));
        }
    }

    /**
     * Animates the view's top and bottom margins over 250 ms, writing setMargins on each frame;
     * start and end margins are set to 0. Leaving full screen grows the margins from 0 to
     * topMargin and gridViewMarginBottom; entering shrinks them from those values to 0. Example
     * with topMargin 150 and gridViewMarginBottom 120 at value 0.4: leaving gives 60 and 48,
     * entering gives 90 and 72.
     */
    private void propertyAnimation(final View view, boolean fullScreen) {
        if (view == null) {
            return;
        }
        ViewGroup.MarginLayoutParams bottomBarParams = null;

        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            bottomBarParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        }
        if (bottomBarParams == null) {
            return;
        }

        // Leaving full screen when the bottom margin already equals gridViewMarginBottom needs no
        // animation.
        if (!fullScreen && bottomBarParams.bottomMargin == gridViewMarginBottom) {
            return;
        }

        Log.d(TAG, "topAndDownViewAnim :" + fullScreen);

        // A running animator is cancelled so the earlier and the new animator do not both write
        // the same params.
        if (bodyViewAnimator != null) {
            bodyViewAnimator.cancel();
        }

        AnimUtil.clearAnimation(view);

        bodyViewAnimator = ValueAnimator.ofFloat(0f, 1f);
        bodyViewAnimator.setDuration(250);
        bodyViewAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            ViewGroup.MarginLayoutParams params = null;
            if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            }
            if (params == null) {
                return;
            }

            if (!fullScreen) {
                params.setMargins(0, (int) (topMargin * value), 0, (int) (gridViewMarginBottom * value));
            } else {
                params.setMargins(0, (int) (topMargin * (1 - value)), 0, (int) (gridViewMarginBottom * (1 - value)));
            }
            view.setLayoutParams(params);
        });
        bodyViewAnimator.start();

    }

    /**
     * 选中参会者时 更新全屏信息
     */
    private void refreshFullScreenInfo() {
        Log.i(TAG, "updateSelectFullScreenVideoInfo");
        if (memberGridAdapter2 == null) {
            return;
        }
        IRecyclerItemType item = memberGridAdapter2.getSelectedItem();
        // Only a selected CombUser has fullscreen info. A share, an unjoined user or an empty
        // selection returns here.
        if (!(item instanceof CombUser)) {
            return;
        }

        CombUser combUser = (CombUser) item;

        updateSelectedUserFullscreenView(combUser);
    }

    /**
     * 刷新当前全屏视频用户
     *
     * @param user 需要刷新视图的用户
     */
    private void refreshFullScreenVideoIfNeed(CombUser user) {
        // The camera id is -1 when the user or its camera user is missing. The big video view
        // receives this id together with the currently selected user, not the passed one. After
        // that the engine's fullscreen timer is reset and the multi-device icons redrawn.
        int agoraUid = -1;
        if (user != null && user.getCameraUser() != null) {
            agoraUid = user.getCameraUser().getAgoraUserId();
        }
        Log.d(TAG, "updateSelectUserBigVideo() called with: agoraUid = [" + agoraUid + "]");

        if (memberGridAdapter2 == null) {
            return;
        }
        IRecyclerItemType item = memberGridAdapter2.getSelectedItem();
        if (!(item instanceof CombUser)) {
            return;
        }
        CombUser combUser = (CombUser) item;
        if (getUserBigVideoView() != null) {
            getUserBigVideoView().refreshFullScreenVideoIfNeed(agoraUid, combUser);
        }
        updateSelectedUserFullscreenView(combUser);

        if (mEngine != null) {
            //重置计时器
            mEngine.resetFullScreenHandler();
        }
        refreshLinkDeviceIcons(combUser);
    }

    /**
     * 刷新全屏状态
     */
    private void refreshFullView(MeetingDataBase.FindUserBean findUserBean, int type) {
        // Large-area refreshes only matter in mixed mode or the big preview. Bits are tested
        // independently, so one type can trigger several refreshes. Example: 0x19 (type 9 plus the
        // added 0x10) runs the video refresh for bit 1 and the network refresh for bit 8, while
        // 0x14 runs only refreshFullScreenInfo. Bit 0x10 itself is not tested here.
        if (!isMixedLayoutMode() && !isBigUserPreView()) {
            return;
        }

        //更新当前图标状态
        if ((type & 1) != 0) {
            refreshFullScreenVideoIfNeed(findUserBean.linkDeviceUser);
        }
        if (((type & 2) != 0)
                || ((type & 0x400) != 0)
                || ((type & 4) != 0)) {
            refreshFullScreenInfo();
        }
        if ((type & 8) != 0) {
            refreshSelectedUserNetStatus(findUserBean.linkDeviceUser);
        }

    }


    /**
     * Passes the selected user, and whether a fullscreen video view exists, to the multi-device
     * icon strip.
     */
    private void refreshLinkDeviceIcons(CombUser selectedItem) {
        if (llLinkDevice != null) {
            llLinkDevice.postUserDevices(selectedItem, hasFullScreenVideoView());
        }
    }

    /**
     * 刷新自己信息
     */
    private void refreshLocalUserView(MeetingDataBase.FindUserBean findUserBean, int type) {
        // For the local user only bit 4 acts: the large area is refreshed and the local row at
        // findUserBean.position is rebound with payload 4. Other bits from notifyRefreshView are
        // ignored.
        if ((type & 4) != 0) {
            refreshFullScreenInfo();
            if (memberGridAdapter2 != null) {
                memberGridAdapter2.notifyItemRangeChanged(findUserBean.position, 1, Integer.valueOf(4));
            }
        }
    }

    /**
     * 刷新远程信息
     */
    private void refreshRemoteUserView(MeetingDataBase.FindUserBean findUserBean, int type) {
        // needSort comes from bit 1 of the full type. The row payload drops bit 1 when
        // isNeedRefreshUserListVideo says this user's list video should not refresh. Example: 0x11
        // for the selected user gives payload 0x10 but is still sorted. A sorted change is
        // followed by a check-status refresh of all rows. refreshFullView gets the unmodified
        // type.
        boolean needSort = (type & 1) != 0;
        int itemType = type;
        //选中用户不刷新列表中的视频
        if (!isNeedRefreshUserListVideo(findUserBean.linkDeviceUser != null ? findUserBean.linkDeviceUser.getCombUserUniqueKey() : null)) {
            itemType = type & ~1;
        }

        if (needSort) {
            memberGridAdapter2.notifyItemChangedSortWith(findUserBean.position, itemType);
            refreshUserListCheckStatus();
        } else {
            memberGridAdapter2.notifyItemChanged(findUserBean.position, itemType);
        }
        refreshFullView(findUserBean, type);
    }

    /**
     * Updates the status bar's network icon and text only when the given user is the selected
     * CombUser with the same unique key. The icon depends on whether a fullscreen video view
     * exists, and the text on whether the network-state user is the local user.
     */
    private void refreshSelectedUserNetStatus(CombUser user) {
        if (memberGridAdapter2 == null) {
            return;
        }
        if (getMeetingData() == null || user == null) {
            return;
        }

        IRecyclerItemType selectedItem = memberGridAdapter2.getSelectedItem();

        if (!(selectedItem instanceof CombUser)) {
            return;
        }
        CombUser itemSelected = (CombUser) selectedItem;
        if (!TextUtils.equals(user.getCombUserUniqueKey(), itemSelected.getCombUserUniqueKey())) {
            return;
        }

        MeetingUserBean networkStateUser = user.getNetworkStateUser();

        int netResId = MeetingBusinessUtil.getNetworkStatusLevelResId(networkStateUser.getNetworkState(), hasFullScreenVideoView());
        String netTxt = MeetingBusinessUtil.getNetworkStatusLevelTxt(networkStateUser.getNetworkState(),
                DataEngine.INSTANCE.getDataHelper().isLocalUserId(networkStateUser.getUserId()));


        UserStatusBarBigView userStatusBarBigView = getUserStatusBarBigView();
        if (userStatusBarBigView != null) {
            userStatusBarBigView.refreshSelectedUserNetStatus(netResId, netTxt);
        }
    }

    private void refreshUserListCheckStatus() {
        // Same as refreshUserListCheckStatus(0), so the payload is 192 with no extra bits.
        refreshUserListCheckStatus(0);
    }

    //刷新本地视频状态
    private void refreshUserListLocalUser() {
        // Without a local row (-1) the whole list is rebound. Otherwise the local row is re-sorted
        // with a null payload and all rows get the check-status refresh.
        if (memberGridAdapter2 == null) {
            return;
        }
        //找到自己
        int position = memberGridAdapter2.findLocalCombUserPosition();
        if (position == -1) {
            memberGridAdapter2.notifyDataSetChanged();
        } else {
            memberGridAdapter2.notifyItemChangedSortWith(position, null);
            refreshUserListCheckStatus();
        }
    }



    //设置根视图背景是否透明
    private void setRootBackgroundTransparent(boolean isTrans) {
        // Transparent also hides the root and makes it non-clickable; opaque restores the index
        // background and shows it. The child view manager gets the same flag in both cases.
        if (isTrans) {
            if (rootMeetingView != null) {
                rootMeetingView.setClickable(false);
                rootMeetingView.setBackgroundResource(android.R.color.transparent);
                rootMeetingView.setVisibility(View.GONE);
            }
        } else {
            if (rootMeetingView != null) {
                rootMeetingView.setBackgroundResource(R.color.meetingsdk_meeting_index_bg);
                rootMeetingView.setVisibility(View.VISIBLE);
            }
        }
        if (bodyChildViewManager != null) {
            bodyChildViewManager.setRootBackgroundTransparent(isTrans);
        }
    }

    /**
     * Thumbnail click: hides the thumbnail and, in mixed mode, selects the share. If the share has
     * ended by then, the share view checks for no content and the adapter's default row is
     * selected instead. Other modes only hide the thumbnail.
     */
    private void shareContentItemOnClick() {

        if (shareContentSmallItem != null) {
            shareContentSmallItem.setVisibility(View.GONE);
        }
        if (isMixedLayoutMode()) {
            if (meetingShareBean != null) {
                updateSelectedItem(meetingShareBean);
            } else {
                if (shareContentView != null) {
                    shareContentView.checkNoneShareContentAndUpdate();
                }
                IRecyclerItemType defaultItem = memberGridAdapter2.autoSelectDefaultItem();
                updateSelectedItem(defaultItem);
            }
        }
    }

    private void showContentForScreen(IRecyclerItemType item) {
        mEngine.showContentForScreen(item, getContext());
    }

    /**
     * Picks the fallback or recover string by the flag and formats it with the user's name.
     * Nothing is shown while the fragment is detached, since getResources needs an attached
     * fragment.
     */
    private void showFallbackToAudioOnlyToast(String name, Boolean isFallbackOrRecover) {
        LogUtil.d(TAG, "showFallbackToAudioOnlyToast with " + name + " by isFallbackOrRecover " + isFallbackOrRecover);
        if (isAdded()) {
            String message = getResources().getString(isFallbackOrRecover ? R.string.meetingsdk_only_audio_fallback : R.string.meetingsdk_only_audio_recover, name);
            ToastUtil.showCenterToast(message);
        }
    }

    /**
     * Counterpart of hideFullScreenLocalVideoIfNeed, for the local camera turning on. It also
     * resets the engine's fullscreen timer.
     */
    private void showFullScreenLocalVideoIfNeed() {
        if (getUserBigVideoView() != null) {
            getUserBigVideoView().showFullScreenLocalVideoIfNeed();
        }
        if (mEngine != null) {
            //重置计时器
            mEngine.resetFullScreenHandler();
        }
        refreshFullScreenInfo();
    }

    /**
     * White back-button assets when the large area has video, gray otherwise; applied on a post to
     * the button's queue.
     */
    private void updateBackViewBg(boolean hasVideo) {
        if (ivBigVideoBack != null) {
            ivBigVideoBack.post(() -> {
                int stroke = hasVideo ? R.drawable.meetingsdk_preview_back_white_stroke : R.drawable.meetingsdk_preview_back_gray_stroke;
                int back = hasVideo ? R.drawable.meetingsdk_preview_back_white : R.drawable.meetingsdk_preview_back_gray;
                ivBigVideoBack.setBackgroundResource(stroke);
                ivBigVideoBack.setImageResource(back);
            });
        }
    }

    //更新当前选中的Item
    private void updateCurrentMeetingShowView() {

        //分享模式不处理
        if (isShareContentLayoutMode()) {
            return;
        }

        //如果是混合模式 当前选中的item 是共享内容
        if (isMixedLayoutMode() && (meetingShareBean != null && beforeItemType instanceof MeetingShareBean)) {
            memberGridAdapter2.setSelectedItem((IRecyclerItemType) null);
            return;
        }

        //视频模式且非大图预览时不处理
        if (isVideoLayoutMode() && !isBigUserPreView()) {
            return;
        }

        // Chooses the item to reselect after a list change. With exactly one row, that row is
        // taken. With no selection, the adapter default is used. A selected unjoined user is
        // replaced by the joined CombUser with the same key if that user has since joined, or by
        // null otherwise. Any other selection has its row rebound and is reselected. In mixed mode
        // a null result clears the selection; in preview mode canUpdateSelectedItem drops it.
        IRecyclerItemType item = null;

        int defItemCount = memberGridAdapter2.getItemCount();
        if (defItemCount == 1) {
            IRecyclerItemType selectedItem = memberGridAdapter2.getData().get(0);
            item = selectedItem;
        } else {
            IRecyclerItemType selectedItem = memberGridAdapter2.getSelectedItem();
            if (null == selectedItem) {

                item = memberGridAdapter2.autoSelectDefaultItem();
            } else if (selectedItem instanceof MeetingUnjoinedUser) {
                MeetingUnjoinedUser noMeetingUser = (MeetingUnjoinedUser) selectedItem;
                CombUser combineUser = getMeetingData().getCombineUser(noMeetingUser.getCombUserUniqueKey());
                if (combineUser != null) {
                    item = combineUser;
                }
            } else {
                if (memberGridAdapter2 != null) {
                    //更新UI
                    int position = memberGridAdapter2.getSelectedItemPosition();
                    if (position >= 0) {
                        memberGridAdapter2.notifyItemChanged(position);
                    }
                    item = memberGridAdapter2.getSelectedItem();
                }
            }
        }

        updateSelectedItem(item);
    }

    /**
     * 更新左边的大视频窗口信息
     */
    private void updateLeftUserBigVideoViewVisible() {
        // Switches to the large-area layout: large content shown, gallery hidden, side container
        // shown. updateVideoViewLayoutVisible does the reverse.
        _setLeftUserBigContentViewVisibleInner(true);
        if (flUsersGalleryContainer != null) {
            flUsersGalleryContainer.setVisibility(View.GONE);
        }
        if (flUsersSpeakerContainer != null) {
            flUsersSpeakerContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Debounced share update. Each call removes a pending task with tag UPDATE_SHARE_ITEM_WHAT and
     * posts a new one 500 ms later, so calls at 0, 200 and 400 ms run the body once, about 900 ms
     * in. The body reads the current flags. File sharing wins when both are on (type 1); screen
     * only gives type 2. isNew is true only when no bean existed; an existing bean gets its type
     * updated, and no sharing sets it to null.
     */
    private synchronized void updateMeetingShareStatus() {

        Runnable runnable = () -> {
            boolean screenShareIng = DataEngine.INSTANCE.getDataHelper().isScreenShareIng();
            boolean fileShareIng = DataEngine.INSTANCE.getDataHelper().isFileShareIng();
            boolean hasShareContent = screenShareIng || fileShareIng;

            int shareType = -1;
            if (fileShareIng) {
                shareType = 1;
            } else if (screenShareIng) {
                shareType = 2;
            }

            boolean isNew = false;
            if (hasShareContent) {
                if (meetingShareBean == null) {
                    meetingShareBean = new MeetingShareBean(shareType);
                    isNew = true;
                } else {
                    //更新共享内容
                    meetingShareBean.meetingShareType = shareType;
                }
            } else {
                meetingShareBean = null;
            }
            afterUpdateShareItem(isNew);
        };

        //取消消息
        MeetingHandler.removeTaskByTag(MeetingBodyPadView.UPDATE_SHARE_ITEM_WHAT);
        MeetingHandler.postTaskByTag(runnable, MeetingBodyPadView.UPDATE_SHARE_ITEM_WHAT, SHARE_UPDATE_DELAY);
    }

    private void updateMemberGridOtherInfo() {
        if (memberGridAdapter2 == null) {
            return;
        }
        // Hands the current meeting data to the adapter before each list rebuild.
        memberGridAdapter2.setMeetingData(getMeetingData());
    }
    /**
     * 更新选中项
     */
    private void updateSelectedItem(IRecyclerItemType item) {
        // The gate is checked on the calling thread against the current layout mode. The apply
        // step is handed to runOnUiThread and dropped if the fragment is no longer added by then.
        if (!canUpdateSelectedItem(item)) return;
        runOnUiThread(() -> {
            if (isAdded()) {
                _updateSelectedItemInner(item);
            }
        });
    }
    private void updateSelectedUserVideoView(CombUser combUser) {
        // The avatar image is hidden while the big video view switches to the user and shown again
        // afterwards. Both toggles are skipped when there is no avatar child.
        UserIconBigView userIconBigView = getUserAvatarView();
        if (userIconBigView != null) {
            userIconBigView.setIvAvatarVisible(false);
        }
        if (getUserBigVideoView() != null) {
            getUserBigVideoView().updateSelectedUserVideoView(combUser);
        }
        if (userIconBigView != null) {
            userIconBigView.setIvAvatarVisible(true);
        }
    }

    /**
     * Shared tail of joined-member add, delete and full updates. All rows get payload 192 | 4096 =
     * 4288, the selection is revalidated, and item sizes are recomputed for the new count. The
     * engine timer and host panel are refreshed. The 20-member threshold is checked against the
     * count taken before the change.
     */
    private void updateUserListAfter(int defItemCountBeforeHandle) {
        //刷新剩下列表数据
        refreshUserListCheckStatus(4096);
        //更新当前选中项
        updateCurrentMeetingShowView();
        //更新视图
        notifyAllItemSizeChanged();
        if (mEngine != null) {
            mEngine.resetFullScreenHandler();
            mEngine.updateHostChangePanel();
        }
        ShowOverMemberNumControlPanel(defItemCountBeforeHandle, memberGridAdapter2.getItemCount());
    }

    /**
     * Shared head of the same updates, run before the adapter changes. The engine gets the old
     * adapter count and the new combined-user count, and the adapter gets fresh meeting data. The
     * join tip is computed unless the grid was empty (count 0), so the first fill of the list
     * yields no join tip. The subscribe tool then hooks the grid's next layout.
     */
    private void updateUserListBefore(int defItemCountBeforeHandle) {

        List<CombUser> combUsers = null;
        if (getMeetingData() != null) {
            combUsers = getMeetingData().getCombineUserList();
        }

        //刷新参会人数
        if (mEngine != null && combUsers != null) {
            int size = combUsers.size();
            mEngine.updateMemberCountView(defItemCountBeforeHandle, size);
        }

        //更新memberGrid列表其他数据
        updateMemberGridOtherInfo();

        //更新列表之前，先检测新人是否加入
        if (defItemCountBeforeHandle != 0) {
            analyseNewJoinedMember(combUsers);
        }

        //添加监听
        if (subscribeVideoTool != null) {
            subscribeVideoTool.addOnGlobalLayoutListener(rvMemberGrid);
        }
    }

    private void updateVideoViewLayoutVisible() {

        // Gallery layout: large content hidden, gallery faded in, side container removed.
        _setLeftUserBigContentViewVisibleInner(false);
        if (flUsersGalleryContainer != null) {
            flUsersGalleryContainer.setVisibility(View.VISIBLE);
            AnimUtil.fadeIn(flUsersGalleryContainer, 0f, 1f, ANIMA_DURATION, null);
        }

        if (flUsersSpeakerContainer != null) {
            flUsersSpeakerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the UI thread through fileShareSwitchStatus. Turning the file share on notifies the
     * file change, opens the document and resets screen-share data. Turning it off clears the web
     * view. In both cases the share bean follows after the debounce in updateMeetingShareStatus.
     */
    public void _fileShareSwitchStatusInner(boolean isOn, MeetingFileBus.MeetingFile meetingFile) {

        LogUtil.i(TAG, "fileShareSwitchStatus：" + isOn);
        if (isOn) {
            showDebugToast("进入共享文档");
            notifyFileChanged();
            openDocFile(meetingFile);

            //关闭屏幕共享
            resetScreenShareData();

        } else {
            showDebugToast("退出共享文档");
            clearWebView();
        }
        //更新共享模块
        updateMeetingShareStatus();
    }

    /**
     * On: the document web view is hidden, the fullscreen timer reset and the share status bar
     * shown. Off: screen-share data is reset, and the status bar is hidden unless a document share
     * is still running. The share bean follows after the debounce.
     */
    public void _screenShareSwitchStatusInner(boolean isOn) {
        Log.d(TAG,"screenShareSwitchStatus on："+isOn);
        if (isOn) {
            showDebugToast("进入共享屏幕");
            //隐藏文件共享
            hideWebView();
            //重置计时器
            if (mEngine != null) {
                mEngine.resetFullScreenHandler();
                mEngine.showShareStatusBar(true);
            }
        } else {
            showDebugToast("退出共享屏幕");
            resetScreenShareData();
            if (!hasMeetingDoc() && mEngine != null) {
                mEngine.showShareStatusBar(false);
            }
        }
        updateMeetingShareStatus();
    }
    /**
     * Adds or updates one joined user inside a queued list task. The count before the change is
     * captured first, so the member count, join tip and 20-member check compare against the old
     * list. indexOf decides between an in-place update and an insert.
     */
    @Override
    public void addJoinedMember(CombUser combUser) {
        executeRefreshListTask(() -> {
            if (memberGridAdapter2 == null || getMeetingData() == null || combUser == null) {
                return;
            }
            Log.d(TAG, "updateMeetingMember: addJoinedMember , meetingUser:" + combUser.getName());
            final int defItemCountBeforeHandle = memberGridAdapter2.getItemCount();

            updateUserListBefore(defItemCountBeforeHandle);

            if (memberGridAdapter2.indexOf(combUser) >= 0) {
                Log.d(TAG, "memberGridAdapter2 exist user，update it :" + combUser.getName());
                //当前数据中存在 更新
                memberGridAdapter2.updateItem(combUser);
            } else {
                Log.d(TAG, "memberGridAdapter2 not exist user，add it :" + combUser.getName());
                //当前数据不存在，则添加数据
                memberGridAdapter2.addMeetingUserItem(combUser, "updateMeetingMember");
            }

            updateUserListAfter(defItemCountBeforeHandle);
        });

    }

    /**
     * A view can have only one parent, so the grid is detached from its current container first.
     * It is then inserted at index 0 of the target, under the target's other children, with
     * mode-specific params. With a null target the grid stays detached.
     */
    public void addMemberRecycleViewToParent(FrameLayout flContainer) {
        if (rvMemberGrid.getParent() instanceof ViewGroup) {
            ((ViewGroup) rvMemberGrid.getParent()).removeView(rvMemberGrid);
        }
        if (flContainer != null) {
            flContainer.setVisibility(View.VISIBLE);
            flContainer.addView(rvMemberGrid, 0, generateMemberGridLayoutLayoutParams());
        }
    }

    public void addRefreshTask(Runnable runnable) {
        // The enqueue itself is posted to the UI thread. If the animation has already ended by
        // then, the task runs at once instead of waiting for a later drain.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isAnimating()) {
                    runnable.run();
                } else if (reFreshViewRunnableList != null) {
                    reFreshViewRunnableList.add(runnable);
                }
            }
        });
    }

    /**
     * Runs when a transition, scroll or mode switch settles. afterListChanged adds a check-status
     * refresh of all rows; scroll idle passes false. The queue is copied and cleared, and the copy
     * is replayed in order on the UI thread, so the replay never iterates the shared list that
     * other threads add to.
     */
    public void afterAnimateAction(boolean afterListChanged) {
        if (afterListChanged) {
            refreshUserListCheckStatus();
        }
        if (subscribeVideoTool != null) {
            subscribeVideoTool.handleCollectedVisibleUser();
        }
        final List<Runnable> runnableList = new ArrayList<>(reFreshViewRunnableList);
        reFreshViewRunnableList.clear();
        runOnUiThread(() -> {
            if (runnableList.size() > 0) {
                for (final Runnable r : runnableList) {
                    if (r != null) {
                        r.run();
                    }
                }
            }
        });


    }

    //更新共享内容缩略图
    public void afterUpdateShareItem(boolean isCreate) {
        // Applied when the debounced share update finishes. Without a thumbnail view nothing
        // happens, including no selection changes.
        if (shareContentSmallItem == null) {
            return;
        }
        if (meetingShareBean != null) {
            shareContentSmallItem.updateShareType(meetingShareBean);
        } else {
            shareContentSmallItem.setVisibility(View.GONE);
        }

        // Mixed mode: the share is reselected when it was the previous choice and still exists, or
        // when it was just created. When sharing has stopped and the share was the choice, the
        // default row is selected. When a share exists but a user is the choice, the thumbnail is
        // shown so the share stays one tap away.
        if (isMixedLayoutMode()) {
            boolean isBeforeMeetingShareItem = beforeItemType instanceof MeetingShareBean;
            //更新状态
            if ((isBeforeMeetingShareItem && meetingShareBean != null) || isCreate) {
                shareContentSmallItem.setVisibility(View.GONE);
                //选中更新
                beforeItemType = meetingShareBean;
                updateSelectedItem(meetingShareBean);
            } else if (meetingShareBean == null) {
                if (isBeforeMeetingShareItem) {
                    //选中默认条目
                    IRecyclerItemType selectedItem = memberGridAdapter2.autoSelectDefaultItem();
                    updateSelectedItem(selectedItem);
                }
            } else {//正常更新
                shareContentSmallItem.updateShareType(meetingShareBean);
                shareContentSmallItem.setVisibility(View.VISIBLE);
            }
        }

        // Share-content mode selects the share. Without one, the share view checks for no content
        // and the remembered choice is cleared.
        if (isShareContentLayoutMode()) {
            if (meetingShareBean != null) {
                updateSelectedItem(meetingShareBean);
            } else {
                if (shareContentView != null) {
                    shareContentView.checkNoneShareContentAndUpdate();
                }
                beforeItemType = null;
            }

        }

        // Video mode only remembers the share, or null, for the next switch to another mode.
        if (isVideoLayoutMode()) {
            beforeItemType = meetingShareBean;
        }


        // The whole grid is then rebound and relaid out on a post to its queue.
        if(rvMemberGrid != null ){
            rvMemberGrid.post(()->{
                if (memberGridAdapter2 != null){
                    memberGridAdapter2.notifyDataSetChanged();
                }
                rvMemberGrid.requestLayout();
            });
        }
    }

    /**
     * Selects an existing share bean. Otherwise, if meeting data exists, it starts the share flow
     * matching the data helper's flags, screen first; that flow creates the bean later through
     * updateMeetingShareStatus. A file share without a file payload does nothing.
     */
    public void autoSelectContentShareItem() {
        //自动选中共享内容
        if (meetingShareBean != null) {
            updateSelectedItem(meetingShareBean);
        } else if (getMeetingData() != null) {
            if (DataEngine.INSTANCE.getDataHelper().isScreenShareIng()) {
                screenShareSwitchStatus(true);
            } else if (DataEngine.INSTANCE.getDataHelper().isFileShareIng()) {
                NotifyBeanBus meetingFile = DataEngine.INSTANCE.getDataHelper().getMeetingFileBusValue();
                if (meetingFile != null && meetingFile.getData() != null) {
                    fileShareSwitchStatus(true, (MeetingFileBus.MeetingFile) meetingFile.getData());
                }
            }
        }
    }

    /**
     * Called when a transition starts, a scroll begins, or a mode switch skips the animation;
     * afterAnimateAction is its pair.
     */
    public void beforeAnimateAction() {
        if (subscribeVideoTool != null) {
            subscribeVideoTool.collectVisibleUser();
        }
    }

    /**
     * Handed to runOnUiThread like addRefreshTask, so it drops whatever the queue holds when it
     * runs.
     */
    public void clearRefreshTaskList() {
        runOnUiThread(() -> {
            if (reFreshViewRunnableList != null) {
                reFreshViewRunnableList.clear();
            }
        });
    }

    @Override
    public void clearWebView() {
        if (shareContentView != null) {
            shareContentView.clearWebView();
        }
        hideWebView();
    }

    /**
     * Queued removal of one joined user by unique key. If the row is found, it is removed and a
     * default is picked when it was the selection. If the big preview is open and one row remains,
     * the preview is closed, in line with onItemClickPosition needing two rows to open it. The
     * shared tail then refreshes rows and the selection.
     */
    @Override
    public void deleteJoinedMember(String combUserUniqueKey) {
        executeRefreshListTask(() -> {
            Log.d(TAG, "memberGridAdapter2 exist user，remove it :" + combUserUniqueKey);

            final int defaultItemCountBeforeHandle = memberGridAdapter2.getItemCount();

            updateUserListBefore(defaultItemCountBeforeHandle);

            MeetingDataBase.FindUserBean findUserBean = memberGridAdapter2.findCombUser(combUserUniqueKey);
            if (findUserBean != null && findUserBean.linkDeviceUser != null) {
                //从memberGridAdapter2列表中移除
                memberGridAdapter2.removeItem(findUserBean.position, "updateMeetingMember");

                //被删除的是选中项时重新选中
                deleteUserReSelectItem(findUserBean.linkDeviceUser);
            }

            //大图预览时只剩一人则退出预览
            if (isBigUserPreView() && memberGridAdapter2.getItemCount() == 1) {
                //销毁预览的全屏模式
                backPreviewBigVideoView();
            }

            updateUserListAfter(defaultItemCountBeforeHandle);
        });
    }

    @Override
    public void deleteUnJoinedMember(long userId) {
        executeRefreshListTask(() -> {
            if (memberGridAdapter2 == null) {
                return;
            }
            // The user is built from the id only to find its row; ids not in the list are ignored.
            MeetingUnjoinedUser user = MeetingUnjoinedUser.Companion.createFromWS(userId);

            int position = memberGridAdapter2.getItemPosition(user);
            //不在列表中不进行处理
            if (position == -1) {
                return;
            }

            memberGridAdapter2.removeItem(user, "updateUnjoinMember");
            IRecyclerItemType newSelected = null;
            // With a single item left, that item becomes the selection. Otherwise a default is
            // chosen only if the removed item was the selected one. If not, newSelected stays null
            // and the current selection is left as it is.
            if (memberGridAdapter2.getItemCount() == 1) {
                newSelected = memberGridAdapter2.getData().get(0);
            } else {
                //检测Selected是否需要更换为默认值
                boolean needReSelected = deleteUserReSelectItem(user);
                if (needReSelected) {
                    newSelected = memberGridAdapter2.getSelectedItem();
                }
            }
            if (newSelected != null) {
                updateSelectedItem(newSelected);
            }
        });
    }

    @Override
    public void destroyMeeting() {
        // After the base teardown, the share web view is cleared as well.
        super.destroyMeeting();
        if (shareContentView !=null) {
            shareContentView.clearWebView();
        }
    }

    /**
     * Builds the grid adapter, layout manager and listeners. It uses rvMemberGrid, which initViews
     * binds.
     */
    @Override
    public void doOtherInit() {
        initMemberGridRecycleView();
    }

    /**
     * Both branches keep the side container visible; entering also makes the root transparent and
     * non-clickable. The flag is forwarded to the child manager and the share view. Exceptions are
     * logged and swallowed.
     */
    @Override
    public void docFullscreen(boolean fullscreen) {
        try {
            if (fullscreen) {
                flUsersSpeakerContainer.setVisibility(View.VISIBLE);
                rootMeetingView.setClickable(false);
                rootMeetingView.setBackgroundResource(android.R.color.transparent);
            } else {
                flUsersSpeakerContainer.setVisibility(View.VISIBLE);
            }

            if (bodyChildViewManager != null) {
                bodyChildViewManager.docFullscreen(fullscreen);
            }
            if (shareContentView != null) {
                shareContentView.docFullscreen(fullscreen);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void enterDocShareView() {
        setRootBackgroundTransparent(true);
        flUsersSpeakerContainer.setVisibility(View.VISIBLE);

        // While a file is being shared and the local user is also screen sharing as speaker, a
        // screen-leave request is sent.
        if (DataEngine.INSTANCE.getDataHelper().isFileShareIng()
                && getMeetingData().isLocalSharingScreen()
                && getMeetingData().isSpeaker()) {//文档模式下
            mMeetingWSSCtrl.sendRequestRtcScreenLeave();
        }

        if (bodyChildViewManager != null) {
            bodyChildViewManager.enterDocShareView();
        }
        if (shareContentView != null) {
            shareContentView.enterDocShareView();
        }
        if (shareContentSmallItem != null) {
            shareContentSmallItem.setVisibility(View.GONE);
        }
    }

    /**
     * Grid view has no large selection. The current selection is remembered in beforeItemType and
     * cleared, and that row is rebound after the other views have switched.
     */
    @Override
    public void enterGridView() {

        if (memberGridAdapter2 != null && memberGridAdapter2.getSelectedItem() != null) {
            //记住选中项
            beforeItemType = memberGridAdapter2.getSelectedItem();
            memberGridAdapter2.setSelectedItem((IRecyclerItemType) null);
        }

        setRootBackgroundTransparent(false);

        flUsersSpeakerContainer.setVisibility(View.VISIBLE);

        rvMemberGrid.setVisibility(View.VISIBLE);

        if (bodyChildViewManager != null) {
            bodyChildViewManager.enterGridView();
        }
        if (shareContentView != null) {
            shareContentView.enterGridView();
        }
        if (shareContentSmallItem != null) {
            shareContentSmallItem.setVisibility(View.GONE);
        }

        if (memberGridAdapter2 != null) {
            memberGridAdapter2.updateItem(beforeItemType);
        }
    }

    /**
     * Same steps as enterDocShareView, without the screen-leave request.
     */
    @Override
    public void enterScreenShareView() {
        setRootBackgroundTransparent(true);
        flUsersSpeakerContainer.setVisibility(View.VISIBLE);
        if (bodyChildViewManager != null) {
            bodyChildViewManager.enterScreenShareView();
        }
        if (shareContentView != null) {
            shareContentView.enterScreenShareView();
        }
        if (shareContentSmallItem != null) {
            shareContentSmallItem.setVisibility(View.GONE);
        }
    }

    /**
     * Opaque root for a user's large view. When a share exists, the thumbnail is refreshed and
     * shown beside it.
     */
    @Override
    public void enterSelectedUserView() {
        setRootBackgroundTransparent(false);
        flUsersSpeakerContainer.setVisibility(View.VISIBLE);
        if (bodyChildViewManager != null) {
            bodyChildViewManager.enterSelectedUserView();
        }
        if (shareContentView != null) {
            shareContentView.enterSelectedUserView();
        }
        if (meetingShareBean != null && shareContentSmallItem != null) {
            shareContentSmallItem.updateShareType(meetingShareBean);
            shareContentSmallItem.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same as enterSelectedUserView, but the children switch to the unjoined-user view.
     */
    @Override
    public void enterUnjoinedUserView() {
        setRootBackgroundTransparent(false);
        flUsersSpeakerContainer.setVisibility(View.VISIBLE);
        if (bodyChildViewManager != null) {
            bodyChildViewManager.enterUnjoinedUserView();
        }
        if (shareContentView != null) {
            shareContentView.enterUnjoinedUserView();
        }

        if (meetingShareBean != null && shareContentSmallItem != null) {
            shareContentSmallItem.updateShareType(meetingShareBean);
            shareContentSmallItem.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void evaluateJavascript(String s) {
        if (shareContentView != null) {
            shareContentView.evaluateJavascript(s);
        }
    }

    /**
     * Posts the switch through runOnUiThread, so callers need not be on the UI thread.
     */
    @Override
    public void fileShareSwitchStatus(final boolean isOn, final MeetingFileBus.MeetingFile meetingFile) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _fileShareSwitchStatusInner(isOn, meetingFile);
            }
        });
    }

    /**
     * Margins animate through setRootViewMargin. Then, on the UI thread, entering full screen
     * hides the speaking-name label. The root's corner radius and the body's start/end margins go
     * to 0 in full screen and back to 6dp and padding otherwise.
     */
    @Override
    public void fullScreenMeetingView(final boolean fullScreen) {
        super.fullScreenMeetingView(fullScreen);

        setRootViewMargin(fullScreen);


        runOnUiThread(() -> {

            if (fullScreen) {//进入
                tvSpeakingUserName.setVisibility(View.GONE);
            }

            rootMeetingView.setRadius(fullScreen ? 0 : Dp2Px.convert(getContext(), 6));
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mlBodyRootView.getLayoutParams();
            layoutParams.setMarginStart(fullScreen ? 0 : padding);
            layoutParams.setMarginEnd(fullScreen ? 0 : padding);
            mlBodyRootView.setLayoutParams(layoutParams);
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.meetingsdk_fragment_body_view;
    }

    public int getMeetingPanelContainer() {
        return R.id.fl_panel_container;
    }

    /**
     * Area the grid may occupy, taken from the gallery size that layoutListener stores. Only video
     * mode narrows it. Example: with width 1600, asidePanelWidth 500 and padding 16, right is 1084
     * with the side panel open and 1568 with it closed. Before the first layout pass both sizes
     * are 0.
     */
    @Override
    public Rect getRecycleViewValidateRect() {

        int width = contentWidth;
        int height = contentHeight;
        Rect rect = new Rect(0, 0, width, height);
        if (isVideoLayoutMode()) {
            if (isAsidePanelOpened()) {
                rect.right = width - (asidePanelWidth + padding);
            } else {
                rect.right = width - (padding * 2);
            }
            rect.bottom = height;
        }

        return rect;
    }

    /**
     * Returns the child at key 1 only when it is a UserIconBigView, and null otherwise or without
     * the manager. The getters for keys 4 and 2 below work the same way for the video and
     * status-bar children.
     */
    public UserIconBigView getUserAvatarView() {
        if (bodyChildViewManager != null) {
            MeetingBodyChildBaseView childView = bodyChildViewManager.getChildView(1);
            if (childView instanceof UserIconBigView) {
                return (UserIconBigView) childView;
            }
        }
        return null;
    }

    public BigUserVideoView getUserBigVideoView() {
        if (bodyChildViewManager != null) {
            MeetingBodyChildBaseView childView = bodyChildViewManager.getChildView(4);
            if (childView instanceof BigUserVideoView) {
                return (BigUserVideoView) childView;
            }
        }
        return null;
    }

    public UserStatusBarBigView getUserStatusBarBigView() {
        if (bodyChildViewManager != null) {
            MeetingBodyChildBaseView childView = bodyChildViewManager.getChildView(2);
            if (childView instanceof UserStatusBarBigView) {
                return (UserStatusBarBigView) childView;
            }
        }
        return null;
    }

    /**
     * Reached after onFragmentBackPressed has handled full screen. With the meeting view hidden,
     * it returns false outside a meeting. Otherwise the share view may consume the press; if not,
     * the share state is rechecked and margins are restored outside share-content mode. The press
     * is consumed either way. With the meeting view shown, an open big preview is closed and the
     * press consumed.
     */
    @Override
    public boolean handleBack() {
        boolean handBack = false;
        if (!isMeetingUserViewVisible()) {//列表页面
            if (!getMeetingData().isInMeeting()) {
                return false;
            }
            if (shareContentView != null) {
                if (shareContentView.onFragmentBackPressed()) {//共享文档
                    Log.i(TAG, "docFileView handleBack()");
                } else {//共享屏幕/选中用户
                    shareContentView.checkNoneShareContentAndUpdate();
                    if (isShareContentLayoutMode()) {
                        return true;
                    }
                    setRootViewMargin(false);
                }
            }
            return true;
        } else {//会议页面
            if (isBigUserPreView()) {
                backPreviewBigVideoView();
                return true;
            }
            if (!isMeetingUserViewVisible()) {
                getMeetingData().getMeetingJSCallback().evaluateJSCallCommandBack();
                return true;
            }
        }

        return handBack;
    }

    /**
     * EventBus delivers this on the main thread. From video mode it switches to mixed layout,
     * whose auto-selection brings up the share. In mixed mode with a user selected it acts like a
     * thumbnail click. When a share is already showing, or in share-content mode, the share view
     * just refreshes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleJumpToShareContent(JumpToShareEvent jumpToShareEvent) {
        if (jumpToShareEvent == null) {
            return;
        }

        if (isVideoLayoutMode()) {
            postViewLayoutMode(MeetingViewLayoutViewModel.MIX_LAYOUT_MODE);
        } else if (isMixedLayoutMode()) {
            if (isSelectedUserMode()) {
                shareContentItemOnClick();
            } else if (isContentShareMode()) {//已经在分享情况下触发
                if (shareContentView != null) {
                    shareContentView.refreshShareContent();
                }
            }
        } else if (isShareContentLayoutMode()) {
            if (shareContentView != null) {
                shareContentView.refreshShareContent();
            }
        }
    }

    public boolean hasFullScreenVideoView() {
        BigUserVideoView userBigVideoView = getUserBigVideoView();
        if (userBigVideoView != null) {
            return userBigVideoView.hasFullScreenVideoView();
        }
        return false;
    }

    /**
     * Reads the data helper's file-share flag, while isScreenShare reads meeting data.
     */
    public boolean hasMeetingDoc() {
        return DataEngine.INSTANCE.getDataHelper().isFileShareIng();
    }

    @Override
    public void hideMeetingView() {
        if (null != rootMeetingView) {
            rootMeetingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideWebView() {
        if (shareContentView != null) {
            shareContentView.hideWebView();
        }
    }

    /**
     * Resolves pixel sizes in onCreate, before any layout-param or margin calculation reads them.
     */
    public void initConstant() {
        padding = getResources().getDimensionPixelSize(R.dimen.meetingsdk_padding_8dp);
        asidePanelWidth = getResources().getDimensionPixelSize(R.dimen.meetingsdk_meeting_aside_panel_width);
        gridViewMarginBottom = getResources().getDimensionPixelSize(R.dimen.meetingsdk_bottom_bar_height);
        topMargin = Dp2Px.convert(getContext(), TOP_BAR_HEIGHT);
    }

    /**
     * Binds views and builds the share content view and the child view manager.
     * setSpreadCheckBoxChecked(false) runs before setListener attaches the checkbox listener. The
     * gallery layout listener keeps contentWidth and contentHeight current, and
     * setRootViewMargin(false) starts with normal margins.
     */
    @Override
    public void initViews(View view) {

        flRootView = view.findViewById(R.id.fl_root_view);
        enterApplyTips = view.findViewById(R.id.tv_apply_tips);
        enterApplyTips.setOnClickListener(view1 -> {
            if (mEngine != null) {
                // When the user list page is already showing, a SwitchPageBean goes out over
                // EventBus; otherwise the engine opens the page with 1. The speak tips below use 0
                // and the default call.
                if (mEngine.isShowFragment("cn.norvavio.yun.meetingsdk.ui.meeting.userlist.UserListFragment")) {
                    EventBus.getDefault().post(new SwitchPageBean(1));
                } else {
                    mEngine.showUserListFragment(1);
                }
            }
        });
        speakApplyTips = view.findViewById(R.id.tv_speak_apply_tips);
        speakApplyTips.setOnClickListener(view1 -> {
            if (mEngine != null) {
                if (mEngine.isShowFragment("cn.norvavio.yun.meetingsdk.ui.meeting.userlist.UserListFragment")) {
                    EventBus.getDefault().post(new SwitchPageBean(0));
                } else {
                    mEngine.showUserListFragment();
                }
            }
        });

        rootMeetingView = view.findViewById(R.id.rl_video_meeting_root);

        flSCShareContainer = view.findViewById(R.id.fl_share_content_sc_container);
        shareContentView = new MeetingShareContentView(mEngine);
        shareContentView.addToContainer(flSCShareContainer);


        cbSpread = view.findViewById(R.id.iv_user_list_spread);
        llCbSpreadContainer = view.findViewById(R.id.ll_cb_container);
        setSpreadCheckBoxChecked(false);//注意它的位置问题

        shareContentSmallItem = view.findViewById(R.id.fl_share_Content_item);
        shareContentSmallItem.setOnClickListener(this);
        shareContentSmallItem.setOnLongClickListener(this);

        flUsersSpeakerContainer = view.findViewById(R.id.fl_user_list_container);

        flUsersGalleryContainer = view.findViewById(R.id.fl_meeting_gallery_container);
        flUsersGalleryContainer.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        rvMemberGrid = view.findViewById(R.id.rv_member_grid);
        autoSetMemberGridListWidth();
        bodyChildViewManager = new BodyChildViewManager(getContext(), rootMeetingView,mEngine);
        bodyChildViewManager.buildAllDefaultViews();
        bodyChildViewManager.initViews();
        bodyChildViewManager.setListener();
        lifeCycleList.add(bodyChildViewManager);

        ivShrink = view.findViewById(R.id.iv_quit_full_screen);
        ivBigVideoBack = view.findViewById(R.id.iv_mode_back);
        mlBodyRootView = view.findViewById(R.id.ml_main_grid_root);

        tvSpeakingUserName = view.findViewById(R.id.speaking_user_text_view);

        llLinkDevice = view.findViewById(R.id.ll_link_device);
        setRootViewMargin(false);
    }

    public boolean isAnimating() {
        return animating;
    }

    /**
     * The spread checkbox carries the side panel state: checked means expanded, as set through
     * motionAnimate.
     */
    @Override
    public boolean isAsidePanelOpened() {
        if (cbSpread != null) {
            return cbSpread.isChecked();
        }
        return false;
    }

    public boolean isFullScreen() {
        if (mEngine != null) {
            return mEngine.isFullScreen();
        }
        return false;
    }

    /**
     * isShown also requires every ancestor to be visible, so a hidden parent makes this false.
     */
    public boolean isMeetingUserViewVisible() {
        return rootMeetingView != null && rootMeetingView.isShown();
    }

    /**
     * True when the side list is already in the state the target mode animates to: expanded
     * (checked) for mixed, collapsed for video and share content. Callers then run
     * beforeAnimateAction and afterAnimateAction themselves instead of calling motionAnimate.
     * Other modes return false.
     */
    public boolean isNoAnimation() {
        if (isMixedLayoutMode()) {
            return cbSpread != null && cbSpread.isChecked();
        } else if (isVideoLayoutMode() || isShareContentLayoutMode()) {
            return cbSpread != null && !cbSpread.isChecked();
        }
        return false;
    }

    /**
     * Reads meeting data, unlike hasMeetingDoc, which reads the data helper.
     */
    public boolean isScreenShare() {
        return getMeetingData() != null && (getMeetingData().hasMeetingShareScreen());
    }

    @Override
    public void joinMeeting(CreateMeetingInfo info) {
        super.joinMeeting(info);
        if (shareContentView != null) {
            shareContentView.joinMeeting(info);
        }

    }

    /**
     * Share and selection state are cleared at once. Adapter data and grid children are cleared on
     * the UI thread. Queued refresh tasks are dropped, and screen-share data is reset.
     */
    @Override
    public void leaveMeeting() {
        super.leaveMeeting();
        meetingShareBean = null;
        beforeItemType = null;
        runOnUiThread(() -> {
            if (memberGridAdapter2 != null) {
                memberGridAdapter2.clearData();
            }
            if (rvMemberGrid != null) {
                rvMemberGrid.removeAllViews();
            }
        });
        clearRefreshTaskList();
        resetScreenShareData();

    }

    /**
     * Switch to mixed layout. The preview is closed and the large area shown first. The posted
     * task expands the side list and recomputes item sizes. A further post moves the grid into the
     * side container, picks the large item and runs the expand transition, or calls
     * afterAnimateAction directly when the list is already expanded.
     */
    @Override
    public void mixedViewLayout(MeetingViewLayoutViewModel.ViewAction view) {
        super.mixedViewLayout(view);
        if (rvMemberGrid == null) {
            return;
        }
        final boolean noAnimation = isNoAnimation();
        //列表若展开则不执行动画
        if (noAnimation) {
            beforeAnimateAction();
        }
        previewBackViewVisible(false);

        updateLeftUserBigVideoViewVisible();

        changeMeetingViewModeTask(() -> {
            setSpreadCheckBoxChecked(true);
            notifyAllItemSizeChanged();
            if (null == flUsersSpeakerContainer) {
                return;
            }
            //添加缩略图
            rvMemberGrid.post(() -> {
                addMemberRecycleViewToParent(flUsersSpeakerContainer);
                //自动选中模式处理
                autoEnterSelectedMeetingView();

                if (noAnimation) {
                    afterAnimateAction(true);
                } else {
                    motionAnimate(true);
                }
                rvMemberGrid.setVisibility(View.VISIBLE);
            });
        });
    }

    /**
     * setSpreadCheckBoxChecked detaches the checkbox listener before setting the state, so this
     * call does not re-enter onCheckedChangeListener, which itself calls motionAnimate.
     * transitionToEnd expands the side list; transitionToStart collapses it.
     */
    public void motionAnimate(boolean expand) {
        setSpreadCheckBoxChecked(expand);//回调不执行
        if (mlBodyRootView != null) {
            if (expand) {
                mlBodyRootView.transitionToEnd();
            } else {
                mlBodyRootView.transitionToStart();
            }
        }
    }

    @Override
    public boolean mustUpdateScreenShareView(int refreshShareType, int contentType) {
        if (shareContentView != null) {
            return shareContentView.mustUpdateScreenShareView(refreshShareType, contentType);
        } else {
            return false;
        }
    }

    /**
     * Recomputes item sizes in the tool, then rebinds every row with payload 128.
     */
    @Override
    public void notifyAllItemSizeChanged() {
        Log.i(TAG, "notifyAllItemSizeChanged()");
        if (meetingRecycleViewTool != null) {
            meetingRecycleViewTool.notifyAllItemSizeChanged();
        }

        if (memberGridAdapter2 != null) {
            memberGridAdapter2.notifyItemRangeChanged(0, memberGridAdapter2.getItemCount(), Integer.valueOf(128));
        }
    }

    /**
     * Event 18 passes its Integer to updateMicroPhoneSpeaker. Event 10 collapses the side list in
     * video or share-content mode. Event 11 expands it when the map's isShow is 1. The fallback
     * code shows the audio-only toast. Exceptions in the switch are logged, and the share view
     * receives every event afterwards regardless.
     */
    @Override
    public void notifyEvent(int eventCode, Object data) {
        try {
            switch (eventCode) {
                case 18:
                    if (data instanceof Integer) {
                        updateMicroPhoneSpeaker((Integer) data);
                    }
                    break;
                case 10:
                    if ((isVideoLayoutMode() || isShareContentLayoutMode())) {
                        motionAnimate(false);
                        notifyAllItemSizeChanged();
                    }
                    break;
                case 11:
                    if (null != data && data instanceof HashMap) {
                        HashMap<String, Integer> stringIntegerHashMap = (HashMap<String, Integer>) data;
                        Integer integer = stringIntegerHashMap.get("isShow");
                        if (null != integer && 1 == integer) {
                            motionAnimate(true);
                            notifyAllItemSizeChanged();
                        }
                    }
                    break;
                case FallbackToAudioOnlyTipsPlugin.NOTIFY_TOAST_AUDIO_FALLBACK_OR_RECOVER:
                    if(data instanceof NotifyToastAudioStatus){
                        NotifyToastAudioStatus notifyBean = (NotifyToastAudioStatus) data;
                        showFallbackToAudioOnlyToast(notifyBean.getName(),notifyBean.isFallbackOrRecover());
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //分享也需要响应
        if (shareContentView != null) {
            shareContentView.notifyEvent(eventCode, data);
        }
    }

    @Override
    public void notifyFileChanged() {
        if (shareContentView != null) {
            shareContentView.notifyFileChanged();
        }
    }

    @Override
    public void notifyFileDisplaySync(boolean isSync) {
        if (shareContentView != null) {
            shareContentView.notifyFileDisplaySync(isSync);
        }
    }

    @Override
    public void notifyFileLoaded() {
        if (shareContentView != null) {
            shareContentView.notifyFileLoaded();
        }
    }

    @Override
    public void notifyLocalAudioVolumeChanged(int volume) {
        notifyLocalMicPhoneStatusChange();
    }

    /**
     * With a CombUser selected in mixed mode or preview: if it is the local user, the large area's
     * local video is shown or hidden; then the local row and all rows' check status are refreshed.
     * Otherwise only the local row is refreshed. In mixed mode, the large-area info is refreshed
     * on a later post so it reads the updated list.
     */
    public void notifyLocalSurfaceViewChange(boolean isShowLocalVideo) {

        boolean mixedMode = isMixedLayoutMode();
        if (memberGridAdapter2.getSelectedItem() instanceof CombUser && (mixedMode || isBigUserPreView())) {
            //预览或混合状态
            CombUser combUser = (CombUser) memberGridAdapter2.getSelectedItem();
            if (combUser != null) {
                //选中的Item是自己
                if (TextUtils.equals(combUser.getCombUserUniqueKey(), getMeetingData().getLocalUniqueId())) {
                    if (isShowLocalVideo) {
                        showFullScreenLocalVideoIfNeed();
                    } else {
                        hideFullScreenLocalVideoIfNeed();//全屏为自己时，关闭摄像头
                    }
                }
            }
            refreshUserListLocalUser();
            refreshUserListCheckStatus();
        } else {
            refreshUserListLocalUser();

            if (mixedMode) {

                //list刷新 需要延迟等待列表更新
                if (rvMemberGrid != null) {
                    rvMemberGrid.post(() -> refreshFullScreenInfo());
                }
            }
        }
    }

    /**
     * Ignores null beans, updateType 0 and ids of 0 or below. The row is looked up inside the
     * queued task, so the lookup uses the list as it stands when the task runs.
     */
    public void notifyRemoteUserUpdate(AgoraUserRefreshBean agoraUserRefreshBean) {
        if (agoraUserRefreshBean != null && agoraUserRefreshBean.updateType != 0 && agoraUserRefreshBean.agoraId > 0) {
            Log.d(TAG, "update agoraUser :" + agoraUserRefreshBean.toString());
            executeRefreshListTask(() -> {
                MeetingDataBase.FindUserBean findUserBean = memberGridAdapter2.findCombUser(agoraUserRefreshBean.agoraId);
                if (findUserBean != null) {
                    notifyRefreshView(findUserBean, agoraUserRefreshBean.updateType, agoraUserRefreshBean.from);
                }
            });
        }
    }

    /**
     * Dispatches by view id: the shrink button exits full screen, the thumbnail selects the share,
     * and the back button leaves the preview.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_quit_full_screen) {
            if (mEngine != null) {
                mEngine.fullScreenMeetingView(false);
            }
        } else if (viewId == R.id.fl_share_Content_item) {
            shareContentItemOnClick();
        } else if (viewId == R.id.iv_mode_back) {
            //销毁预览的全屏模式
            backPreviewBigVideoView();
        }
    }

    /**
     * Treats a configuration change as the end of an animation: queued tasks run and rows refresh.
     * Then the grid width is recomputed for the new screen width, and the share view receives the
     * new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        afterAnimateAction(true);
        autoSetMemberGridListWidth();

        if (shareContentView != null) {
            shareContentView.onConfigurationChanged(newConfig);
        }
    }

    /**
     * View models are built and registered with the engine first. Then stale queued tasks are
     * dropped and pixel constants resolved. Finally this is registered with EventBus for
     * handleJumpToShareContent; onDestroy undoes each step.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initShareContentViewModel();
        initUserUpdateViewModel();

        clearRefreshTaskList();
        initConstant();
        EventBus.getDefault().register(this);
    }

    /**
     * Teardown order: the user update callback is removed, and lifeCycleList members and the share
     * view are destroyed. The layout mode is reset to mixed and queued refresh tasks dropped. The
     * handler's messages are removed and the handler nulled, which stops updateMicroPhoneSpeaker
     * from scheduling clears. Engine panels are closed and callbacks unregistered before the
     * engine reference is cleared. EventBus is unregistered last.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (userUpdateViewModel != null) {
            userUpdateViewModel.unRegisterUserUpdateCallBlackList(this);
        }

        if (lifeCycleList.size() > 0) {
            for (ViewLifeCycle viewLifeCycle : lifeCycleList) {
                if (viewLifeCycle != null) {
                    viewLifeCycle.destroy();
                }
            }
            lifeCycleList.clear();
        }

        if (shareContentView!= null) {
            shareContentView.destroyMeeting();
        }
        postViewLayoutMode(MeetingViewLayoutViewModel.MIX_LAYOUT_MODE);
        clearRefreshTaskList();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        if (mEngine != null) {
            mEngine.closeAllPanelFragment();
            mEngine.closeCoverMeetingPageFragment();
            // Both callbacks are unregistered before mEngine is cleared below.
            mEngine.unRegisterRtcCallBack(userUpdateViewModel);
            mEngine.unRegisterRtcCallBack(shareContentViewModel);
            mEngine = null;
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Full screen is left first while the meeting view is showing; otherwise handleBack decides.
     * Any exception counts as not handled.
     */
    @Override
    public boolean onFragmentBackPressed() {
        try {
            if (isMeetingUserViewVisible() && isFullScreen()) {
                if (mEngine != null) {
                    mEngine.fullScreenMeetingView(false);
                }
                return true;
            }

            return handleBack();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 用户列表Item单击事件
     */
    public void onItemClickPosition(int position) {
        // Ignores positions outside 0..size-1; for example, 5 with 5 rows is ignored. Mixed mode
        // selects the tapped row unless it is already selected. Video mode opens the big preview,
        // which needs at least two rows.
        if (memberGridAdapter2 == null
                || memberGridAdapter2.getData() == null
                || memberGridAdapter2.getData().isEmpty()
                || position > memberGridAdapter2.getData().size() - 1
                || position < 0
        ) {
            return;
        }

        if (isMixedLayoutMode()) {
            IRecyclerItemType item = memberGridAdapter2.getData().get(position);

            //表示要选中的非当前选中item
            if (memberGridAdapter2.getSelectedItem() != item) {
                updateSelectedItem(item);
                refreshUserListCheckStatus();
            }
        } else if (isVideoLayoutMode()) {

            //少于2人时不进入大图预览
            if (memberGridAdapter2.getItemCount() <= 1) {
                Log.d(TAG, "少于2人,无法进入大图预览");
                return;
            }
            // The preview tag must be set before updateSelectedItem, because canUpdateSelectedItem
            // lets a user through in video mode only when isBigUserPreView reads VISIBLE from that
            // tag.
            previewBackViewVisible(true);
            IRecyclerItemType item = memberGridAdapter2.getData().get(position);
            if (memberGridAdapter2.getSelectedItem() != item) {
                updateSelectedItem(item);
                refreshUserListCheckStatus();
            }
            //执行预览事件
            updateLeftUserBigVideoViewVisible();
        }

    }

    /**
     * Long-pressing the share thumbnail sends the current share bean to the engine's content
     * action; returning true consumes the event.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.fl_share_Content_item) {
            showContentForScreen(meetingShareBean);
            return true;
        }
        return false;
    }

    /**
     * Needs the engine and its meeting view model; without them no observers are attached.
     * Observers are bound to the view lifecycle owner. Audio, mic and multi-device changes refresh
     * the local row, and camera status goes through updateLocalVideoStatus. Remote-user updates
     * are wired in remoteUserUpdateObserve.
     */
    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        if (mEngine == null || mEngine.getMeetingVM() == null) {
            return;
        }

        if (shareContentViewModel != null) {
            shareContentViewModel.observerFileShareData(this);
        }

        DataEngine dataEngine = DataEngine.INSTANCE;

        dataEngine.getDataHelper().observeAudioStatus(getViewLifecycleOwner(), status -> {
            if (status == null) {
                LogUtil.d(TAG, "audio status refresh status is null");
                return;
            }
            LogUtil.d(TAG, "audio status refresh status is" + status.getStatus());
            notifyLocalMicPhoneStatusChange();
        });

        dataEngine.getDataHelper().observeMicroStatus(getViewLifecycleOwner(), status -> {
            if (status == null) {
                LogUtil.d(TAG, "mic status refresh status is null");
                return;
            }
            LogUtil.d(TAG, "mic status refresh status is" + status.getStatus());
            notifyLocalMicPhoneStatusChange();
        });

        dataEngine.getDataHelper().observeCameraStatus(getViewLifecycleOwner(), status -> {
            if (status == null) {
                LogUtil.d(TAG, "camera status refresh status is null");
                return;
            }
            LogUtil.d(TAG, "camera status refresh status is" + status.getStatus());
            updateLocalVideoStatus(status.getStatus());
        });

        dataEngine.getDataHelper().observerMultiDeviceList(getViewLifecycleOwner(), list -> notifyLocalMicPhoneStatusChange());

        remoteUserUpdateObserve();
    }

    @Override
    public void openDocFile(MeetingFileBus.MeetingFile meetingFile) {
        if (shareContentView != null) {
            shareContentView.openDocFile(meetingFile);
        }
    }

    @Override
    public void refreshDocWebView() {
        if (shareContentView != null) {
            shareContentView.refreshWebView();
        }
    }

    @Override
    public void refreshListSortWith() {
        if (memberGridAdapter2 != null) {
            memberGridAdapter2.notifyAllItemSortWith();
        }
    }

    @Override
    public void registerItemSizeChangeListener(Observer<MeetingRecycleViewTool.ObserverBean> meetingObserver) {
        if (meetingRecycleViewTool != null) {
            meetingRecycleViewTool.registerItemSizeChangeListener(meetingObserver);
        }
    }

    /**
     * The normal and the high-frequency listener both feed notifyRemoteUserUpdate, and both ignore
     * updates once the fragment is detached. Without the user view model nothing is observed.
     */
    public void remoteUserUpdateObserve() {
        if (userUpdateViewModel == null) return;
        userUpdateViewModel.setAgoraUserRefreshListener(getViewLifecycleOwner(), new Observer<AgoraUserRefreshBean>() {
            @Override
            public void onChanged(AgoraUserRefreshBean agoraUserRefreshBean) {
                if (isDetached()) {
                    return;
                }
                notifyRemoteUserUpdate(agoraUserRefreshBean);
            }
        });

        userUpdateViewModel.setHighFrequencyRefreshListener(getViewLifecycleOwner(), new Observer<AgoraUserRefreshBean>() {
            @Override
            public void onChanged(AgoraUserRefreshBean agoraUserRefreshBean) {
                if (isDetached()) {
                    return;
                }
                notifyRemoteUserUpdate(agoraUserRefreshBean);
            }
        });
    }

    @Override
    public void resetScreenShareData() {

        if (shareContentView != null) {
            shareContentView.resetScreenShareData();
        }
    }

    @Override
    public void screenShareFullscreen(boolean fullscreen) {
        try {
            flUsersSpeakerContainer.setVisibility(View.VISIBLE);

            if (bodyChildViewManager != null) {
                bodyChildViewManager.screenShareFullscreen(fullscreen);
            }
            if (shareContentView != null) {
                shareContentView.screenShareFullscreen(fullscreen);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void screenShareSwitchStatus(final boolean isOn) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                _screenShareSwitchStatusInner(isOn);
            }
        });
    }

    /**
     * Set true at transition start and at scroll drag or settle; set false at transition
     * completion and scroll idle. In each case the matching before or after action accompanies it.
     */
    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    //更新追随状态
    @Override
    public void setDocFollowViewVisible(boolean isVisible) {
        if (shareContentView != null) {
            shareContentView.setDocFollowViewVisible(isVisible);
        }
        if (shareContentSmallItem != null) {
            shareContentSmallItem.updateShareType(meetingShareBean);
        }
    }

    /**
     * Wires the buttons, the checkbox and the MotionLayout transition. It uses the views bound in
     * initViews without null checks, so it must run after them.
     */
    @Override
    public void setListener() {

        //退出全屏按钮
        ivShrink.setOnClickListener(this);
        ivBigVideoBack.setOnClickListener(this);
        cbSpread.setOnCheckedChangeListener(onCheckedChangeListener);

        mlBodyRootView.setTransitionDuration(ANIMA_DURATION);
        mlBodyRootView.setTransitionListener(new MotionLayout.TransitionListener() {
            @Override
            public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {
                Log.d(TAG, "onTransitionChange startId: " + startId + ",endId：" + endId + ",progress：" + progress);
            }

            @Override
            public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {
                Log.d(TAG, "onTransitionCompleted currentId: " + currentId);
                // On completion the mode-specific width is restored and the web view relaid out.
                // animating is cleared before afterAnimateAction, so tasks arriving during the
                // replay run directly instead of being queued again.
                autoSetMemberGridListWidth();
                if (shareContentView != null) {
                    shareContentView.requestWebViewLayout();
                }
                setAnimating(false);
                afterAnimateAction(true);
            }

            @Override
            public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {
                // Order matters. Visible users are collected, and the grid is stretched to
                // match_parent during the transition. animating is set before the refresh task is
                // queued, so that refresh waits for onTransitionCompleted.
                beforeAnimateAction();

                //修改为match_parent
                FrameLayout.LayoutParams memberGridLayoutParams = (FrameLayout.LayoutParams) rvMemberGrid.getLayoutParams();
                memberGridLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                memberGridLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                rvMemberGrid.setLayoutParams(memberGridLayoutParams);


                setAnimating(true);
                Log.d(TAG, "onTransitionStarted startId: " + startId + ",endId：" + endId);
                executeRefreshListTask(() -> refreshUserListCheckStatus());
            }

            @Override
            public void onTransitionTrigger(MotionLayout motionLayout, int triggerId, boolean positive, float progress) {
                Log.d(TAG, "onTransitionTrigger triggerId: " + triggerId);
            }
        });
        // posted: the layout view model is made and observed once the view is created
        mlBodyRootView.post(() -> postViewLayoutMode(MeetingViewLayoutViewModel.MIX_LAYOUT_MODE));

    }

    /**
     * Posted to flRootView. The exit button is shown with its click listener in full screen and
     * hidden without a listener otherwise; then the root margins animate. Nothing happens before
     * flRootView is bound.
     */
    public void setRootViewMargin(boolean isFullScreen) {
        Log.d(TAG, "setRootViewMargin() called with: isFullScreen = [" + isFullScreen + "]");
        if (null != flRootView) {
            flRootView.post(() -> {
                if (ivShrink != null) {
                    if (isFullScreen) {
                        ivShrink.setVisibility(View.VISIBLE);
                        ivShrink.setOnClickListener(this);
                    } else {
                        ivShrink.setVisibility(View.GONE);
                        ivShrink.setOnClickListener(null);
                    }
                }
                propertyAnimation(flRootView, isFullScreen);
            });
        }
    }

    /**
     * Changes the checkbox without firing its listener. The listener is removed first and
     * re-attached on a later post, but only in mixed mode, where the button is also made opaque.
     * Video and share-content modes hide the button with alpha 0 and leave the listener off. The
     * posted block reads the layout mode when it runs, not when this is called.
     */
    public void setSpreadCheckBoxChecked(boolean checked) {
        if (cbSpread != null) {
            //移除回调
            cbSpread.setOnCheckedChangeListener(null);
            cbSpread.setChecked(checked);
        }
        if (llCbSpreadContainer != null) {
            llCbSpreadContainer.post(() -> {
                //列表需要隐藏按钮
                if (isVideoLayoutMode() || isShareContentLayoutMode()) {
                    llCbSpreadContainer.setAlpha(0.0f);
                    cbSpread.setOnCheckedChangeListener(null);
                } else if (isMixedLayoutMode()) {
                    llCbSpreadContainer.setAlpha(1.0f);
                    cbSpread.setOnCheckedChangeListener(onCheckedChangeListener);
                }
            });
        }
    }

    @Override
    public void shareBarVisibleChange(boolean show) {

    }

    @Override
    public void addUnJoinedMember(MeetingUnjoinedUser user) {

    }

    @Override
    public void handleEvent(String s, Map<String, Object> map) {

    }

    @Override
    public void setUA(String s) {

    }

    /**
     * Switch to share-content layout. The meeting root and side container are hidden and the share
     * view shown at once. The posted task collapses the side list, hides engine panels and picks
     * the share. Unlike the mixed and video switches, the grid is not reparented here.
     */
    @Override
    public void shareContentViewLayout(MeetingViewLayoutViewModel.ViewAction view) {
        super.shareContentViewLayout(view);

        final boolean noAnimation = isNoAnimation();
        if (noAnimation) {
            beforeAnimateAction();
        }

        if (rootMeetingView != null) {
            rootMeetingView.setVisibility(View.GONE);
            flUsersSpeakerContainer.setVisibility(View.GONE);
            previewBackViewVisible(false);
            if (shareContentView != null) {
                shareContentView.setVisible(View.VISIBLE);
            }
        }

        changeMeetingViewModeTask(() -> {
            setSpreadCheckBoxChecked(false);
            if (mEngine != null) {
                mEngine.hideAllPanelFragment();
            }
            //自动选中模式 根据当前模式选中某个模式
            autoEnterSelectedMeetingView();

            if (noAnimation) {
                afterAnimateAction(true);
            } else {
                motionAnimate(false);
            }
        });
    }

    @Override
    public void showMeetingView() {
        Log.i(TAG, "showMeetingView");
        // isClickOpenWeb is reset on meeting data before the root is shown.
        getMeetingData().isClickOpenWeb = false;
        if (rootMeetingView != null) {
            rootMeetingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void triggerDocFollow() {
        if (shareContentView != null) {
            shareContentView.updateSyncState();
        }
    }

    @Override
    public void unRegisterItemSizeChangeListener(Observer<MeetingRecycleViewTool.ObserverBean> meetingObserver) {
        if (meetingRecycleViewTool != null) {
            meetingRecycleViewTool.unRegisterItemSizeChangeListener(meetingObserver);
        }
    }

    /**
     * Queued per-user update tagged with a RefreshBodyViewFrom of "wss". The row is found by
     * unique key when the task runs and routed through notifyRefreshView with the raw type.
     */
    @Override
    public void updateJoinedMember(int type, CombUser combUser) {

        executeRefreshListTask(() -> {
            if (combUser != null) {
                MeetingDataBase.FindUserBean findUserBean = memberGridAdapter2.findCombUser(combUser.getCombUserUniqueKey());
                if (findUserBean != null) {
                    notifyRefreshView(findUserBean, type, new MeetingDataBase.RefreshBodyViewFrom("wss"));
                }
            }
        });
    }

    public void updateLocalVideoStatus(int status) {

        // Camera statuses 1, 3 and 4 take the hide path and 2 the show path; any other value is
        // ignored.
        switch (status) {
            case 1:
            case 3:
            case 4:
                notifyLocalSurfaceViewChange(false);
                break;
            case 2:
                notifyLocalSurfaceViewChange(true);
                break;
            default:
                break;
        }
    }

    /**
     * Full replacement of the joined list. The count before the change is captured and the
     * preparation run; addAllData loads the users and the whole grid is rebound; then the shared
     * tail runs. A null list or adapter skips all of it.
     */
    @Override
    public void updateMeetingMemberList(final List<CombUser> combUsers) {

        executeRefreshListTask(() -> {
            Log.d(TAG, "updateMeetingMemberList");
            if (combUsers == null || memberGridAdapter2 == null) {
                return;
            }

            //获取之前的条目数
            final int defItemCountBeforeHandle = memberGridAdapter2.getItemCount();

            //刷新准备工作
            updateUserListBefore(defItemCountBeforeHandle);

            memberGridAdapter2.addAllData(combUsers, true, false);
            memberGridAdapter2.notifyDataSetChanged();

            updateUserListAfter(defItemCountBeforeHandle);
        });
    }

    /**
     * Unjoined users are added only from a non-empty list. The grid is rebound in every case, and
     * item sizes are recomputed on a later post.
     */
    @Override
    public void updateMeetingUnJoinedMemberList(List<MeetingUnjoinedUser> itemList) {

        executeRefreshListTask(() -> {
            if (memberGridAdapter2 == null) {
                return;
            }
            //刷新未加入列表数据
            if (itemList != null && !itemList.isEmpty()) {
                memberGridAdapter2.addUnJoinedData(itemList, false);
            }

            memberGridAdapter2.notifyDataSetChanged();
            rvMemberGrid.post(() -> notifyAllItemSizeChanged());
        });
    }

    /**
     * Shows the speaker's name only when the device is not a pad, the app value
     * show_speaking_user_name is "on" and the meeting is in full screen; otherwise the label is
     * hidden. Negative ids or users not found leave the label unchanged. Each shown name schedules
     * a clear after 3000 ms and removes the previous pending clear, so names at 0 s and 2 s keep
     * the label until 5 s.
     */
    public void updateMicroPhoneSpeaker(int speakingUserId) {

        if (tvSpeakingUserName == null) {
            return;
        }
        // 这个功能只在mobile流程进行
        if (MeetingSDKApp.getInstance().isPad()) {
            tvSpeakingUserName.setVisibility(View.GONE);
            return;
        }
        if (!"on".equals(AppUtil.getValue("show_speaking_user_name")) || !isFullScreen()) {
            tvSpeakingUserName.setVisibility(View.GONE);
            return;
        }
        if (tvSpeakingUserName == null || speakingUserId < 0 || getMeetingData() == null) {
            return;
        }

        MeetingUserBase meetingUser = getMeetingData().getSourceUserWithAgoraUserID(speakingUserId);
        if (meetingUser == null) {
            return;
        }

        final String text = "正在发言：" + meetingUser.getName();
        tvSpeakingUserName.post(new Runnable() {
            @Override
            public void run() {
                tvSpeakingUserName.setVisibility(View.VISIBLE);
                tvSpeakingUserName.setText(text);
                if (mHandler != null) {
                    mHandler.removeMessages(MeetingBodyPadView.CLEAR_SPEAKER_WHAT);
                    Message msg = mHandler.obtainMessage(MeetingBodyPadView.CLEAR_SPEAKER_WHAT);
                    mHandler.sendMessageDelayed(msg, 3000);
                }
            }
        });
    }

    /**
     * Mixed or share-content mode only. With nothing selected and the share bean as the first row,
     * that row is selected. With a screen share selected, the share view redraws it.
     */
    @Override
    public void updateScreenShareView() {
        //进入共享模式中界面
        if (isMixedLayoutMode() || isShareContentLayoutMode()) {
            IRecyclerItemType selectItem = memberGridAdapter2.getSelectedItem();
            if (selectItem == null && memberGridAdapter2.getItem(0) instanceof MeetingShareBean) {
                updateSelectedItem(memberGridAdapter2.getItem(0));
            } else if (isScreenShare() && selectItem instanceof MeetingShareBean) {
                if (shareContentView != null) {
                    shareContentView.updateScreenShareView();
                }
            }
        }
    }

    /**
     * 更新选中的全屏用户信息
     */
    public void updateSelectedUserFullscreenView(CombUser currentCombUser) {
        Log.i(TAG, "updateSelectedUserFullscreenView 更新选中的全屏用户信息");
        // Null users are ignored, and nothing happens without the child manager and the big video
        // child. While the preview is open, the back-button colors follow the same hasVideView
        // value.
        if (currentCombUser == null) return;
        if (bodyChildViewManager != null && getUserBigVideoView() != null) {
            bodyChildViewManager.updateSelectedUserFullscreenView(mEngine, currentCombUser, getMeetingData(),getUserBigVideoView().hasVideView());
            if (isBigUserPreView()) {
                updateBackViewBg(getUserBigVideoView().hasVideView());
            }
        }
    }

    /**
     * Rebinds the unjoined user's row. When the row's item is the selected object (compared by
     * identity), the selection is reapplied so the unjoined big view is refreshed.
     */
    @Override
    public void updateUnJoinedMember(int type, MeetingUnjoinedUser organizationUserItem) {

        executeRefreshListTask(() -> {
            if (organizationUserItem != null && memberGridAdapter2 != null) {
                int position = memberGridAdapter2.getItemPosition(organizationUserItem);
                if (position < 0) {
                    return;
                }
                IRecyclerItemType organizationUserItem1 = memberGridAdapter2.getItem(position);
                memberGridAdapter2.notifyItemChanged(position);
                if (memberGridAdapter2.getSelectedItem() == organizationUserItem1) {
                    updateSelectedItem(organizationUserItem1);
                }
            }
        });
    }

    @Override
    public void videoFullscreen(boolean fullscreen) {
        try {

            flUsersSpeakerContainer.setVisibility(View.VISIBLE);

            if (bodyChildViewManager != null) {
                bodyChildViewManager.videoFullscreen(fullscreen);
            }
            if (shareContentView != null) {
                shareContentView.videoFullscreen(fullscreen);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switch to the gallery. The preview is closed and the gallery shown first. The posted task
     * collapses the side list, recomputes item sizes and hides engine panels. A further post moves
     * the grid into the gallery container, runs the auto-selection and the collapse transition, or
     * calls afterAnimateAction when the list is already collapsed.
     */
    @Override
    public void videoViewLayout(MeetingViewLayoutViewModel.ViewAction view) {
        super.videoViewLayout(view);

        if (rvMemberGrid == null) {
            return;
        }
        final boolean noAnimation = isNoAnimation();
        if (noAnimation) {
            beforeAnimateAction();
        }

        previewBackViewVisible(false);

        updateVideoViewLayoutVisible();

        changeMeetingViewModeTask(() -> {
            setSpreadCheckBoxChecked(false);
            notifyAllItemSizeChanged();

            if (flUsersGalleryContainer == null) {
                return;
            }
            if (mEngine != null) {
                mEngine.hideAllPanelFragment();
            }
            rvMemberGrid.post(() -> {
                addMemberRecycleViewToParent(flUsersGalleryContainer);
                //自动选中模式处理
                autoEnterSelectedMeetingView();
                if (noAnimation) {
                    afterAnimateAction(true);
                } else {
                    motionAnimate(false);
                }

                rvMemberGrid.setVisibility(View.VISIBLE);
            });
        });

    }

    /**
     * Two-step deferral: the task is queued during animation through executeRefreshListTask, then
     * posted to the side container. The payload is 192 ORed with diffType when diffType is
     * positive: 4096 gives 4288, and 0 keeps 192. Every row from 0 to the count at run time is
     * rebound.
     */
    private void refreshUserListCheckStatus(int diffType) {

        executeRefreshListTask(() -> {
            if (memberGridAdapter2 == null) {
                return;
            }
            if (flUsersSpeakerContainer == null) {
                return;
            }
            flUsersSpeakerContainer.post(() -> {
                int type = 192;

                if (diffType > 0) {
                    //附加额外的刷新类型
                    type |= diffType;
                }
                memberGridAdapter2.notifyItemRangeChanged(0, memberGridAdapter2.getItemCount(), Integer.valueOf(type));
            });
        });
    }

    /**
     * Message what for the speaker-label clear on mHandler; UPDATE_SHARE_ITEM_WHAT below is the
     * tag for the share debounce on MeetingHandler.
     */
    private final static int CLEAR_SPEAKER_WHAT = 10;
    private final static int UPDATE_SHARE_ITEM_WHAT = 11;

    /**
     * Main-looper handler whose only action is clearing the speaking-user label on
     * CLEAR_SPEAKER_WHAT. onDestroy removes its messages and sets it to null.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (MeetingBodyPadView.CLEAR_SPEAKER_WHAT == msg.what) {
                if (tvSpeakingUserName != null) {
                    tvSpeakingUserName.setText("");
                    tvSpeakingUserName.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Measured gallery size written by layoutListener and read by getRecycleViewValidateRect; 0
     * until the first layout.
     */
    private int contentWidth;//recycleView的宽度
    private int contentHeight;//recycleView的高度
    /**
     * ivShrink exits full screen, and setRootViewMargin toggles its visibility and listener.
     * ivBigVideoBack leaves the preview, and its tag holds the intended preview visibility.
     */
    private ImageView ivShrink, ivBigVideoBack;
    /**
     * Checked means the side list is expanded. setSpreadCheckBoxChecked attaches
     * onCheckedChangeListener in mixed mode only.
     */
    private CheckBox cbSpread;

    private TextView tvSpeakingUserName;//当前讲话者
    private TextView enterApplyTips, speakApplyTips;
    private FrameLayout llCbSpreadContainer;
    /*  左右UI布局*/
    private View flRootView;//包含了一些控件，比如退出全屏按钮等
    private FrameLayout flSCShareContainer;
    public FrameLayout flUsersGalleryContainer;
    public FrameLayout flUsersSpeakerContainer;
    /**
     * Moved by addMemberRecycleViewToParent between flUsersGalleryContainer in video mode and
     * flUsersSpeakerContainer in mixed mode.
     */
    public MeetingBodyRecyclerView rvMemberGrid;//参会人列表
    private RatioFrameLayout rootMeetingView;  //会议视频主体页面
    /**
     * Its transition expands the side list (end state) or collapses it (start state). The
     * transition listener toggles animating and drains queued tasks.
     */
    private MotionLayout mlBodyRootView;
    private MultiDeviceIconList llLinkDevice;

    /**
     * Duration in ms of the fades and the MotionLayout transition.
     */
    private final int ANIMA_DURATION = 200;
    /**
     * Debounce delay in ms for updateMeetingShareStatus.
     */
    private final int SHARE_UPDATE_DELAY = 500;

    /**
     * Fires for user toggles. Programmatic changes go through setSpreadCheckBoxChecked, which
     * detaches it first. Unchecking, which collapses the list, also hides engine panels.
     */
    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (mlBodyRootView == null) {
                return;
            }
            motionAnimate(isChecked);
            if (mEngine != null) {
                if (!isChecked) {
                    mEngine.hideAllPanelFragment();
                }
            }
        }
    };


    /**
     * Registered on the gallery container in initViews.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int width = flUsersGalleryContainer.getMeasuredWidth();
            int height = flUsersGalleryContainer.getMeasuredHeight();

            // The width is always stored, as getRecycleViewValidateRect reads it; only a height
            // change triggers an item size refresh.
            contentWidth = width;
            if (height != contentHeight) {
                contentHeight = height;

                notifyAllItemSizeChanged();
            }
        }
    };

    /**
     * Treats a drag or fling like a transition: visible users are collected and list updates are
     * queued. At idle they are replayed through afterAnimateAction(false), which skips the extra
     * check-status refresh.
     */
    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_DRAGGING:
                case RecyclerView.SCROLL_STATE_SETTLING:
                    beforeAnimateAction();
                    setAnimating(true);
                    Log.d(TAG, "onScrollStateChanged -> " + (newState == RecyclerView.SCROLL_STATE_DRAGGING ? "SCROLL_STATE_DRAGGING" : "SCROLL_STATE_SETTLING"));
                    break;
                case RecyclerView.SCROLL_STATE_IDLE:
                    setAnimating(false);
                    afterAnimateAction(false);
                    Log.d(TAG, "onScrollStateChanged -> SCROLL_STATE_IDLE ");
                    break;
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

}
