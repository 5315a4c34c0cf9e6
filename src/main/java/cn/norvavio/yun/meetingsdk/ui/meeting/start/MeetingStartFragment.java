/*
 * Hosts the start-meeting page: onCreate reads the "sid" and "ua" arguments, then onCreateView
 * inflates the layout, embeds a TvLinkHomeMainPhoneFragment as a child in the content frame and
 * registers a TV event callback with the shared TVWebSocketManager. That callback, after an
 * initial check of the cached device info, switches a status banner between a connected and a
 * disconnected look. onDestroyView removes the callback again. The back press, the back icon and
 * some TV disconnect events all end in disconnectTV. disconnectTV tells the TV to disconnect,
 * closes this page and unwinds the back stack to the TVLinkFragment entry.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.start;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import cn.norvavio.yun.meeting.common.bean.server.TVDeviceInfoBean;
import cn.norvavio.yun.meetingbase.common.ThreadManager;
import cn.norvavio.yun.meetingbase.common.base.BaseActivityWithFragments;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.common.base.animBase.BaseAnimRightToLeftFragment;
import cn.norvavio.yun.meetingsdk.tvlink.SimpleTVEventCallback;
import cn.norvavio.yun.meetingsdk.tvlink.socket.TVWebSocketManager;
import cn.norvavio.yun.meetingsdk.tvlink.ui.TVLinkFragment;
import cn.norvavio.yun.meetingsdk.ui.home.phone.tvlink.TvLinkHomeMainPhoneFragment;

public class MeetingStartFragment extends BaseAnimRightToLeftFragment
        implements View.OnClickListener, BaseActivityWithFragments.BackPressListener {

    private static final String TAG = "MeetingStartFragment";
    private ImageView ivBack;
    private TextView tvTitle;
    private String wpsSid;
    private String meetingUA;

    private FrameLayout rlContent;


    /**
     * Stores the values under the keys "sid" and "ua", which onCreate reads back before any view
     * exists. Null values are stored as null.
     */
    public static MeetingStartFragment newInstance(String wpsSid,String ua) {
        final MeetingStartFragment fragment = new MeetingStartFragment();
        final Bundle args = new Bundle();
        args.putString("sid", wpsSid);
        args.putString("ua", ua);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set either to a new instance or to one the child fragment manager already holds, so the
     * callbacks are wired in both cases.
     */
    private TvLinkHomeMainPhoneFragment homePageFragment;


    /**
     * The loop stops at the first match. A TVLinkFragment means nothing is added and
     * homePageFragment is left as it was. An existing home page gets the same callbacks and hidden
     * top bar that a new instance would get, so it is never added twice.
     */
    private void addTvLinkHomeMainFragment(){
        if (getActivity() == null) {
            return;
        }
        FragmentManager fragmentManager = getChildFragmentManagerWrap();
        if (fragmentManager == null){
            return;
        }
        // 判断是否存在已续显示的TVLinkFragment
        List<Fragment> fragmentList = fragmentManager.getFragments();
        for(Fragment fragment : fragmentList){
            if (fragment instanceof TVLinkFragment) {
                return;
            }
            if (fragment instanceof TvLinkHomeMainPhoneFragment) {
                homePageFragment = (TvLinkHomeMainPhoneFragment) fragment;
                homePageFragment.setCallback(mCallback);
                homePageFragment.setFragmentCallback(mFragmentCallback);
                homePageFragment.setTopBarVisible(false);
                return;
            }
        }
        try {
            // Any exception here, including one from commitNow, is only logged, which leaves the
            // content frame empty.
            homePageFragment = TvLinkHomeMainPhoneFragment.newInstance("", wpsSid, meetingUA, "scan_start_meeting");
            // 设置了事件回调
            homePageFragment.setCallback(mCallback);
            homePageFragment.setFragmentCallback(mFragmentCallback);
            // 隐藏头部Bar
            homePageFragment.setTopBarVisible(false);

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(rlContent.getId(), homePageFragment);
            // commitNow attaches the child at once, so a later scan of the child manager already
            // finds it.
            transaction.commitNow();
        } catch (Exception e) {
            // 添加tv link home 信息流页面报错
            e.printStackTrace();
            LogUtil.e(TAG, e.getMessage());
        }
    }

    private View rootView;
    private TextView tvStatus;
    private View vStatusTip;
    private View vMask;
    private ImageView ivAlertIcon;
    /** Listens to the TV link while the page's view exists. */
    private SimpleTVEventCallback tvEventCallback;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            wpsSid = getArguments().getString("sid");
            meetingUA = getArguments().getString("ua");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.meetingsdk_fragment_start_meeting, container, false);
        ivBack = rootView.findViewById(R.id.iv_back);
        tvTitle = rootView.findViewById(R.id.tv_title);
        rlContent = rootView.findViewById(R.id.fl_content);
        tvTitle.setText(getStringByRsId(R.string.meetingsdk_meeting_start));
        ivBack.setOnClickListener(this);
        vStatusTip = rootView.findViewById(R.id.ll_link_tv_status);
        tvStatus = rootView.findViewById(R.id.meeting_fixed_tips_message);
        vMask = rootView.findViewById(R.id.v_mask);
        ivAlertIcon = rootView.findViewById(R.id.iv_alert);
        // Must run after rlContent is found, since the transaction uses that frame's id.
        addTvLinkHomeMainFragment();
        setAnimView();

        observerData();
        return rootView;
    }

    /**
     * The initial banner shows the connected state only when the cached device info and its
     * deviceName are both non-null. The callbacks then change it on later events.
     * showMultiDevicesTips posts to the view, while disconnectTV is sent through runOnUi because
     * it changes fragments.
     */
    private void observerData() {
        TVDeviceInfoBean.DataBean tvDeviceInfo = MeetingSDKApp.getInstance().getTVDeviceInfo();
        if (tvDeviceInfo != null && tvDeviceInfo.deviceName != null) {
            showMultiDevicesTips("电视已连接，请选择需要加入的会议", true);
        } else {
            showMultiDevicesTips("电视已断线，正在重连！", false);
        }
        tvEventCallback = new SimpleTVEventCallback() {
            @Override
            public void onTVDisconnectSucceed(int disconnectType) {
                showMultiDevicesTips("电视已断线，正在重连！", false);
                // Only these four type values close the page. Any other value, for example 2, only
                // shows the disconnected tip.
                if(disconnectType == 1
                        || disconnectType == 0
                        || disconnectType == 3
                        || disconnectType == 4){
                    ThreadManager.getInstance().runOnUi(() -> {
                                disconnectTV();
                            }
                    );
                }
            }
            @Override
            public void onTVLinkSuccess() {
                TVDeviceInfoBean.DataBean tvDeviceInfo1 = MeetingSDKApp.getInstance().getTVDeviceInfo();
                // With no device name the banner is left as it was, so the disconnected tip can
                // stay after a link success.
                if (tvDeviceInfo1 != null && tvDeviceInfo1.deviceName != null) {
                    showMultiDevicesTips("电视已连接，请选择需要加入的会议", true);
                }
            }

            @Override
            public void onTVOffline() {
                showMultiDevicesTips("电视已断线，正在重连！", false);
                // The page is closed when there is no device info or the socket is not connected.
                // If both are present, only the tip changes.
                if(MeetingSDKApp.getInstance().getTVDeviceInfo() == null || !TVWebSocketManager.getInstance().isConnect()){
                    ThreadManager.getInstance().runOnUi(() -> {
                                disconnectTV();
                            }
                    );
                }
            }
        };
        TVWebSocketManager.getInstance().addEventCallbackTV(tvEventCallback);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the add in observerData, which runs from onCreateView, so each created view
        // holds one registration.
        TVWebSocketManager.getInstance().removeEventCallbackTV(tvEventCallback);
    }

    /**
     * Returns before onCreateView has found the banner. Posting to the view moves the update onto
     * its UI queue, so callers on any thread can use it. With isSuccessTips true the text is dark,
     * the mask is hidden and the linked icon is shown; false gives red text, a visible mask and
     * the warning icon. Empty tips hide the banner but still update the mask and icon.
     */
    public void showMultiDevicesTips(String tips, boolean isSuccessTips) {
        if (vStatusTip == null){
            return;
        }
        vStatusTip.post(() -> {
            if (TextUtils.isEmpty(tips)) {
                vStatusTip.setVisibility(View.GONE);
            } else {
                if (tvStatus != null) {
                    tvStatus.setText(tips);
                    // 设置文字颜色
                    if(getContext() != null && getContext().getResources() != null){
                        tvStatus.setTextColor(getContext().getResources().
                                getColor(isSuccessTips ? R.color.meetingbase_black_masking_70p : R.color.meetingsdk_over_meeting_red));
                    }

                }
                vStatusTip.setVisibility(View.VISIBLE);
            }
            if (vMask != null){
                vMask.setVisibility(isSuccessTips ? View.GONE : View.VISIBLE);
            }
            if (ivAlertIcon != null){
                ivAlertIcon.setImageResource(isSuccessTips ? R.drawable.meetingsdk_icon_scan_tv_linked : R.drawable.meetingsdk_warning_red_2);
            }

        });
    }

    // 动画表现形式
    private void setAnimView() {
        setRootView(rootView);
        setAnimPanel(rootView);
    }

    /**
     * Showing a hidden page again calls onResume directly, since hide and show do not trigger it.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){
            onResume();
        }
    }

    /**
     * Returning true consumes the back press, and disconnectTV closes the page.
     */
    @Override
    public boolean onFragmentBackPressed() {
        disconnectTV();
        return true;
    }

    public void dismissTVLinkView() {
        closeSelf(MeetingStartFragment.class.getName());
    }


    @Override
    public void onClick(View v) {
        if (isFastClick()) {
            return;
        }
        if (v.getId() == R.id.iv_back) {
            disconnectTV();
        }
    }

    /**
     * The device id is read from the cached device info, and it goes into both the disconnect
     * request and the offline marking. With no cached device nothing is sent, but the page is
     * still closed.
     */
    private void disconnectTV() {
        if (MeetingSDKApp.getInstance().getTVDeviceInfo() != null) {
            TVWebSocketManager.getInstance().sendDisconnectTV(MeetingSDKApp.getInstance().getTVDeviceInfo().deviceId);
            TVWebSocketManager.getInstance().TVDeviceOffline(
                    MeetingSDKApp.getInstance().getTVDeviceInfo().deviceId,
                    true,
                    true,
                    4);
        }
        dismissTVLinkView();
        if (getFragmentManager() == null){
            return;
        }
        Fragment tvLinkFragment = getFragmentManager().findFragmentByTag(TVLinkFragment.class.getName());
        if (tvLinkFragment != null){
            // A flags value of 0 pops every entry above the one named TVLinkFragment but keeps
            // that entry itself.
            getFragmentManager().popBackStack(TVLinkFragment.class.getName(), 0);
        }
    }
}
