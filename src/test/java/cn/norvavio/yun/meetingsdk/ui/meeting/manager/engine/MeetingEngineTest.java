/*
 * Runs MeetingEngine end to end against local HTTP and socket servers. setUp logs one account in
 * over HTTP, creates a meeting under it, and connects that account as host through its own socket
 * and its own RTC engine. It then builds MeetingActivity with a logged-in session id. Each test
 * calls enter, which builds the engine with a proxy view that records every call, enters by the
 * meeting URL, and waits until both sides see the RTC join. Tests then check what the host heard
 * on its socket (hostHeard) and in RTC (hostRtc) against the engine's view model and the recorded
 * screen calls.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine;

import static cn.norvavio.yun.meetingsdk.MeetingStandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.norvavio.yun.ksrtckit.rtc.KSRTCEngine;
import cn.norvavio.yun.ksrtckit.rtc.listener.KSRTCCallBackAdapter;
import cn.norvavio.yun.ksrtckit.rtc.param.KSRTCInitParams;
import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meetingsdk.MeetingStandIns;
import cn.norvavio.yun.meetingsdk.ui.activity.MeetingActivity;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.plugin.MEExpirePlugin;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.main.IMeetingMainView;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import stubs.meeting.MeetingHttpStandIn;
import stubs.meeting.MeetingSocketServer;

/**
 * The meeting engine as the meeting screen creates it, in a meeting another account hosts on the
 * stand-in servers. The host is a plain socket client with its own RTC engine in the channel, so it
 * sees what the engine's user does.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingEngineTest {
    private MeetingHttpStandIn http;
    private MeetingSocketServer sockets;
    private WebSocket host;
    /**
     * Every frame the host socket receives, parsed. onOpen adds an empty object, so a non-empty
     * list means the socket is open. It is copy-on-write because listener threads add to it while
     * the test thread iterates.
     */
    private final List<JsonObject> hostHeard = new CopyOnWriteArrayList<>();
    /**
     * One word per remote RTC callback the host engine gets, in arrival order. Some tests read the
     * last entry to learn the latest audio or video state.
     */
    private final List<String> hostRtc = new CopyOnWriteArrayList<>();
    private KSRTCEngine hostEngine;
    /**
     * The meeting's access code from the create-meeting response; it is put into the socket URL,
     * the RTC join and the meeting URL.
     */
    private String code;
    /**
     * The logged-in session id, given both to the activity's intent and to enterMeeting.
     */
    private String sid;
    private MeetingActivity activity;
    /** What the engine told the screen, by member name. */
    private final List<String> screen = new CopyOnWriteArrayList<>();
    /**
     * The argument array of each notifyEvent call; element 0 is the event id compared against
     * MEExpirePlugin constants.
     */
    private final List<Object[]> events = new CopyOnWriteArrayList<>();
    private MeetingEngine engine;

    @Before
    public void setUp() throws Exception {
        // Both servers share port 18085, which post calls for the API. Meeting URLs point at
        // 18084, the socket server's other port.
        http = new MeetingHttpStandIn(MeetingStandIns.SESSION_KEY, 18083, 18085);
        sockets = new MeetingSocketServer().start(18084, 18085);
        HttpURLConnection login = post("/api/v1/sdk/login", null, "{\"auth_code\":\"hostess\"}");
        // Keeps only the name=value part before the first semicolon, so it can be sent back
        // unchanged as the Cookie header.
        String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
        // The create-meeting call carries the login cookie, so the meeting belongs to that
        // account; only its access_code is kept.
        code = read(post("/api/v3/meetings", cookie, "{}")).get("access_code").getAsString();
        host = new OkHttpClient().newWebSocket(new Request.Builder().url(sockets.url(code, "hostess")).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, okhttp3.Response response) {
                hostHeard.add(new JsonObject());
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                hostHeard.add(JsonParser.parseString(text).getAsJsonObject());
            }
        });
        // The host's own RTC engine turns each remote event into a word in hostRtc. It lets tests
        // see the guest's audio and video from the other end of the channel.
        hostEngine = KSRTCEngine.create(RuntimeEnvironment.getApplication(), new KSRTCInitParams(), new KSRTCCallBackAdapter() {
            @Override
            public void onUserJoined(int uid, int elapsed) {
                hostRtc.add("joined");
            }

            @Override
            public void onUserOffline(int uid, int reason) {
                hostRtc.add("offline");
            }

            @Override
            public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
                // Only REMOTE_STATE_DECODING counts as on; any other state is recorded as off.
                hostRtc.add(state == KSRTCEngine.REMOTE_STATE_DECODING ? "audio on" : "audio off");
            }

            @Override
            public void onRemoteVideoStateChanged(int uid, String channel, int state, int reason, int elapsed) {
                hostRtc.add(state == KSRTCEngine.REMOTE_STATE_DECODING ? "video on" : "video off");
            }
        });
        // The host joins the channel before the guest enters, so its onUserJoined later reports
        // the engine's user.
        hostEngine.joinChannel("rtc-host", code, 1);
        // Waits for onOpen's empty object, so the host is on the socket before the guest's session
        // and screen are made.
        waitFor(() -> !hostHeard.isEmpty());
        sid = MeetingStandIns.loggedInSid(RuntimeEnvironment.getApplication());
        // Microphone and camera are granted up front, so the engine can open both devices without
        // a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetingActivity.class).putExtra("INTENT_KEY_WPSSID", sid);
        // setup() takes the activity through create, start and resume, so its fragment manager is
        // ready for the engine.
        activity = Robolectric.buildActivity(MeetingActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // engine is still null when a test fails before enter, so only an entered engine is
        // destroyed.
        if (engine != null) engine.destroyMeeting();
        hostEngine.destroy();
        host.close(1000, null);
        sockets.close();
        http.stop();
    }

    /** The screen: it records what the engine tells it. */
    private IMeetingMainView screen() {
        // Each call is recorded by name. getEngine returns the engine under test; boolean and int
        // methods return false and 0; every other method returns null. Object methods reach this
        // handler too: hashCode is already answered 0 by the int rule, and equals compares
        // identity.
        return (IMeetingMainView) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IMeetingMainView.class},
                (proxy, method, args) -> {
                    screen.add(method.getName());
                    if (method.getName().equals("notifyEvent")) events.add(args);
                    if (method.getName().equals("getEngine")) return engine;
                    if (method.getReturnType() == boolean.class) return false;
                    if (method.getReturnType() == int.class) return 0;
                    if (method.getName().equals("hashCode")) return 0;
                    if (method.getName().equals("equals")) return proxy == args[0];
                    return null;
                });
    }

    /**
     * Enters as MeetingMainView does: create, enter, view, action (no phone view manager is in the
     * build yet); waits for the RTC channel.
     */
    private void enter(String switches) throws Exception {
        // The proxy screen's getEngine reads the engine field, so the field is set here before any
        // call that may ask for it.
        engine = new MeetingEngine(activity, screen(), activity.getSupportFragmentManager(), null, null);
        engine.enterMeeting("http://127.0.0.1:18084/office/meeting/" + code + switches, sid, "ua");
        engine.initView(null);
        engine.doAction();
        // Two waits. The first is for the engine's own channel-joined flag and the host's RTC
        // join. The second is for the socket server recording the guest in RTC and the engine
        // using a local audio device. Each test then starts fully connected.
        waitFor(() -> engine.getMeetingData().isJoinChannel() && hostRtc.contains("joined"));
        waitFor(() -> sockets.inRtc(code, guest()) && engine.getMeetingData().isLocalUsedAudioDevice());
    }

    private String guest() {
        // The data layer's local user id is the engine's user as the server knows it. It picks the
        // guest's updates out of the host's frames.
        return DataEngine.INSTANCE.getDataHelper().getLocalUserId();
    }

    /** The last state the host heard of the guest for a field, e.g. mic_state; -1 for none. */
    private int heardState(String field) {
        // Every matching frame overwrites the result, so the latest user.update for the guest
        // wins. For example, mic_state updates of 2 and then 1 give 1, and with none it stays -1.
        int state = -1;
        for (JsonObject m : hostHeard) {
            if (m.has("event") && "user.update".equals(m.get("event").getAsString())
                    && m.getAsJsonObject("data").get("user_id").getAsString().equals(guest())) {
                state = m.getAsJsonObject("data").getAsJsonObject("user").get(field).getAsInt();
            }
        }
        return state;
    }

    private boolean hostHeardLeft() {
        // Does not check the user id, so any user.update whose action is 2 counts.
        return hostHeard.stream().anyMatch(m -> m.has("event") && "user.update".equals(m.get("event").getAsString())
                && m.getAsJsonObject("data").get("action").getAsInt() == 2);
    }

    private static HttpURLConnection post(String path, String cookie, String body) throws Exception {
        // Always posts to port 18085, the HTTP API port.
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:18085" + path).openConnection();
        // setDoOutput plus writing the body makes HttpURLConnection send a POST.
        conn.setDoOutput(true);
        if (cookie != null) conn.setRequestProperty("Cookie", cookie);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Returned unread, so the caller can take either headers (the login cookie) or the body
        // through read.
        return conn;
    }

    private static JsonObject read(HttpURLConnection conn) throws Exception {
        try (InputStreamReader in = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    @Test
    public void joinsTheMeetingItsSocketAndItsRtcChannelWithTheMicrophoneTheAddressAsks() throws Exception {
        // The address asks for microphone and speaker on and camera off. The view model then
        // reports microphone 2 and camera 1, the same codes the host hears as mic_state.
        enter("?microphone=1&speaker=1&camera=0");
        assertTrue(engine.getMeetingData().isInMeeting());
        assertTrue(screen.contains("joinMeeting"));
        // Two members: the host account and the engine's user.
        waitFor(() -> DataEngine.INSTANCE.getDataHelper().getCombUserList().size() == 2);
        waitFor(() -> heardState("mic_state") == 2 && hostRtc.contains("audio on"));
        assertEquals(2, engine.getMeetingVM().getMicroStatus());
        assertEquals(1, engine.getMeetingVM().getCameraStatus());
    }

    @Test
    public void leavingTellsTheHostAndLeavesTheChannel() throws Exception {
        enter("");
        engine.onClickOverMeetingBtn();
        // The leave must reach both channels: a user.update with action 2 on the socket, and
        // offline in the host's RTC callbacks.
        waitFor(() -> hostHeardLeft() && hostRtc.contains("offline"));
        assertFalse(engine.getMeetingData().isInMeeting());
        assertEquals(MeetingEngine.LEAVE_REASON_LEFT, engine.getMeetingData().leaveMeetingReason);
        assertTrue(screen.contains("meetingClose"));
    }

    @Test
    public void microphoneTurnsOffAndOnForTheOthers() throws Exception {
        enter("?microphone=1");
        waitFor(() -> heardState("mic_state") == 2);
        engine.onClickMicPhoneBtn();
        // Reads the last RTC entry rather than contains, since an earlier audio on is already in
        // the list.
        waitFor(() -> heardState("mic_state") == 1 && hostRtc.get(hostRtc.size() - 1).equals("audio off"));
        assertEquals(1, engine.getMeetingVM().getMicroStatus());
        engine.onClickMicPhoneBtn();
        waitFor(() -> heardState("mic_state") == 2 && engine.getMeetingVM().getMicroStatus() == 2);
    }

    @Test
    public void aMutedMemberTappingTheMicrophoneRaisesHisHand() throws Exception {
        enter("");
        // The host mutes the audience and forbids them to unmute. The guest's microphone tap then
        // becomes a speak request, seen as an apply list of one, while its microphone stays at 1.
        host.send("{\"command\":\"permission.set.audience.rtc.mute\",\"args\":{\"audience_rtc_mute\":true,\"audience_rtc_mute_forbid_open\":true}}");
        waitFor(() -> DataEngine.INSTANCE.getDataHelper().isMuteState());
        engine.onClickMicPhoneBtn();
        waitFor(() -> hostHeard.stream().anyMatch(m -> m.has("event")
                && "user.speak.apply.list.update".equals(m.get("event").getAsString())
                && m.getAsJsonObject("data").get("total").getAsInt() == 1));
        assertEquals(1, engine.getMeetingVM().getMicroStatus());
    }

    @Test
    public void speakerAndAudioRouteFollowTheUser() throws Exception {
        enter("");
        // The route starts at 3 after entering; switching to 1 must show up in the view model
        // before the speaker is tapped.
        waitFor(() -> engine.getMeetingVM().getAudioRoute() == 3);
        engine.switchAudioRoute(1);
        waitFor(() -> engine.getMeetingVM().getAudioRoute() == 1);
        engine.onClickSpeakerBtn();
        waitFor(() -> heardState("loudspeaker_state") == 1 && engine.getMeetingVM().getSpeakerStatus() == 1);
    }

    @Test
    public void cameraTurnsOnAndOffForTheOthers() throws Exception {
        enter("");
        engine.onClickCameraBtn();
        waitFor(() -> heardState("camera_state") == 2 && hostRtc.contains("video on"));
        assertEquals(2, engine.getMeetingVM().getCameraStatus());
        engine.onClickCameraBtn();
        waitFor(() -> heardState("camera_state") == 1 && hostRtc.get(hostRtc.size() - 1).equals("video off"));
    }

    @Test
    public void hangUpCountdownReachesTheScreenAndContinuingEndsIt() throws Exception {
        enter("");
        // The server starts a 60 second hang-up countdown. The screen must receive the expire
        // event with a non-null payload before continuing cancels it.
        sockets.hangUp(code, 60);
        waitFor(() -> events.stream().anyMatch(e -> (int) e[0] == MEExpirePlugin.VIEWMODEL_NOTIFY_MEETING_HANGUP_EXPIRE && e[1] != null));
        engine.sendMeetingHangupCancelMsg();
        waitFor(() -> events.stream().anyMatch(e -> (int) e[0] == MEExpirePlugin.VIEWMODEL_NOTIFY_MEETING_HANGUP_CANCEL));
    }

    @Test
    public void remainingTimeReachesTheScreen() throws Exception {
        enter("");
        // The server reports 300 as the meeting's duration balance; the screen must be told
        // through notifyMeetingRemainingTime.
        sockets.durationBalance(code, 300);
        waitFor(() -> screen.contains("notifyMeetingRemainingTime"));
    }

    @Test
    public void backOnTheNetworkADroppedSocketReconnectsAtOnce() throws Exception {
        enter("");
        sockets.dropConnections(code);
        // The server closes the guest's socket, and the test waits until the engine's helper
        // notices.
        waitFor(() -> !engine.getWebsocketApiHepler().isConnected());
        // Reporting the network as back must reconnect the socket directly, without another
        // trigger from the test.
        engine.updateNetworkConnected(true);
        waitFor(() -> engine.getWebsocketApiHepler().isConnected());
        assertTrue(engine.isNetConnected());
    }

    @Test
    public void aRefusedRtcTokenIsAskedForAgain() throws Exception {
        // Set before enter, so the engine's first RTC token request is refused. enter still waits
        // for the channel join, which only passes if the token is asked for again.
        sockets.refuseNextToken(code);
        enter("");
        assertTrue(engine.getMeetingData().isJoinChannel());
    }

    @Test
    public void theHostEndingTheMeetingTakesTheClientOut() throws Exception {
        enter("");
        // The host closes the meeting over its socket. The engine must tell the screen to exit and
        // also leave RTC, shown by offline at the host.
        host.send("{\"command\":\"meeting.close\",\"args\":{}}");
        waitFor(() -> screen.contains("exitMeeting") && hostRtc.contains("offline"));
        assertTrue(engine.getMeetingData().isMeetingFinish);
        assertEquals(MeetingEngine.LEAVE_REASON_FINISHED, engine.getMeetingData().leaveMeetingReason);
        assertFalse(engine.getMeetingData().isInMeeting());
    }
}
