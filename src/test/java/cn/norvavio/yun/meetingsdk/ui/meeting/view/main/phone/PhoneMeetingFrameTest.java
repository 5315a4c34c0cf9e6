package cn.norvavio.yun.meetingsdk.ui.meeting.view.main.phone;

import static cn.norvavio.yun.meetingsdk.MeetingStandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meetingsdk.KMeeting;
import cn.norvavio.yun.meetingsdk.MeetingStandIns;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.bean.eventbus.SetCurrentPager;
import cn.norvavio.yun.meetingsdk.ui.activity.MeetingActivity;
import cn.norvavio.yun.meetingsdk.multidevice.ui.MultiDeviceListFragment;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.MeetingEngine;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.menu.constant.PhoneMoreMenu;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.main.MeetingMainView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.content.phone.MeetingContentPhoneView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.footer.phone.MeetingFootView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.manager.PageManager;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.itempage.VPMeetingInfoPanelFragment;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.itempage.VPMeetingUserFragment;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.panel.DocPermissionPanel;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.top.MeetingTopView;
import cn.norvavio.yun.meetingsdk.widget.MenuItemView;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import stubs.meeting.MeetingHttpStandIn;
import stubs.meeting.MeetingSocketServer;

/**
 * The phone meeting screen (new frame): top bar, content pager with its tabs and footer, in a
 * meeting another account hosts on the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneMeetingFrameTest {
    /**
     * The meeting's access code, used in the socket URLs, the page address, the report link and
     * the clipboard check.
     */
    private static final String CODE = "100000919";
    private MeetingHttpStandIn http;
    private MeetingSocketServer sockets;
    private WebSocket host;
    /**
     * Every message the hostess's socket receives, as passed to MeetingStandIns.listen; a
     * copy-on-write list, so it can be iterated while it is still growing.
     */
    private final List<JsonObject> hostHeard = new CopyOnWriteArrayList<>();
    /**
     * Sockets of extra members, such as the third member in the grid test; each is closed in
     * tearDown.
     */
    private final List<WebSocket> others = new ArrayList<>();
    private MeetingActivity activity;
    private org.robolectric.android.controller.ActivityController<MeetingActivity> controller;

    @Before
    public void setUp() throws Exception {
        http = new MeetingHttpStandIn(MeetingStandIns.SESSION_KEY, 18083, 18085);
        sockets = new MeetingSocketServer().start(18084, 18085);
        sockets.documents(http::document);
        http.hostMeeting(CODE, "hostess");
        host = MeetingStandIns.listen(sockets.url(CODE, "hostess"), hostHeard);
        controller = MeetingStandIns.meetingScreen();
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        MeetingStandIns.leaveMeeting(activity);
        // Leaves the meeting first, then destroys the activity, then closes the extra sockets, the
        // host socket and both servers.
        if (controller != null) controller.destroy();
        for (WebSocket other : others) other.close(1000, null);
        if (host != null) host.close(1000, null);
        if (sockets != null) sockets.close();
        if (http != null) http.stop();
    }

    /** Opens the meeting (type 1) with these switches and waits until the phone frame shows. */
    private MeetingMainView join(String switches) throws Exception {
        // The switches string is appended to the address as its query. The wait also needs the
        // footer and content fragments to have views, because later helpers look inside them.
        activity.showFragment(1, "http://127.0.0.1:18084/office/meeting/" + CODE + switches);
        waitFor(() -> meeting() != null && meeting().getEngine() != null
                && meeting().getMeetingData().isInMeeting() && meeting().getMeetingData().isJoinChannel()
                && child(MeetingFootView.class) != null && child(MeetingFootView.class).getView() != null
                && child(MeetingContentPhoneView.class) != null && child(MeetingContentPhoneView.class).getView() != null);
        return meeting();
    }

    private MeetingMainView meeting() {
        return (MeetingMainView) activity.getSupportFragmentManager().findFragmentByTag(MeetingMainView.class.getName());
    }

    /**
     * Returns the first child fragment of the meeting that is of the given type, or null if there
     * is none. It calls meeting() itself, so inside join's wait it comes after the meeting() !=
     * null check.
     */
    private <T extends Fragment> T child(Class<T> type) {
        for (Fragment f : meeting().getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    private PageManager pages() {
        // Assumes the meeting's view manager is the phone one; the cast throws otherwise.
        return ((MeetingPhoneViewManager) meeting().meetingViewManager).getPageManager();
    }

    private ViewPager2 pager() {
        return child(MeetingContentPhoneView.class).getView().findViewById(R.id.vp2_body_viewpager);
    }

    /** Taps a footer button as a finger would (the bar drops taps closer than 300 ms). */
    private void tapFooter(int menuId) throws Exception {
        // Sleeps 350 ms, past the bar's 300 ms drop window, so back-to-back taps in one test
        // aren't ignored; then it clicks the icon's background layout and runs the posted work.
        MenuItemView item = child(MeetingFootView.class).getMenuItemView(menuId);
        assertNotNull("no footer button " + menuId, item);
        Thread.sleep(350);
        item.iconBgLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last state the host heard of this client for a field, e.g. mic_state; -1 for none. */
    private int heardState(String field) {
        // Walks all heard messages and keeps the last match, so a mic_state of 2 followed by 1
        // returns 1; it returns -1 if no user.update for this client carried the field.
        String me = DataEngine.INSTANCE.getDataHelper().getLocalUserId();
        int state = -1;
        for (JsonObject m : hostHeard) {
            if (m.has("event") && "user.update".equals(m.get("event").getAsString())
                    && m.getAsJsonObject("data").get("user_id").getAsString().equals(me)
                    && m.getAsJsonObject("data").getAsJsonObject("user").has(field)) {
                state = m.getAsJsonObject("data").getAsJsonObject("user").get(field).getAsInt();
            }
        }
        return state;
    }

    /** This phone carries the member's audio and camera (as the app sets it when asked to use this phone's devices). */
    private void useThisPhonesDevices(MeetingMainView meeting) throws Exception {
        String me = DataEngine.INSTANCE.getDataHelper().getLocalUserId();
        ((MeetingEngine) meeting.getEngine()).setAudioDevice(me);
        waitFor(() -> meeting.getEngine().getMeetingVM().getAudioUser() != null);
        ((MeetingEngine) meeting.getEngine()).setCameraDevice(me);
        waitFor(() -> meeting.getEngine().getMeetingVM().getCameraUser() != null);
        // the devices' switches the change brings (and the server's answers to them) come a moment later
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /** Picks the row with this menu id in the latest popup list. */
    private void pickInLatestPopup(int row) {
        // Takes the most recent popup window, fails if none is showing, and treats row as a list
        // position; getChildAt(row) needs that row laid out.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("no popup", popup != null && popup.isShowing());
        ListView list = findList(popup.getContentView());
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView findList(View view) {
        // Searches depth-first and returns the first ListView met, or null when the tree has none.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void thePagerTurnsToTheTabAskedForAndTheFooterFollows() throws Exception {
        join("?microphone=1&speaker=1&camera=0");
        assertNotNull(child(MeetingTopView.class));
        // The tab list must match the pager adapter's count, with the members page first and
        // selected at start.
        List<PageManager.TabFragmentNode<?>> tabs = pages().getTabFragmentList();
        assertEquals(tabs.size(), pager().getAdapter().getItemCount());
        assertEquals(PageManager.MEETING_USER_FRAGMENT, tabs.get(0).getCode());
        assertEquals(PageManager.MEETING_USER_FRAGMENT, pages().getSelectItem().getCode());

        // Page changes are requested over the default EventBus; the page manager's selection and
        // the pager's current item follow.
        EventBus.getDefault().post(new SetCurrentPager(PageManager.MEETING_INFO_FRAGMENT));
        waitFor(() -> pages().getSelectItem().getCode() == PageManager.MEETING_INFO_FRAGMENT);
        assertEquals(PageManager.MEETING_INFO_FRAGMENT, tabs.get(pager().getCurrentItem()).getCode());

        EventBus.getDefault().post(new SetCurrentPager(PageManager.MEETING_USER_FRAGMENT));
        waitFor(() -> pager().getCurrentItem() == 0 && pages().getSelectItem().getCode() == PageManager.MEETING_USER_FRAGMENT);
        assertEquals(View.VISIBLE, child(MeetingFootView.class).getView().findViewById(R.id.ll_root_view).getVisibility());
    }

    @Test
    public void theFooterMicrophoneTurnsItOffForTheOthers() throws Exception {
        MeetingMainView meeting = join("?microphone=1&speaker=1&camera=0");
        // Waits until the hostess has heard the microphone at 2, so the footer's 203 tap can be
        // seen turning it to 1 both on the server and locally.
        waitFor(() -> heardState("mic_state") == 2);
        tapFooter(203);
        waitFor(() -> heardState("mic_state") == 1 && meeting.getEngine().getMeetingVM().getMicroStatus() == 1);
    }

    @Test
    public void theFooterSpeakerRoutePopupTurnsTheSpeakerOff() throws Exception {
        MeetingMainView meeting = join("?microphone=1&speaker=1&camera=0");
        // The speaker popup needs this phone to carry the audio; with speaker status 2 and route
        // 3, row 2 of the footer's 204 popup turns the loudspeaker to 1.
        useThisPhonesDevices(meeting);
        waitFor(() -> meeting.getEngine().getMeetingVM().getSpeakerStatus() == 2 && meeting.getEngine().getMeetingVM().getAudioRoute() == 3);
        tapFooter(204);
        pickInLatestPopup(2);
        waitFor(() -> heardState("loudspeaker_state") == 1 && meeting.getEngine().getMeetingVM().getSpeakerStatus() == 1);
    }

    @Test
    public void theFooterCameraPopupTurnsTheCameraOn() throws Exception {
        MeetingMainView meeting = join("?microphone=1&speaker=1&camera=0");
        useThisPhonesDevices(meeting);
        // With this phone carrying the camera and the camera at 1, row 0 of the 205 popup turns it
        // to 2 both on the server and locally.
        waitFor(() -> meeting.getMeetingData().isLocalUsedCameraDevice() && meeting.getEngine().getMeetingVM().getCameraStatus() == 1);
        tapFooter(205);
        pickInLatestPopup(0);
        waitFor(() -> heardState("camera_state") == 2 && meeting.getEngine().getMeetingVM().getCameraStatus() == 2);
    }

    @Test
    public void theTopBarCountsTheDurationAndLeavesTheMeeting() throws Exception {
        MeetingMainView meeting = join("?microphone=1&speaker=1&camera=0");
        View top = child(MeetingTopView.class).getView();
        TextView duration = top.findViewById(R.id.tv_meeting_duration);
        // The duration label must have text before the leave button is tried, which shows the bar
        // is running.
        waitFor(() -> duration.getText().length() > 0);
        top.findViewById(R.id.tv_over_meeting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the footer's popup asks first
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_leave_meeting).performClick();
        // If leaving never happens, the error reports the duration text and whether the leave
        // button was shown and had a click listener.
        try {
            waitFor(() -> !meeting.getMeetingData().isInMeeting());
        } catch (AssertionError e) {
            throw new AssertionError("duration " + duration.getText() + " over shown " + top.findViewById(R.id.tv_over_meeting).isShown()
                    + " clickable " + top.findViewById(R.id.tv_over_meeting).hasOnClickListeners());
        }
        // After leaving, the reason must be LEAVE_REASON_LEFT and the socket server must drop this
        // user from the RTC channel.
        assertEquals(MeetingEngine.LEAVE_REASON_LEFT, meeting.getMeetingData().leaveMeetingReason);
        String me = DataEngine.INSTANCE.getDataHelper().getLocalUserId();
        waitFor(() -> !sockets.inRtc(CODE, me));
    }

    private VPMeetingUserFragment membersPage() {
        // Only a members page whose view exists counts, because the pager can hold fragments that
        // have no view.
        for (Fragment f : child(MeetingContentPhoneView.class).getChildFragmentManager().getFragments()) {
            if (f instanceof VPMeetingUserFragment && f.getView() != null) return (VPMeetingUserFragment) f;
        }
        return null;
    }

    private static String nameIn(View tile) {
        return ((TextView) tile.findViewById(R.id.item_tv_name)).getText().toString();
    }

    @Test
    public void twoMembersShowBigAndSmallAndSwapOnATapAndAThirdBringsTheGrid() throws Exception {
        // With the hostess and this client, the members page uses the two-member container; its
        // first child holds the big tile and its second the small one.
        join("?microphone=1&speaker=1&camera=0");
        waitFor(() -> membersPage() != null);
        ViewGroup two = membersPage().getView().findViewById(R.id.fl_two_member_container);
        waitFor(() -> two.getVisibility() == View.VISIBLE && two.getChildCount() == 2
                && two.getChildAt(1).getVisibility() == View.VISIBLE && nameIn(two.getChildAt(0)).length() > 0
                && nameIn(two.getChildAt(1)).length() > 0);
        // the members line (count and list switch) shows below the top bar, not under it
        int[] line = new int[2];
        int[] bar = new int[2];
        membersPage().getView().findViewById(R.id.ll_switch_layout).getLocationOnScreen(line);
        View top = child(MeetingTopView.class).getView();
        top.getLocationOnScreen(bar);
        // The members line's top edge must lie at or below the top bar's bottom edge on screen,
        // e.g. a bar at y=0 with height 56 needs the line at y >= 56.
        assertTrue(top.getHeight() > 0 && line[1] >= bar[1] + top.getHeight());
        String big = nameIn(two.getChildAt(0));
        String small = nameIn(two.getChildAt(1));
        assertFalse(big.equals(small));
        // Tapping the small tile swaps the two names between the children.
        two.getChildAt(1).performClick();
        waitFor(() -> nameIn(two.getChildAt(0)).equals(small) && nameIn(two.getChildAt(1)).equals(big));

        // A third member's socket turns the page to the grid with three items and hides the
        // two-member container.
        others.add(new OkHttpClient().newWebSocket(new Request.Builder().url(sockets.url(CODE, "third")).build(), new WebSocketListener() {
        }));
        androidx.recyclerview.widget.RecyclerView grid = membersPage().getView().findViewById(R.id.rv_member_grid);
        waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter().getItemCount() == 3);
        waitFor(() -> two.getVisibility() == View.GONE);
    }

    /** Runs the main looper with its clock going, until done (the share page settles a moment after a change). */
    private static void settle(java.util.function.BooleanSupplier done) throws Exception {
        // Each time waitFor checks the condition, 100 ms of main-looper time passes first, so
        // delayed UI work can finish between checks.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    private cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.itempage.VPShareContentFragment sharePage() {
        for (Fragment f : child(MeetingContentPhoneView.class).getChildFragmentManager().getFragments()) {
            if (f instanceof cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.itempage.VPShareContentFragment && f.getView() != null) {
                return (cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.itempage.VPShareContentFragment) f;
            }
        }
        return null;
    }

    /** The host shares a document of the owner's; the pager turns to the share page, which shows it. */
    private View sharedDocument(String owner) throws Exception {
        // Document 7 ("plan.docx") is owned by the given account; the hostess opens it as
        // file_type 1, and the wait ends when the pager is on the share page with the document
        // content and its mask both visible.
        http.addDocument(7, "plan.docx", owner);
        host.send("{\"command\":\"file.open\",\"args\":{\"file_id\":7,\"file_type\":1}}");
        settle(() -> sharePage() != null && pages().getSelectItem().getCode() == PageManager.SHARE_CONTENT_FRAGMENT
                && sharePage().getView().findViewById(R.id.rl_doc_share_content).getVisibility() == View.VISIBLE
                && sharePage().getView().findViewById(R.id.v_share_masking).getVisibility() == View.VISIBLE);
        return sharePage().getView();
    }

    @Test
    public void aTapOnTheSharedDocumentHidesTheBarsAndItsQuitButtonBringsThemBack() throws Exception {
        MeetingMainView meeting = join("?microphone=1&speaker=1&camera=0");
        View page = sharedDocument("hostess");
        View mask = page.findViewById(R.id.v_share_masking);
        // A down and an up at (10, 10), 50 ms apart, act as one tap on the mask, which turns on
        // full screen; the quit button shown then turns it off.
        long t = android.os.SystemClock.uptimeMillis();
        mask.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        mask.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        settle(meeting::isFullScreen);
        View quit = page.findViewById(R.id.tv_quit_fullscreen);
        assertEquals(View.VISIBLE, quit.getVisibility());
        quit.performClick();
        settle(() -> !meeting.isFullScreen());
    }

    @Test
    public void theRotateButtonLaysTheSharedDocumentOutLandscapeAndTheBarsRotateItBack() throws Exception {
        MeetingMainView meeting = join("?microphone=1&speaker=1&camera=0");
        View page = sharedDocument("hostess");
        // The rotate button turns on the landscape share layout and full screen, requests
        // landscape orientation and shows the top multi-function bar.
        page.findViewById(R.id.tv_rotate_view).performClick();
        settle(() -> meeting.isLandShareLayoutMode() && meeting.isFullScreen()
                && activity.getRequestedOrientation() == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                && page.findViewById(R.id.fl_top_multi_func_container).getVisibility() == View.VISIBLE);
        cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.childview.TopBarMultiFuncView bar = null;
        // Keeps the last TopBarMultiFuncView found among the share page's children.
        for (Fragment f : sharePage().getChildFragmentManager().getFragments()) {
            if (f instanceof cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.childview.TopBarMultiFuncView) {
                bar = (cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.childview.TopBarMultiFuncView) f;
            }
        }
        assertNotNull(bar);
        // Waits past the bar's tap window as tapFooter does; item 231 then returns the screen to
        // portrait and ends full screen.
        Thread.sleep(350);
        bar.getMenuItemView(231).iconBgLayout.performClick();
        settle(() -> meeting.isPortraitLayoutMode() && !meeting.isFullScreen()
                && activity.getRequestedOrientation() == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Test
    public void aCloudRecordingShowsOnTheTopBarAndTheMembersPageUntilItStops() throws Exception {
        join("?microphone=1&speaker=1&camera=0");
        waitFor(() -> membersPage() != null);
        View top = child(MeetingTopView.class).getView().findViewById(R.id.tv_yun_record);
        View members = membersPage().getView().findViewById(R.id.tv_record_status);
        assertEquals(View.GONE, top.getVisibility());
        // Recording started by the hostess shows on both the top bar and the members page, and
        // stopping it hides both.
        sockets.record(CODE, true, "hostess");
        waitFor(() -> top.getVisibility() == View.VISIBLE && members.getVisibility() == View.VISIBLE);
        sockets.record(CODE, false, "hostess");
        waitFor(() -> top.getVisibility() == View.GONE && members.getVisibility() == View.GONE);
    }

    @Test
    public void aPoorUplinkFallingBackToAudioOnlyIsToldOnTheMembersPage() throws Exception {
        join("?microphone=1&speaker=1&camera=0");
        waitFor(() -> membersPage() != null && membersPage().isGridViewMode());
        // Reports an uplink fallback for this client's own uid in its channel; the toast is the
        // string filled with "您" (you).
        cn.norvavio.yun.ksrtckit.rtc.KSRTCEngine.uplinkFallback(DataEngine.INSTANCE.getDataHelper().getAgoraChannel(),
                DataEngine.INSTANCE.getDataHelper().getLocalAgoraUid(), true);
        String told = activity.getString(R.string.meetingsdk_only_audio_fallback, "您");
        waitFor(() -> told.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void stoppingTheMeetingScreenPutsTheRtcServiceInFrontWithTheMeetingNotification() throws Exception {
        join("?microphone=1&speaker=1&camera=0");
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Joining must have started the RTC media service; building it by hand stands in for the
        // system creating it.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(cn.norvavio.yun.ksrtckit.rtc.KSRTCMediaService.class.getName(), started.getComponent().getClassName());
        // the system creates the service it was asked to start
        Robolectric.buildService(cn.norvavio.yun.ksrtckit.rtc.KSRTCMediaService.class, started).create().startCommand(0, 1);
        // the host app made the meeting notification channel its config names
        android.app.NotificationManager notifications = app.getSystemService(android.app.NotificationManager.class);
        // The notification channel is made with the id KMeeting names; no notification exists
        // until the screen is paused and stopped.
        notifications.createNotificationChannel(new android.app.NotificationChannel(
                cn.norvavio.yun.meetingsdk.KMeeting.getInstance().getNotificationChannelId(), "meeting",
                android.app.NotificationManager.IMPORTANCE_LOW));
        assertEquals(0, shadowOf(notifications).size());
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping the screen posts the meeting notification under the default id, with the
        // notify-bar text as its content.
        android.app.Notification shown = shadowOf(notifications).getNotification(
                cn.norvavio.yun.meetingsdk.common.MeetingNotifyManager.defaultNotificationId);
        assertNotNull(shown);
        assertEquals(activity.getString(R.string.meetingsdk_notify_bar_content),
                shown.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
    }

    private <T extends Fragment> T page(Class<T> type) {
        for (Fragment f : child(MeetingContentPhoneView.class).getChildFragmentManager().getFragments()) {
            // Like membersPage, but for any page type; returns null until that page has a view.
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        }
        return null;
    }

    /** A web page over the meeting whose address has this part. */
    private boolean webPageOpen(String part) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // String.valueOf turns a missing url argument into "null", so a page without one
            // simply doesn't match.
            if (f instanceof MeetingActivity.WebPageFragment && String.valueOf(f.requireArguments().getString("url")).contains(part)) return true;
        }
        return false;
    }

    @Test
    public void theMorePageOpensHelpTheReportPageAndTheDeviceManager() throws Exception {
        join("?microphone=1&speaker=1&camera=0");
        EventBus.getDefault().post(new SetCurrentPager(PageManager.MEETING_INFO_FRAGMENT));
        waitFor(() -> page(VPMeetingInfoPanelFragment.class) != null);
        ViewGroup menu = page(VPMeetingInfoPanelFragment.class).getView().findViewById(R.id.ll_info_menu);
        List<Integer> ids = new ArrayList<>();
        // The menu's children are taken to follow PHONE_MENU_IDS in order, so an id's index there
        // is its child's position; each id used must be in that array.
        for (int id : PhoneMoreMenu.PHONE_MENU_IDS) ids.add(id);
        menu.getChildAt(ids.indexOf(221)).performClick();
        // Item 221 opens the help page under the share base URL, 227 opens the report page for
        // this code, and 228 opens the device list fragment.
        waitFor(() -> webPageOpen(KMeeting.getInstance().getShareBaseUrl() + "/meeting/help"));
        menu.getChildAt(ids.indexOf(227)).performClick();
        waitFor(() -> webPageOpen("meeting/report?access_code=" + CODE));
        menu.getChildAt(ids.indexOf(228)).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(MultiDeviceListFragment.class.getName()) != null);
    }

    /** This client presents a document of the owner's; its share page's more menu opens the permission panel (item 224, the first row): its rows. */
    private ViewGroup docPermissionRows(String owner) throws Exception {
        String me = DataEngine.INSTANCE.getDataHelper().getLocalUserId();
        // This client is made speaker before the document is shared, so the share page's more
        // button shows for it.
        host.send("{\"command\":\"meeting.speaker.set\",\"args\":{\"speaker\":\"" + me + "\"}}");
        waitFor(() -> meeting().getMeetingData().isLocalSpeaker());
        View page = sharedDocument(owner);
        settle(() -> page.findViewById(R.id.ll_more).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.ll_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 of the more popup opens DocPermissionPanel inside the meeting fragment.
        pickInLatestPopup(0);
        DocPermissionPanel panel = (DocPermissionPanel) meeting().getChildFragmentManager().findFragmentByTag(DocPermissionPanel.class.getName());
        assertNotNull(panel);
        ViewGroup rows = panel.getView().findViewById(R.id.ll_doc_permission);
        // the document's link is readable by everyone until its owner sets it otherwise
        settle(() -> rows.getChildCount() == 3 && rows.getChildAt(0).isSelected());
        return rows;
    }

    @Test
    public void theDocumentsOwnerSetsItsPermissionOnThePanelAndTheMeetingIsTold() throws Exception {
        join("?microphone=1&speaker=1&camera=0");
        ViewGroup rows = docPermissionRows("auth-1");
        assertTrue(rows.getChildAt(2).isEnabled());
        rows.getChildAt(2).performClick();
        settle(() -> rows.getChildAt(2).isSelected() && "write".equals(http.document(7).get("permission").getAsString()));
        waitFor(() -> hostHeard.stream().anyMatch(m -> m.has("event") && "file.permission.changed".equals(m.get("event").getAsString())));
    }

    @Test
    public void theOwnersPickOnThePanelShowsOnTheSharePagesPermissionLabel() throws Exception {
        join("?microphone=1&speaker=1&camera=0");
        ViewGroup rows = docPermissionRows("auth-1");
        rows.getChildAt(2).performClick();
        settle(() -> rows.getChildAt(2).isSelected());
        // Reopening the more menu shows the first row's label as "document permission: editable"
        // in Chinese, after the third panel row was picked.
        sharePage().getView().findViewById(R.id.ll_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        assertEquals("文档权限：可编辑", ((TextView) menu.getChildAt(0).findViewById(R.id.tv_device_name)).getText().toString());
    }

    @Test
    public void aReaderSeesTheDocumentsPermissionOnThePanelAndCannotChangeIt() throws Exception {
        join("?microphone=1&speaker=1&camera=0");
        // With the hostess as owner, all three rows are disabled for this client.
        ViewGroup rows = docPermissionRows("hostess");
        for (int i = 0; i < 3; i++) assertFalse(rows.getChildAt(i).isEnabled());
    }

    @Test
    public void theInviteSheetFromTheTopBarCopiesWhatItsButtonNames() throws Exception {
        join("?microphone=1&speaker=1&camera=0");
        // Tapping the title opens the share sheet, and its copy button puts the bare meeting code
        // on the clipboard.
        child(MeetingTopView.class).getView().findViewById(R.id.v_title_content).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("MeetingShareFragment") != null);
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MeetingShareFragment");
        TextView copy = sheet.getDialog().findViewById(R.id.tv_copy);
        assertEquals(activity.getString(R.string.meetingsdk_share_copy), copy.getText().toString());
        copy.performClick();
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals(CODE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void theEngineHandsOnToTheSharePageTheFooterTheTipBarTheRtcAndTheHost() throws Exception {
        MeetingEngine engine = (MeetingEngine) join("?microphone=1&speaker=1&camera=0").getEngine();
        String choice = cn.norvavio.yun.meetingsdk.ui.meeting.view.panel.ShareChoosePanelView.class.getName();
        // The share choice panel is shown first, then closed once a document is being shared.
        engine.showShareChooseFragment();
        waitFor(() -> engine.isShowFragment(choice));
        View doc = sharedDocument("hostess");
        waitFor(() -> !engine.isShowFragment(choice));
        engine.updateDocTimeView("00:01:05");
        waitFor(() -> "00:01:05".equals(((TextView) doc.findViewById(R.id.tv_doc_time)).getText().toString()));
        // A local volume of 200 sets the footer microphone to its level-4 icon.
        engine.notifyLocalAudioVolumeChanged(200);
        MenuItemView mic = child(MeetingFootView.class).getMenuItemView(203);
        settle(() -> shadowOf(mic.iconView.getDrawable()).getCreatedFromResId() == R.drawable.meetingsdk_icon_microphone_level_4_pre);
        View tip = meeting().getView().findViewById(R.id.ll_meeting_net_status);
        engine.showNetStatusTip(cn.norvavio.yun.meetingsdk.ui.meeting.view.main.childview.ToastStatusTip.AGORA_NET_BAD);
        settle(() -> tip.getVisibility() == View.VISIBLE && activity.getString(R.string.meetingsdk_agora_net_bad)
                .equals(((TextView) meeting().getView().findViewById(R.id.meeting_fixed_tips_message)).getText().toString()));
        engine.hideNetStatusTip(cn.norvavio.yun.meetingsdk.ui.meeting.view.main.childview.ToastStatusTip.AGORA_NET_BAD);
        settle(() -> tip.getVisibility() == View.GONE);
        cn.norvavio.yun.ksrtckit.rtc.param.KSRTCBeautyOptions beauty = new cn.norvavio.yun.ksrtckit.rtc.param.KSRTCBeautyOptions();
        String channel = DataEngine.INSTANCE.getDataHelper().getAgoraChannel();
        int uid = DataEngine.INSTANCE.getDataHelper().getLocalAgoraUid();
        // Turning beauty on stores this very options object for the local uid, checked by
        // identity; turning it off clears it to null.
        engine.settingItemChanged("beauty", true, beauty);
        assertTrue(beauty == cn.norvavio.yun.ksrtckit.rtc.KSRTCEngine.beautyOptions(channel, uid));
        engine.settingItemChanged("beauty", false, beauty);
        assertTrue(null == cn.norvavio.yun.ksrtckit.rtc.KSRTCEngine.beautyOptions(channel, uid));
        // the host app's share sheet gets the meeting's link
        cn.norvavio.yun.meetingsdk.ui.activity.manager.MeetingCallBackManager.getInstance()
                .set(new com.syrotro.ecs.plugin.kMeetingImpl.MeetingCallback(activity));
        try {
            engine.onClickShare("normal");
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals("http://127.0.0.1:18084/office/meeting/" + CODE,
                    ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        } finally {
            // The callback is reset to null even if the checks fail, so it doesn't carry over into
            // other tests.
            cn.norvavio.yun.meetingsdk.ui.activity.manager.MeetingCallBackManager.getInstance().set(null);
        }
    }
}
