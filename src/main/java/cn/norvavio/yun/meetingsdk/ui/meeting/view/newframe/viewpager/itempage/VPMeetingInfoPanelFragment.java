/*
 * Shows the meeting's theme, access code and host on one pager page, under a list of more-menu
 * items that are handled by their numeric ids. initView, called through initViews, builds one row
 * per bean that MenuFactory returns and names each row with menuName. initData runs from
 * onViewCreated. It subscribes refreshInfo to the data helper's meeting-info and host streams for
 * the view's lifecycle, then calls it once. A tap on a row goes to onMenuClick, which resets the
 * engine's full-screen handler before it dispatches the id.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.itempage;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import java.util.List;

import cn.norvavio.yun.meeting.common.bean.server.MeetingGetInfoResponse;
import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.data.MeetingData;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.IMeetingEngine;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.viewmodel.bottom.MeetingBottomViewModel;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.IMeetingBodyViewCallBack;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.menu.MenuFactory;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.MeetingViewPageChildView;
import cn.norvavio.yun.meetingsdk.widget.MenuItemView;

/**
 * The "more" page of the phone meeting pager (tab code 1001): the meeting's theme, access code
 * and host, and the phone's more-menu items (members, share, control, device manager, nearby TV,
 * settings, report, help), each handed to the engine.
 */
public class VPMeetingInfoPanelFragment extends MeetingViewPageChildView<IMeetingBodyViewCallBack> {
    private static final String TAG = "VPMeetingInfoPanelFragment";

    private TextView tvTopic;
    private TextView tvAccessCode;
    private TextView tvHost;
    private LinearLayout llMenu;

    /** The system recreates fragments through this constructor; the engine is set afterwards. */
    public VPMeetingInfoPanelFragment() {
    }

    /**
     * Takes the engine at construction; onMenuClick does nothing while no engine is set, as
     * happens after the no-argument constructor until one is supplied.
     */
    public VPMeetingInfoPanelFragment(IMeetingEngine engine) {
        setMeetingEngine(engine);
    }

    @Override
    public int getLayoutId() {
        return R.layout.meetingsdk_meeting_newframe_vp_info;
    }

    @Override
    public void initView(View rootView) {
        tvTopic = rootView.findViewById(R.id.tv_info_topic);
        tvAccessCode = rootView.findViewById(R.id.tv_info_access_code);
        tvHost = rootView.findViewById(R.id.tv_info_host);
        llMenu = rootView.findViewById(R.id.ll_info_menu);
        // Empties the container first, so it holds only the rows built below, one per bean from
        // MenuFactory.
        llMenu.removeAllViews();
        List<MenuItemView.MenuItemBean> menus = MenuFactory.createMoreMenus();
        for (MenuItemView.MenuItemBean bean : menus) {
            // The label comes from menuName and overwrites whatever name the bean carried; an id
            // that menuName has no case for gets an empty label.
            bean.setMenuName(menuName(bean.getId()));
            MenuItemView itemView = new MenuItemView(rootView.getContext());
            itemView.bindBean(bean);
            // Each lambda captures its own bean, so a tap reports the id of that row.
            itemView.setOnClickListener(v -> onMenuClick(bean.getId()));
            llMenu.addView(itemView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void initData(LifecycleOwner lifecycleOwner) {
        // Both subscriptions are bound to the view's lifecycle owner, so they end with the view.
        // Either event re-reads all three fields from MeetingData and ignores the bus payload.
        DataEngine.INSTANCE.getDataHelper().observeMeetingInfo(lifecycleOwner, bus -> refreshInfo());
        DataEngine.INSTANCE.getDataHelper().observeHost(lifecycleOwner, bus -> refreshInfo());
        // The direct call fills the fields with current values, without waiting for the first
        // change event.
        refreshInfo();
    }

    private void refreshInfo() {
        MeetingData data = getMeetingData();
        // Returns early when there is no meeting data, or before initView has bound the views;
        // tvTopic is checked on behalf of all three text views.
        if (data == null || tvTopic == null) {
            return;
        }
        MeetingGetInfoResponse.Meeting meeting = data.getMeetingInfoCopy();
        // A missing meeting or booking gives null, and null is shown as empty text.
        String topic = meeting == null || meeting.meetingBooking == null ? null : meeting.meetingBooking.meetingTheme;
        tvTopic.setText(TextUtils.isEmpty(topic) ? "" : topic);
        String accessCode = data.getAccessCode();
        tvAccessCode.setText(TextUtils.isEmpty(accessCode) ? "" : accessCode);
        String host = data.getHostName();
        // The host name goes into the speaker format string; with no host the field is left blank,
        // rather than showing the format with an empty name.
        tvHost.setText(TextUtils.isEmpty(host) ? "" : getString(R.string.meetingsdk_share_speaker, host));
    }

    private String menuName(int id) {
        // Turns each more-menu id into its label. onMenuClick switches on the same ids, so a new
        // menu item needs a case in both places.
        switch (id) {
            case 208:
                return getString(R.string.meetingsdk_more_members);
            case 206:
                return getString(R.string.meetingsdk_more_share);
            case 210:
                return getString(R.string.meetingsdk_more_control);
            case 228:
                return getString(R.string.meetingsdk_more_device_manager);
            case 229:
                return getString(R.string.meetingsdk_more_scan_tv);
            case 220:
                return getString(R.string.meetingsdk_more_setting);
            case 227:
                return getString(R.string.meetingsdk_me_report);
            case 221:
                return getString(R.string.meetingsdk_help_feedback);
            default:
                return "";
        }
    }

    /** Hands the tapped item to the engine (help, report and the device manager to the bars' view model), as the bottom bars' more panels do. */
    private void onMenuClick(int id) {
        LogUtil.d(TAG, "onMenuClick " + id);
        if (mEngine == null) {
            return;
        }
        // The reset runs before the switch, so it happens even for an id that has no action.
        mEngine.resetFullScreenHandler();
        switch (id) {
            case 208:
                mEngine.showUserListFragment();
                break;
            case 206:
                mEngine.showShareChooseFragment();
                break;
            case 210:
                mEngine.showControlFragment();
                break;
            case 229:
                mEngine.onClickScanTv();
                break;
            case 220:
                mEngine.showSettingFragment();
                break;
            case 221:
                // Each of help (221), report (227) and device manager (228) builds a fresh
                // MeetingBottomViewModel from the engine and a null second argument, uses it for
                // one call and keeps nothing.
                new MeetingBottomViewModel(mEngine, null).openHelpPage();
                break;
            case 227:
                new MeetingBottomViewModel(mEngine, null).showReportFragment();
                break;
            case 228:
                new MeetingBottomViewModel(mEngine, null).showMultiDevicesManager();
                break;
            default:
                break;
        }
    }
}
