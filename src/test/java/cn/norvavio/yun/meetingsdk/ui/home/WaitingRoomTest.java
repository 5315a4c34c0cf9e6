/*
 * Has a guest join a meeting that another account hosts and checks the phone waiting room, using a
 * local HTTP helper and a socket server. setUp logs the host in over plain HTTP and creates a
 * meeting to get its access code. It then opens the host's socket, recording every message heard
 * in hostHeard, and opens MeetingActivity as the guest on the meeting URL. The tests read the
 * guest's arrival and departure from the host's user.update messages. They answer as the host with
 * socket commands that approve, refuse or start the meeting.
 */
package cn.norvavio.yun.meetingsdk.ui.home;

import static cn.norvavio.yun.meetingsdk.MeetingStandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.norvavio.yun.meetingsdk.KMeeting;
import cn.norvavio.yun.meetingsdk.MeetingStandIns;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.main.MeetingMainView;
import cn.norvavio.yun.meetingsdk.ui.activity.MeetingActivity;
import cn.norvavio.yun.meetingsdk.ui.home.phone.wait.WaitingRoomPhoneFragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.WebSocket;
import stubs.meeting.MeetingHttpStandIn;
import stubs.meeting.MeetingSocketServer;

/** A guest in the (phone) waiting room of a meeting another user hosts, on the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class WaitingRoomTest {
    private MeetingHttpStandIn http;
    private MeetingSocketServer sockets;
    private WebSocket host;
    /**
     * Filled by the host socket's listener and scanned by waitFor, so a copy-on-write list lets it
     * be read while messages are added.
     */
    private final List<JsonObject> hostHeard = new CopyOnWriteArrayList<>();
    private String code;
    private org.robolectric.android.controller.ActivityController<MeetingActivity> controller;
    private MeetingActivity screen;

    @Before
    public void setUp() throws Exception {
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf(cameras).addCamera("1", front);
        // The HTTP helper gets ports 18083 and 18085, and the socket server 18084 and 18085;
        // post() below talks to 18085.
        http = new MeetingHttpStandIn(MeetingStandIns.SESSION_KEY, 18083, 18085);
        sockets = new MeetingSocketServer().start(18084, 18085);
        HttpURLConnection login = post("/api/v1/sdk/login", null, "{\"auth_code\":\"hostess\"}");
        // Keeps only the name=value part of the first Set-Cookie header, which is the form a
        // Cookie request header takes.
        String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
        // Creates a meeting as the host with an empty JSON body; its access_code is used in the
        // guest's URL and the host's socket URL.
        code = read(post("/api/v3/meetings", cookie, "{}")).get("access_code").getAsString();
        // The host is on the meeting's socket before the guest arrives, so the guest's arrival
        // lands in hostHeard.
        host = MeetingStandIns.listen(sockets.url(code, "hostess"), hostHeard);
        String sid = MeetingStandIns.loggedInSid(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetingActivity.class)
                .putExtra("INTENT_KEY_WPSSID", sid)
                .putExtra("INTENT_KEY_WEBURL", "http://127.0.0.1:18084/office/meeting/" + code);
        controller = Robolectric.buildActivity(MeetingActivity.class, intent).setup();
        screen = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        MeetingStandIns.leaveMeeting(screen);
        if (controller != null) controller.pause().stop().destroy();
        host.close(1000, null);
        sockets.close();
        http.stop();
    }

    private static HttpURLConnection post(String path, String cookie, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:18085" + path).openConnection();
        // setDoOutput makes the request a POST. It is sent once the caller reads the response or
        // its headers.
        conn.setDoOutput(true);
        if (cookie != null) conn.setRequestProperty("Cookie", cookie);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return conn;
    }

    private static JsonObject read(HttpURLConnection conn) throws Exception {
        try (InputStreamReader in = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
            // Expects a JSON object body; on an error status, getInputStream throws instead.
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    private Fragment room() {
        // The room fragment is tagged with its class name, so this returns null once the room
        // closes.
        return screen.getSupportFragmentManager().findFragmentByTag(WaitingRoomPhoneFragment.class.getName());
    }

    /** The id the guest's waiting-room socket has, once the host hears it arrive (action 1) or leave (2). */
    private String guestUpdate(int action) throws Exception {
        String[] id = new String[1];
        // Rescans every message heard so far on each poll. If several match the action, the last
        // one wins.
        waitFor(() -> {
            for (JsonObject m : hostHeard) {
                if ("user.update".equals(m.get("event").getAsString())
                        && m.getAsJsonObject("data").get("action").getAsInt() == action) {
                    id[0] = m.getAsJsonObject("data").get("user_id").getAsString();
                }
            }
            return id[0] != null;
        });
        return id[0];
    }

    private void hostSends(String command, String args) {
        // args is inserted as raw JSON, so callers pass an object literal.
        host.send("{\"command\":\"" + command + "\",\"args\":" + args + "}");
    }

    private void approve(boolean flag) throws Exception {
        String guest = guestUpdate(1);
        // The guest's user_id from its arrival is sent as the enter_apply_record_id that the
        // approve command takes.
        hostSends("user.enter.approve", "{\"enter_apply_record_id\":\"" + guest + "\",\"approve_flag\":" + flag + "}");
    }

    @Test
    public void guestWaitsWithTheMeetingShownAndEntersWhenTheHostApproves() throws Exception {
        // Before approval, the room shows the host's meeting title and the guest is not yet in the
        // meeting.
        waitFor(() -> room() != null && room().getView() != null
                && "hostess的会议".equals(((TextView) room().getView().findViewById(R.id.meetingsdk_tv_waiting_theme)).getText().toString()));
        assertFalse(KMeeting.getInstance().isSameMeeting(code));
        approve(true);
        // Approval must both move the guest into the meeting and remove the room.
        waitFor(() -> KMeeting.getInstance().isSameMeeting(code) && room() == null);
    }

    @Test
    public void thePreviewSheetTurnsTheCameraOnAndTheMeetingOpensWithIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        waitFor(() -> room() != null && room().getView() != null);
        room().getView().findViewById(R.id.fl_camera).performClick();
        // Idles a second of main-looper time after the camera click so delayed camera work can
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> room().getView().findViewById(R.id.video_container).getVisibility() == View.VISIBLE);
        // With the camera on, the video container is shown and the personal container is INVISIBLE
        // rather than GONE.
        assertEquals(View.INVISIBLE, room().getView().findViewById(R.id.personal_container).getVisibility());

        approve(true);
        waitFor(() -> KMeeting.getInstance().isSameMeeting(code));
        androidx.fragment.app.Fragment meeting = screen.getSupportFragmentManager().findFragmentByTag(MeetingMainView.class.getName());
        // The meeting fragment's url argument carries camera=1, so the room's camera choice
        // reaches the meeting.
        assertTrue(meeting.getArguments().getString("url").contains("camera=1"));
    }

    @Test
    public void anOutsideLinkRoomTakesTheCodeFromTheLinkReplacesTheFirstAndEntersWhenTheHostStarts() throws Exception {
        // Waits for the guest's first arrival before opening the outside link.
        guestUpdate(1);
        // Type 22 opens a room from a link on another host, and the code is taken from the link's
        // path. The new room replaces the first, so the first room's departure (action 2) is
        // heard.
        screen.showFragment(22, "https://docs.example/office/meeting/" + code, null);
        guestUpdate(2);
        // Counts every message whose JSON contains action 1; a count of two means the replacement
        // room has arrived too.
        waitFor(() -> hostHeard.stream().filter(m -> m.toString().contains("\"action\":1")).count() == 2);
        // The host starts the meeting instead of approving, and the guest must enter anyway.
        hostSends("meeting.start", "{}");
        waitFor(() -> KMeeting.getInstance().isSameMeeting(code) && room() == null);
    }

    @Test
    public void refusalClosesTheRoomWithANotice() throws Exception {
        // Refusal must close the room and show a WaitingRoomTips fragment, leaving the guest
        // outside the meeting.
        approve(false);
        waitFor(() -> room() == null && screen.getSupportFragmentManager().findFragmentByTag("WaitingRoomTips") != null);
        assertFalse(KMeeting.getInstance().isSameMeeting(code));
    }

    @Test
    public void closingTheRoomTellsTheServerTheGuestLeft() throws Exception {
        String guest = guestUpdate(1);
        waitFor(() -> room() != null && room().getView() != null);
        // The close button must make the server announce the same guest leaving, as action 2 with
        // the id from its arrival.
        room().getView().findViewById(R.id.iv_close).performClick();
        assertEquals(guest, guestUpdate(2));
        waitFor(() -> room() == null);
    }
}
