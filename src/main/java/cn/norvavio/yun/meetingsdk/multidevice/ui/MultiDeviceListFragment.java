/*
 * Shows the devices linked to the local user in a meeting as an expandable list. From it the user
 * can move audio and video ownership between devices, change a device's layout mode, and make
 * devices leave. Rows come from DataEngine's multi-device observer and the meeting view model.
 * They pass through transDataList, which builds and sorts them, then mergeDeviceLists, which keeps
 * expand state, then postDeviceList into the adapter. Switch and click callbacks change the
 * adapter's beans inside deviceList.post. syncAudioOwner and updateVideoIfNeeded then compare the
 * adapter's owners with the cached ids and call the engine only on change. newInstance must set
 * the static meetingEngine and entryAction before onCreate, which uses entryAction to choose
 * leaveMode.
 */
package cn.norvavio.yun.meetingsdk.multidevice.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBean;
import cn.norvavio.yun.meeting.common.bean.bus.MultiLinkDeviceEvent;
import cn.norvavio.yun.meeting.common.bean.config.FunctionConfigManager;
import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meetingbase.util.AppUtil;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingbase.util.ToastUtil;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.common.base.animBase.BaseAnimFragment;
import cn.norvavio.yun.meetingsdk.common.widget.TvViewModeSelectView;
import cn.norvavio.yun.meetingsdk.multidevice.bean.MultiDeviceListBean;
import cn.norvavio.yun.meetingsdk.multidevice.bean.MultiLinkDeviceModel;
import cn.norvavio.yun.meetingsdk.multidevice.view.MultiDeviceManagerListAdapter;
import cn.norvavio.yun.meetingsdk.ui.dialog.HostChangePanelPopupWindow;
import cn.norvavio.yun.meetingsdk.ui.dialog.MeetingCommonDialog;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine;
import cn.norvavio.yun.meetingsdk.ui.viewmodel.MeetingDataViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 设备管理列表
 */
public class MultiDeviceListFragment extends BaseAnimFragment implements CompoundButton.OnCheckedChangeListener, TvViewModeSelectView.LayoutModeSelectListener {
    private static final String TAG = "MultiDeviceListFragment";
    // 1 离开会议，0，主会议详情中的设备管理
    public int leaveMode = 0;
    /**
     * Scan button, shown only when leaveMode is 0 and FunctionConfigManager reports function 25
     * available; clicks go to the engine's onClickScanTv.
     */
    public ImageView scanView;
    public TextView titleView;
    /**
     * Warning banner; showWarnTip hides it for empty text and shows it otherwise.
     */
    public TextView warnTipView;
    /**
     * Every data change, including refreshes, owner toggles and expand clicks, runs through this
     * view's post queue, so changes are applied one after another on the UI thread.
     */
    public RecyclerView deviceList;
    public ConstraintLayout container;
    public MultiDeviceManagerListAdapter adapter;
    /**
     * Audio owner user id last reported or sent to the engine, empty for none. syncAudioOwner
     * compares against it so the engine is called only on a change. transDataList resets it on
     * each rebuild.
     */
    public volatile String audioUserId;
    /**
     * Camera owner counterpart of audioUserId, compared in updateVideoIfNeeded.
     */
    public volatile String videoUserId;
    public HostChangePanelPopupWindow hostChangePopup;
    /**
     * Leave button, visible only when leaveMode is 1; it stays clickable when dimmed.
     */
    public Button leaveButton;
    /**
     * Static, so every instance shares it: newInstance sets it and onDestroyView clears it, and
     * each use checks for null.
     */
    public static IMeetingEngine meetingEngine;
    /**
     * Read once in onCreate to choose leaveMode, then reset to empty so a later instance does not
     * inherit it.
     */
    public static String entryAction;

    @Override
    public void begin2Show() {
        setAnimaDirection(0);
        super.begin2Show();
    }

    /**
     * Both arguments go into static fields rather than a Bundle, so this must run before the
     * fragment's onCreate.
     */
    public static MultiDeviceListFragment newInstance(IMeetingEngine meetingEngine, String entryAction) {
        MultiDeviceListFragment multiDeviceListFragment = new MultiDeviceListFragment();
        MultiDeviceListFragment.meetingEngine = meetingEngine;
        MultiDeviceListFragment.entryAction = entryAction;
        return multiDeviceListFragment;
    }

    /**
     * Needs deviceList from initViews. The adapter gets leaveMode at construction, so leaveMode
     * must already be set, and the fragment registers as its click, switch and layout-mode
     * listener.
     */
    public void initData() {
        Context context = getContext();
        if (null == context) {
            return;
        }
        adapter = new MultiDeviceManagerListAdapter(leaveMode, getContext());
        adapter.setOnItemClickListener(this);
        adapter.setOnCheckedChangeListener(this);
        adapter.setViewModeListener(this);
        if (null != deviceList) {
            deviceList.setLayoutManager(new LinearLayoutManager(getActivity()));
            deviceList.setAdapter(adapter);
        }
    }

    /**
     * Uses container found in initViews as both the animated panel and the root view.
     */
    public void initGestureView(){
        setAnimPanel(container);
        setRootView(container);
    }

    public void initViews(View view) {
        ImageView backView = view.findViewById(R.id.iv_back);
        backView.setOnClickListener((v) -> {
            if (null != getFragmentManager()) {
                getFragmentManager().popBackStack();
            }
        });
        container = view.findViewById(R.id.cl_container);
        // On pads the panel height is capped; onConfigurationChanged reapplies it after a
        // configuration change.
        if (MeetingSDKApp.getInstance().isPad()) {
            setMaxHeight(container);
        }
        titleView = view.findViewById(R.id.tv_title);
        deviceList = view.findViewById(R.id.rv_link_device);
        warnTipView = view.findViewById(R.id.tv_warn_tip);
        scanView = view.findViewById(R.id.iv_tv_scan);

        if (leaveMode == 0 && FunctionConfigManager.getInstance().isFuncAvailable(25)) {
            scanView.setVisibility(View.VISIBLE);
            scanView.setOnClickListener(this);
        } else {
            scanView.setVisibility(View.GONE);
        }

        leaveButton = view.findViewById(R.id.bt_leave);
        if (leaveMode == 0) {
            leaveButton.setVisibility(View.GONE);
        } else {
            leaveButton.setVisibility(View.VISIBLE);
            leaveButton.setOnClickListener(this);
        }
    }

    @SuppressLint("SetTextI18n")
    public final void updateTitleCount() {
        if (null == titleView || null == adapter) {
            return;
        }
        // In leave mode transDataList drops the local device, so it is counted back in: two listed
        // devices show as 设备管理（3）.
        int count = adapter.getItemCount();
        if (leaveMode == 1) {
            count++;
        }
        titleView.setText("设备管理（" + count + "）");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        //防止被动触发
        if (null == buttonView || !buttonView.isPressed()) {
            LogUtil.d(TAG, "onCheckedChanged | cur is click passive");
            return;
        }

        // The switch tag must hold the row position as an Integer; a missing or wrong tag throws,
        // and the exception is only logged.
        try {
            if (buttonView.getId() == R.id.switch_audio) {
                int pos = (int) buttonView.getTag();
                switchAudio2(pos, isChecked);
            } else if (buttonView.getId() == R.id.switch_video) {
                int pos = (int) buttonView.getTag();
                switchVideo2(pos, isChecked);
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "onCheckedChanged | e = " + e);
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        if (null == v) {
            return;
        }

        try {
            if (v.getId() == R.id.rl_head) {
                // 点击head切换展开状态
                int position = (int) v.getTag();
                if (null != deviceList) {
                    // Posted so the toggle runs on the UI thread against the adapter's list as it
                    // is then.
                    deviceList.post(() -> {
                        if (null == adapter) {
                            return;
                        }
                        MultiDeviceListBean bean = adapter.getItem(position);
                        if (bean != null) {
                            boolean isExpand = !bean.isExpand();
                            LogUtil.d(TAG, "onClick Head | position = " + position + "    isExpand = " + isExpand);

                            // Accordion behaviour: expanding a row collapses every other row, so
                            // tapping row 2 while row 0 is open leaves only row 2 expanded.
                            // Collapsing changes only the tapped row.
                            if (isExpand) {
                                List<MultiDeviceListBean> list = adapter.getDataList();
                                if (list != null && list.size() > 0) {
                                    for (int i = 0; i < list.size(); i++) {
                                        if (i == position) {
                                            list.get(i).setExpand(true);
                                        } else {
                                            list.get(i).setExpand(false);
                                        }
                                    }
                                }
                            } else {
                                bean.setExpand(false);
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            LogUtil.d(TAG, "onClick Head | position = " + position + "  bean is null");
                        }
                    });
                }
            } else if (v.getId() == R.id.rl_leave) {
                // 离开会议
                if (null == adapter) {
                    return;
                }

                int position = (int) v.getTag();
                MultiDeviceListBean bean = adapter.getItem(position);
                if (null == bean) {
                    return;
                }
                String leaveTip = "";
                // Any audio owner gets the audio-and-video tip and a video-only owner gets the
                // video tip; only a row owning neither reaches the confirm dialog.
                if ((bean.isAudioOwner() && bean.isVideoOwner()) || bean.isAudioOwner()) {
                    leaveTip = "请先将音视频切换给其他设备";
                } else if (bean.isVideoOwner()) {
                    leaveTip = "请先将视频切换给其他设备";
                }
                if (TextUtils.isEmpty(leaveTip)) {
                    MeetingCommonDialog.Builder builder = new MeetingCommonDialog.Builder();
                    builder.setTitle("离开会议")
                            .setMsg("是否确定让" + bean.getName() + "离开会议")
                            .setNegative("取消").setPositive("确定")
                            .setMeetingCommonDialogListener(new MeetingCommonDialog.MeetingCommonDialogListener() {
                                @Override
                                public void onClickNegative() {
                                    dismiss();
                                }

                                @Override
                                public void onClickPositive() {
                                    dismiss();
                                    // The local device leaves through handleLeaveMeeting, which
                                    // may ask for a host transfer and clears cached meeting data.
                                    // Another device is only sent a leave notification with its
                                    // user id.
                                    if (bean.isOwner()) {
                                        handleLeaveMeeting();
                                    } else {
                                        // 通知该设备离开会议
                                        MultiLinkDeviceEvent.Companion.sendNotificationLeaveMeeting(bean.getUserId());
                                    }
                                }
                            });
                    MeetingCommonDialog dialog = builder.build();
                    dialog.show(getFragmentManager(), "MeetingCommonDialog");
                } else {
                    ToastUtil.showCenterToast(leaveTip);
                }
            } else if (v.getId() == R.id.iv_tv_scan) {
                // The engine is null after onDestroyView, so the scan click then does nothing.
                if (null != meetingEngine) {
                    meetingEngine.onClickScanTv();
                }
            } else if (v.getId() == R.id.rl_audio) {
                // Row clicks on the audio and video areas are only logged; ownership changes come
                // through onCheckedChanged.
                LogUtil.d(TAG, "audio switch click");
            } else if (v.getId() == R.id.rl_video) {
                LogUtil.d(TAG, "video switch click");
            } else if (v.getId() == R.id.bt_leave) {
                // 点击离开会议
                LogUtil.d(TAG, "click leave");
                // The same getLeaveTip check as refreshLeaveTip decides whether to leave now or
                // show the reason in the banner.
                String tipText = getLeaveTip();
                if (TextUtils.isEmpty(tipText)) {
                    handleLeaveMeeting();
                } else {
                    showWarnTip(tipText);
                }
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "onClick | e = " + e);
        }

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(MeetingSDKApp.getInstance().isPad()){
            setMaxHeight(container);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so leaveMode is fixed before views and the adapter
        // are built from it.
        if (!TextUtils.isEmpty(entryAction) && entryAction.equals("leave_meeting")) {
            leaveMode = 1;
        }
        entryAction = "";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = null;
        if (null != inflater) {
            // Inflated without a parent. initViews must run before initData, which attaches the
            // adapter to deviceList, and before initGestureView, which needs container.
            inflate = inflater.inflate(R.layout.meetingsdk_fragment_multidevice, null);
        }
        if (null != inflate) {
            initViews(inflate);
            initData();
            initGestureView();
        }
        return inflate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the shared engine so later callbacks find null and return; a new instance needs
        // newInstance again.
        meetingEngine = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Showing a hidden fragment reruns onResume, which adds nothing beyond the base class.
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without an engine or view model no observers are registered and the list stays empty.
        if (meetingEngine == null || meetingEngine.getMeetingVM() == null) {
            return;
        }

        MeetingDataViewModel vm = meetingEngine.getMeetingVM();

        // Each update from DataEngine is rebuilt and merged with the rows on screen so expand
        // states survive. The refresh is posted twice, once here and once inside postDeviceList.
        DataEngine.INSTANCE.getDataHelper().observerMultiDeviceList(getViewLifecycleOwner(), (List<MeetingUserBean> bean) -> {
            if (null == deviceList) {
                return;
            }

            deviceList.post(() -> {
                if (null == adapter) {
                    return;
                }
                Log.d(TAG, "observerMultiDeviceList()");

                List<MultiDeviceListBean> oldList = adapter.getDataList();
                List<MultiDeviceListBean> newList = transDataList(bean, true);
                List<MultiDeviceListBean> mergeList = mergeDeviceLists(oldList, newList);
                postDeviceList(mergeList);
            });
        });

        // Initial fill from the view model's current list, without merging, so the first sorted
        // row starts expanded.
        if (deviceList != null) {
            deviceList.post(new Runnable() {
                @Override
                public void run() {
                    postDeviceList(transDataList(vm.getMultiDeviceList(), true));
                }
            });
        }

        // Device status warnings appear only in the in-meeting mode; in leave mode refreshLeaveTip
        // drives the banner.
        if (leaveMode == 0) {
            // 观察自己设备的状态显示
            vm.getDataRepository().getRtcDeviceUserStatusData().observe(getViewLifecycleOwner(), this::onRtcStatusChanged);
            showWarnTip(getWarnText(vm.getRtcDeviceUserStatus()));
        }
    }

    /**
     * Status 1, 2 and 3 give the offline tip and 7, 8 and 9 the no-device tip, each with the
     * audio, video or audio-and-video argument in that order. Any other status gives an empty
     * string, which hides the banner.
     */
    public final String getWarnText(int status) {
        String warnText = "";
        switch (status) {
            case 1:
                warnText = getStringByRsId(R.string.meetingsdk_multi_device_offline_tip, "音频");
                break;
            case 2:
                warnText = getStringByRsId(R.string.meetingsdk_multi_device_offline_tip, "视频");
                break;
            case 3:
                warnText = getStringByRsId(R.string.meetingsdk_multi_device_offline_tip, "音视频");
                break;
            case 7:
                warnText = getStringByRsId(R.string.meetingsdk_multi_device_no_device_tip, "音频");
                break;
            case 8:
                warnText = getStringByRsId(R.string.meetingsdk_multi_device_no_device_tip, "视频");
                break;
            case 9:
                warnText = getStringByRsId(R.string.meetingsdk_multi_device_no_device_tip, "音视频");
                break;
            default:
                break;
        }
        return warnText;
    }

    /**
     * A null status is ignored, so the banner keeps its previous text.
     */
    private void onRtcStatusChanged(Integer status) {
        if (null == status) {
            LogUtil.d(TAG, "RtcDeviceUserStatus refresh is null");
            return;
        }
        LogUtil.d(TAG, "RtcDeviceUserStatus refresh is" + status);
        String text = getWarnText(status);
        showWarnTip(text);
    }

    public void showWarnTip(String text) {
        // isAdded stops observer or posted callbacks that arrive after the fragment is detached
        // from touching the view.
        if (!isAdded() || null == warnTipView) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            warnTipView.setVisibility(View.GONE);
        } else {
            warnTipView.setVisibility(View.VISIBLE);
            warnTipView.setText(text);
        }
    }

    /**
     * A null list or adapter drops the update; otherwise the refresh is queued behind earlier
     * posted work.
     */
    public final void postDeviceList(List<MultiDeviceListBean> list) {
        if (null == deviceList || null == adapter) {
            return;
        }

        deviceList.post(() -> refreshDeviceList(list));
    }

    /**
     * Relies on postDeviceList having checked the adapter. In leave mode each refresh also
     * recomputes the leave tip and button dimming, since ownership may have moved.
     */
    private void refreshDeviceList(List<MultiDeviceListBean> list) {
        adapter.setDataList(list);
        adapter.notifyDataSetChanged();
        updateTitleCount();
        if (leaveMode != 0) {
            refreshLeaveTip();
        }
    }

    /**
     * Used by the dialog listeners' cancel path to redraw after a bean flag changed.
     */
    public final void notifyAdapterChanged() {
        if (null == deviceList) {
            return;
        }
        deviceList.post(new Runnable() {
            @Override
            public void run() {
                if (null == adapter) {
                    return;
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Carries expand state from the rows on screen into a freshly built list. Matched rows keep
     * their on-screen order, so a same-size update that matches every row is not re-sorted.
     */
    public final List<MultiDeviceListBean> mergeDeviceLists(List<MultiDeviceListBean> currentList,
                                                            List<MultiDeviceListBean> newList) {
        // A missing list or a changed count returns newList untouched, keeping transDataList's
        // sort and its expanded first row.
        if (null == currentList || null == newList) {
            return newList;
        }
        if (currentList.size() != newList.size()) {
            return newList;
        }

        // Matching uses indexOf and so depends on MultiDeviceListBean.equals. Expand flags are
        // written into the new beans, and old rows that are absent from the new list are dropped.
        List<MultiDeviceListBean> tempListBeans = new ArrayList<>();
        for (MultiDeviceListBean bean : currentList) {
            int index = newList.indexOf(bean);
            if (index != -1) { // 只导出存在的
                // newList 中的expand取值 currentList 中的expand值
                newList.get(index).setExpand(bean.isExpand());

                tempListBeans.add(newList.get(index));
            }
        }
        if (tempListBeans.size() == newList.size()) {
            return tempListBeans;
        }
        // Unmatched new rows are appended. One is expanded only if nothing matched. With old [A
        // expanded, B] and new [B, C], B keeps its collapsed state, C is appended collapsed, and
        // no row ends up expanded.
        for (MultiDeviceListBean bean : newList) {
            int index = tempListBeans.indexOf(bean);
            if (index == -1) {
                if (tempListBeans.size() == 0) {
                    bean.setExpand(true);
                } else {
                    bean.setExpand(false);
                }
                tempListBeans.add(bean);
            }
        }
        return tempListBeans;
    }

    /**
     * Returns an empty list when the engine is missing or the input is null or empty. As a side
     * effect it resets audioUserId and videoUserId to the owners found in this list, or to empty
     * when none is found.
     */
    public final List<MultiDeviceListBean> transDataList(List<MeetingUserBean> tempList, boolean needQuiet) {
        audioUserId = "";
        videoUserId = "";
        List<MultiDeviceListBean> list = new ArrayList<>();

        if (meetingEngine == null) {
            return list;
        }
        if (tempList == null || tempList.size() == 0) {
            return list;
        }
        for (MeetingUserBean item : tempList) {
            // 从“离开会议”页进入时，不展示自己的设备
            if (leaveMode == 1 && TextUtils.equals(item.getUserId(), MeetingSDKApp.getInstance().getLocalUserId())) {
                continue;
            }
            // Mic, speaker and camera states 3 and 4 count as unusable; audio counts as usable
            // only when both mic and speaker are usable.
            boolean isMicAble = item.getMicState() != 3 && item.getMicState() != 4;
            boolean isSpeakAble = item.getSpeakerState() != 3 && item.getSpeakerState() != 4;
            boolean isAudioAble = isMicAble && isSpeakAble;
            boolean isCameraAble = item.getCameraState() != 3 && item.getCameraState() != 4;
            // Ownership is read from the view model's current audio and camera users by user id;
            // earlier rows are not consulted.
            boolean isAudioOwner = meetingEngine.getMeetingVM().getAudioUser() != null && TextUtils.equals(meetingEngine.getMeetingVM().getAudioUser().getUserId(), item.getUserId());
            boolean isVideoOwner = meetingEngine.getMeetingVM().getCameraUser() != null && TextUtils.equals(meetingEngine.getMeetingVM().getCameraUser().getUserId(), item.getUserId());
            MultiDeviceListBean deviceBean = new MultiDeviceListBean(
                    item.getUserId(), item.getDeviceId(), false, MultiLinkDeviceModel.getDeviceType(item.getDeviceType()),
                    item.getDeviceName(), TextUtils.equals(item.getUserId(), MeetingSDKApp.getInstance().getLocalUserId()),
                    isAudioAble, isAudioOwner, isCameraAble, isVideoOwner, item.getLayoutMode(),
                    isMicAble, isSpeakAble);
            if (deviceBean.isAudioOwner()) {
                audioUserId = deviceBean.getUserId();
            }
            if (deviceBean.isVideoOwner()) {
                videoUserId = deviceBean.getUserId();
            }
            list.add(deviceBean);
        }

        // With needQuiet the audio owner sorts first, then the video owner, then device type; the
        // first row after sorting is the one expanded.
        if (needQuiet) {
            Collections.sort(list, (o1, o2) -> compareDevices(o1, o2));
        }

        LogUtil.d(TAG, "transDataList | curAudioUserId = " + audioUserId + "    curVideoUserId = " + videoUserId);

        if (list.size() > 0) {
            list.get(0).setExpand(true);
        }
        return list;
    }

    /**
     * 排序优先级：音频 > 视频 > 设备类型映射值大的排前面
     */
    private int compareDevices(MultiDeviceListBean o1, MultiDeviceListBean o2) {
        if (o1 == null || o2 == null) {
            return 0;
        }
        if (o1.isAudioOwner() && !o2.isAudioOwner()) {
            return -1;
        }

        if (!o1.isAudioOwner() && o2.isAudioOwner()) {
            return 1;
        }

        if (o1.isVideoOwner() && !o2.isVideoOwner()) {
            return -1;
        }

        if (!o1.isVideoOwner() && o2.isVideoOwner()) {
            return 1;
        }

        // For rows with equal ownership, the larger mapDeviceType value comes first. For non-owner
        // types 1 and 4 the values are 1 and 3; Integer.compare(3, 1) is 1, so the type 4 row
        // sorts ahead.
        int value1 = mapDeviceType(o1.getType());
        int value2 = mapDeviceType(o2.getType());
        return Integer.compare(value2, value1);
    }

    /**
     * Ranks raw types 3, 1, 2 and 4 as 0 to 3; any other type gets -1 and sorts after all of them.
     */
    public final int mapDeviceType(int type) {
        if (type == 3) {
            return 0;
        } else if (type == 1) {
            return 1;
        } else if (type == 2) {
            return 2;
        } else if (type == 4) {
            return 3;
        }
        return -1;
    }

    /**
     * Turning the switch on for a row with usable audio posts an exclusive owner change and an
     * engine sync. Without usable audio it first opens a dialog, and AudioOwnerDialogListener
     * applies the same change on confirm. Turning the switch off clears only this row's flag.
     */
    public final void switchAudio2(int position, boolean isOpen) {
        LogUtil.d(TAG, "switchAudio() called with: position = [" + position + "], isOpen = [" + isOpen + "]");
        MultiDeviceListBean bean = getDeviceAt(position);
        if (null == bean || null == adapter) {
            return;
        }
        if (isOpen) {
            if (bean.isAudioAble()) {
                if (null == deviceList) {
                    return;
                }
                deviceList.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null == adapter) {
                            return;
                        }
                        // 通知adapter更新，并通知engine
                        updateAudioOwner(bean);
                        adapter.notifyDataSetChanged();
                        syncAudioOwner();
                    }
                });
            } else {
                MeetingCommonDialog.Builder builder = new MeetingCommonDialog.Builder();
                builder.setTitle("选择音视频");
                String msg = "无可用音频设备，是否继续使用该设备音频？";
                // The message names the missing part. If both mic and speaker are missing, the
                // generic text stays. If only the mic is missing, the mic text is used; if only
                // the speaker is missing, the speaker text is used.
                if (bean.isMicAble() || bean.isSpeakAble()) {
                    if (!bean.isMicAble()) {
                        msg = "无可用麦克风，是否继续使用该设备音频？";
                    } else if (!bean.isSpeakAble()) {
                        msg = "无可用扬声器，是否继续使用该设备音频？";
                    }
                }
                builder.setMsg(msg);
                builder.setPositive("继续使用");
                builder.setNegative("取消");
                builder.setMeetingCommonDialogListener(new AudioOwnerDialogListener(this, bean));
                MeetingCommonDialog dialog = builder.build();
                dialog.show(getFragmentManager(), TAG);
            }
        } else {
            // 更新数据源，mic通知engine
            if (null == deviceList) {
                return;
            }
            deviceList.post(new Runnable() {
                @Override
                public void run() {
                    if (null == adapter) {
                        return;
                    }
                    // Only this row is cleared. If the adapter then reports no audio owner,
                    // syncAudioOwner sends an empty user id to the engine.
                    bean.setAudioOwner(false);
                    adapter.notifyDataSetChanged();
                    syncAudioOwner();
                }
            });
        }
    }

    /**
     * Ownership is exclusive: rows whose user id matches become owner and every other row is
     * cleared. An empty id or an empty list changes nothing.
     */
    public final void updateAudioOwner(MultiDeviceListBean bean) {
        // 更新mic
        String audioOwnerUserId = bean.getUserId();
        if (adapter != null && !TextUtils.isEmpty(audioOwnerUserId)) {
            List<MultiDeviceListBean> list = adapter.getDataList();
            if (list != null && list.size() > 0) {
                for (MultiDeviceListBean item : list) {
                    if (TextUtils.equals(audioOwnerUserId, item.getUserId())) {
                        item.setAudioOwner(true);
                    } else {
                        item.setAudioOwner(false);
                    }
                }
            }
        }
    }

    /**
     * Camera counterpart of switchAudio2. It uses one fixed camera message, and
     * VideoOwnerDialogListener handles that dialog's buttons.
     */
    public final void switchVideo2(int position, boolean isOpen) {
        LogUtil.d(TAG, "switchVideo() called with: position = [" + position + "], isOpen = [" + isOpen + "]");
        MultiDeviceListBean bean = getDeviceAt(position);
        if (null == bean || null == adapter) {
            return;
        }
        if (isOpen) {
            if (bean.isVideoAble()) {
                if (null == deviceList) {
                    return;
                }
                deviceList.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null == adapter) {
                            return;
                        }
                        // 通知adapter更新，并通知engine
                        updateVideoOwner(bean);
                        adapter.notifyDataSetChanged();
                        updateVideoIfNeeded();
                    }
                });
            } else {
                MeetingCommonDialog.Builder builder = new MeetingCommonDialog.Builder();
                builder.setTitle("选择音视频");
                builder.setMsg("无可用摄像头，是否继续使用该设备视频？");
                builder.setPositive("继续使用");
                builder.setNegative("取消");
                builder.setMeetingCommonDialogListener(new VideoOwnerDialogListener(this, bean));
                MeetingCommonDialog dialog = builder.build();
                dialog.show(getFragmentManager(), TAG);
            }
        } else {
            // 更新数据源，camera通知engine
            if (null == deviceList) {
                return;
            }
            deviceList.post(new Runnable() {
                @Override
                public void run() {
                    if (null == adapter) {
                        return;
                    }
                    bean.setVideoOwner(false);
                    adapter.notifyDataSetChanged();
                    updateVideoIfNeeded();
                }
            });
        }
    }

    /**
     * Same exclusive rule as updateAudioOwner, applied to the video flag.
     */
    public final void updateVideoOwner(MultiDeviceListBean bean) {
        // 更新 camera
        String audioOwnerUserId = bean.getUserId();
        if (!bean.isOwner()) {
            String deviceName = bean.getName();
        }
        if (adapter != null && !TextUtils.isEmpty(audioOwnerUserId)) {
            List<MultiDeviceListBean> list = adapter.getDataList();
            if (list != null && list.size() > 0) {
                for (MultiDeviceListBean item : list) {
                    if (audioOwnerUserId.equals(item.getUserId())) {
                        item.setVideoOwner(true);
                    } else {
                        item.setVideoOwner(false);
                    }
                }
            }
        }
    }

    /**
     * A null id reaches the engine as an empty string; nothing is sent without an engine.
     */
    public final void updateAudioData2(String userId) {
        LogUtil.d(TAG, "updateAudioData() called with: userId = [" + userId + "]");
        if (meetingEngine == null) {
            return;
        }
        if (userId == null) {
            userId = "";
        }
        meetingEngine.setAudioDevice(userId);
    }

    public final void updateVideoData2(String userId) {
        LogUtil.d(TAG, "updateVideoData() called with: userId = [" + userId + "]");
        if (meetingEngine == null) {
            return;
        }
        if (userId == null) {
            userId = "";
        }
        meetingEngine.setCameraDevice(userId);
    }

    /**
     * Needs a non-null adapter, which callers check first. If audioUserId is A and A's switch is
     * turned off, the new id is empty, so audioUserId becomes empty and setAudioDevice receives
     * the empty string. If the id is unchanged, no engine call is made.
     */
    public final void syncAudioOwner() {
        // 通知engine更新
        MultiDeviceListBean audioBean = adapter.getAudioOwner();
        boolean isAudioOn = audioBean != null;
        String newAudioUserId = "";
        if (isAudioOn) {
            newAudioUserId = audioBean.getUserId();
        }
        LogUtil.d(TAG, "switchAudio | newAudioUserId = " + newAudioUserId + "  curAudioUserId = " + audioUserId);
        if (newAudioUserId.equals(audioUserId)) {
            return;
        }
        audioUserId = newAudioUserId;
        updateAudioData2(audioUserId);
    }

    /**
     * Same comparison for the camera owner against videoUserId; it ends in setCameraDevice.
     */
    public final void updateVideoIfNeeded() {
        // 通知engine 更新
        MultiDeviceListBean videoBean = adapter.getVideoOwner();
        boolean isVideoOn = videoBean != null;
        String newVideoUserId = "";
        if (isVideoOn) {
            newVideoUserId = videoBean.getUserId();
        }
        LogUtil.d(TAG, "updateVideoDataIfNeed newVideoUserId = " + newVideoUserId + "  curVideoUserId=" + videoUserId);
        if (newVideoUserId.equals(videoUserId)) {
            return;
        }
        videoUserId = newVideoUserId;
        updateVideoData2(videoUserId);
    }

    @Override
    public void onLayoutModeSelected(TvViewModeSelectView selectView, int layoutMode) {
        try {
            LogUtil.d(TAG, "onSelected() called with: layoutMode = [" + layoutMode + "]");
            if (null == selectView) {
                return;
            }
            if (null == adapter) {
                return;
            }
            int position = (int) selectView.getTag();
            MultiDeviceListBean bean = adapter.getItem(position);
            if (null == bean) {
                return;
            }
            int originalMode = bean.getLayoutMode();
            if (originalMode == layoutMode) {
                return;
            }
            bean.setLayoutMode(layoutMode);
            // 通知engine
            updateLayoutMode(bean.getUserId(), bean.getLayoutMode());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The engine takes a MeetingUserBean, so a new one is built from the user id alone.
     */
    public final void updateLayoutMode(String userId, int layoutMode) {
        LogUtil.d(TAG, "updateLayoutModeData() called with: userId = [" + userId + "], layoutMode = [" + layoutMode + "]");
        if (meetingEngine == null) {
            return;
        }
        MeetingUserBean tempBean = new MeetingUserBean(userId);
        meetingEngine.sendLayoutSwitch(tempBean, layoutMode);
    }


    /**
     * Returns null when there is no adapter; otherwise the adapter decides the result for the
     * position.
     */
    public final MultiDeviceListBean getDeviceAt(int position) {
        if (null == adapter) {
            return null;
        }
        return adapter.getItem(position);
    }

    /**
     * In leave mode the local device is not in the list, so any owner found is another device.
     * Returns the both text when neither role is owned, the audio or video text when only that
     * role lacks an owner, and empty only when both are owned.
     */
    public final String getLeaveTip() {
        if (null == adapter) {
            return "";
        }
        MultiDeviceListBean audioBean = adapter.getAudioOwner();
        boolean isAudioOn = audioBean != null;
        MultiDeviceListBean videoBean = adapter.getVideoOwner();
        boolean isVideoOn = videoBean != null;
        String leaveTip = "";
        if (!isAudioOn && !isVideoOn) {
            leaveTip = "请先移交音视频再离开";
        } else {
            if (!isAudioOn) {
                leaveTip = "请先移交音频再离开";
            } else if (!isVideoOn) {
                leaveTip = "请先移交视频再离开";
            }
        }
        return leaveTip;
    }

    /**
     * Returns without leaving if the engine, its meeting data or the activity is gone. When the
     * meeting data requires a host change, leaving waits for the popup's selection. Otherwise the
     * engine leaves at once with no new host, and the cached link id, access code and meeting URL
     * are cleared.
     */
    public final void handleLeaveMeeting() {
        LogUtil.d(TAG, "handlerLeaveMeeting() called");
        if (null == meetingEngine || meetingEngine.getMeetingData() == null) {
            return;
        }
        if (AppUtil.isDestroy(getActivity())) {
            return;
        }
        if (meetingEngine.getMeetingData().isNeedChangeHostWithLeaveMeeting(false)) {
            hostChangePopup = new HostChangePanelPopupWindow(getActivity());
            hostChangePopup.setCallback((position) -> leaveAfterHostTransfer(position));
            hostChangePopup.updateListDatas(meetingEngine.getMeetingData());
            hostChangePopup.show(container, judgeCurrentScreenLand());
        } else {
            meetingEngine.handlerLeaveMeeting(null);
            // 离开会议 清空以下缓存
            MeetingSDKApp.getInstance().setLinkId("");
            MeetingSDKApp.getInstance().setAccessCode("");
            MeetingSDKApp.getInstance().setMeetingUrl("");
        }
    }

    /**
     *  离开中转： 移交主持人操作
     */
    private void leaveAfterHostTransfer(int position) {
        // The popup is dismissed before the selection is checked, so closing it without a choice
        // cancels leaving. With a choice, the engine leaves passing the selected host, and the
        // same caches are cleared as in handleLeaveMeeting.
        hostChangePopup.dismiss();
        if (null == hostChangePopup.getSelectedItem()) {
            return;
        }
        meetingEngine.handlerLeaveMeeting(hostChangePopup.getSelectedItem());
        // 离开会议 清空以下缓存
        MeetingSDKApp.getInstance().setLinkId("");
        MeetingSDKApp.getInstance().setAccessCode("");
        MeetingSDKApp.getInstance().setMeetingUrl("");
        showDebugToast("移交后离开会议");
        LogUtil.i(TAG,"移交后离开会议");
    }

    /**
     * One tip drives both the button dimming and the banner, so the two always agree.
     */
    public final void refreshLeaveTip() {
        String tip = getLeaveTip();
        updateLeaveButton(tip);
        showWarnTip(tip);
    }

    /**
     * An empty tip gives full opacity and any reason dims the button to 0.3; clicks still reach
     * onClick, which shows the reason.
     */
    public final void updateLeaveButton(String tipText) {
        if (null == leaveButton) {
            return;
        }
        if (TextUtils.isEmpty(tipText)) {
            leaveButton.setAlpha(1.0f);
        } else {
            leaveButton.setAlpha(0.3f);
        }
    }

}
