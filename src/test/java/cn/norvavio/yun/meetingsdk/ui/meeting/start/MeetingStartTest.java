/*
 * Tests linking a phone to a TV and starting meetings through it. setUp hosts meeting CODE,
 * schedules it from a minute ago to ten minutes ahead, and opens MeetingActivity on the home page.
 * It then connects a TV to the session socket and has it ask for a QR code. scanTv feeds that code
 * to the scanner callback, waits for the phone's tv-user-info, and answers with tv-connect-succeed
 * addressed to the phone. Tests read the TV's frames by command to check meeting start, the
 * reconnect mask and disconnect. tearDown also resets the TV link singletons, which outlive the
 * activity.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.start;

import static cn.norvavio.yun.meetingsdk.MeetingStandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.norvavio.yun.meetingsdk.KMeeting;
import cn.norvavio.yun.meetingsdk.MeetingStandIns;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.tvlink.TVEventCallback;
import cn.norvavio.yun.meetingsdk.tvlink.socket.TVWebSocketManager;
import cn.norvavio.yun.meetingsdk.ui.activity.MeetingActivity;
import cn.norvavio.yun.meetingsdk.ui.activity.manager.WebMeetingWrapManager;
import cn.norvavio.yun.meetingsdk.ui.home.phone.schedule.HomeMainPhoneTodayFragment;
import cn.norvavio.yun.meetingsdk.ui.home.phone.tvlink.TvLinkHomeMainPhoneFragment;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.main.MeetingMainView;
import okhttp3.WebSocket;
import stubs.meeting.MeetingHttpStandIn;
import stubs.meeting.MeetingSocketServer;

/**
 * A phone scans the code a TV shows on the stand-in session socket; once linked, the start page
 * offers the day's meetings, and the one joined there is started on the TV too.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingStartTest {
    /**
     * Access code of the meeting that is hosted and scheduled for today.
     */
    private static final String CODE = "100000555";
    private MeetingHttpStandIn http;
    private MeetingSocketServer sockets;
    private WebSocket tv;
    /**
     * Every frame the TV's socket receives, in order; the first is its QR code reply.
     */
    private final List<JsonObject> tvHeard = new CopyOnWriteArrayList<>();
    private ActivityController<MeetingActivity> controller;
    private MeetingActivity screen;

    @Before
    public void setUp() throws Exception {
        http = new MeetingHttpStandIn(MeetingStandIns.SESSION_KEY, 18083, 18085);
        sockets = new MeetingSocketServer().start(18084, 18085);
        http.hostMeeting(CODE, "hostess");
        String sid = MeetingStandIns.loggedInSid(RuntimeEnvironment.getApplication());
        // Unix seconds. The entry runs from now-60 to now+600, so it counts as under way today and
        // shows on the start page.
        long now = System.currentTimeMillis() / 1000;
        http.addSchedule("auth-1", 1, 0, "Standup", now - 60, now + 600, CODE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        controller = Robolectric.buildActivity(MeetingActivity.class, new Intent(RuntimeEnvironment.getApplication(), MeetingActivity.class)
                .putExtra("INTENT_KEY_WPSSID", sid)
                .putExtra("INTENT_KEY_WEBURL", "http://127.0.0.1:18084/meeting/view/homepage")).setup();
        screen = controller.get();
        // The TV connects to the session socket as device tv-1 named Lounge; listen collects what
        // it hears into tvHeard.
        tv = MeetingStandIns.listen(sockets.sessionUrl("tv-1") + "&device_name=Lounge", tvHeard);
        tv.send("{\"type\":\"request\",\"command\":\"get-qr-code\"}");
        // The first frame is the QR code reply that scanTv reads.
        waitFor(() -> !tvHeard.isEmpty());
    }

    @After
    public void tearDown() throws Exception {
        MeetingStandIns.leaveMeeting(screen);
        if (controller != null) controller.pause().stop().destroy();
        // The TV socket manager and the linked device info are app-wide. They are cleared so a
        // link does not carry into the next test.
        TVWebSocketManager.getInstance().forceCloseTVWebSocket(false);
        MeetingSDKApp.getInstance().setTVDeviceInfo(null);
        if (tv != null) tv.close(1000, null);
        if (sockets != null) sockets.close();
        if (http != null) http.stop();
    }

    private JsonObject tvHeard(String command) {
        // Returns the first frame with that command, so an earlier frame wins over later ones;
        // null when none has come. Every frame is expected to carry a command field.
        for (JsonObject m : tvHeard) {
            if (command.equals(m.get("command").getAsString())) return m;
        }
        return null;
    }

    /** Scans the TV's code on the screen shown; the TV, told who the phone is, says it is connected. */
    private void scanTv() throws Exception {
        // The code sits under data.code in the TV's first reply.
        String code = tvHeard.get(0).getAsJsonObject("data").get("code").getAsString();
        // The scan result is the code with a TV prefix; this is the form the web wrap's scan
        // handler takes as a TV link.
        WebMeetingWrapManager.getInstance().getWebMeetingWrap().onScanSuccess("TV" + code);
        waitFor(() -> tvHeard("tv-user-info") != null);
        // The phone's socket id, taken from the from field of its tv-user-info, is where the TV's
        // reply is sent.
        String phone = tvHeard("tv-user-info").get("from").getAsString();
        tv.send("{\"event\":\"tv-connect-succeed\",\"to\":[\"" + phone + "\"],\"args\":{\"device_id\":\"tv-1\"}}");
    }

    /** Scans the TV's code on the home screen: the start page opens. */
    private MeetingStartFragment link() throws Exception {
        scanTv();
        // Linking opens the start page as a fragment of the activity; the test also waits for its
        // view to exist.
        waitFor(() -> startPage() != null && startPage().getView() != null);
        return startPage();
    }

    private MeetingMainView meeting() {
        return (MeetingMainView) screen.getSupportFragmentManager().findFragmentByTag(MeetingMainView.class.getName());
    }

    private MeetingStartFragment startPage() {
        return (MeetingStartFragment) screen.getSupportFragmentManager().findFragmentByTag(MeetingStartFragment.class.getName());
    }

    /** The day's list on the start page, laid out once it shows a row. */
    private RecyclerView startPageList() {
        // The list is two levels down: the start page holds the TV-link home fragment, which holds
        // the today fragment with rv_body.
        for (Fragment home : startPage().getChildFragmentManager().getFragments()) {
            if (!(home instanceof TvLinkHomeMainPhoneFragment)) continue;
            for (Fragment child : home.getChildFragmentManager().getFragments()) {
                if (child instanceof HomeMainPhoneTodayFragment && child.getView() != null) {
                    RecyclerView list = child.requireView().findViewById(R.id.rv_body);
                    // Measured and laid out at a fixed 1000 by 2000 size, so the RecyclerView
                    // creates rows; without it the child count stays 0.
                    list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
                    list.layout(0, 0, 1000, 2000);
                    // Null until at least one row exists, which lets waitFor retry while the
                    // schedule loads.
                    return list.getChildCount() > 0 ? list : null;
                }
            }
        }
        return null;
    }

    @Test
    public void aMeetingJoinedOnTheStartPageOfALinkedTvStartsOnTheTvToo() throws Exception {
        MeetingStartFragment page = link();
        // Tip text the start page shows once the TV is linked.
        assertEquals("电视已连接，请选择需要加入的会议", ((TextView) page.requireView().findViewById(R.id.meeting_fixed_tips_message)).getText().toString());
        waitFor(() -> startPageList() != null);
        // Joins the first listed meeting, the only one scheduled.
        startPageList().getChildAt(0).findViewById(R.id.tv_join).performClick();
        waitFor(() -> tvHeard("tv-start-meeting") != null);
        // The TV must be told to start the same meeting as the phone.
        assertEquals(CODE, tvHeard("tv-start-meeting").getAsJsonObject("data").get("access_code").getAsString());
        assertTrue(KMeeting.getInstance().isSameMeeting(CODE));
        // Joining closes the start page.
        assertNull(startPage());
        // the closed page no longer listens to the TV
        for (SoftReference<TVEventCallback> listener : TVWebSocketManager.getInstance().getEventCallbackTV()) {
            assertNotSame(MeetingStartFragment.class, listener.get() == null ? null : listener.get().getClass().getEnclosingClass());
        }
    }

    @Test
    public void aTvLinkedFromInsideAMeetingIsAskedToJoinIt() throws Exception {
        // The phone is already in the meeting before the TV is linked, so linking must send the TV
        // this meeting rather than open the start page.
        screen.showFragment(1, "http://127.0.0.1:18084/office/meeting/" + CODE + "?microphone=1&speaker=1&camera=0");
        waitFor(() -> meeting() != null && meeting().getEngine() != null && meeting().getMeetingData().isInMeeting());
        scanTv();
        waitFor(() -> tvHeard("tv-start-meeting") != null);
        assertEquals(CODE, tvHeard("tv-start-meeting").getAsJsonObject("data").get("access_code").getAsString());
        assertNull(startPage());
    }

    @Test
    public void aTvThatGoesAwayMasksTheStartPageWhileItIsReconnected() throws Exception {
        MeetingStartFragment page = link();
        View mask = page.requireView().findViewById(R.id.v_mask);
        // The mask is hidden while the TV is online.
        assertEquals(View.GONE, mask.getVisibility());
        // Closing the TV's socket is how the server's TV goes away.
        tv.close(1000, null);
        waitFor(() -> mask.getVisibility() == View.VISIBLE);
        assertEquals("电视已断线，正在重连！", ((TextView) page.requireView().findViewById(R.id.meeting_fixed_tips_message)).getText().toString());
        // The page stays the same instance, and the app-wide device info marks the TV offline.
        assertTrue(startPage() == page && MeetingSDKApp.getInstance().getTVDeviceInfo().deviceOffline);
    }

    @Test
    public void backOnTheStartPageDisconnectsTheTv() throws Exception {
        MeetingStartFragment page = link();
        page.requireView().findViewById(R.id.iv_back).performClick();
        // Back must send tv-disconnect to the TV and close the start page.
        waitFor(() -> tvHeard("tv-disconnect") != null && startPage() == null);
        // Both the linked device list and the current device info are cleared.
        assertTrue(MeetingSDKApp.getInstance().getLinkedTVDevices().isEmpty());
        assertNull(MeetingSDKApp.getInstance().getTVDeviceInfo());
    }
}
