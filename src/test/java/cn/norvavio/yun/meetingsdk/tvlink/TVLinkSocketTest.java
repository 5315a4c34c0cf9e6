package cn.norvavio.yun.meetingsdk.tvlink;

import static cn.norvavio.yun.meetingsdk.MeetingStandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.norvavio.yun.meeting.common.bean.server.TVDeviceInfoBean;
import cn.norvavio.yun.meetingsdk.KMeeting;
import cn.norvavio.yun.meetingsdk.MeetingStandIns;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.ui.activity.MeetingActivity;
import cn.norvavio.yun.meetingsdk.ui.activity.manager.WebMeetingWrapManager;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.tvlink.socket.TVWebSocketManager;
import cn.norvavio.yun.meetingsdk.tvlink.socket.TVWebSocketProxy;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.syrotro.ecs.plugin.kMeetingImpl.MeetingCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.WebSocket;
import stubs.meeting.MeetingHttpStandIn;
import stubs.meeting.MeetingSocketServer;

/** The phone links a TV by the code the TV shows, over the session socket of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TVLinkSocketTest {
    private MeetingHttpStandIn http;
    private MeetingSocketServer sockets;
    private WebSocket tv;
    /**
     * Messages the TV socket receives, parsed as JSON and filled through MeetingStandIns.listen
     * while the test thread polls them in waitFor, hence a thread-safe copy-on-write list.
     */
    private final List<JsonObject> tvHeard = new CopyOnWriteArrayList<>();
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final TVWebSocketManager manager = TVWebSocketManager.getInstance();
    /**
     * Turns each callback into a string such as "mic 1", so a test can check the whole sequence
     * and its order with one toString comparison.
     */
    private final TVEventCallback listener = new TVEventCallback() {
        public void onTVDeviceInfo(TVDeviceInfoBean.DataBean deviceInfo) { heard.add("info " + deviceInfo.deviceId); }
        public void onTVLinkSuccess() { heard.add("linked"); }
        public void onTVOffline() { heard.add("offline"); }
        public void onTVDisconnectSucceed(int disconnectReason) { heard.add("disconnected " + disconnectReason); }
        public void onTVAudioRouteEvent(int audioRouting) { heard.add("route " + audioRouting); }
        public void onTVCameraConfigEvent(int cameraSwitch) { heard.add("camera " + cameraSwitch); }
        public void onTVMicroConfigEvent(int microphoneSwitch) { heard.add("mic " + microphoneSwitch); }
        public void onTVSpeakerConfigEvent(int speakerSwitch) { heard.add("speaker " + speakerSwitch); }
    };
    /**
     * The code sent when the phone socket opens; it must be set before createWebSocket, because
     * scanOnOpen reads it only at open time.
     */
    private String scanned;
    /**
     * Sends the scan as soon as the phone's TV socket opens, so createWebSocket alone performs a
     * scan; the last test removes it to scan another way.
     */
    private final TVWebSocketProxy.TVWebSocketCallback scanOnOpen = new TVWebSocketProxy.TVWebSocketCallback() {
        public void onSocketOpen() { manager.eventTVScanQRCode(scanned); }
        public void onSocketFailure(String msg) { }
        public void onSocketMessage(String msg) { }
        public void onSocketClosed(int code, String reason) { }
    };

    @Before
    public void setUp() throws Exception {
        http = new MeetingHttpStandIn(MeetingStandIns.SESSION_KEY, 18083, 18085);
        sockets = new MeetingSocketServer().start(18084, 18085);
        MeetingStandIns.loggedInSid(RuntimeEnvironment.getApplication());
        tv = MeetingStandIns.listen(sockets.sessionUrl("tv-1"), tvHeard);
        // The TV asks for its code; waiting for the first reply lets code() read it from
        // tvHeard.get(0).
        tv.send("{\"type\":\"request\",\"command\":\"get-qr-code\"}");
        waitFor(() -> !tvHeard.isEmpty());
        manager.addEventCallbackTV(listener);
        manager.addCallbackTVWSS(scanOnOpen);
    }

    @After
    public void tearDown() throws Exception {
        // Closes the phone side first, then drops the listener from the shared manager so later
        // tests do not record into this test's lists.
        manager.forceCloseTVWebSocket(false);
        manager.removeEventCallbackTV(listener);
        // Clears the stored TV device info so the next test does not start with a device left
        // over, such as the one the stale-code test marks offline.
        MeetingSDKApp.getInstance().setTVDeviceInfo(null);
        tv.close(1000, null);
        sockets.close();
        http.stop();
    }

    private String code() {
        // The code is data.code of the first message the TV received, the reply to its get-qr-code
        // request.
        return tvHeard.get(0).getAsJsonObject("data").get("code").getAsString();
    }

    /** Scans the code and waits until the phone has told the TV who it is: the phone's device id. */
    private String link() throws Exception {
        scanned = code();
        manager.createWebSocket();
        // Waits until the phone has sent the TV its user info, which happens only after the scan
        // has reached the server.
        waitFor(() -> tvHeard.stream().anyMatch(m -> "tv-user-info".equals(m.get("command").getAsString())));
        // The newest TV message carries the phone's id in its from field; tvSends uses it as the
        // single to address.
        return tvHeard.get(tvHeard.size() - 1).get("from").getAsString();
    }

    private void tvSends(String event, String phone, String args) {
        // Builds the event envelope by concatenation, so args must already be a JSON literal and
        // phone must need no escaping.
        tv.send("{\"event\":\"" + event + "\",\"to\":[\"" + phone + "\"],\"args\":" + args + "}");
    }

    @Test
    public void theScannedTvLinksAndItsMicrophoneSwitchReachesTheListener() throws Exception {
        String phone = link();
        tvSends("tv-connect-succeed", phone, "{\"device_id\":\"tv-1\"}");
        // Waits for both the listener call and the manager's own state, since the assertion below
        // reads the linked-device data.
        waitFor(() -> heard.contains("linked") && manager.isLinkedTv());
        tvSends("tv.event.switch.microphone", phone, "{\"device_id\":\"tv-1\",\"audio_switch\":1,\"microphone_switch\":1}");
        waitFor(() -> heard.contains("mic 1"));
        // Device info arrives from the scan itself, before tv-connect-succeed, which gives this
        // order.
        assertEquals("[info tv-1, linked, mic 1]", heard.toString());
        // The switch value is also written into the first linked device's config, not only passed
        // to the listener.
        assertEquals(1, MeetingSDKApp.getInstance().getLinkedTVDevices().get(0).deviceConfig.microphoneSwitch);
    }

    @Test
    public void aStaleCodeIsToldAndATvThatGoesAwayIsOffline() throws Exception {
        // An unknown code: the phone shows the expired-code toast but keeps its socket open.
        scanned = "tv-stale";
        manager.createWebSocket();
        waitFor(() -> "二维码已失效，请刷新二维码后重新扫描".equals(ShadowToast.getTextOfLatestToast()));
        // Scans the real code over the same open socket, without reconnecting.
        manager.eventTVScanQRCode(code());
        waitFor(() -> heard.contains("info tv-1"));
        // The phone sees the TV socket closing as the TV going offline; the stored device info is
        // flagged as offline, not removed.
        tv.close(1000, null);
        waitFor(() -> heard.contains("offline"));
        assertTrue(MeetingSDKApp.getInstance().getTVDeviceInfo().deviceOffline);
    }

    @Test
    public void aTvThatEntersAMeetingClosesTheLinkAndOffersToJoinHereToo() throws Exception {
        // A plain host activity starts the meeting home page; its started intent builds the real
        // MeetingActivity, where the prompt below is looked up.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        KMeeting.getInstance().getStartHelper().setContext(host).setWpssid("sid-1").setCallback(new MeetingCallback(host)).startMeetingHomePage();
        Intent started = shadowOf(host).getNextStartedActivity();
        MeetingActivity screen = Robolectric.buildActivity(MeetingActivity.class, started).setup().get();
        String phone = link();
        tvSends("tv-connect-succeed", phone, "{}");
        waitFor(manager::isLinkedTv);
        // meeting_url points at the socket server's first port and carries the same access code.
        tvSends("tv.event.update.tv_user_id", phone, "{\"tv_user_id\":\"tv-user\",\"access_code\":\"1234567890\",\"meeting_url\":\"http://127.0.0.1:18084/office/meeting/1234567890\"}");
        // The phone closes its TV socket with reason 4 and drops the linked device.
        waitFor(() -> heard.contains("disconnected 4") && !manager.isConnect());
        assertTrue(MeetingSDKApp.getInstance().getLinkedTVDevices().isEmpty());
        DialogFragment prompt = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("MeetingRightSelectPanel");
        // Choosing to wait for the TV makes the phone join the same meeting, which is checked by
        // access code.
        prompt.getDialog().findViewById(R.id.bt_wait_tv_enter).performClick();
        assertTrue(KMeeting.getInstance().isSameMeeting("1234567890"));
    }

    @Test
    public void aTvCodeScannedOnTheMeetingScreenIsSentToThatTvByTheTvHandler() throws Exception {
        // Without scanOnOpen, opening the socket sends no scan; the scan must come from the
        // meeting screen instead.
        manager.removeCallbackTVWSS(scanOnOpen);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        KMeeting.getInstance().getStartHelper().setContext(host).setWpssid("sid-1").setCallback(new MeetingCallback(host)).startMeetingHomePage();
        Robolectric.buildActivity(MeetingActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // The scan result carries a TV prefix before the code, which routes it to the TV handler.
        WebMeetingWrapManager.getInstance().getWebMeetingWrap().onScanSuccess("TV" + code());
        // Runs the work that the scan handler posted to the main looper before waiting on the
        // socket.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        waitFor(() -> heard.contains("info tv-1"));
        assertTrue(tvHeard.stream().anyMatch(m -> "tv-user-info".equals(m.get("command").getAsString())));
    }
}
