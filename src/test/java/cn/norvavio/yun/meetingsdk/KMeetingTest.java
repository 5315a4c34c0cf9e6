/*
 * Exercises KMeeting's public entry points against the server MeetingStandIns.start() opens once
 * for the class: init, login, token renewal and expiry, meeting-code checks, the notification
 * intent and config getters. Host records each SDK callback as a short line in said. Tests wait
 * with MeetingStandIns.waitFor, which runs the main looper, until the expected number of lines has
 * arrived, and then compare the lines. KMeeting is always reached through getInstance(), so every
 * call in a test works on that one instance.
 */
package cn.norvavio.yun.meetingsdk;

import static cn.norvavio.yun.meetingsdk.MeetingStandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;

import cn.norvavio.yun.meeting.common.constant.KMeetingConstant;
import cn.norvavio.yun.meetingsdk.ui.activity.MeetingActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import stubs.meeting.MeetingHttpStandIn;

@RunWith(RobolectricTestRunner.class)
public class KMeetingTest {
    /**
     * Started once before the first test and stopped after the last, since its ports are fixed.
     */
    private static MeetingHttpStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = MeetingStandIns.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** What the SDK tells the host, one line an answer. */
    public static class Host implements IKMeetingCallBack {
        /**
         * Lines are kept in arrival order; only the codes go in, so the assertions do not depend
         * on message text.
         */
        final List<String> said = new ArrayList<>();
        /**
         * Set only by onLogin; MeetingStandIns.loggedInSid polls it for a non-null value.
         */
        String sid;

        @Override
        public void result(int code, int errorCode, String msg) {
            said.add("result " + code + " " + errorCode);
        }

        @Override
        public void resultNewToken(int code, int errorCode, String msg) {
            said.add("renew " + code + " " + errorCode);
        }

        @Override
        public void onLogin(int code, String msg, String sid) {
            // Stored before the line is added, so a waiter that has seen "login" can already read
            // sid.
            this.sid = sid;
            said.add("login " + code);
        }

        @Override
        public void onTokenPrivilegeWillExpire() {
            said.add("expiring");
        }
    }

    @Test
    public void initRegistersTheTokenThenLogsInWithTheAuthCode() throws Exception {
        Host host = new Host();
        // The token is registered first and the auth code then used to log in, giving two lines.
        KMeeting.getInstance().init(RuntimeEnvironment.getApplication(), "token-1", "auth-1", null, host);
        waitFor(() -> host.said.size() == 2);
        // The token result comes before the login, both with code 0.
        assertEquals("[result 0 0, login 0]", host.said.toString());
        assertTrue(KMeetingConstant.Authentication.isAuthenticationSuccess());
        // The session id handed back by the server starts with "sid".
        assertTrue(host.sid.startsWith("sid"));
    }

    @Test
    public void initFailsWithoutContextOrWithARefusedToken() throws Exception {
        Host host = new Host();
        // A null context fails with -1000 and an empty token is refused with -1001 and error 401,
        // as the assertion shows.
        KMeeting.getInstance().init(null, "token-1", null, host);
        KMeeting.getInstance().init(RuntimeEnvironment.getApplication(), "", null, host);
        waitFor(() -> host.said.size() == 2);
        assertEquals("[result -1000 0, result -1001 401]", host.said.toString());
        // A failed init leaves the SDK unauthenticated.
        assertFalse(KMeetingConstant.Authentication.isAuthenticationSuccess());
    }

    @Test
    public void loginWithAnEmptyAuthCodeFails() throws Exception {
        List<String> said = new ArrayList<>();
        // sid is printed inside brackets, so "[]" shows an empty string rather than null, which
        // would print "[null]".
        KMeeting.getInstance().login("", (code, msg, sid) -> said.add(code + " [" + sid + "]"));
        waitFor(() -> !said.isEmpty());
        assertEquals("-1006 []", said.get(0));
    }

    @Test
    public void renewTokenAnswersTheHostAndAnExpiringTokenAsksTheHost() throws Exception {
        Host host = new Host();
        // renewToken and tokenWillExpire run straight after init without waiting, so the three
        // answers can arrive in any order.
        KMeeting.getInstance().init(RuntimeEnvironment.getApplication(), "token-1", null, host);
        KMeeting.getInstance().renewToken("token-2");
        KMeeting.getInstance().tokenWillExpire();
        waitFor(() -> host.said.size() == 3);
        // Sorting in a TreeSet makes the order irrelevant; waitFor has already checked there are
        // three lines, so the set cannot hide a missing one.
        assertEquals("[expiring, renew 0 0, result 0 0]", new TreeSet<>(host.said).toString());
    }

    @Test
    public void checkMeetingCodeFindsACreatedMeetingOnly() throws Exception {
        // Signs in, then creates a meeting whose access code is the one that should be found.
        String sid = MeetingStandIns.loggedInSid(RuntimeEnvironment.getApplication());
        String code = MeetingStandIns.createMeeting(sid);
        List<String> said = new ArrayList<>();
        // An empty code is refused with -1007 and no error code.
        KMeeting.getInstance().checkMeetingCode("", sid, (c, e, m) -> said.add(c + " " + e));
        KMeeting.getInstance().checkMeetingCode(code, sid, (c, e, m) -> said.add(c + " " + e));
        // Waiting for both answers before the next call keeps the order in said fixed.
        waitFor(() -> said.size() == 2);
        // A code that was never created comes back as -1008 with error 404.
        KMeeting.getInstance().checkMeetingCode("999", sid, (c, e, m) -> said.add(c + " " + e));
        waitFor(() -> said.size() == 3);
        assertEquals("[-1007 0, 0 0, -1008 404]", said.toString());
    }

    @Test
    public void notificationIntentOpensTheMeetingScreen() {
        // No context gives no intent.
        assertNull(KMeeting.getInstance().getPendingIntent(null));
        PendingIntent pi = KMeeting.getInstance().getPendingIntent(RuntimeEnvironment.getApplication());
        Intent intent = shadowOf(pi).getSavedIntent();
        assertEquals(MeetingActivity.class.getName(), intent.getComponent().getClassName());
        // The extra tells MeetingActivity it was opened from the notification bar.
        assertEquals("NOTIFY_BAR_JUMP", intent.getStringExtra("MeetingIntentType_key"));
    }

    @Test
    public void configGettersFallBackToDefaultsThenFollowTheInitConfig() {
        KMeeting meeting = KMeeting.getInstance();
        // With no config, the getters fall back to the default logo, channel id and notification
        // id 100021.
        meeting.init(null, "t", null, null);
        assertEquals(R.drawable.meetingsdk_home_icon_logo, meeting.getAppLogo());
        assertEquals("WPSYunRtcChannel", meeting.getNotificationChannelId());
        assertEquals(100021, meeting.getNotificationConfig().notificationId);

        KMeetingInitConfig config = new KMeetingInitConfig();
        config.infoConfig = new KMeetingInitConfig.KMeetingInfoConfig();
        config.infoConfig.appName = "Host";
        config.infoConfig.shareBaseUrl = "share.example";
        config.notificationConfig = new KMeetingInitConfig.KMeetingNotificationConfig("c9", "n", 7);
        // A second init with a config replaces the defaults; the function config is set afterwards
        // and still shows up in getInitConfig().
        meeting.init(null, "t", config, null);
        KMeetingInitConfig.KMeetingFunctionConfig functions = new KMeetingInitConfig.KMeetingFunctionConfig();
        meeting.setKMeetingFunctionConfig(functions);
        assertEquals("Host", meeting.getAppName());
        assertEquals("share.example", meeting.getShareBaseUrl());
        assertEquals("c9", meeting.getNotificationChannelId());
        assertEquals(functions, meeting.getInitConfig().functionConfig);
    }
}
