/*
 * Drives the type 1 meeting screen through a whole meeting against local HTTP and socket servers,
 * with a second account acting as host over its own WebSocket. setUp registers the meeting,
 * connects the host socket, which records every message it hears in hostHeard, and builds the
 * MeetingActivity. Each test then calls join, acts through the engine, the activity or the host
 * socket, and waits on what the host heard or on the meeting data. The tests cover joining,
 * leaving, permission handling, closing from outside, the host ending the meeting, the developer
 * page and full screen. tearDown destroys the meeting before the activity, then closes the host
 * socket and stops both servers.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.main;

import static cn.norvavio.yun.meetingsdk.MeetingStandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meetingsdk.KMeeting;
import cn.norvavio.yun.meetingsdk.MeetingStandIns;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.ui.activity.MeetingActivity;
import cn.norvavio.yun.meetingsdk.web.webview.MeetingSDKWebViewActivity;
import okhttp3.WebSocket;
import stubs.meeting.MeetingHttpStandIn;
import stubs.meeting.MeetingSocketServer;

/**
 * The meeting screen (MeetingActivity type 1) in a meeting another account hosts and started on
 * the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingScreenTest {
    private static final String CODE = "100000777";
    private MeetingHttpStandIn http;
    private MeetingSocketServer sockets;
    private WebSocket host;
    /**
     * Socket messages are appended on the WebSocket's own thread while tests stream the list on
     * the test thread, so a copy-on-write list is used.
     */
    private final List<JsonObject> hostHeard = new CopyOnWriteArrayList<>();
    private MeetingActivity activity;
    private org.robolectric.android.controller.ActivityController<MeetingActivity> controller;

    @Before
    public void setUp() throws Exception {
        http = new MeetingHttpStandIn(MeetingStandIns.SESSION_KEY, 18083, 18085);
        sockets = new MeetingSocketServer().start(18084, 18085);
        http.hostMeeting(CODE, "hostess");
        // The host joins as the account "hostess"; what its socket hears is what the tests check
        // for user updates.
        host = MeetingStandIns.listen(sockets.url(CODE, "hostess"), hostHeard);
        controller = MeetingStandIns.meetingScreen();
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        // Guards against setUp failing before the activity exists and against the fragment or
        // engine being gone after a test has left the meeting.
        MeetingMainView meeting = activity == null ? null : meeting();
        if (meeting != null && meeting.getEngine() != null) {
            meeting.getEngine().destroyMeeting();
        }
        if (controller != null) controller.pause().stop().destroy();
        // Code 1000 is the normal WebSocket closure.
        if (host != null) host.close(1000, null);
        if (sockets != null) sockets.close();
        if (http != null) http.stop();
    }

    private MeetingMainView meeting() {
        return (MeetingMainView) activity.getSupportFragmentManager().findFragmentByTag(MeetingMainView.class.getName());
    }

    /** Opens the meeting as the SDK does for type 1 and waits until this client is in its RTC channel. */
    private MeetingMainView join() throws Exception {
        activity.showFragment(1, "http://127.0.0.1:18084/office/meeting/" + CODE + "?microphone=1&speaker=1&camera=0");
        // Waits for both the in-meeting flag and the RTC channel join, since the tests act on
        // either.
        waitFor(() -> meeting() != null && meeting().getEngine() != null
                && meeting().getMeetingData().isInMeeting() && meeting().getMeetingData().isJoinChannel());
        return meeting();
    }

    /**
     * True once the host has heard a user.update with this action. For action 2 any user matches;
     * for other actions the user_id must equal this client's local user id. The tests wait for 1
     * after joining and for 2 after leaving.
     */
    private boolean hostHeardGuest(int action) {
        String guest = DataEngine.INSTANCE.getDataHelper().getLocalUserId();
        return hostHeard.stream().anyMatch(m -> m.has("event") && "user.update".equals(m.get("event").getAsString())
                && m.getAsJsonObject("data").get("action").getAsInt() == action
                && (action == 2 || guest.equals(m.getAsJsonObject("data").get("user_id").getAsString())));
    }

    private String errorTitle(MeetingMainView meeting) {
        return ((TextView) meeting.getView().findViewById(R.id.tv_error_title)).getText().toString();
    }

    @Test
    public void typeOneOpensTheMeetingScreenAndJoins() throws Exception {
        MeetingMainView meeting = join();
        waitFor(() -> hostHeardGuest(1));
        assertTrue(KMeeting.getInstance().isSameMeeting(CODE));
        // After a normal join, the business view shows and the error container stays hidden.
        assertEquals(View.VISIBLE, meeting.getView().findViewById(R.id.ic_meeting_business_view).getVisibility());
        assertEquals(View.GONE, meeting.getView().findViewById(R.id.fl_error_container).getVisibility());
    }

    @Test
    public void leavingTellsTheHostOpensTheFeedbackPageAndClosesTheScreen() throws Exception {
        MeetingMainView meeting = join();
        meeting.getEngine().handlerLeaveMeeting(null);
        // Polls until all four hold: the host heard action 2, the meeting data says out of the
        // meeting, the fragment is removed and the activity is finishing.
        waitFor(() -> hostHeardGuest(2) && !meeting.getMeetingData().isInMeeting() && meeting() == null && activity.isFinishing());
        assertFalse(KMeeting.getInstance().isInMeeting());
        // The intent the leave started, expected to be the web page activity carrying a feedback
        // URL.
        Intent feedback = shadowOf(activity).getNextStartedActivity();
        assertEquals(MeetingSDKWebViewActivity.class.getName(), feedback.getComponent().getClassName());
        assertTrue(feedback.getStringExtra("url").contains("/meeting/feedback"));
        // Builds that page from the same intent to check that its first content child is a shown
        // WebView that loaded the feedback URL.
        MeetingSDKWebViewActivity page = Robolectric.buildActivity(MeetingSDKWebViewActivity.class, feedback).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(web.isShown());
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/meeting/feedback"));
    }

    @Test
    public void aMicrophoneAskedOpenBeforeItsPermissionOpensOnceItIsGranted() throws Exception {
        // Denied before joining, so the join has to ask for the microphone.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        MeetingMainView meeting = join();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        // While the permission is denied, the microphone status is not yet 2.
        assertTrue(meeting.getEngine().getMeetingVM().getMicroStatus() != 2);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Answers the request as the system would, with the same request code and permissions, so
        // the pending microphone open can go ahead.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> meeting.getEngine().getMeetingVM().getMicroStatus() == 2);
    }

    @Test
    public void closeMeetingFromOutsideLeavesOnlyWhileInTheMeeting() throws Exception {
        MeetingMainView meeting = join();
        // closeMeeting returns true while in the meeting; once the host hears the leave, a second
        // call returns false.
        assertTrue(KMeeting.getInstance().closeMeeting());
        waitFor(() -> hostHeardGuest(2) && !meeting.getMeetingData().isInMeeting());
        assertFalse(KMeeting.getInstance().closeMeeting());
    }

    @Test
    public void backKeepsTheMeetingAndClosesTheScreenOnceTheHostEndedIt() throws Exception {
        MeetingMainView meeting = join();
        // Back during the meeting keeps the fragment and the meeting.
        activity.onBackPressed();
        assertNotNull(meeting());
        assertTrue(meeting.getMeetingData().isInMeeting());
        // The host's socket sends the close command; the client then shows its error container
        // with the expected title.
        host.send("{\"command\":\"meeting.close\",\"args\":{}}");
        waitFor(() -> meeting.getView() != null
                && meeting.getView().findViewById(R.id.fl_error_container).getVisibility() == View.VISIBLE);
        assertEquals("会议已结束", errorTitle(meeting));
        // Once the meeting has ended, back removes the meeting fragment.
        activity.onBackPressed();
        waitFor(() -> meeting() == null);
    }

    @Test
    public void inAMeetingTheDeveloperPageShowsTheRtcEngineItWasGiven() throws Exception {
        join();
        cn.norvavio.yun.meeting.common.debug.ui.activity.MeetingDevelopActivity.actionStart(activity, true);
        // actionStart only records the intent under Robolectric, so the developer activity is
        // built from it by hand.
        Intent started = shadowOf(activity).getNextStartedActivity();
        androidx.fragment.app.FragmentActivity develop = Robolectric.buildActivity(
                cn.norvavio.yun.meeting.common.debug.ui.activity.MeetingDevelopActivity.class, started).setup().get();
        // The settings screen is the primary navigation fragment of the nav host's child manager.
        androidx.preference.PreferenceFragmentCompat settings = (androidx.preference.PreferenceFragmentCompat) develop.getSupportFragmentManager()
                .findFragmentById(R.id.dev_nav_host_fragment).getChildFragmentManager().getPrimaryNavigationFragment();
        settings.findPreference(develop.getString(R.string.meetingcommon_debug_key_rtc_config)).performClick();
        // Runs the navigation the preference click posted, so the primary fragment is the RTC page
        // afterwards.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        androidx.fragment.app.Fragment page = develop.getSupportFragmentManager().findFragmentById(R.id.dev_nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
        String info = ((TextView) page.getView().findViewById(R.id.tv_rtc_info)).getText().toString();
        // The text is passed as the message so a failure shows what the page printed.
        assertTrue(info, info.contains("sdkVersion:") && info.contains("appId:"));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void fullScreenHidesTheBarsOnAPad() throws Exception {
        MeetingMainView meeting = join();
        assertFalse(meeting.isFullScreen());
        meeting.getEngine().fullScreenMeetingView(true);
        // The change is applied asynchronously, so the state is polled instead of read at once.
        waitFor(meeting::isFullScreen);
        meeting.getEngine().fullScreenMeetingView(false);
        waitFor(() -> !meeting.isFullScreen());
    }
}
