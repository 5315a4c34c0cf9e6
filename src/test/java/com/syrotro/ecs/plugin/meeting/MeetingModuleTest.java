/*
 * Drives meeting calls through the app's launcher activity the way a page would: run() types a
 * call string into the view tagged call, clicks the view tagged run, drains the main looper and
 * returns the text of the view tagged answers. One HTTP server, started once for the class, serves
 * every test. Five of the six tests call init() first, because the session id it leaves in
 * Constant.wpssid and the channel it sets are what the later assertions compare against. Started
 * activities are read from Robolectric's shadow queue, and only built when a test needs their
 * views.
 */
package com.syrotro.ecs.plugin.meeting;

import static cn.norvavio.yun.meetingsdk.MeetingStandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.norvavio.yun.meetingsdk.MeetingStandIns;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.ui.activity.MeetingActivity;
import cn.norvavio.yun.meetingsdk.ui.home.HomeMainFragment;

import com.syrotro.ecs.android.scan.ScanCodeActivity;
import com.syrotro.ecs.plugin.kMeetingImpl.Constant;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.meeting.MeetingHttpStandIn;

/** The meeting module's JS calls, entered on the launcher page as JS sends them. */
@RunWith(RobolectricTestRunner.class)
public class MeetingModuleTest {
    /**
     * Shared by every test in the class: started before the first test and stopped after the last.
     */
    private static MeetingHttpStandIn server;
    /**
     * JUnit makes a new instance for each test, so each test builds its own launcher activity on
     * its first run() call.
     */
    private Activity page;

    @BeforeClass
    public static void startServer() throws Exception {
        server = MeetingStandIns.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Returns the whole answers text, which keeps every earlier answer, so callers either use
     * contains or cut out the tail themselves.
     */
    private String run(String call) throws Exception {
        if (page == null) {
            Application app = RuntimeEnvironment.getApplication();
            // The launch intent comes from the package manager, and the activity is built with
            // that same intent, so the page is whatever the manifest declares as launcher.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            page = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class), launch).setup().get();
        }
        ((TextView) page.getWindow().getDecorView().findViewWithTag("call")).setText(call);
        // Idling the main looper runs the work the click posted; answers that arrive after run()
        // returns have to be waited for.
        page.getWindow().getDecorView().findViewWithTag("run").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return answers();
    }

    /**
     * Reads the log view without running anything, which lets waitFor poll it.
     */
    private String answers() {
        return ((TextView) page.getWindow().getDecorView().findViewWithTag("answers")).getText().toString();
    }

    /**
     * The answer to init may come after run() returns, so this waits until a callback line shows
     * up.
     */
    private void init() throws Exception {
        run("meeting.init {\"token\":\"token-1\",\"oauthCode\":\"auth-1\"}");
        waitFor(() -> answers().contains("callback: "));
    }

    @Test
    public void initAnswersOnceLoggedInAndKeepsTheSession() throws Exception {
        init();
        assertTrue(answers(), answers().contains("\"success\":true"));
        // init leaves a session id beginning with sid in the static Constant.wpssid.
        assertTrue(Constant.wpssid.startsWith("sid"));
        // The channel is set on the application singleton as a side effect of init.
        assertEquals("northwind", MeetingSDKApp.getInstance().getChannel());
    }

    @Test
    public void initWithoutOauthCodeAnswersAFailureAndStops() throws Exception {
        // The channel is emptied first because the application singleton may still hold it from an
        // earlier test; the check below then shows that a failed init sets no channel.
        MeetingSDKApp.getInstance().setChannel("");
        // The failure answer is already present when run() returns, so there is no wait here.
        String shown = run("meeting.init {\"token\":\"token-1\"}");
        assertTrue(shown, shown.contains("oauthCode Not Found"));
        assertEquals("", MeetingSDKApp.getInstance().getChannel());
    }

    @Test
    public void startPageOpensTheMeetingHomePageWithTheSession() throws Exception {
        init();
        String shown = run("meeting.startPage {}");
        // The init answer earlier in the log also contains success, so only the text after the
        // last callback marker is checked.
        String last = shown.substring(shown.lastIndexOf("callback: "));
        assertTrue(shown, last.contains("\"success\":true"));
        // getNextStartedActivity removes the intent from the shadow's queue; the activity itself
        // is not created.
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(MeetingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Constant.wpssid, started.getStringExtra("INTENT_KEY_WPSSID"));
        assertEquals("northwind", started.getStringExtra("INTENT_KEY_CHANNEL"));
    }

    @Test
    public void showMeetingPageEntersByCodeWithTheSwitches() throws Exception {
        init();
        // Creates a meeting on the HTTP server under the session init produced and returns its
        // code.
        String code = MeetingStandIns.createMeeting(Constant.wpssid);
        run("meeting.showMeetingPage {\"meetingData\":\"" + code + "\",\"microphoneOn\":true}");
        // The one-element array keeps the intent once the lambda finds it, because
        // getNextStartedActivity removes it from the queue and a second poll would return null.
        Intent[] started = new Intent[1];
        waitFor(() -> started[0] != null || (started[0] = shadowOf(page).getNextStartedActivity()) != null);
        String url = started[0].getStringExtra("INTENT_KEY_WEBURL");
        // microphoneOn true becomes microphone=1, and the camera switch, not passed, becomes
        // camera=0.
        assertTrue(url, url.contains("/office/meeting/" + code + "?") && url.contains("microphone=1")
                && url.contains("camera=0"));
    }

    @Test
    public void aJoinWithAnUnknownOrEmptyCodeIsAnsweredWithItsCodeAndMessage() throws Exception {
        init();
        // An unknown code is answered later with code -1008, so it is waited for; the empty code
        // below is answered at once with -1004.
        run("meeting.showMeetingPage {\"meetingData\":\"999000999\"}");
        waitFor(() -> answers().contains("\"code\":-1008"));
        assertTrue(answers(), answers().contains("\"message\":\"会议不存在或已结束\""));
        String shown = run("meeting.showMeetingPage {\"meetingData\":\"\"}");
        assertTrue(shown, shown.contains("\"code\":-1004") && shown.contains("\"message\":\"参数异常\""));
        // Neither failure started an activity.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    /**
     * The qualifiers give a wide landscape screen, where the home page holds the child fragment
     * tagged HomeMainPadFragment that topBar walks to.
     */
    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void thePadHomeScansWithTheHostScannerAndOpensWhatWasScanned() throws Exception {
        init();
        run("meeting.startPage {}");
        // The intent startPage issued is built into a real MeetingActivity here so its fragments
        // can be inspected.
        MeetingActivity screen = Robolectric.buildActivity(MeetingActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        Fragment[] top = new Fragment[1];
        // The fragments appear after setup returns, so this waits until the top bar fragment
        // exists and has its view.
        waitFor(() -> (top[0] = topBar(screen)) != null && top[0].getView() != null);
        View bar = top[0].requireView();
        // On this layout the scan and iv_fg buttons show and the multi-device button is hidden.
        assertEquals(View.VISIBLE, bar.findViewById(R.id.iv_scan).getVisibility());
        assertEquals(View.VISIBLE, bar.findViewById(R.id.iv_fg).getVisibility());
        assertEquals(View.GONE, bar.findViewById(R.id.iv_multi_device).getVisibility());

        bar.findViewById(R.id.iv_scan).performClick();
        Intent scanner = shadowOf(screen).getNextStartedActivity();
        assertEquals(ScanCodeActivity.class.getName(), scanner.getComponent().getClassName());
        // The scanner activity is built from the intent the scan button started, and takes the
        // text of its view tagged scanned when the view tagged done is clicked.
        Activity scan = Robolectric.buildActivity(ScanCodeActivity.class, scanner).setup().get();
        ((TextView) scan.getWindow().getDecorView().findViewWithTag("scanned")).setText("https://meeting.example/finder");
        scan.getWindow().getDecorView().findViewWithTag("done").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The scanner finishes, and the meeting screen has pushed one back-stack entry for the
        // scanned URL.
        assertTrue(scan.isFinishing());
        assertEquals(1, screen.getSupportFragmentManager().getBackStackEntryCount());
    }

    /**
     * Goes from the home fragment by tag to its pad child and then to the fragment in fl_top,
     * returning null at the first missing step so waitFor can try again.
     */
    private static Fragment topBar(MeetingActivity screen) {
        Fragment home = screen.getSupportFragmentManager().findFragmentByTag(HomeMainFragment.TAG);
        Fragment pad = home == null ? null : home.getChildFragmentManager().findFragmentByTag("HomeMainPadFragment");
        return pad == null ? null : pad.getChildFragmentManager().findFragmentById(R.id.fl_top);
    }
}
