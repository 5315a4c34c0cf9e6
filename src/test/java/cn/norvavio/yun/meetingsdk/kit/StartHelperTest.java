/*
 * Exercises KMeeting's StartHelper against a local HTTP server started once for the class. Each
 * test configures the helper with the host activity, a session, user agent and channel, plus a
 * MeetingCallback that appends every onStartMeeting code to results. A successful start shows up
 * as an intent on the host's shadow. The test then builds MeetingActivity from that intent to
 * inspect the loaded URL, the window flags and the meeting state kept by KMeeting and
 * MeetingSDKApp. Steps that wait on the server use waitFor because their outcome arrives
 * asynchronously.
 */
package cn.norvavio.yun.meetingsdk.kit;

import static cn.norvavio.yun.meetingsdk.MeetingStandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.WindowManager;
import android.webkit.WebView;

import cn.norvavio.yun.meetingsdk.KMeeting;
import cn.norvavio.yun.meetingsdk.MeetingStandIns;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.external.EnterMeetingData;
import cn.norvavio.yun.meetingsdk.external.EnterMeetingParams;
import cn.norvavio.yun.meetingsdk.ui.activity.MeetingActivity;
import cn.norvavio.yun.meetingsdk.web.WebMeetingWrap;

import com.syrotro.ecs.plugin.kMeetingImpl.MeetingCallback;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import stubs.meeting.MeetingHttpStandIn;

@RunWith(RobolectricTestRunner.class)
public class StartHelperTest {
    private static MeetingHttpStandIn server;
    private final List<Integer> results = new ArrayList<>();
    /**
     * Each test has a fresh host activity, so getNextStartedActivity sees only intents started by
     * that test.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    @BeforeClass
    public static void startServer() throws Exception {
        server = MeetingStandIns.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * The setters chain, and the callback appends each code in arrival order. For example, one
     * successful start leaves results as [0].
     */
    private StartHelper helper(String sid) {
        return KMeeting.getInstance().getStartHelper().setContext(host).setWpssid(sid).setUa("ua-1")
                .setChannel("ch-1").setCallback(new MeetingCallback(host) {
                    @Override
                    public void onStartMeeting(int code, String msg) {
                        results.add(code);
                    }
                });
    }

    /**
     * The meeting page's WebView is the first child of the container, and its shadow records the
     * last URL passed to loadUrl.
     */
    private static String shownUrl(MeetingActivity screen) {
        WebView web = (WebView) ((android.view.ViewGroup) screen.findViewById(R.id.meetingsdk_activity_container)).getChildAt(0);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void homePageOpensTheMeetingScreenWithTheSession() {
        helper("sid-1").startMeetingHomePage();
        Intent started = shadowOf(host).getNextStartedActivity();
        // Code 0 is already reported before the test builds the meeting screen from the started
        // intent.
        assertEquals("[0]", results.toString());
        assertEquals("sid-1", started.getStringExtra("INTENT_KEY_WPSSID"));
        MeetingActivity screen = Robolectric.buildActivity(MeetingActivity.class, started).setup().get();
        assertTrue(shownUrl(screen).endsWith("/meeting/view/homepage"));
        assertEquals("ua-1", MeetingSDKApp.getInstance().getMeetingUA());
        // Opening the home page sets the user agent but does not count as being in a meeting.
        assertFalse(KMeeting.getInstance().isInMeeting());

        // the page's requests: the screen's own, or handed to the host
        MeetingSDKApp.getInstance().getClientCallback().keepScreenOn(true);
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        MeetingSDKApp.getInstance().getClientCallback().singleShare(null, "https://meeting.example/s/1");
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://meeting.example/s/1", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void startFailsWithoutContextOrSession() {
        helper("").startMeetingHomePage();
        helper("sid-1").setContext(null).startMeeting();
        // An empty session gives -1006 and a null context gives -1000, recorded in call order.
        assertEquals("[-1006, -1000]", results.toString());
    }

    @Test
    public void createMeetingCreatesItOnTheServerThenShowsAndClosesIt() throws Exception {
        String sid = MeetingStandIns.loggedInSid(RuntimeEnvironment.getApplication());
        // createMeeting(null) starts the screen on the base meeting path. The access code exists
        // only once the server has created the meeting, so the test waits for isInMeeting before
        // reading it.
        helper(sid).createMeeting(null);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertTrue(started.getStringExtra("INTENT_KEY_WEBURL").endsWith("/office/meeting/"));
        MeetingActivity screen = Robolectric.buildActivity(MeetingActivity.class, started).setup().get();
        waitFor(() -> KMeeting.getInstance().isInMeeting());
        String code = MeetingSDKApp.getInstance().getAccessCode();
        assertTrue(shownUrl(screen).endsWith("/office/meeting/" + code));
        assertTrue(KMeeting.getInstance().isSameMeeting(code));
        // isSameMeeting compares the whole code, so appending a digit no longer matches.
        assertFalse(KMeeting.getInstance().isSameMeeting(code + "0"));
        // closeMeeting returns true while a meeting is open and finishes the screen. A second call
        // has nothing left to close and returns false.
        assertTrue(KMeeting.getInstance().closeMeeting());
        assertTrue(screen.isFinishing());
        assertFalse(KMeeting.getInstance().closeMeeting());
    }

    @Test
    public void enterMeetingChecksTheCodeAndCarriesTheSwitches() throws Exception {
        String sid = MeetingStandIns.loggedInSid(RuntimeEnvironment.getApplication());
        String code = MeetingStandIns.createMeeting(sid);
        EnterMeetingData data = new EnterMeetingData();
        data.accessCode = code;
        data.params = new EnterMeetingParams();
        data.params.isOpenMic = true;
        data.params.isOpenSpeaker = true;
        helper(sid).enterMeeting(data);
        waitFor(() -> !results.isEmpty());
        assertEquals("[0]", results.toString());
        Intent started = shadowOf(host).getNextStartedActivity();
        MeetingActivity screen = Robolectric.buildActivity(MeetingActivity.class, started).setup().get();
        // The switches come out as 0 or 1: the camera, left unset, gives 0, while microphone and
        // speaker, set true, give 1. TreeMap sorts the keys so the string is stable.
        assertEquals("{camera=0, microphone=1, speaker=1}", new TreeMap<>(WebMeetingWrap.getSwitchConfig(screen)).toString());
        waitFor(() -> KMeeting.getInstance().isSameMeeting(code));
    }

    @Test
    public void enterMeetingTakesAUrlAsGivenRefusesMissingParamsAndLogsInBeforeRefusingAnUnknownCode() throws Exception {
        // The returned sid is not used; the last call passes an empty session with an auth code
        // instead.
        MeetingStandIns.loggedInSid(RuntimeEnvironment.getApplication());
        helper("sid-1").enterMeeting(null);
        helper("sid-1").enterMeeting(new EnterMeetingData());
        EnterMeetingData byUrl = new EnterMeetingData();
        byUrl.url = "https://meeting.example/office/meeting/42";
        byUrl.params = new EnterMeetingParams();
        byUrl.params.isOpenCamera = true;
        helper("sid-1").enterMeeting(byUrl);
        assertTrue(shadowOf(host).getNextStartedActivity().getStringExtra("INTENT_KEY_WEBURL").contains("camera=1"));
        EnterMeetingData data = new EnterMeetingData();
        data.accessCode = "999";
        helper("").setAuthCode("auth-2").enterMeeting(data);
        waitFor(() -> results.size() == 4);
        // Null data gives -1004, data with neither url nor code gives -1004, and the URL case
        // gives 0 with camera=1 added to its URL. The unknown code 999 gives -1008 only after the
        // auth-code step, which is why the test waits for four results.
        assertEquals("[-1004, -1004, 0, -1008]", results.toString());
    }
}
