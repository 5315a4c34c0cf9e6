package cn.norvavio.yun.meetingsdk.util.meeting;

import static cn.norvavio.yun.meetingsdk.MeetingStandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.norvavio.yun.meetingsdk.KMeeting;
import cn.norvavio.yun.meetingsdk.MeetingStandIns;
import cn.norvavio.yun.meetingsdk.external.EnterMeetingData;
import cn.norvavio.yun.meetingsdk.bean.EnterMeetingStateBean;
import cn.norvavio.yun.meetingsdk.ui.activity.MeetingActivity;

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

import stubs.meeting.MeetingHttpStandIn;

@RunWith(RobolectricTestRunner.class)
public class MeetingEnterUtilTest {
    private static MeetingHttpStandIn server;
    private final List<String> results = new ArrayList<>();
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh host activity and an
     * empty results list.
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

    /** Opens the meeting screen the way StartHelper does for a meeting URL. */
    private MeetingActivity open(String sid, String url) {
        EnterMeetingData data = new EnterMeetingData();
        data.url = url;
        // Context, session id and callback are set on the helper before enterMeeting, so the
        // session id and host are in place when entering starts.
        KMeeting.getInstance().getStartHelper().setContext(host).setWpssid(sid).setCallback(new MeetingCallback(host) {
            @Override
            public void callBackEnterMeetingState(EnterMeetingStateBean stateBean) {
                results.add("state " + stateBean.code + " " + stateBean.msg);
            }
        }).enterMeeting(data);
        // Robolectric does not launch started activities itself, so the intent the host recorded
        // is replayed to build the meeting screen.
        Intent started = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(MeetingActivity.class, started).setup().get();
    }

    /**
     * Records each MeetingEnterResultCB outcome as success, fail or block, followed by the reason.
     */
    private MeetingEnterResultCB recorder() {
        return new MeetingEnterResultCB() {
            @Override
            public void enterSuccess() {
                results.add("success");
            }

            @Override
            public void enterFail(String reason) {
                results.add("fail " + reason);
            }

            @Override
            public void enterBlock(String reason) {
                results.add("block " + reason);
            }
        };
    }

    @Test
    public void creatorEntersAGuestIsSentToTheWaitingRoom() throws Exception {
        String sid = MeetingStandIns.loggedInSid(RuntimeEnvironment.getApplication());
        String code = MeetingStandIns.createMeeting(sid);
        MeetingActivity screen = open(sid, "http://127.0.0.1:18084/office/meeting/" + code);
        // Waits until KMeeting sees the creator in this meeting before the second enter is
        // attempted.
        waitFor(() -> KMeeting.getInstance().isSameMeeting(code));

        // already in it: nothing is asked and nothing reported
        new MeetingEnterUtil(screen, recorder()).enterMeeting(code, "", "", null, false);
        String[] guest = new String[1];
        // Logs in a second user; the third callback argument is that user's session id, stored
        // when login answers.
        KMeeting.getInstance().login("auth-guest", (c, msg, s) -> guest[0] = s);
        waitFor(() -> guest[0] != null);

        MeetingActivity guestScreen = open(guest[0], "http://127.0.0.1:18084/office/meeting/" + code);
        new MeetingEnterUtil(guestScreen, recorder()).enterMeeting(code, "", "", null, false);
        waitFor(() -> !results.isEmpty());
        // results holds only the guest's block with reason need_enter_wait_room, which also shows
        // that the creator's own entry reported nothing.
        assertEquals("[block need_enter_wait_room]", results.toString());
        // A blocked entry leaves KMeeting outside any meeting.
        assertTrue(!KMeeting.getInstance().isInMeeting());
    }

    @Test
    public void anUnknownOrEmptyCodeFails() throws Exception {
        String sid = MeetingStandIns.loggedInSid(RuntimeEnvironment.getApplication());
        // Code 42 is unknown to the server, so opening it reports state -1 with the not-found
        // message through the StartHelper callback; waitFor holds until that arrives.
        MeetingActivity screen = open(sid, "http://127.0.0.1:18084/office/meeting/42");
        waitFor(() -> !results.isEmpty());
        // An empty code fails with meetingId_Is_Null with no wait before the check, so that
        // failure is reported synchronously, after the earlier state entry.
        new MeetingEnterUtil(screen, recorder()).enterMeeting("", "", "", null, false);
        assertEquals("[state -1 {\"errorMsg\":\"meeting not found\"}, fail meetingId_Is_Null]", results.toString());
    }
}
