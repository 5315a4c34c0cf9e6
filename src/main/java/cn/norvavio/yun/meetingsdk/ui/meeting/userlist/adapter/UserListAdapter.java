/*
 * Feeds a RecyclerView of meeting members as one flat list of three row kinds: speak applicants
 * (item type 3), joined combined users (type 0) and unjoined users (type 2), kept in that order.
 * Public mutators post their work to the UI thread through ThreadManager, then either rebuild the
 * whole list from MeetingDataBase and the apply-speak data or patch single rows with notify calls.
 * Structural patches also send the 262144 (0x40000) payload across all rows, which makes
 * onBindViewHolder redraw only section titles and row backgrounds, since inserting or removing a
 * row can move section boundaries. The volume snapshot, the connection flag and the menu helpers
 * are shared state read at bind time and by click listeners.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.userlist.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCAudioVolumeInfo;
import cn.norvavio.yun.meeting.common.bean.bus.ApplySpeakListBus;
import cn.norvavio.yun.meeting.common.bean.bus.CombUser;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUnjoinedUser;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBean;
import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meeting.common.debug.LogHelper;
import cn.norvavio.yun.meetingbase.common.ThreadManager;
import cn.norvavio.yun.meetingbase.common.base.BaseViewHolder;
import cn.norvavio.yun.meetingbase.common.recycler.IRecyclerItemType;
import cn.norvavio.yun.meetingbase.util.AppUtil;
import cn.norvavio.yun.meetingbase.util.CommonUtil;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.bean.user.SpeakApplyUser;
import cn.norvavio.yun.meetingsdk.ui.meeting.Iinterface.MenuCallback;
import cn.norvavio.yun.meetingsdk.ui.meeting.index.viewModel.MeetingDataBase;
import cn.norvavio.yun.meetingsdk.ui.meeting.userlist.iinterface.ViewHolderAppearanceInterface;
import cn.norvavio.yun.meetingsdk.ui.meeting.userlist.iinterface.ViewHolderClickInterface;
import cn.norvavio.yun.meetingsdk.ui.meeting.userlist.iinterface.ViewHolderRaiseHandInterface;
import cn.norvavio.yun.meetingsdk.ui.meeting.userlist.tool.MenuHelper;
import cn.norvavio.yun.meetingsdk.ui.meeting.userlist.tool.UserListPopMenuTool;
import cn.norvavio.yun.meetingsdk.ui.meeting.userlist.viewHolder.SpeakApplyUserViewHolder;
import cn.norvavio.yun.meetingsdk.ui.meeting.userlist.viewHolder.UnJoinedUserViewHolder;
import cn.norvavio.yun.meetingsdk.ui.meeting.userlist.viewHolder.UserViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class UserListAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private final static String TAG = "UserListAdapter";

    private final MeetingDataBase meetingDataBase;
    /**
     * Final and created in the constructor; every row kind shares it, and its order (applicants,
     * joined, unjoined) is what isTop, isBottom and handleTitle read to find section edges.
     */
    private final List<IRecyclerItemType> userList;
    private final UserListPopMenuTool popMenuTool;

    /**
     * Both this and menuCallback are nulled by clear(); the listeners re-check them at click time,
     * so clicks after clear() are ignored rather than reaching the callback.
     */
    private MenuHelper menuHelper;
    private MenuCallback menuCallback;
    /**
     * Latest volume snapshot, replaced wholesale by updateAudioVolumeInfos and read by getVolume
     * during full binds.
     */
    private KSRTCAudioVolumeInfo[] audioVolumeInfos;
    private boolean isNetConnected = true;

    public UserListAdapter(MeetingDataBase meetingDataBase, Activity activity, MenuCallback menuCallback) {
        this.meetingDataBase = meetingDataBase;
        this.userList = new ArrayList<>();
        this.menuHelper = new MenuHelper(menuCallback);
        this.menuCallback = menuCallback;
        // The pop-up tool gets the same callback as the helper, so menu picks from either path
        // reach one MenuCallback.
        this.popMenuTool = new UserListPopMenuTool(activity).setMenuCallback(menuCallback);
    }

    /**
     * Dismisses any open pop-up and drops the callback and helper. Rows already bound keep their
     * listeners, but those listeners find null and do nothing. The row data itself is left in
     * place.
     */
    public void clear() {
        if (popMenuTool != null) {
            popMenuTool.dismiss();
        }
        this.menuCallback = null;
        this.menuHelper = null;
    }

    /**
     * Rebuilds from the apply-speak list currently held by DataEngine; refreshSpeakApplyList does
     * the same with a list the caller supplies.
     */
    public void notifyAllUpdate() {
        ThreadManager.getInstance().runOnUi(() -> _resetDataAndRefreshViewInner(transform(DataEngine.INSTANCE.getDataHelper().getMeetingApplySpeakList())));
    }

    /**
     * Inserts a joined user just before the first unjoined row so the joined block stays ahead of
     * unjoined users; for [applicant, joined, unjoined] the search finds index 2 and the new user
     * lands at 2. With no unjoined rows it appends. The new user is never placed among applicants.
     */
    public void addUser(CombUser newCombUser) {
        ThreadManager.getInstance().runOnUi(() -> {
            if (userList == null) {
                return;
            }

            int indexUnJoined = -1;
            for (int i=0 ; i < userList.size() ; i++) {
                IRecyclerItemType itemType = userList.get(i);
                if (itemType instanceof MeetingUnjoinedUser) {
                    indexUnJoined = i;
                    break;
                }
            }

            if (indexUnJoined != -1) {
                userList.add(indexUnJoined, newCombUser);
                notifyItemInserted(indexUnJoined);
                // Every row is refreshed with the appearance payload because the insert can shift
                // which rows are section tops and bottoms.
                notifyItemRangeChanged(0, userList.size(), 262144);
            } else {
                userList.add(newCombUser);
                notifyItemRangeInserted(userList.size() - 1, 1);
                notifyItemRangeChanged(0, userList.size(), 262144);
            }
        });
    }

    /**
     * Removes the first row whose combined key matches; a key with no row changes nothing.
     */
    public void deleteUser(String combUserUniqueKey) {
        ThreadManager.getInstance().runOnUi(() -> removeUser(combUserUniqueKey, true));
    }

    /**
     * Runs on the caller's thread, unlike the mutators. Builds a probe CombUser from the key and
     * relies on CombUser equality in indexOf; returns -1 when no row is equal.
     */
    public int indexOfUser(String combUserUniqueKey) {
        CombUser combUser = CombUser.Companion.createMultiCombineUser(combUserUniqueKey);
        if (userList != null) {
            return userList.indexOf(combUser);
        } else {
            return -1;
        }
    }

    /**
     * Sends a payload-free change for each matching row, so the row gets a full rebind, including
     * volume and listeners. A key rejected by isStrValid does nothing.
     */
    public void updateUser(String combUserUniqueKey) {
        ThreadManager.getInstance().runOnUi(() -> {
            if (CommonUtil.isStrValid(combUserUniqueKey) && userList != null) {
                for (int i=0 ; i < userList.size() ; i++) {
                    IRecyclerItemType itemType = userList.get(i);
                    if (itemType instanceof CombUser) {
                        if (TextUtils.equals(((CombUser) itemType).getCombUserUniqueKey(), combUserUniqueKey)) {
                            notifyItemChanged(i);
                        }
                    }
                }
            }
        });
    }

    /**
     * Unjoined users always go at the end, after all joined rows.
     */
    public void addUnJoinedUser(MeetingUnjoinedUser unJoinedUser) {
        ThreadManager.getInstance().runOnUi(() -> {
            if (userList != null) {
                userList.add(unJoinedUser);
                notifyItemRangeInserted(userList.size() - 1, 1);
                notifyItemRangeChanged(0, userList.size(), 262144);
            }
        });
    }

    /**
     * Removes the first unjoined row with this user id and refreshes all appearances; an unknown
     * id changes nothing.
     */
    public void deleteUnJoinedUser(long wpsUserId) {
        ThreadManager.getInstance().runOnUi(() -> removeUnJoinedUser(wpsUserId, true));
    }

    /**
     * Same probe pattern as indexOfUser, relying on MeetingUnjoinedUser equality for an instance
     * built from the user id.
     */
    public int indexOfUnJoinedUser(long wpsUserId) {
        MeetingUnjoinedUser unjoinedUser = MeetingUnjoinedUser.Companion.createFromWS(wpsUserId);
        if (userList != null) {
            return userList.indexOf(unjoinedUser);
        } else {
            return -1;
        }
    }

    /**
     * Ids of zero or below are ignored.
     */
    public void updateUnJoinedUser(long wpsUserId) {
        ThreadManager.getInstance().runOnUi(() -> {
            if (wpsUserId > 0 && userList != null) {
                for (int i=0 ; i < userList.size() ; i ++) {
                    IRecyclerItemType itemType = userList.get(i);
                    if (itemType instanceof MeetingUnjoinedUser) {
                        if (((MeetingUnjoinedUser) itemType).getWpsUserId() == wpsUserId) {
                            notifyItemChanged(i);
                        }
                    }
                }
            }
        });
    }

    /**
     * Replaces every row; entries whose user id has no combined user in MeetingDataBase are
     * dropped by transform.
     */
    public void refreshSpeakApplyList(List<ApplySpeakListBus.Data.DataBean> applySpeakListBean) {
        ThreadManager.getInstance().runOnUi(() -> {
            _resetDataAndRefreshViewInner(transform(applySpeakListBean));
        });
    }

    /**
     * Stores the snapshot before filtering so later full binds read it through getVolume. Only
     * joined rows whose audio user has mic state 2 are refreshed. An entry with uid 0 matches the
     * row whose agora id equals the local user's. The outer loop is per volume entry, so a row
     * matched by two entries gets two change notifications.
     */
    public void updateAudioVolumeInfos(KSRTCAudioVolumeInfo[] audioVolumeInfos) {
        ThreadManager.getInstance().runOnUi(() -> {
            this.audioVolumeInfos = audioVolumeInfos;
            if (audioVolumeInfos != null && audioVolumeInfos.length > 0 && userList != null) {
                for (KSRTCAudioVolumeInfo volumeInfo : audioVolumeInfos) {
                    for (int i=0 ; i < userList.size() ; i ++) {
                        IRecyclerItemType combUser = userList.get(i);
                        if (combUser instanceof CombUser) {
                            MeetingUserBean audioUser = ((CombUser) combUser).getAudioUser();
                            if (audioUser != null && audioUser.getMicState() == 2) {
                                if (volumeInfo.uid == audioUser.getAgoraUserId() || (volumeInfo.uid == 0 &&
                                        getLocalAgoraId() == audioUser.getAgoraUserId())) {

                                    notifyItemChanged(i);
                                }
                            }

                        }
                    }
                }
            }
        });
    }

    /**
     * Returns -1 when there is no data base or no local user.
     */
    public int getLocalAgoraId() {
        if (meetingDataBase != null && meetingDataBase.getLocalUser() != null) {
            return meetingDataBase.getLocalUser().getAgoraUserId();
        } else {
            return -1;
        }
    }

    /**
     * Only changes how later payload binds behave; it triggers no redraw itself.
     */
    public void setNetConnected(boolean connected) {
        this.isNetConnected = connected;
    }

    /**
     * 重建userList：发言申请成员、其余已参会成员、未参会成员
     */
    private void _resetDataAndRefreshViewInner(ArrayList<SpeakApplyUser> newApplySpeakList) {
        // A null list aborts and keeps the old rows, while an empty list still rebuilds, just with
        // no applicant section.
        if (newApplySpeakList == null) {
            return;
        }

        if (meetingDataBase == null) {
            return;
        }

        userList.clear();

        userList.addAll(newApplySpeakList);

        // Applicant keys are collected so a joined user who applied appears only once, in the
        // applicant section.
        HashSet<String> newApplySpeakKeys = new HashSet<>();
        for (SpeakApplyUser user : newApplySpeakList) {
            if (user != null) {
                newApplySpeakKeys.add(user.getCombUserUniqueKey());
            }
        }

        // Copied so that removing applicants below does not alter the list held by
        // MeetingDataBase.
        List<CombUser> combineUserList = new ArrayList<>(meetingDataBase.getCombineUserList());
        //先把已经在申请列表中的成员移除
        if (newApplySpeakList.size() > 0) {
            Iterator<CombUser> iterator = combineUserList.listIterator();
            while (iterator.hasNext()) {
                CombUser nextCombUser = iterator.next();
                if (newApplySpeakKeys.contains(nextCombUser.getCombUserUniqueKey())) {
                    iterator.remove();
                }
            }
        }
        userList.addAll(combineUserList);

        //最后加入未参会成员
        userList.addAll(new ArrayList<>(meetingDataBase.getUnJoinedUserList()));
        // Full refresh, since any position and section edge may have changed.
        notifyDataSetChanged();
    }

    /**
     * Removes only the first match and returns it, or null when none matched; with isNeedNotify
     * false the list changes but the view is not told.
     */
    private CombUser removeUser(String combUserUniqueKey, boolean isNeedNotify) {
        if (userList != null) {
            for (int i=0 ; i < userList.size() ; i++) {
                IRecyclerItemType itemType = userList.get(i);
                if (itemType instanceof CombUser) {
                    if (TextUtils.equals(((CombUser) itemType).getCombUserUniqueKey(), combUserUniqueKey)) {
                        userList.remove(i);
                        if (isNeedNotify) {
                            notifyItemRemoved(i);
                            notifyItemRangeChanged(0, userList.size(), 262144);
                        }
                        return (CombUser) itemType;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same removal rule as removeUser, matched on the unjoined user id.
     */
    private MeetingUnjoinedUser removeUnJoinedUser(long wpsUserId, boolean isNeedNotify) {
        if (userList != null) {
            for (int i=0 ; i < userList.size() ; i++) {
                IRecyclerItemType itemType = userList.get(i);
                if (itemType instanceof MeetingUnjoinedUser) {
                    if (((MeetingUnjoinedUser) itemType).getWpsUserId() == wpsUserId) {
                        userList.remove(i);
                        if (isNeedNotify) {
                            notifyItemRemoved(i);
                            notifyItemRangeChanged(0, userList.size(), 262144);
                        }
                        return (MeetingUnjoinedUser) itemType;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Maps apply-speak beans to SpeakApplyUser rows in bean order, copying the apply record id and
     * time onto a wrapper around the matching CombUser. Null beans and beans whose user id finds
     * no combined user are skipped; input that fails isListValid yields an empty list, never null.
     */
    private ArrayList<SpeakApplyUser> transform(List<ApplySpeakListBus.Data.DataBean> applySpeakListBean) {
        ArrayList<SpeakApplyUser> speakApplyUsers = new ArrayList<>();
        if (CommonUtil.isListValid(applySpeakListBean)) {
            for (ApplySpeakListBus.Data.DataBean bean: applySpeakListBean) {
                if (bean != null) {
                    CombUser combUser = meetingDataBase.getCombUserByWpsUserId(bean.getWpsUserId());
                    if (combUser != null) {
                        SpeakApplyUser speakApplyUser = new SpeakApplyUser(combUser);
                        speakApplyUser.applyRecordId = bean.getApplyRecordId();
                        speakApplyUser.applyTime = bean.getApplyTime();
                        speakApplyUsers.add(speakApplyUser);
                    }
                }
            }
        }
        return speakApplyUsers;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.meetingsdk_user_list_item, parent, false);
            return new UserViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.meetingsdk_user_unjoined_list_item, parent, false);
            return new UnJoinedUserViewHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.meetingsdk_user_speak_apply_list_item, parent, false);
            return new SpeakApplyUserViewHolder(view);
        }

        return null;
    }

    /**
     * Left empty because RecyclerView routes binds through the payload overload below, which
     * handles both full and partial binds.
     */
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {

    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        // While disconnected, payload-only rebinds are skipped, so rows keep the title and
        // background they last showed. Full binds still run so recycled rows show their own data.
        if (!isNetConnected && !payloads.isEmpty()) {
            return;
        }

        if (CommonUtil.isListNull(userList)) {
            return;
        }

        // Skips positions that no longer exist in the list when the bind arrives.
        if (position > userList.size() - 1 || position < 0) {
            return;
        }

        int type = userList.get(position).getItemType();
        boolean isTop = isTop(position);
        boolean isBottom = isBottom(position);
        if (payloads.isEmpty()) {
            LogUtil.d(TAG, "onBindViewHolder | type = 0");
            bindViewData(holder, position, type, isTop, isBottom);
        } else {
            // Payloads are merged by OR so several queued partial updates act as one; 0x40000 sent
            // twice still yields 0x40000. Non-Integer payloads are ignored.
            int flag = 0;
            for (Object obj : payloads) {
                if (obj instanceof Integer) {
                    flag |= (int)obj;
                }
            }
            LogUtil.d(TAG, "onBindViewHolder | type = " + LogHelper.INSTANCE.getRefreshType(flag));
            // Only the appearance flag is handled; a payload without it leaves the row untouched.
            if ((flag & 0x40000) != 0 && holder instanceof ViewHolderAppearanceInterface) {
                ViewHolderAppearanceInterface viewHolder = (ViewHolderAppearanceInterface) holder;
                handleTitle(viewHolder, position, type, isTop, isBottom);
                handleBg(viewHolder, position, isTop, isBottom);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns -1 for an empty list.
        if (userList != null && userList.size() > 0) {
            IRecyclerItemType itemType = userList.get(position);
            return itemType.getItemType();
        } else {
            return -1;
        }
    }

    @Override
    public int getItemCount() {
        if (userList == null || userList.size() == 0) {
            return 0;
        } else {
            return userList.size();
        }
    }

    /**
     * A row ends its section when it is the last row, a joined row followed by an unjoined row, or
     * an applicant followed by a joined row. For [applicant, joined, joined, unjoined], positions
     * 0, 2 and 3 are bottoms and 1 is not.
     */
    private boolean isBottom(int position) {
        int size = userList.size();
        int lastPosition = size - 1;
        if (position == lastPosition) {
            return true;
        }

        if (position < size - 1) {
            if (isJoinedUser(position) && isUnJoinedUser(position + 1)) {
                return true;
            }

            return isApplySpeakUser(position) && isJoinedUser(position + 1);
        }

        return false;
    }

    /**
     * Mirror of isBottom: position 0, an unjoined row after a joined row, or a joined row after an
     * applicant. In the same four-row example positions 0, 1 and 3 are tops.
     */
    private boolean isTop(int position) {
        int size = userList.size();

        if (position == 0) {
            return true;
        }

        if (position < size && position >= 1) {
            if (isUnJoinedUser(position) && isJoinedUser(position - 1)) {
                return true;
            }

            return isJoinedUser(position) && isApplySpeakUser(position - 1);
        }

        return false;
    }

    /**
     * Full bind order is row data first, then title and background, then click wiring chosen by
     * which interfaces the holder implements. Listeners are set on each full bind, not when the
     * holder is created.
     */
    public void bindViewData(@NonNull BaseViewHolder holder, int position, int type, boolean isTop, boolean isBottom) {
        handleViewData(holder, position, type);

        if (holder instanceof ViewHolderAppearanceInterface) {
            ViewHolderAppearanceInterface viewHolder = (ViewHolderAppearanceInterface) holder;
            handleTitle(viewHolder, position, type, isTop, isBottom);
            handleBg(viewHolder, position, isTop, isBottom);
        }

        if (holder instanceof ViewHolderClickInterface) {
            ViewHolderClickInterface viewHolder = (ViewHolderClickInterface) holder;
            setMoreIconListener(viewHolder);
            setNickNameClick(viewHolder);
        }

        if (holder instanceof ViewHolderRaiseHandInterface) {
            ViewHolderRaiseHandInterface viewHolder = (ViewHolderRaiseHandInterface) holder;
            // The first listener passes false and the second true to clickRaiseHandMenu; both read
            // menuCallback at click time, so they go quiet after clear().
            viewHolder.setClickCallback((user, view) -> {
                if (menuCallback != null) {
                    menuCallback.clickRaiseHandMenu(false, user);
                }
            }, (user, view) -> {
                if (menuCallback != null) {
                    menuCallback.clickRaiseHandMenu(true, user);
                }
            });
        }
    }

    private void setMoreIconListener(ViewHolderClickInterface viewHolder) {
        // The menu is built at click time from the tapped user and MeetingDataBase. The helper is
        // captured once for building, while the item callback re-reads the field, so a pick made
        // after clear() is dropped.
        viewHolder.setMoreClickListener((baseUser, view) -> {
            if (popMenuTool != null) {
                MenuHelper helper = menuHelper;
                if (helper != null) {
                    popMenuTool.setDataList(helper.createMoreMenu(baseUser, meetingDataBase))
                            .setClickCallback((menuBean1, view1) -> {
                                if (menuHelper != null) {
                                    menuHelper.handleByMenu(baseUser, menuBean1, null);
                                }
                            })
                            .createUserPopMenu()
                            .showPopUpMenu(view,
                                    !MeetingSDKApp.getInstance().isPad() && AppUtil.isLand(popMenuTool.getActivity()));
                }
            }
        });
    }

    private void setNickNameClick(ViewHolderClickInterface viewHolder) {
        viewHolder.setNickNameClickListener((baseUser, view) -> {
            if (menuCallback != null) {
                menuCallback.clickNickName(baseUser);
            }
        });
    }

    /**
     * Camera and audio icons dispatch through MenuHelper.handleByMenuId with the fixed ids 10 and
     * 0; only joined rows get these listeners, from handleViewData.
     */
    private void setDeviceIconClickListener(ViewHolderClickInterface viewHolder) {
        viewHolder.setCameraClickListener((baseUser, view) -> {
            if (menuHelper != null) {
                menuHelper.handleByMenuId(baseUser, 10, null);
            }
        });

        viewHolder.setAudioClickListener((baseUser, view) -> {
            if (menuHelper != null) {
                menuHelper.handleByMenuId(baseUser, 0, null);
            }
        });
    }

    /**
     * The item type decides the cast of both row and holder, so a type must pair with the holder
     * onCreateViewHolder built for it. Joined rows also get a volume, which is -1 when the latest
     * snapshot has no entry for the user.
     */
    public void handleViewData(@NonNull BaseViewHolder holder, int position, int type) {
        if (type == 0) {
            CombUser combUser = (CombUser) userList.get(position);
            ((UserViewHolder) holder).setViews(combUser);
            ((UserViewHolder) holder).fillViewByJoinedUser(combUser, meetingDataBase);

            setDeviceIconClickListener(((UserViewHolder) holder));

            if (combUser != null) {
                MeetingUserBean audioUser = combUser.getAudioUser();
                if (audioUser != null) {
                    int volume = getVolume(audioUser.getAgoraUserId());
                    ((UserViewHolder) holder).setAudioVolume(volume, combUser);
                }
            }
        } else if (type == 2) {
            MeetingUnjoinedUser unjoinedUser = (MeetingUnjoinedUser) userList.get(position);
            ((UnJoinedUserViewHolder) holder).setViews(unjoinedUser);
            ((UnJoinedUserViewHolder) holder).fillViewByUnJoinedUser(unjoinedUser, meetingDataBase.isHost());
        } else if (type == 3) {
            SpeakApplyUser speakApplyUser = (SpeakApplyUser) userList.get(position);
            ((SpeakApplyUserViewHolder) holder).setViews(speakApplyUser);
        }
    }

    /**
     * 处理成员列表标题显示，标题显示在列表顶部
     *
     * @param viewHolder recyclerView Item
     * @param position recyclerView 位置
     * @param type 类型 参会成员 未参会成员 发言申请列表
     * @param isTop 该items是否处在列表顶部 处在顶部才处理标题
     * @param isBottom 该items是否处在列表底部
     */
    public void handleTitle(ViewHolderAppearanceInterface viewHolder, int position, int type, boolean isTop, boolean isBottom) {
        if (viewHolder == null || position >= userList.size()) {
            return;
        }

        int joinedSize = 0;
        if (meetingDataBase != null) {
            // Header counts are read from MeetingDataBase, not from userList; both stay 0 without
            // a data base.
            joinedSize = meetingDataBase.getCombineUserNums();
        }

        int unJoinedSize = 0;
        if (meetingDataBase != null) {
            unJoinedSize = meetingDataBase.getUnJoinedListSize();
        }

        // A title shows only on a section's top row: for applicants always, for joined or unjoined
        // rows only when both groups are non-empty. With 5 joined, 0 unjoined and no applicants
        // the joined section has no header; with 5 and 2 both sections get one.
        boolean showTitle = position < userList.size() && position >= 0 && isTop && (isApplySpeakUser(position) || joinedSize > 0 && unJoinedSize > 0);
        if (showTitle) {
            String title = "";
            if (type == 0) {
                title = "已参会（" + joinedSize + "）";
            } else if (type == 2) {
                title = "未参会（" + unJoinedSize + "）";
            } else if (type == 3) {
                // The applicant count comes from DataEngine, not from the applicant rows in
                // userList.
                int applySpeakCount = DataEngine.INSTANCE.getDataHelper().getApplySpeakListCount();
                title = applySpeakCount + "位成员申请发言";
            }

            viewHolder.setTitle(title);
        }
    }

    public void handleBg(ViewHolderAppearanceInterface viewHolder, int position, boolean isTop, boolean isBottom) {
        // The divider hides only on a section's last row; both edge flags are passed on to the
        // holder's body background.
        boolean showLine = !isBottom;

        viewHolder.setLine(showLine);
        viewHolder.setBodyBg(isTop, isBottom);
    }

    /**
     * Any failed lookup, such as an index past either end, reads as false, which lets isTop and
     * isBottom probe neighbors without bounds checks; the two helpers below follow the same rule.
     */
    private boolean isUnJoinedUser(int position) {
        try {
            IRecyclerItemType itemType = userList.get(position);
            return itemType.getItemType() == 2;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isJoinedUser(int position) {
        try {
            IRecyclerItemType itemType = userList.get(position);
            return itemType.getItemType() == 0;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isApplySpeakUser(int position) {
        try {
            IRecyclerItemType itemType = userList.get(position);
            return itemType.getItemType() == 3;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the first matching entry's volume, where uid 0 matches the local user's id, or -1
     * when there is no snapshot or no match.
     */
    private int getVolume(int agoraUserId) {
        if (audioVolumeInfos != null) {
            for (KSRTCAudioVolumeInfo volumeInfo : audioVolumeInfos) {
                if (volumeInfo.uid == agoraUserId || (volumeInfo.uid == 0 &&
                        getLocalAgoraId() == agoraUserId)) {
                    return volumeInfo.volume;
                }
            }
        }

        return -1;
    }

    /**
     * Closes the pop-up only; unlike clear() it keeps the callbacks, so the list stays
     * interactive.
     */
    public void dismissAllDialog() {
        if (popMenuTool != null) {
            popMenuTool.dismiss();
        }
    }
}
