/*
 * Builds and drives a pop-up that lists devices made from MeetingUserBean entries. It has a
 * device-manager button, a TV-scan button and a warning row that appears when no listed device
 * holds audio or video. Callers pass data through setMultiDevices, which turns each entry into a
 * sorted MultiDeviceListBean row using the engine's current audio and camera users. Then
 * createPopMenu inflates the window and showPopUpMenu places it under an anchor. Later data needs
 * setMultiDevices followed by refreshList, which pushes the new list into the adapter and
 * re-evaluates the warning and the manager button. Button taps go out through ClickCallBack as
 * DEVICE_MANAGER or SCAN_TV.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.top.pad.popupwindow;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBean;
import cn.norvavio.yun.meeting.common.bean.config.FunctionConfigManager;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.multidevice.bean.MultiDeviceListBean;
import cn.norvavio.yun.meetingsdk.multidevice.bean.MultiLinkDeviceModel;
import cn.norvavio.yun.meetingsdk.ui.dialog.PopMenuToolBase;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine;
import cn.norvavio.yun.meetingsdk.ui.meeting.userlist.popwindow.CommonPopupWindow;
import cn.norvavio.yun.meetingsdk.ui.meeting.userlist.popwindow.LayoutGravity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MultiDevicesListPopUpWindow extends PopMenuToolBase {

    private static final String TAG = "MultiDevicesListPopUpWindow";

    public static final int DEVICE_MANAGER = 1;
    public static final int SCAN_TV = 2;

    /**
     * Source-only marker for click type values. In this code those values are DEVICE_MANAGER and
     * SCAN_TV.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ClickType{}


    private ListView dataList;
    private MultiDevicesMenuAdapter adapter;
    /**
     * Starts empty so the adapter can bind before any data is set. setMultiDevices replaces this
     * list rather than changing it.
     */
    private List<MultiDeviceListBean> dataSource = new ArrayList<>();
    private TextView tvDeviceManager, tvTvScan, tvWarnTips;
    private LinearLayout llWarnOffline;
    private View vDivider;

    private ClickCallBack clickCallBack;
    private IMeetingEngine engine;
    /**
     * Both owner ids are set by transDataList and used only in its log line.
     */
    private String curAudioUserId;
    private String curVideoUserId;

    public MultiDevicesListPopUpWindow(Activity activity) {
        super(activity);
    }

    public interface ClickCallBack{
        void click(@ClickType int type);
    }

    public MultiDevicesListPopUpWindow createPopMenu() {

        // Without an activity no window is made, so the show and dismiss calls later do nothing.
        if(getActivity() == null){
            return this;
        }
        // The pop-up opens below the anchor and is centred horizontally on it.
        layoutGravity = new LayoutGravity(LayoutGravity.TO_BOTTOM | LayoutGravity.ALIGN_LEFT);
        layoutGravity.setHoriGravity(LayoutGravity.CENTER_HORI);
        layoutGravity.setVertGravity(LayoutGravity.TO_BOTTOM);

        window = new CommonPopupWindow(getActivity(), R.layout.meetingsdk_multi_devices_popup_list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {
                @Override
                public void initView(){
                    View view = getContentView();

                    tvTvScan = view.findViewById(R.id.iv_tv_scan);
                    // The scan button shows only when function id 25 is available in
                    // FunctionConfigManager.
                    if (FunctionConfigManager.getInstance().isFuncAvailable(25)) {
                        tvTvScan.setVisibility(View.VISIBLE);
                    } else {
                        tvTvScan.setVisibility(View.GONE);
                    }

                    tvDeviceManager = view.findViewById(R.id.tv_device_manager);
                    llWarnOffline = view.findViewById(R.id.ll_warn_title);

                    vDivider = view.findViewById(R.id.v_divider);

                    tvWarnTips = view.findViewById(R.id.iv_content);
                    dataList = view.findViewById(R.id.data_list);
                    // The adapter gets the dataSource that is current at inflation. Calling
                    // setMultiDevices before createPopMenu makes those the first rows.
                    adapter = new MultiDevicesMenuAdapter(dataSource)
                            .setActivity(MultiDevicesListPopUpWindow.this.getActivity());
                    dataList.setAdapter(adapter);
                    // Sets the manager button's first visibility from the data at inflation time.
                    refreshButton();
                }

                @Override
                public void initEvent() {
                    dataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        }
                    });
                    // Both click listeners read clickCallBack at tap time, so setClickCallBack may
                    // be called after createPopMenu.
                    if(tvDeviceManager != null){
                        tvDeviceManager.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //管理设备
                                if(clickCallBack != null){
                                    clickCallBack.click(DEVICE_MANAGER);
                                }
                            }
                        });
                    }
                    if (tvTvScan != null) {
                        tvTvScan.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (clickCallBack != null) {
                                    clickCallBack.click(SCAN_TV);
                                }
                            }
                        });
                    }
                }

                @Override
                public void initWindow() {
                    super.initWindow();
                    getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {

                        }
                    });
                }
        };
        return this;
    }

    private void refreshButton(){
        if(tvDeviceManager != null){
            // The manager button and divider show only when more than one device is listed. With
            // zero or one device both are hidden.
            boolean needVisiable = (dataSource !=null && dataSource.size() > 1);
            tvDeviceManager.post(new Runnable() {
                @Override
                public void run() {
                    tvDeviceManager.setVisibility(needVisiable ? View.VISIBLE : View.GONE);
                    vDivider.setVisibility(needVisiable ? View.VISIBLE : View.GONE);
                }
            });
        }
    }
    @Override
    public void dismiss() {
        // Does nothing if createPopMenu never built a window.
        if(window != null && window.getPopupWindow() != null){
            window.getPopupWindow().dismiss();
        }
    }

    /**
     * Must follow setMultiDevices: the adapter keeps its old list until updateList passes it the
     * new dataSource.
     */
    public void refreshList(){
        if(adapter != null) {
            adapter.updateList(dataSource);
        }
        refreshWarnTipsWithNormal();
        refreshButton();
    }



    private void refreshWarnTipsWithNormal(){

        if(getActivity() == null){
            return;
        }

        // Marks whether any row holds audio and whether any row holds video.
        boolean hasAudio = false;
        boolean hasVideo = false;
        if(dataSource != null && dataSource.size() > 0){
            for (MultiDeviceListBean data : dataSource){
                if(data.isAudioOwner()){
                    hasAudio = true;
                }
                if(data.isVideoOwner()){
                    hasVideo = true;
                }
            }
        }

        String rs = "";
        // With neither, the tip names audio and video; with only audio missing, it names audio;
        // with only video missing, it names video. When both are present the text stays empty.
        if(!hasAudio && !hasVideo){
            rs = getActivity().getString(R.string.meetingsdk_multi_device_no_device_tip,"音视频");
        }else if (!hasAudio){
            rs = getActivity().getString(R.string.meetingsdk_multi_device_no_device_tip,"音频");
        }else if (!hasVideo){
            rs = getActivity().getString(R.string.meetingsdk_multi_device_no_device_tip,"视频");
        }
        updateWarnTips(rs);
    }

    private void updateWarnTips(String str){
        if(llWarnOffline != null){
            llWarnOffline.post(new Runnable() {
                @Override
                public void run() {
                    // An empty string hides the warning row; any other text shows it.
                    llWarnOffline.setVisibility(TextUtils.isEmpty(str) ? View.GONE : View.VISIBLE);
                    tvWarnTips.setText(str);
                }
            });
        }
    }

    public MultiDevicesListPopUpWindow setMultiDevices(List<MeetingUserBean> data){
        // A null list is treated as empty, so with an engine set the warning names both audio and
        // video.
        if(data == null){
            data = new ArrayList<>();
        }
        // The input is copied into a new list, and rows are sorted by ownership and type.
        dataSource = transDataList(new ArrayList<>(data), true);
        return this;
    }

    public MultiDevicesListPopUpWindow setMultiDevices(IMeetingEngine engine, List<MeetingUserBean> data){
        // The engine must be stored before conversion, because transDataList returns an empty list
        // without it.
        this.engine = engine;
        return setMultiDevices(data);
    }


    private List<MultiDeviceListBean> transDataList(List<MeetingUserBean> list, boolean needSort){
        // Reset on each conversion so owner ids from an older list cannot carry over.
        curAudioUserId = "";
        curVideoUserId = "";
        List<MultiDeviceListBean> res = new ArrayList<>();
        if(engine == null){
            return res;
        }
        if(list == null || list.size() == 0){
            return res;
        }
        for (MeetingUserBean mtb : list){
            // states 3 and 4 mean the device is unavailable
            boolean hasMic = mtb.getMicState() != 3
                    && mtb.getMicState() != 4;
            boolean hasSpeaker = mtb.getSpeakerState() != 3
                    && mtb.getSpeakerState() != 4;

            // Audio counts as usable only if both mic and speaker are usable. For example, mic
            // state 0 with speaker state 3 gives showAudio false.
            boolean showAudio = hasMic && hasSpeaker;
            boolean showCamera = mtb.getCameraState() != 3
                    && mtb.getCameraState() != 4;

            boolean isAudioOwner = false;
            // Ownership is matched by user id, so every row sharing the audio user's id is marked
            // as audio owner.
            if(engine.getMeetingVM().getAudioUser() != null){
                isAudioOwner = TextUtils.equals(engine.getMeetingVM().getAudioUser().getUserId(), mtb.getUserId());
            }


            boolean isVideoOwner = false;
            if(engine.getMeetingVM().getCameraUser() != null){
                isVideoOwner = TextUtils.equals(engine.getMeetingVM().getCameraUser().getUserId(), mtb.getUserId());
            }

            // The expand flag starts false and is set later on the first sorted row. A row is
            // local when its user id equals the local user id.
            MultiDeviceListBean mdlb = new MultiDeviceListBean(
                    mtb.getUserId(),
                    mtb.getDeviceId(),
                    false,
                    MultiLinkDeviceModel.getDeviceType(mtb.getDeviceType()),
                    mtb.getDeviceName(),
                    TextUtils.equals(mtb.getUserId(),MeetingSDKApp.getInstance().getLocalUserId()),
                    showAudio,
                    isAudioOwner,
                    showCamera,
                    isVideoOwner,
                    mtb.getLayoutMode(),
                    hasMic,
                    hasSpeaker);
            // If several rows are owners, the last one converted sets the logged id.
            if(mdlb.isAudioOwner()){
                curAudioUserId = mdlb.getUserId();
            }
            if(mdlb.isVideoOwner()){
                curVideoUserId = mdlb.getUserId();
            }

            res.add(mdlb);
        }

        if (needSort)   {
            // Order: the audio owner first, then the video owner, then by transTypeToCollection
            // rank from high to low. Collections.sort is stable, so rows that tie keep their input
            // order.
            Collections.sort(res, new Comparator<MultiDeviceListBean>() {
                @Override
                public int compare(MultiDeviceListBean o1, MultiDeviceListBean o2) {
                    if(o1 == null || o2 == null){
                        return 0;
                    }
                    if(o1.isAudioOwner() && !o2.isAudioOwner()){
                        return -1;
                    }else if(!o1.isAudioOwner() && o2.isAudioOwner()){
                        return 1;
                    }else if(o1.isVideoOwner() && !o2.isVideoOwner()){
                        return -1;
                    }else if(!o1.isVideoOwner() && o2.isVideoOwner()){
                        return 1;
                    }else {
                        // Example: two rows with no ownership and types 4 and 3 rank 3 and 0, so
                        // the type 4 row comes first.
                        int type1 = transTypeToCollection(o1.getType());
                        int type2 = transTypeToCollection(o2.getType());
                        if(type1 > type2){
                            return -1;
                        }else if(type1 < type2){
                            return 1;
                        }else{
                            return 0;
                        }
                    }
                }
            });
        }
        LogUtil.d(TAG,"transDataList | curAudioUserId = " + curAudioUserId + "    curVideoUserId = " + curVideoUserId);
        // After sorting, only the first row, which is the audio owner if there is one, starts
        // expanded.
        if(res.size() > 0){
            res.get(0).setExpand(true);
        }
        return res;
    }

    /**
     * Maps a device type to a sort rank: type 4 ranks 3, type 2 ranks 2, type 1 ranks 1, type 3
     * ranks 0, and any other type ranks -1, so unknown types sort last.
     */
    private int transTypeToCollection(int type){
        if(type == 3){
            return 0;
        }else if (type == 1){
            return 1;
        }else if (type == 2){
            return 2;
        }else if (type == 4){
            return 3;
        }else{
            return -1;
        }
    }

    /**
     * Shows the pop-up only after createPopMenu has built the window and its gravity; a null
     * anchor is ignored.
     */
    public void showPopUpMenu(View anchorView, int xOffset, int yOffset){
        if(window != null && anchorView != null && layoutGravity != null){
            window.showBashOfAnchor(anchorView,layoutGravity, xOffset, yOffset,false);
        }
    }

    public void showPopUpMenu(View anchorView){
        if(window != null && anchorView != null && layoutGravity != null){
            // Same as the overload above, with zero x and y offsets.
            window.showBashOfAnchor(anchorView,layoutGravity, 0, 0,false);
        }
    }

    public void setClickCallBack(ClickCallBack clickCallBack){
        this.clickCallBack = clickCallBack;
    }
}
