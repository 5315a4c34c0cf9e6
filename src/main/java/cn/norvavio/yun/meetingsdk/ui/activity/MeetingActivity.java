package cn.norvavio.yun.meetingsdk.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;

import cn.norvavio.yun.meeting.common.debug.viewmodel.DevelopDataHelper;
import cn.norvavio.yun.meeting.common.net.http.callback.HttpCallback;
import cn.norvavio.yun.meeting.common.net.privatization.PrivatizationConfig;
import cn.norvavio.yun.meeting.common.net.privatization.PrivatizationConfigBean;
import cn.norvavio.yun.meetingbase.common.base.BaseActivityWithFragments;
import cn.norvavio.yun.meetingbase.util.AppUtil;
import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meeting.common.bean.server.MeetingGetInfoResponse;
import cn.norvavio.yun.meetingsdk.KMeeting;
import cn.norvavio.yun.meetingsdk.util.MeetingAppUtil;
import cn.norvavio.yun.meeting.common.bean.server.NotificationApproveResult;
import cn.norvavio.yun.meeting.common.bean.server.NotifyMeetingStart;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.bean.WaitInitBean;
import cn.norvavio.yun.meetingsdk.bean.meeting.CreateMeetingInfo;
import cn.norvavio.yun.meetingsdk.net.ApiServer;
import cn.norvavio.yun.meetingsdk.net.ApiSupportManager;
import cn.norvavio.yun.meetingsdk.receiver.SupportActionReceiver;
import cn.norvavio.yun.meetingsdk.tvlink.SimpleTVEventCallback;
import cn.norvavio.yun.meetingsdk.tvlink.event.MessageEntity;
import cn.norvavio.yun.meetingsdk.tvlink.event.SimpleEventBus;
import cn.norvavio.yun.meetingsdk.tvlink.socket.TVWebSocketManager;
import cn.norvavio.yun.meetingsdk.ui.meeting.start.MeetingStartFragment;
import cn.norvavio.yun.meetingsdk.common.base.BaseFragment;
import cn.norvavio.yun.meetingsdk.multidevice.ui.MultiDeviceListFragment;
import cn.norvavio.yun.meetingsdk.ui.booking.MeetingBookingFragment;
import cn.norvavio.yun.meetingsdk.ui.detail.DetailFragment;
import cn.norvavio.yun.meetingsdk.ui.detail.MeetingShareFragment;
import cn.norvavio.yun.meetingsdk.ui.activity.manager.WebMeetingWrapManager;
import cn.norvavio.yun.meetingsdk.ui.dialog.TipsDialogFragment;
import cn.norvavio.yun.meetingsdk.ui.home.model.HomeMainWaitViewModel;
import cn.norvavio.yun.meetingsdk.ui.home.HomeMainFragment;
import cn.norvavio.yun.meetingsdk.ui.home.pad.wait.WaitingRoomPadFragment;
import cn.norvavio.yun.meetingsdk.ui.home.phone.wait.WaitingRoomPhoneFragment;
import cn.norvavio.yun.meetingsdk.ui.home.view.BaseWaitingRoomFragment;
import cn.norvavio.yun.meetingsdk.ui.personal.UserInfoFragment;
import cn.norvavio.yun.meetingsdk.ui.viewmodel.MeetingViewModel;
import cn.norvavio.yun.meetingsdk.util.meeting.MeetingEnterResultCB;
import cn.norvavio.yun.meetingsdk.util.meeting.MeetingEnterUtil;
import cn.norvavio.yun.meetingsdk.web.IFragmentCallback;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.main.MeetingMainView;
import cn.norvavio.yun.meetingsdk.bean.sharecast.ShareCastParams;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.sharecast.mainview.ShareCastMainView;
import cn.norvavio.yun.meetingsdk.web.WebMeetingWrap;

import java.util.HashMap;
import java.util.Map;
import java.util.Observer;

/**
 * The meeting screen the SDK launches. It shows the web meeting (home page or a meeting) and
 * hosts the SDK's other screens as fragments, opened by type code through IFragmentCallback. A
 * URL ending in "office/meeting/" with no code, or naming a file, asks the server for a new
 * meeting first.
 */
public class MeetingActivity extends BaseActivityWithFragments implements IFragmentCallback {
    private static final String TAG = "MeetingActivity";
    private static final String MEETING_PATH = "office/meeting/";
    /** the back-stack entry under the SDK pages, standing for the web page below them */
    private static final String BASE_ENTRY = "meeting_screen_base";

    private WebMeetingWrap webMeetingWrap;
    /** the socket of the waiting room on screen, if one is */
    private HomeMainWaitViewModel waitRoom;
    /** the tag (and back stack name) of the waiting room page on screen */
    private String waitRoomTag;
    private final SupportActionReceiver supportActionReceiver = new SupportActionReceiver();
    /** A server answer carrying a notice for this app version; shown over this screen. */
    private final Observer apiSupportObserver = (o, arg) -> {
        if (arg instanceof MessageEntity && "http_event_api_support".equals(((MessageEntity) arg).event)) {
            ApiSupportManager.Companion.getInstance().apiSupportAction(String.valueOf(((MessageEntity) arg).body));
        }
    };

    /**
     * A TV linked from a scan: in a meeting it is asked to join it; on a phone away from a meeting
     * the start page opens over the home.
     */
    private final SimpleTVEventCallback tvLinkListener = new SimpleTVEventCallback() {
        @Override
        public void onTVLinkSuccess() {
            runOnUiThread(() -> {
                Fragment meeting = getSupportFragmentManager().findFragmentByTag(MeetingMainView.class.getName());
                if (meeting instanceof MeetingMainView && ((MeetingMainView) meeting).getEngine() != null
                        && ((MeetingMainView) meeting).getMeetingData().isInMeeting()) {
                    ((MeetingMainView) meeting).getEngine().sendStartMeetingTV();
                }
                showTvStartPage();
            });
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meetingsdk_activity_meeting);
        webMeetingWrap = new WebMeetingWrap(this);
        webMeetingWrap.setPageShownListener(type -> {
            if (type == WebMeetingWrap.TYPE_MEETING) {
                removeHome();
            }
        });
        ((ViewGroup) findViewById(getContainerId())).addView(webMeetingWrap.getRoot());
        WebMeetingWrapManager.getInstance().setWebMeetingWrap(webMeetingWrap);
        MeetingSDKApp.getInstance().setFragmentCallback(this);
        webMeetingWrap.onCreate();
        SimpleEventBus.getInstance().register(apiSupportObserver);
        supportActionReceiver.setCallback(alert -> ApiSupportManager.Companion.getInstance().showAlert(this, alert));
        supportActionReceiver.register(this);
        TVWebSocketManager.getInstance().addEventCallbackTV(tvLinkListener);
        new ViewModelProvider(this).get(MeetingViewModel.class).getCloseWaitOuterFragmentLiveData().observe(this, reason -> leaveWaitingRoom(true));
        open(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        open(intent);
    }

    private void open(Intent intent) {
        if ("NOTIFY_BAR_JUMP".equals(intent.getStringExtra("MeetingIntentType_key"))) {
            LogUtil.d(TAG, "open from the notification");
            return;
        }
        String wpsSid = intent.getStringExtra("INTENT_KEY_WPSSID");
        String ua = intent.getStringExtra("INTENT_KEY_UA");
        String channel = intent.getStringExtra("INTENT_KEY_CHANNEL");
        MeetingSDKApp.getInstance().setWpsSid(wpsSid);
        MeetingSDKApp.getInstance().setMeetingUA(ua);
        if (!TextUtils.isEmpty(channel)) {
            MeetingSDKApp.getInstance().setChannel(channel);
        }
        ApiServer.getInstance().setWpsSid(wpsSid);
        webMeetingWrap.setWpsSid(wpsSid).setUA(ua).setDebug(intent.getBooleanExtra("INTENT_KEY_IS_DEBUG", false));
        DevelopDataHelper.getInstance().init(this, intent.getBooleanExtra("INTENT_KEY_IS_DEBUG", false));
        String url = intent.getStringExtra("INTENT_KEY_WEBURL");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        int at = url.indexOf(MEETING_PATH);
        if (at < 0) {
            showFragment(WebMeetingWrap.TYPE_HOME, url);
            return;
        }
        String rest = uri.getPath() == null ? "" : uri.getPath().substring(uri.getPath().indexOf(MEETING_PATH) + MEETING_PATH.length());
        String fileId = uri.getQueryParameter("officetype") != null ? rest : null;
        if (fileId == null && !rest.isEmpty()) {
            new MeetingEnterUtil(this, new MeetingEnterResultCB() {
                @Override
                public void enterSuccess() {
                    LogUtil.d(TAG, "enter " + rest);
                }

                @Override
                public void enterFail(String reason) {
                    MeetingSDKApp.getInstance().callBackEnterMeetingFailState(-1, reason);
                }

                @Override
                public void enterBlock(String reason) {
                    LogUtil.d(TAG, "enter " + rest + " blocked: " + reason);
                }
            }).enterMeeting(rest, url, "", null, false);
            return;
        }
        String base = url.substring(0, at + MEETING_PATH.length());
        ApiServer.getInstance().createMeeting(fileId, uri.getQueryParameter("device_id"), new HttpCallback<CreateMeetingInfo>() {
            @Override
            public void onSucceed(int what, CreateMeetingInfo response) {
                if (response != null && !TextUtils.isEmpty(response.access_code)) {
                    webMeetingWrap.showFragment(WebMeetingWrap.TYPE_MEETING, base + response.access_code);
                }
            }

            @Override
            public void onFailed(int what, int errorCode, String errorMsg) {
                LogUtil.e(TAG, "createMeeting failed " + errorCode + " " + errorMsg);
                MeetingSDKApp.getInstance().callBackEnterMeetingFailState(errorCode, errorMsg);
            }
        }, TAG);
    }

    @Override
    protected void onResume() {
        super.onResume();
        webMeetingWrap.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webMeetingWrap.onPause();
    }

    @Override
    protected void onDestroy() {
        SimpleEventBus.getInstance().unRegister(apiSupportObserver);
        TVWebSocketManager.getInstance().removeEventCallbackTV(tvLinkListener);
        supportActionReceiver.unregister(this);
        if (waitRoom != null) {
            waitRoom.onCleared();
            waitRoom = null;
        }
        webMeetingWrap.onDestroy();
        if (WebMeetingWrapManager.getInstance().getWebMeetingWrap() == webMeetingWrap) {
            WebMeetingWrapManager.getInstance().setWebMeetingWrap(null);
        }
        if (MeetingSDKApp.getInstance().getFragmentCallback() == this) {
            MeetingSDKApp.getInstance().setFragmentCallback(null);
        }
        super.onDestroy();
    }

    /** A permission the meeting asked on this screen (the microphone) is answered to the web meeting wrap. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        webMeetingWrap.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        Fragment top = getTopFragment();
        if (top == null || HomeMainFragment.TAG.equals(top.getTag())) {
            getSupportFragmentManager().popBackStack(BASE_ENTRY, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            webMeetingWrap.onBackPressed();
            return;
        }
        if (!(top instanceof BackPressListener) && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // a page over the meeting (help, report, device manager) closes; the screen under it does not hear the key
            getSupportFragmentManager().popBackStack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public Fragment getTopFragment() {
        return getSupportFragmentManager().findFragmentById(getContainerId());
    }

    @Override
    public int getContainerId() {
        return R.id.meetingsdk_activity_container;
    }

    @Override
    public FragmentActivity getHostActivity() {
        return this;
    }

    @Override
    public void showWebFragment(String url, boolean fullScreen, boolean blackStatusBar, String titleKey) {
        showWebFragment(url);
    }

    @Override
    public void showWebFragment(String url, boolean fullScreen, boolean blackStatusBar, String titleKey, String pptWebId) {
        showWebFragment(url);
    }

    @Override
    public void showWebFragment(String url, boolean fullScreen, String titleKey) {
        showWebFragment(url);
    }

    @Override
    public void showWebFragment(String url, boolean fullScreen, boolean blackStatusBar, String titleKey, String pptWebId, HashMap<String, Object> extraParams) {
        showWebFragment(url);
    }

    @Override
    public void showWebFragment(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(WebPageFragment.KEY_URL, url);
        showWebFragment(bundle);
    }

    @Override
    public void showWebFragment(Bundle bundle) {
        WebPageFragment fragment = new WebPageFragment();
        fragment.setArguments(bundle);
        push(fragment);
    }

    @Override
    public void showFragment(int type, String materialName) {
        showFragment(type, materialName, null);
    }

    /**
     * Type 0 (home page) is the web meeting's own page, in the home frame (the pad frame, or the
     * phone's day schedule under it); type 1 (a meeting) the native meeting screen; 2 and 22 the
     * waiting room, 5 the user's page, 10 a schedule's detail, 11 the invite sheet, 15 the booking
     * form (a new meeting when the bundle has no "params_meeting_booking"); 6 the about page, 7 the
     * remaining meeting time ("extra_time_remaining", minutes), 21 the network tips (from the
     * warning bar), 20 the report page, 12 the meeting's device manager ("leave_meeting": hand
     * audio and video over before leaving), 23 the share-cast screen ("share_cast_info"); the
     * screens of the other types join as they come into the build.
     */
    @Override
    public void showFragment(int type, String materialName, Bundle arg) {
        LogUtil.d(TAG, "showFragment type = " + type + " materialName = " + materialName);
        if (type == WebMeetingWrap.TYPE_HOME) {
            getSupportFragmentManager().popBackStack(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
            webMeetingWrap.showFragment(type, materialName);
            showHome(materialName);
            return;
        }
        if (type == WebMeetingWrap.TYPE_MEETING) {
            showMeeting(materialName);
            return;
        }
        if (type == 2 || type == 22) {
            showWaitingRoom(materialName, arg);
            return;
        }
        if (type == 10) {
            Bundle args = arg == null ? new Bundle() : arg;
            showPage(DetailFragment.Companion.newInstance(materialName, args.getString("access_code"), args.getInt("schedule_id"),
                    args.getInt("group_id"), args.getLong("whichDayTime")), DetailFragment.class.getName());
            return;
        }
        if (type == 11) {
            MeetingShareFragment share = new MeetingShareFragment();
            share.setArguments(arg);
            share.show(getSupportFragmentManager(), "MeetingShareFragment");
            return;
        }
        if (type == 15) {
            MeetingBookingFragment booking = new MeetingBookingFragment();
            booking.setArguments(arg == null ? new Bundle() : arg);
            showPage(booking, MeetingBookingFragment.class.getName());
            return;
        }
        if (type == 12) {
            showMultiDevices(materialName);
            return;
        }
        if (type == 5) {
            UserInfoFragment page = new UserInfoFragment();
            page.setArguments(arg);
            page.setCallback(webMeetingWrap, false);
            push(page);
            return;
        }
        if (type == 6 || type == 7 || type == 21) {
            InfoPageFragment page = new InfoPageFragment();
            Bundle args = arg == null ? new Bundle() : new Bundle(arg);
            args.putInt(InfoPageFragment.KEY_TYPE, type);
            page.setArguments(args);
            push(page);
            return;
        }
        if (type == 20) {
            showWebFragment(reportUrl(arg));
            return;
        }
        if (type == 23) {
            showShareCast(materialName, arg);
            return;
        }
        LogUtil.e(TAG, "showFragment type " + type + " has no screen in this build");
    }

    /**
     * An SDK page (detail, booking) over the web page. The first one goes above a back-stack entry
     * that stands for the web page, so that a page leaving by popping itself (when it is not the
     * only entry) leaves the screen open.
     */
    private void showPage(BaseFragment page, String tag) {
        page.setFragmentCallback(this);
        page.setCallback(webMeetingWrap, false);
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() == 0) {
            fm.beginTransaction().addToBackStack(BASE_ENTRY).commitAllowingStateLoss();
        }
        fm.beginTransaction().add(getContainerId(), page, tag).addToBackStack(tag).commitAllowingStateLoss();
    }

    private void showHome(String url) {
        if (getSupportFragmentManager().findFragmentByTag(HomeMainFragment.TAG) != null) {
            return;
        }
        HomeMainFragment home = HomeMainFragment.newInstance(url, MeetingSDKApp.getInstance().getWpsSid(), MeetingSDKApp.getInstance().getMeetingUA());
        home.setCallback(webMeetingWrap, false);
        home.setFragmentCallback(this);
        getSupportFragmentManager().beginTransaction().add(getContainerId(), home, HomeMainFragment.TAG).commitAllowingStateLoss();
    }

    /** The start page of a linked TV (once: a link again after a reconnect finds it open). */
    private void showTvStartPage() {
        String tag = MeetingStartFragment.class.getName();
        if (MeetingSDKApp.getInstance().getFragmentCallback() != this || MeetingSDKApp.getInstance().isPad()
                || MeetingSDKApp.getInstance().isInMeeting() || getSupportFragmentManager().findFragmentByTag(tag) != null) {
            return;
        }
        MeetingStartFragment page = MeetingStartFragment.newInstance(MeetingSDKApp.getInstance().getWpsSid(), MeetingSDKApp.getInstance().getMeetingUA());
        page.setCallback(webMeetingWrap, false);
        page.setFragmentCallback(this);
        getSupportFragmentManager().beginTransaction().add(getContainerId(), page, tag).addToBackStack(tag).commitAllowingStateLoss();
    }

    private void removeHome() {
        Fragment home = getSupportFragmentManager().findFragmentByTag(HomeMainFragment.TAG);
        if (home != null) {
            getSupportFragmentManager().beginTransaction().remove(home).commitAllowingStateLoss();
        }
    }

    /**
     * Opens the meeting screen for the meeting's address over the home page; the web meeting wrap
     * keeps the meeting's code (KMeeting.isInMeeting, closeMeeting) and is the screen's callback.
     * Once the meeting screen is gone, this screen closes if no page and no web page is left on it.
     */
    private void showMeeting(String url) {
        getSupportFragmentManager().popBackStack(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        removeHome();
        webMeetingWrap.enterNativeMeeting(url);
        MeetingMainView meeting = MeetingMainView.newInstance(url, MeetingSDKApp.getInstance().getWpsSid(),
                MeetingSDKApp.getInstance().getMeetingUA(), null);
        meeting.setCallback(webMeetingWrap);
        meeting.setFragmentCallback(this);
        meeting.getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onDestroy(@NonNull LifecycleOwner owner) {
                webMeetingWrap.getRoot().post(() -> {
                    if (getTopFragment() == null && ((WebView) webMeetingWrap.getRoot()).getUrl() == null) finish();
                });
            }
        });
        getSupportFragmentManager().beginTransaction()
                .add(getContainerId(), meeting, MeetingMainView.class.getName())
                .addToBackStack(MeetingMainView.class.getName())
                .commitAllowingStateLoss();
    }

    /**
     * The share-cast screen over the page shown: this phone joins the meeting of the scanned TV and
     * casts the file the bundle names ("share_cast_info"); the web meeting wrap keeps the meeting's
     * code while it is open, so no second meeting starts meanwhile.
     */
    private void showShareCast(String url, Bundle arg) {
        Object params = arg == null ? null : arg.getSerializable(ShareCastMainView.KEY_SHARE_CAST_INFO);
        if (!(params instanceof ShareCastParams)) {
            LogUtil.e(TAG, "share cast without a file");
            return;
        }
        webMeetingWrap.enterNativeMeeting(url);
        ShareCastMainView cast = ShareCastMainView.newInstance(url, MeetingSDKApp.getInstance().getWpsSid(),
                MeetingSDKApp.getInstance().getMeetingUA(), (ShareCastParams) params);
        cast.setCallback(webMeetingWrap);
        cast.setFragmentCallback(this);
        String tag = ShareCastMainView.class.getName();
        getSupportFragmentManager().beginTransaction().add(getContainerId(), cast, tag).addToBackStack(tag).commitAllowingStateLoss();
    }

    /**
     * The device manager over the meeting screen, for the meeting's engine; without a meeting
     * there are no devices to manage.
     */
    private void showMultiDevices(String entryAction) {
        Fragment meeting = getSupportFragmentManager().findFragmentByTag(MeetingMainView.class.getName());
        if (!(meeting instanceof MeetingMainView) || ((MeetingMainView) meeting).getEngine() == null) {
            LogUtil.e(TAG, "device manager without a meeting");
            return;
        }
        String tag = MultiDeviceListFragment.class.getName();
        MultiDeviceListFragment page = MultiDeviceListFragment.newInstance(((MeetingMainView) meeting).getEngine(), entryAction);
        getSupportFragmentManager().beginTransaction().add(getContainerId(), page, tag).addToBackStack(tag).commitAllowingStateLoss();
    }

    private void push(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .add(getContainerId(), fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    @Override
    public void popBackStack() {
        getSupportFragmentManager().popBackStack();
    }

    /**
     * Shows the meeting at the URL passed in second place (the entry check's result), or else the
     * meeting with this code on the configured meeting host.
     */
    @Override
    public void actualShowMeetingFragment(String meetId, String checkCode, String userId) {
        if (!TextUtils.isEmpty(checkCode)) {
            showFragment(WebMeetingWrap.TYPE_MEETING, checkCode);
            return;
        }
        enterMeetingByCode(meetId, null, null);
    }

    @Override
    public void enterMeetingByCode(String uniqCode, String password, Map<String, String> linkParams) {
        enterMeetingByCode(uniqCode, password, linkParams, true);
    }

    @Override
    public void enterMeetingByCode(String uniqCode, String password, Map<String, String> linkParams, boolean autoOpen) {
        PrivatizationConfigBean meeting = PrivatizationConfig.INSTANCE.getPrivatizationMap().get("meeting");
        Uri.Builder builder = Uri.parse((meeting == null ? "" : meeting.getBaseUrl()) + MEETING_PATH + uniqCode).buildUpon();
        if (!TextUtils.isEmpty(password)) {
            builder.appendQueryParameter("password", password);
        }
        if (linkParams != null) {
            for (Map.Entry<String, String> entry : linkParams.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        showFragment(WebMeetingWrap.TYPE_MEETING, builder.build().toString());
    }

    @Override
    public void enterMeetingByToken(String meetId, String meetingToken) {
        Map<String, String> params = new HashMap<>();
        params.put("token", meetingToken);
        enterMeetingByCode(meetId, null, params);
    }

    @Override
    public boolean isInMeetingInner(String uniqCode, String password) {
        return webMeetingWrap.isSameMeeting(uniqCode);
    }

    /**
     * The waiting room, from the entry check (2, with the code and whether to apply) or an outside
     * link (22): the pad page on a pad, on a phone the phone page with its preview sheet. The
     * room's socket opens under the id the join gives this device, and takes it into the meeting
     * when the host starts it or approves the apply; a page that closes itself leaves the room.
     */
    private void showWaitingRoom(String url, Bundle arg) {
        leaveWaitingRoom(true);
        BaseWaitingRoomFragment page = MeetingSDKApp.getInstance().isPad()
                ? WaitingRoomPadFragment.Companion.newInstance(url, null)
                : WaitingRoomPhoneFragment.Companion.newInstance(url, MeetingSDKApp.getInstance().getWpsSid(), MeetingSDKApp.getInstance().getMeetingUA());
        page.setCallback(webMeetingWrap, false);
        Bundle args = page.requireArguments();
        if (arg != null) {
            args.putAll(arg);
        }
        WaitInitBean link = WaitInitBean.createWaitInitBean(url);
        String code = args.getString("access_code", link == null ? null : link.linkId);
        String tag = page.getClass().getName();
        waitRoomTag = tag;
        getSupportFragmentManager().beginTransaction().add(getContainerId(), page, tag).addToBackStack(tag).commitAllowingStateLoss();
        HomeMainWaitViewModel room = new HomeMainWaitViewModel();
        waitRoom = room;
        String deviceId = MeetingSDKApp.getInstance().getDeviceId();
        room.addJoinedMeetingInfoListener(this, joined -> room.createWebSocket(code, joined.userId, null, null, deviceId,
                args.getBoolean("is_apply_right"), args.getInt("apply_type")));
        room.setWaitMeetingCallback(new HomeMainWaitViewModel.WaitMeetingCallback() {
            @Override
            public void close(@NonNull String reason, boolean isClosePhoneView) {
                leaveWaitingRoom(false);
            }

            @Override
            public void gotoErrorPage(int reasonCode) {
                leaveWaitingRoom(false);
                MeetingSDKApp.getInstance().callBackEnterMeetingFailState(reasonCode, "waiting room closed");
            }

            @Override
            public void reloadWaitRoom() {
                page.getMeetingInfo(code);
            }

            @Override
            public void ping() {
                // the socket is alive; nothing to show
            }

            @Override
            public void closeAndShowTipsDialog(@NonNull String title, @NonNull String reason) {
                leaveWaitingRoom(false);
                new TipsDialogFragment.Builder().setTitle(title).setContent(reason).setConfirm("我知道了").build()
                        .show(getSupportFragmentManager(), "WaitingRoomTips");
            }

            @Override
            public void enterMeeting(@Nullable NotificationApproveResult.DataBean data) {
                leaveWaitingRoom(false);
                enterMeetingByCode(code, null, switchConfig());
            }

            @Override
            public void goToMeetingFragment(@NonNull NotifyMeetingStart.DataBean data) {
                enterMeeting(null);
            }
        });
        room.joinMeeting(code, deviceId);
        page.getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onDestroy(@NonNull LifecycleOwner owner) {
                if (waitRoom == room) {
                    leaveWaitingRoom(true);
                }
            }
        });
    }

    /**
     * The microphone, speaker and camera switches ("1" or "0") a meeting opens with: those of the
     * launch URL, overridden by those the pre-meeting check kept.
     */
    private Map<String, String> switchConfig() {
        Map<String, String> config = WebMeetingWrap.getSwitchConfig(this);
        HashMap<String, Integer> kept = new ViewModelProvider(this).get(MeetingViewModel.class).getPreSwitchConfig().getValue();
        if (kept != null) {
            for (String key : new String[]{"microphone", "speaker", "camera"}) {
                if (kept.get(key) != null) {
                    config.put(key, String.valueOf(kept.get(key)));
                }
            }
        }
        return config;
    }

    /** Closes the waiting room and its socket, first telling the server when this user leaves. */
    private void leaveWaitingRoom(boolean tellServer) {
        if (waitRoom == null) {
            return;
        }
        if (tellServer) {
            waitRoom.sendLeaveMeetingMessage();
        }
        waitRoom.onCleared();
        waitRoom = null;
        getSupportFragmentManager().popBackStack(waitRoomTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * The report page under the meeting site (this build's choice of path), naming the meeting
     * reported from inside one ("meeting_info").
     */
    private static String reportUrl(Bundle arg) {
        String base = KMeeting.getInstance().getShareBaseUrl() == null ? "" : KMeeting.getInstance().getShareBaseUrl();
        Uri.Builder url = Uri.parse((base.endsWith("/") ? base : base + "/") + "meeting/report").buildUpon();
        Object meeting = arg == null ? null : arg.getSerializable("meeting_info");
        if (meeting instanceof MeetingGetInfoResponse.Meeting && !TextUtils.isEmpty(((MeetingGetInfoResponse.Meeting) meeting).accessCode)) {
            url.appendQueryParameter("access_code", ((MeetingGetInfoResponse.Meeting) meeting).accessCode);
        }
        return url.build().toString();
    }

    /**
     * A page of the personal menu and the warning bar: about (the app's logo, name and version),
     * the remaining meeting time, or the network tips with the way to the system's network
     * settings.
     */
    public static class InfoPageFragment extends Fragment {
        static final String KEY_TYPE = "info_type";

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View page = inflater.inflate(R.layout.meetingsdk_fragment_info_page, container, false);
            page.findViewById(R.id.iv_base_back).setOnClickListener(v -> getParentFragmentManager().popBackStack());
            TextView title = page.findViewById(R.id.tv_base_title);
            TextView content = page.findViewById(R.id.tv_info_content);
            ImageView logo = page.findViewById(R.id.iv_info_logo);
            View action = page.findViewById(R.id.bt_info_action);
            int type = requireArguments().getInt(KEY_TYPE);
            if (type == 6) {
                title.setText(R.string.meetingsdk_about);
                logo.setVisibility(View.VISIBLE);
                logo.setImageResource(AppUtil.getInstance().getAppLogoId());
                content.setText(AppUtil.getInstance().getAppName() + "\nv" + MeetingAppUtil.getAppVersionName());
            } else if (type == 7) {
                title.setText("剩余时长");
                content.setText("剩余 " + requireArguments().getInt("extra_time_remaining") + " 分钟");
            } else {
                title.setText(R.string.meetingsdk_network_error);
                content.setText(R.string.meetingsdk_network_tips);
                action.setVisibility(View.VISIBLE);
                action.setOnClickListener(v -> startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS)));
            }
            return page;
        }
    }

    /**
     * A web page shown over the meeting screen.
     */
    public static class WebPageFragment extends Fragment {
        static final String KEY_URL = "url";

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            WebView webView = new WebView(inflater.getContext());
            webView.loadUrl(requireArguments().getString(KEY_URL, ""));
            return webView;
        }
    }
}
