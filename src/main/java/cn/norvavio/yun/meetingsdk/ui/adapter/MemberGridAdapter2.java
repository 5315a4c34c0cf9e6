/*
 * Keeps one mixed list (the inherited data) of joined members, at most one share tile and
 * placeholders for invited people not yet joined, and binds each item to a tile layout picked by
 * its type and showMode. Each add method first strips the kind of item it replaces, then drops
 * placeholders whose account has since joined, then hands ordering and notification to
 * MeetingUserWeightTool. The selection is a single item reference that the list-changing methods
 * check again against the list, and convert marks it with the activated state. Video views come
 * from MeetingData's session manager and are moved into a tile's container, detaching them from
 * any earlier parent first.
 */
package cn.norvavio.yun.meetingsdk.ui.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCRenderMode;
import cn.norvavio.yun.meeting.common.bean.bus.CombUser;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUnjoinedUser;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBean;
import cn.norvavio.yun.meeting.common.bean.rtc.RtcVideoView;
import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meetingbase.common.recycler.BaseMultiRecyclerAdapter2;
import cn.norvavio.yun.meetingbase.common.recycler.IRecyclerItemType;
import cn.norvavio.yun.meetingbase.common.recycler.RecyclerViewHolder;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.bean.MeetingShareBean;
import cn.norvavio.yun.meetingsdk.bean.rtc.VideoSession;
import cn.norvavio.yun.meetingsdk.ui.meeting.Tool.MeetingUserWeightTool;
import cn.norvavio.yun.meetingsdk.ui.meeting.Tool.recycleview.MeetingRecycleViewTool;
import cn.norvavio.yun.meetingsdk.ui.meeting.index.viewModel.MeetingDataBase;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.data.MeetingData;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.Iinterface.RecycleViewItemSizeRegister;
import cn.norvavio.yun.meetingsdk.ui.meeting.widget.DynaSubscribeItemView;

/**
 * The meeting's member tiles (pad body grid, phone grid page, phone one-by-one pager): members
 * in the meeting, the shared content and invited members not joined yet, kept in weight order
 * (MeetingUserWeightTool: share, camera on, host, presenter, this client). A member's tile shows
 * its video while its camera is on, else its name's first letter, with its name, microphone and
 * host mark; one tile may be selected (the pad's big view).
 */
public class MemberGridAdapter2 extends BaseMultiRecyclerAdapter2<IRecyclerItemType> {

    private static final String TAG = "MemberGridAdapter2";

    /** 0 pad body grid, 1 phone grid page, 2 phone pager (one member a page). */
    private final int showMode;
    private final IMeetingEngine meetingEngine;
    private final MeetingUserWeightTool weightTool;
    /**
     * Taken from the engine when the adapter is built, and null when the engine is null. While it
     * is null no tile shows a host mark, and while it is not a MeetingData no tile shows video.
     */
    private MeetingDataBase meetingDataBase;
    /**
     * convert and removeItem compare it by identity, while indexOf and keepSelectionValid compare
     * it with equals.
     */
    private IRecyclerItemType selectedItem;
    private RecycleViewItemSizeRegister recycleViewRegister;

    public MemberGridAdapter2(IMeetingEngine meetingEngine, int showMode) {
        this.meetingEngine = meetingEngine;
        this.showMode = showMode;
        this.meetingDataBase = meetingEngine != null ? meetingEngine.getMeetingData() : null;
        // The tool is given this adapter; the sort and add calls below pass it the list and a flag
        // saying whether to notify.
        this.weightTool = new MeetingUserWeightTool(this);
    }

    public IMeetingEngine getMeetingEngine() {
        return meetingEngine;
    }

    public MeetingDataBase getMeetingDataBase() {
        return meetingDataBase;
    }

    /**
     * Replaces the data object used for host marks and video; tiles pick up the change when they
     * are next bound.
     */
    public void setMeetingData(MeetingDataBase meetingData) {
        this.meetingDataBase = meetingData;
    }

    /**
     * The view holding the grid: a tile that sizes itself by the grid (an Observer of the grid's
     * item size, MeetingRatioFrameLayout) listens to it while the tile is on screen.
     */
    public void setRecycleViewRegister(RecycleViewItemSizeRegister register) {
        this.recycleViewRegister = register;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewAttachedToWindow(@NonNull RecyclerViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Only tile roots that implement Observer are registered, and the cast treats them as
        // observers of ObserverBean, the type the register's methods take.
        if (recycleViewRegister != null && holder.itemView instanceof Observer) {
            recycleViewRegister.registerItemSizeChangeListener((Observer<MeetingRecycleViewTool.ObserverBean>) holder.itemView);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewDetachedFromWindow(@NonNull RecyclerViewHolder holder) {
        // Unregistering before super pairs every attach-time registration with a removal, so a
        // detached tile stops getting grid size changes.
        if (recycleViewRegister != null && holder.itemView instanceof Observer) {
            recycleViewRegister.unRegisterItemSizeChangeListener((Observer<MeetingRecycleViewTool.ObserverBean>) holder.itemView);
        }
        super.onViewDetachedFromWindow(holder);
    }

    /** The id of this device (its meeting user id), whose camera state the meeting view model holds. */
    public String getLocalUserDeviceId() {
        // Read from the global DataEngine on each call; cameraOn and videoViewOf compare it with
        // the camera device's id.
        return DataEngine.INSTANCE.getDataHelper().getLocalUserId();
    }

    @Override
    public long getItemId(int position) {
        // A member's id comes from its unique key, so it stays the same when re-sorting moves the
        // tile. Items of other types fall back to their class's hash, and a null item gets 0.
        IRecyclerItemType item = data.get(position);
        if (item instanceof CombUser) {
            return ((CombUser) item).getCombUserUniqueKey().hashCode();
        }
        if (item instanceof MeetingUnjoinedUser) {
            return ((MeetingUnjoinedUser) item).getCombUserUniqueKey().hashCode();
        }
        return item == null ? 0 : item.getClass().hashCode();
    }

    @Override
    public int getLayoutId(int viewType) {
        // The share tile has its own layout in every showMode. Member and placeholder tiles use
        // the page layout in pager mode (2) and the grid layout otherwise.
        if (viewType == MeetingShareBean.ITEM_TYPE_SHARE) {
            return R.layout.meetingsdk_item_member_grid_share;
        }
        return showMode == 2 ? R.layout.meetingsdk_item_member_page : R.layout.meetingsdk_item_member_grid;
    }

    // ---- data ----

    public IRecyclerItemType getItem(int position) {
        // Out-of-range positions, including the -1 that indexOf returns, give null instead of
        // throwing.
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    public int indexOf(Object item) {
        // Matches with equals, so an equal but different member object is found too; null gives
        // -1.
        return item == null ? -1 : data.indexOf(item);
    }

    public int getItemPosition(Object item) {
        return indexOf(item);
    }

    /** The members in the meeting, replacing those shown; the share tile and members not joined stay. */
    public void addAllData(List<CombUser> users, boolean sort, boolean notify) {
        // Every joined member is removed first so that users fully replaces them; share and
        // placeholder items keep their places.
        Iterator<IRecyclerItemType> it = data.iterator();
        while (it.hasNext()) {
            if (it.next() instanceof CombUser) {
                it.remove();
            }
        }
        if (users != null) {
            for (CombUser user : users) {
                // Nulls are skipped, and so are members equal to one already in the list, so a
                // list with duplicates still gives one tile per member.
                if (user != null && !data.contains(user)) {
                    data.add(user);
                }
            }
        }
        // Runs after the new members are in, so a placeholder whose non-zero account id now
        // matches a joined member is removed.
        dropUnjoinedThatJoined();
        // With sort, the weight tool orders the whole list and is handed the notify flag. Without
        // sort, the new members stay in arrival order after the kept items.
        if (sort) {
            weightTool.sortItemList(data, notify);
        } else if (notify) {
            notifyDataSetChanged();
        }
        // The selection is cleared when no item left in the list equals it, for example when the
        // selected member was not in users.
        keepSelectionValid();
    }

    /** The invited members not joined yet, replacing those shown; they follow the members. */
    public void addUnJoinedData(List<MeetingUnjoinedUser> users, boolean notify) {
        // Same replace pattern as addAllData, applied to placeholders only.
        Iterator<IRecyclerItemType> it = data.iterator();
        while (it.hasNext()) {
            if (it.next() instanceof MeetingUnjoinedUser) {
                it.remove();
            }
        }
        if (users != null) {
            for (MeetingUnjoinedUser user : users) {
                // A placeholder is skipped when a joined member already has its non-zero account
                // id, so the same account does not show up twice.
                if (user != null && !data.contains(user) && !hasJoined(user)) {
                    data.add(user);
                }
            }
        }
        keepSelectionValid();
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /** One member who joined, put at its weight's place. */
    public void addMeetingUserItem(CombUser user, String from) {
        if (user == null) {
            return;
        }
        LogUtil.d(TAG, "addMeetingUserItem " + user.getName() + " from " + from);
        // A member equal to one already shown replaces the old object in place and is re-sorted
        // with payload Integer.MAX_VALUE, instead of being added a second time.
        int old = indexOf(user);
        if (old >= 0) {
            data.set(old, user);
            notifyItemChangedSortWith(old, Integer.MAX_VALUE);
            return;
        }
        weightTool.addItem(data, user, true);
        // Counted after the insert, so a change in size here can only come from dropped
        // placeholders. For example, 6 items before and 5 after means one placeholder went and
        // later positions shifted, which is why the whole list is refreshed.
        int sizeBefore = data.size();
        dropUnjoinedThatJoined();
        if (data.size() != sizeBefore) {
            notifyDataSetChanged();
        }
    }

    /** The shared content's tile (first, by its weight), or none when share is null. */
    public void setShareItem(MeetingShareBean share) {
        // Removes every share tile other than this exact instance, so at most one remains; passing
        // null removes them all.
        Iterator<IRecyclerItemType> it = data.iterator();
        while (it.hasNext()) {
            IRecyclerItemType item = it.next();
            if (item instanceof MeetingShareBean && item != share) {
                it.remove();
            }
        }
        // Inserted at position 0 only when it is not already present, which puts it first.
        if (share != null && !data.contains(share)) {
            data.add(0, share);
        }
        keepSelectionValid();
        notifyDataSetChanged();
    }

    public void removeItem(int position, String from) {
        // Out-of-range positions do nothing, including the -1 that removeItem(item) passes when
        // the item is not shown.
        if (position < 0 || position >= data.size()) {
            return;
        }
        LogUtil.d(TAG, "removeItem " + position + " from " + from);
        IRecyclerItemType removed = data.remove(position);
        if (removed == selectedItem) {
            selectedItem = null;
        }
        // Tiles after the removed one are rebound as well, because convert passes the position to
        // DynaSubscribeItemView. With 5 items and position 1 removed, 4 remain and positions 1 to
        // 3 are refreshed (count 4 - 1 = 3).
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, data.size() - position);
    }

    public void removeItem(IRecyclerItemType item, String from) {
        removeItem(indexOf(item), from);
    }

    public void clearData() {
        data.clear();
        selectedItem = null;
        notifyDataSetChanged();
    }

    /** The member with this unique key, with its tile's place, or null when not shown. */
    public MeetingDataBase.FindUserBean findCombUser(String combUserUniqueKey) {
        if (combUserUniqueKey == null) {
            return null;
        }
        // Scans in order and returns the first member with an equal key; share and placeholder
        // items are skipped.
        for (int i = 0; i < data.size(); i++) {
            IRecyclerItemType item = data.get(i);
            if (item instanceof CombUser && combUserUniqueKey.equals(((CombUser) item).getCombUserUniqueKey())) {
                return new MeetingDataBase.FindUserBean(i, (CombUser) item);
            }
        }
        return null;
    }

    /** The member one of whose devices has this RTC uid, with its tile's place, or null. */
    public MeetingDataBase.FindUserBean findCombUser(int agoraUserId) {
        for (int i = 0; i < data.size(); i++) {
            IRecyclerItemType item = data.get(i);
            if (item instanceof CombUser) {
                CombUser user = (CombUser) item;
                // A member can have several linked devices, and a match on any one of them returns
                // that member.
                if (user.findLinkDeviceByAgoraUserId(agoraUserId) != null) {
                    return new MeetingDataBase.FindUserBean(i, user);
                }
            }
        }
        return null;
    }

    /** The place of this client's tile, or -1. */
    public int findLocalCombUserPosition() {
        // Looks up the local user's combined key, so it finds this client's own tile.
        MeetingDataBase.FindUserBean bean = findCombUser(DataEngine.INSTANCE.getDataHelper().getLocalCombUserUniqueKey());
        return bean == null ? -1 : bean.position;
    }

    // ---- order ----

    /** Redraws the tile and moves it to where its (possibly changed) weight puts it. */
    public void notifyItemChangedSortWith(int position, Object payload) {
        // The position and payload go to the weight tool, which redraws the tile and moves it to
        // its weight's place.
        weightTool.sortItem(data, position, payload, true);
    }

    /** Puts every tile in weight order again. */
    public void notifyAllItemSortWith() {
        weightTool.sortItemList(true);
    }

    // ---- selection ----

    public IRecyclerItemType getSelectedItem() {
        return selectedItem;
    }

    public int getSelectedItemPosition() {
        return indexOf(selectedItem);
    }

    public void setSelectedItem(IRecyclerItemType item) {
        // The old and new items are both redrawn so the activated mark moves. updateItem skips
        // null and any item that is no longer listed, and choosing the same item again just
        // redraws it.
        IRecyclerItemType before = selectedItem;
        selectedItem = item;
        updateItem(before);
        updateItem(item);
    }

    /** Selects the first tile (the heaviest: the share, else the speaker...), or nothing when empty. */
    public IRecyclerItemType autoSelectDefaultItem() {
        // Position 0 holds the heaviest item once the list is sorted. The return value is the item
        // now selected, which is null for an empty list.
        setSelectedItem(data.isEmpty() ? null : data.get(0));
        return selectedItem;
    }

    /** Redraws the item's tile. */
    public void updateItem(IRecyclerItemType item) {
        int position = indexOf(item);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    private void keepSelectionValid() {
        // Checked with equals, so an equal replacement object keeps the selection.
        if (selectedItem != null && !data.contains(selectedItem)) {
            selectedItem = null;
        }
    }

    private boolean hasJoined(MeetingUnjoinedUser user) {
        for (IRecyclerItemType item : data) {
            // Matches on account id and ignores id 0, so an invited user without an account id
            // never counts as joined.
            if (item instanceof CombUser && ((CombUser) item).getWpsUserId() == user.getWpsUserId()
                    && user.getWpsUserId() != 0) {
                return true;
            }
        }
        return false;
    }

    private void dropUnjoinedThatJoined() {
        // Matches are gathered first and removed after the loop, because removing from data inside
        // a for-each over it would throw ConcurrentModificationException.
        List<IRecyclerItemType> joined = new ArrayList<>();
        for (IRecyclerItemType item : data) {
            if (item instanceof MeetingUnjoinedUser && hasJoined((MeetingUnjoinedUser) item)) {
                joined.add(item);
            }
        }
        data.removeAll(joined);
    }

    // ---- tiles ----

    @Override
    public void convert(RecyclerViewHolder holder, int position, IRecyclerItemType item, List<Object> payloads) {
        View itemView = holder.itemView;
        // The mark is set or cleared on every bind, so a recycled tile does not keep another
        // item's selection.
        itemView.setActivated(item != null && item == selectedItem);
        if (item instanceof MeetingShareBean) {
            // A share tile gets only the sharer's name here; no video is bound to it.
            MeetingShareBean share = (MeetingShareBean) item;
            TextView name = itemView.findViewById(R.id.item_tv_name);
            name.setText(share.getShareUserName());
            return;
        }
        // Placeholders and any other non-member item reach this view as null.
        if (itemView instanceof DynaSubscribeItemView) {
            ((DynaSubscribeItemView) itemView).bindData(item instanceof CombUser ? (CombUser) item : null, position);
        }
        TextView name = itemView.findViewById(R.id.tv_name);
        TextView letter = itemView.findViewById(R.id.tv_avatar);
        View mic = itemView.findViewById(R.id.iv_mic);
        View host = itemView.findViewById(R.id.tv_host);
        View unjoined = itemView.findViewById(R.id.tv_unjoined);
        FrameLayout video = itemView.findViewById(R.id.fl_video_container);
        if (item instanceof MeetingUnjoinedUser) {
            // A placeholder shows its first letter and the not-joined mark, hides the mic and host
            // views, and empties and hides the video container.
            MeetingUnjoinedUser user = (MeetingUnjoinedUser) item;
            name.setText(user.getName());
            letter.setText(firstLetter(user.getName()));
            letter.setVisibility(View.VISIBLE);
            mic.setVisibility(View.GONE);
            host.setVisibility(View.GONE);
            unjoined.setVisibility(View.VISIBLE);
            showVideo(video, null);
            return;
        }
        // Items of any other type leave the member views as they were.
        if (!(item instanceof CombUser)) {
            return;
        }
        CombUser user = (CombUser) item;
        unjoined.setVisibility(View.GONE);
        name.setText(user.getName());
        letter.setText(firstLetter(user.getName()));
        MeetingUserBean audio = user.getAudioUser();
        // The mic is drawn as on (activated) only when an audio device exists and its mic state is
        // 2; it stays visible but off otherwise.
        boolean micOn = audio != null && audio.getMicState() == 2;
        mic.setVisibility(View.VISIBLE);
        mic.setActivated(micOn);
        boolean isHost = meetingDataBase != null && meetingDataBase.isHost(user.getCombUserUniqueKey());
        host.setVisibility(isHost ? View.VISIBLE : View.GONE);
        // Video is shown only when the camera counts as on and a view could be obtained; in every
        // other case the first letter is shown instead.
        RtcVideoView<View> videoView = cameraOn(user) ? videoViewOf(user) : null;
        showVideo(video, videoView);
        letter.setVisibility(videoView == null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerViewHolder holder) {
        // A recycled tile gives up its video view, so that view can go to another tile and the
        // holder starts out empty.
        FrameLayout video = holder.itemView.findViewById(R.id.fl_video_container);
        if (video != null) {
            video.removeAllViews();
        }
        super.onViewRecycled(holder);
    }

    /** Whether the member's camera is on: this client's from the meeting view model, others' as the server says. */
    private boolean cameraOn(CombUser user) {
        MeetingUserBean camera = user.getCameraUser();
        // A member without a camera device counts as camera off.
        if (camera == null) {
            return false;
        }
        String local = getLocalUserDeviceId();
        // When the camera device is this device and the engine has a view model, the view model's
        // camera status decides (on when it is 2). Otherwise the device's own camera state
        // decides, also on when it is 2.
        if (local != null && local.equals(camera.getDeviceId()) && meetingEngine != null
                && meetingEngine.getMeetingVM() != null) {
            return meetingEngine.getMeetingVM().getCameraStatus() == 2;
        }
        return camera.getCameraState() == 2;
    }

    private RtcVideoView<View> videoViewOf(CombUser user) {
        MeetingUserBean camera = user.getCameraUser();
        // Only MeetingData has the session manager; any other data object, or a member without a
        // camera device, gets no video.
        if (!(meetingDataBase instanceof MeetingData) || camera == null) {
            return null;
        }
        String local = getLocalUserDeviceId();
        // This device's video is requested under uid 0 and other members' under their RTC uid;
        // createOrGet may create the session the first time it is asked for.
        int uid = local != null && local.equals(camera.getDeviceId()) ? 0 : camera.getAgoraUserId();
        VideoSession session = ((MeetingData) meetingDataBase).getSessionManager().createOrGetVideoSessionOfUid(uid);
        // Pager mode asks for FIT render mode and both grids ask for HIDDEN.
        return session.getRtcVideoViewFixedMode(showMode == 2 ? KSRTCRenderMode.RENDER_MODE_FIT : KSRTCRenderMode.RENDER_MODE_HIDDEN);
    }

    private static void showVideo(FrameLayout container, View videoView) {
        // Layouts without a video container are left alone.
        if (container == null) {
            return;
        }
        if (videoView == null) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
            return;
        }
        // When the container already holds exactly this view, it is only made visible, so the same
        // render view is not removed and added again on every rebind.
        if (container.getChildCount() == 1 && container.getChildAt(0) == videoView) {
            container.setVisibility(View.VISIBLE);
            return;
        }
        container.removeAllViews();
        // A View can have only one parent, and addView throws if it still has one, so the view is
        // first removed from whichever tile held it before.
        if (videoView.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) videoView.getParent()).removeView(videoView);
        }
        container.addView(videoView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        container.setVisibility(View.VISIBLE);
    }

    private static String firstLetter(String name) {
        // A null or empty name gives an empty letter.
        if (name == null || name.isEmpty()) {
            return "";
        }
        // Cuts after one code point rather than one char, so a name starting with a character
        // outside the BMP keeps its whole surrogate pair; "Lin" gives "L".
        return name.substring(0, name.offsetByCodePoints(0, 1));
    }
}
