/*
 * Opens the meeting SDK's home page from a host activity, then feeds scanned texts to the web
 * meeting wrapper's onScanSuccess. It checks where each text leads through the enter-meeting state
 * codes the callback collects, the fragment back stack, toasts and dialogs. The first two links
 * each push a page and report a code without entering a meeting, and a link with a ten-digit code
 * enters that meeting. A PC join code naming another account reports a code, shows a hint toast
 * and enters nothing. A TV login code leads to a login dialog that signs the room's TV in. The
 * last two tests run against a server from MeetingStandIns.start() and stop it in finally.
 */
package symeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.syrotro.ecs.plugin.kMeetingImpl.MeetingCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.meeting.MeetingHttpStandIn;

import cn.norvavio.yun.meetingsdk.KMeeting;
import cn.norvavio.yun.meetingsdk.MeetingStandIns;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.bean.EnterMeetingStateBean;
import cn.norvavio.yun.meetingsdk.ui.activity.MeetingActivity;
import cn.norvavio.yun.meetingsdk.ui.activity.manager.WebMeetingWrapManager;

/** A code the host scanned on the meeting home page, routed by the SDK. */
@RunWith(RobolectricTestRunner.class)
public class ScanCodeParserTest {

    /**
     * Holds the state codes from callBackEnterMeetingState in arrival order; JUnit makes a new
     * instance per test, so each test starts with an empty list.
     */
    private final List<Integer> states = new ArrayList<>();

    private MeetingActivity homeScreen() {
        return homeScreen("sid-1");
    }

    private MeetingActivity homeScreen(String sid) {
        // A plain Activity serves as the host. Robolectric records the intent startMeetingHomePage
        // starts but launches nothing, so the intent is built into a MeetingActivity by hand.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        KMeeting.getInstance().getStartHelper().setContext(host).setWpssid(sid).setCallback(new MeetingCallback(host) {
            @Override
            public void callBackEnterMeetingState(EnterMeetingStateBean stateBean) {
                states.add(stateBean.code);
            }
        }).startMeetingHomePage();
        Intent started = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(MeetingActivity.class, started).setup().get();
    }

    @Test
    public void scansOpenTheWebPageTheSharedPageOrTheMeeting() {
        MeetingActivity screen = homeScreen();

        WebMeetingWrapManager.getInstance().getWebMeetingWrap().onScanSuccess("https://meeting.example/m/123");
        WebMeetingWrapManager.getInstance().getWebMeetingWrap().onScanSuccess("https://meeting.example/finder");
        // Lets the main-looper work from both scans finish before the codes and the back stack are
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // -1010 comes from the /m/123 link and -1003 from the /finder link, in scan order.
        assertEquals("[-1010, -1003]", states.toString());
        assertEquals(2, screen.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(KMeeting.getInstance().isInMeeting());

        WebMeetingWrapManager.getInstance().getWebMeetingWrap().onScanSuccess("https://meeting.example/m/1234567890");
        // Unlike /m/123, a ten-digit code after /m/ is expected to enter that meeting.
        assertTrue(KMeeting.getInstance().isSameMeeting("1234567890"));
    }

    @Test
    public void aPcJoinCodeOfAnotherAccountIsTakenByItsInterceptorAndNamesThatAccount() throws Exception {
        MeetingHttpStandIn server = MeetingStandIns.start();
        try {
            MeetingStandIns.loggedInSid(RuntimeEnvironment.getApplication());
            String carol = MeetingStandIns.signIn("carol");
            homeScreen();
            WebMeetingWrapManager.getInstance().getWebMeetingWrap()
                    .onScanSuccess("{\"type\":\"join\",\"device\":3,\"id\":\"" + carol + "\",\"code\":\"1234567890\"}");
            assertEquals("[-1002]", states.toString());
            String hint = RuntimeEnvironment.getApplication().getString(R.string.meetingsdk_pc_scan_failed_hint);
            // The hint toast comes later, so waitFor polls until the latest toast shows it.
            MeetingStandIns.waitFor(() -> hint.equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(KMeeting.getInstance().isInMeeting());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aTvLoginCodeAsksToSignTheRoomTvInAndSignsItInWithTheOwnSession() throws Exception {
        MeetingHttpStandIn server = MeetingStandIns.start();
        try {
            String sid = MeetingStandIns.loggedInSid(RuntimeEnvironment.getApplication());
            server.addRoom("tv-9", 12, 34);
            MeetingActivity screen = homeScreen(sid);
            WebMeetingWrapManager.getInstance().getWebMeetingWrap()
                    .onScanSuccess("kmeeting://app_link?from=tv&action=login&code=tv-9");
            androidx.fragment.app.FragmentManager fm = screen.getSupportFragmentManager();
            // The login dialog appears asynchronously, so the test polls for its tag instead of
            // idling the looper once.
            MeetingStandIns.waitFor(() -> fm.findFragmentByTag("TVScanLoginDialog") != null);
            androidx.fragment.app.DialogFragment login = (androidx.fragment.app.DialogFragment) fm.findFragmentByTag("TVScanLoginDialog");
            login.getDialog().findViewById(R.id.bt_login).performClick();
            MeetingStandIns.waitFor(() -> fm.findFragmentByTag("TvLinkSuccessGuideDialog") != null);
            // The server is expected to record auth-1 as what signed room tv-9 in, and the login
            // dialog is expected to be gone by then.
            assertEquals("auth-1", server.roomSignedInBy("tv-9"));
            assertTrue(fm.findFragmentByTag("TVScanLoginDialog") == null);
        } finally {
            server.stop();
        }
    }
}
