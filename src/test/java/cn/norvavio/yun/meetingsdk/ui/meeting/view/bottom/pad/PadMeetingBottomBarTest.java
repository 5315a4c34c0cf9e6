package cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.pad;

import static cn.norvavio.yun.meetingsdk.MeetingStandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meetingsdk.KMeeting;
import cn.norvavio.yun.meetingsdk.MeetingStandIns;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.bean.MenuBean;
import cn.norvavio.yun.meetingsdk.ui.activity.MeetingActivity;
import cn.norvavio.yun.meetingsdk.ui.meeting.userlist.UserListFragment;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.main.MeetingMainView;
import cn.norvavio.yun.meetingsdk.ui.viewmodel.MeetingViewLayoutViewModel;
import cn.norvavio.yun.meetingsdk.ui.activity.MeetingActivity.WebPageFragment;
import okhttp3.WebSocket;
import stubs.meeting.MeetingHttpStandIn;
import stubs.meeting.MeetingSocketServer;

/** The pad meeting screen's bottom bar, in a meeting another account hosts on the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class PadMeetingBottomBarTest {
    private static final String CODE = "100000779";
    private MeetingHttpStandIn http;
    private MeetingSocketServer sockets;
    private WebSocket host;
    /**
     * Collects the JSON messages the host receives through MeetingStandIns.listen. The thread-safe
     * list lets waitFor read it while messages are still arriving.
     */
    private final List<JsonObject> hostHeard = new CopyOnWriteArrayList<>();
    private org.robolectric.android.controller.ActivityController<MeetingActivity> controller;
    private MeetingActivity activity;

    @Before
    public void setUp() throws Exception {
        http = new MeetingHttpStandIn(MeetingStandIns.SESSION_KEY, 18083, 18085);
        sockets = new MeetingSocketServer().start(18084, 18085);
        http.hostMeeting(CODE, "hostess");
        host = MeetingStandIns.listen(sockets.url(CODE, "hostess"), hostHeard);
        controller = MeetingStandIns.meetingScreen();
        activity = controller.get();
        activity.showFragment(1, "http://127.0.0.1:18084/office/meeting/" + CODE + "?microphone=1&speaker=1&camera=0");
        // Also waits for menu item 203's view so that the first tap in a test has a target.
        waitFor(() -> meeting() != null && meeting().getEngine() != null
                && meeting().getMeetingData().isInMeeting() && meeting().getMeetingData().isJoinChannel()
                && bar() != null && bar().getView() != null && bar().getMenuItemView(203) != null);
    }

    @After
    public void tearDown() throws Exception {
        MeetingStandIns.leaveMeeting(activity);
        if (controller != null) controller.pause().stop().destroy();
        if (host != null) host.close(1000, null);
        if (sockets != null) sockets.close();
        if (http != null) http.stop();
    }

    private MeetingMainView meeting() {
        return (MeetingMainView) activity.getSupportFragmentManager().findFragmentByTag(MeetingMainView.class.getName());
    }

    private MeetingBottomPadView bar() {
        for (Fragment child : meeting().getChildFragmentManager().getFragments()) {
            if (child instanceof MeetingBottomPadView) return (MeetingBottomPadView) child;
        }
        return null;
    }

    private void tap(int menuId) {
        // Idling afterwards runs posted work, such as showing a popup or committing a fragment,
        // before the test checks the result.
        bar().getMenuItemView(menuId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PopupWindow latestPopup() {
        // Stays on the previous popup when a tap opens none, which the tests use to show that
        // nothing new appeared.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps the popup list's item with this menu id. */
    private void pick(ListView list, int menuId) {
        // Searches the adapter for the MenuBean with this id. It clicks a freshly built row view
        // and passes the index as both position and id, then idles the looper; it fails if the id
        // is absent.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuBean) list.getAdapter().getItem(i)).id == menuId) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no item " + menuId);
    }

    @Test
    public void theMicrophoneButtonMutesTheMicrophone() throws Exception {
        // The microphone status starts at 2 after joining with the page flags, and the tap must
        // bring it to 1.
        assertEquals(2, meeting().getEngine().getMeetingVM().getMicroStatus());
        tap(203);
        waitFor(() -> meeting().getEngine().getMeetingVM().getMicroStatus() == 1);
    }

    @Test
    public void theSpeakerButtonTurnsTheSpeakerOff() throws Exception {
        assertEquals(2, meeting().getEngine().getMeetingVM().getSpeakerStatus());
        tap(204);
        waitFor(() -> meeting().getEngine().getMeetingVM().getSpeakerStatus() == 1);
    }

    @Test
    public void theCameraMenuOpensTheCamera() throws Exception {
        tap(205);
        PopupWindow menu = latestPopup();
        assertTrue(menu.isShowing());
        // Choosing item 11 from the camera list must set the camera status to 2 and close the
        // popup.
        pick(menu.getContentView().findViewById(R.id.lv_camera_switch), 11);
        waitFor(() -> meeting().getEngine().getMeetingVM().getCameraStatus() == 2);
        assertFalse(menu.isShowing());
    }

    @Test
    public void theShareButtonOffersADocument() throws Exception {
        tap(206);
        PopupWindow menu = latestPopup();
        assertTrue(menu.isShowing());
        ListView list = menu.getContentView().findViewById(R.id.data_list);
        // A member is offered exactly one share entry, and that entry is id 223.
        assertEquals(1, list.getAdapter().getCount());
        pick(list, 223);
        // The file picker is added by tag to the bar's own child fragment manager, not to the
        // activity's.
        waitFor(() -> bar().getChildFragmentManager().findFragmentByTag("MeetingFileSelectDialog") != null);
    }

    @Test
    public void aMemberMayNotShareOnceTheHostForbidsIt() throws Exception {
        // The host turns sharing off. The wait makes sure the client has applied this before the
        // tap, so the tap sees the restriction.
        host.send("{\"command\":\"meeting.share.set\",\"args\":{\"on\":false}}");
        waitFor(() -> meeting().getMeetingData().getMeetingControl() != null
                && !meeting().getMeetingData().getMeetingControl().getAllowShare());
        // An unchanged latest popup after the tap shows that the share menu did not open; a dialog
        // is shown instead.
        PopupWindow before = latestPopup();
        tap(206);
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        assertEquals(before, latestPopup());
    }

    @Test
    public void theMembersButtonOpensTheMemberList() throws Exception {
        tap(208);
        waitFor(() -> meeting().getEngine().isShowFragment(UserListFragment.class.getName()));
    }

    @Test
    public void theMembersButtonCountsMembersJoining() throws Exception {
        // The label's count starts at 2, for the host and this client, and two more sockets must
        // raise it to 4; the finally block closes them even if the wait fails.
        waitFor(() -> "成员(2)".contentEquals(bar().getMenuItemView(208).menuNameView.getText()));
        WebSocket guest = MeetingStandIns.listen(sockets.url(CODE, "guest"), new CopyOnWriteArrayList<>());
        WebSocket other = MeetingStandIns.listen(sockets.url(CODE, "other"), new CopyOnWriteArrayList<>());
        try {
            waitFor(() -> "成员(4)".contentEquals(bar().getMenuItemView(208).menuNameView.getText()));
        } finally {
            guest.close(1000, null);
            other.close(1000, null);
        }
    }

    @Test
    public void theLayoutMenuShowsOnlyTheVideos() throws Exception {
        tap(202);
        pick(latestPopup().getContentView().findViewById(R.id.data_list), MeetingViewLayoutViewModel.ONLY_VIDEO_MODE);
        waitFor(() -> bar().getViewLayoutMode() == MeetingViewLayoutViewModel.ONLY_VIDEO_MODE);
    }

    @Test
    public void theFullScreenButtonHidesTheBars() throws Exception {
        tap(201);
        waitFor(() -> meeting().isFullScreen());
    }

    /** Whether a web page whose address holds this is open. */
    private boolean webPageOpen(String part) {
        // Scans the activity's top-level fragments for a web page whose url argument contains the
        // text. String.valueOf turns a missing url into the text "null", so contains never runs on
        // null.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof WebPageFragment && f.getArguments() != null
                    && String.valueOf(f.getArguments().getString("url")).contains(part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theMoreMenuOpensTheReportPage() throws Exception {
        tap(211);
        pick(latestPopup().getContentView().findViewById(R.id.data_list), 227);
        // The report page address must carry this meeting's code as its access code.
        waitFor(() -> webPageOpen("meeting/report?access_code=" + CODE));
    }

    @Test
    public void theMoreMenuOpensTheHelpPage() throws Exception {
        tap(211);
        pick(latestPopup().getContentView().findViewById(R.id.data_list), 221);
        waitFor(() -> webPageOpen(KMeeting.getInstance().getShareBaseUrl() + "/meeting/help"));
    }

    @Test
    public void theHostControlShowsOnlyToTheHost() throws Exception {
        // Item 210 is hidden while the client is a plain member and must appear once the host
        // names the local user id as host.
        waitFor(() -> bar().getMenuItemView(210).getVisibility() == View.GONE);
        String me = DataEngine.INSTANCE.getDataHelper().getLocalUserId();
        host.send("{\"command\":\"meeting.host.set\",\"args\":{\"host\":\"" + me + "\"}}");
        waitFor(() -> bar().getMenuItemView(210).getVisibility() == View.VISIBLE);
    }

    @Test
    public void backClosesAPageOverTheMeetingThenAsksBeforeLeaving() throws Exception {
        tap(211);
        pick(latestPopup().getContentView().findViewById(R.id.data_list), 221);
        waitFor(() -> webPageOpen("/meeting/help"));
        PopupWindow before = latestPopup();
        // The first back press only closes the help page. The meeting goes on and no popup opens,
        // as the unchanged latest popup shows.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(webPageOpen("/meeting/help"));
        assertTrue(meeting().getMeetingData().isInMeeting());
        assertEquals(before, latestPopup());
        // The second back press opens the leave popup instead of leaving, so the client is still
        // in the meeting.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        assertEquals(View.VISIBLE, popup.getContentView().findViewById(R.id.tv_leave_meeting).getVisibility());
        assertTrue(meeting().getMeetingData().isInMeeting());
    }

    @Test
    public void theLeaveButtonLeavesTheMeeting() throws Exception {
        tap(207);
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        // A member's leave popup hides the end-meeting option.
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.tv_over_meeting).getVisibility());
        popup.getContentView().findViewById(R.id.tv_leave_meeting).performClick();
        waitFor(() -> !meeting().getMeetingData().isInMeeting() || meeting() == null);
    }

    @Test
    public void theHostEndsTheMeetingForEveryone() throws Exception {
        String me = DataEngine.INSTANCE.getDataHelper().getLocalUserId();
        host.send("{\"command\":\"meeting.host.set\",\"args\":{\"host\":\"" + me + "\"}}");
        waitFor(() -> meeting().getMeetingData().isLocalUserHoster());
        tap(207);
        View end = latestPopup().getContentView().findViewById(R.id.tv_over_meeting);
        assertEquals(View.VISIBLE, end.getVisibility());
        end.performClick();
        // Ending the meeting must reach the other members; the host's socket must receive a
        // message whose event is meeting.close.
        waitFor(() -> hostHeard.stream().anyMatch(m -> m.has("event") && "meeting.close".equals(m.get("event").getAsString())));
    }

    /** The hostess hands the host role to this client. */
    private void becomeHost() throws Exception {
        String me = DataEngine.INSTANCE.getDataHelper().getLocalUserId();
        host.send("{\"command\":\"meeting.host.set\",\"args\":{\"host\":\"" + me + "\"}}");
        waitFor(() -> meeting().getMeetingData().isLocalUserHoster());
    }

    @Test
    public void theHostsHandOverListFollowsAMemberJoining() throws Exception {
        becomeHost();
        tap(207);
        // As host, the leave option opens a hand-over popup that lists candidates. Its count is
        // taken before a guest joins, and the list must then grow by exactly one.
        latestPopup().getContentView().findViewById(R.id.tv_leave_meeting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView candidates = latestPopup().getContentView().findViewById(R.id.lv_host_candidates);
        int before = candidates.getAdapter().getCount();
        WebSocket guest = MeetingStandIns.listen(sockets.url(CODE, "guest"), new CopyOnWriteArrayList<>());
        try {
            waitFor(() -> candidates.getAdapter().getCount() == before + 1);
        } finally {
            guest.close(1000, null);
        }
    }

    @Test
    public void theEngineShowsTheHostTheShareItemsForWhatIsShared() throws Exception {
        becomeHost();
        sockets.documents(http::document);
        http.addDocument(7, "plan.docx", "hostess");
        host.send("{\"command\":\"file.open\",\"args\":{\"file_id\":7,\"file_type\":1}}");
        waitFor(() -> DataEngine.INSTANCE.getDataHelper().isFileShareIng());
        // Shows the share status bar directly through the engine, after which items 216 and 217
        // must both become visible.
        meeting().getEngine().showShareStatusBar(true);
        waitFor(() -> bar().getMenuItemView(216).getVisibility() == View.VISIBLE && bar().getMenuItemView(217).getVisibility() == View.VISIBLE);
    }
}
