package cn.norvavio.yun.meetingsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;

import cn.norvavio.yun.meeting.common.net.http.callback.HttpCallback;
import cn.norvavio.yun.meetingsdk.bean.meeting.CreateMeetingInfo;
import cn.norvavio.yun.meetingsdk.net.ApiServer;
import cn.norvavio.yun.meetingsdk.ui.activity.MeetingActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import stubs.meeting.MeetingHttpStandIn;

/**
 * The stand-in sign-in service and meeting server on the ports assets/entry.json names for
 * "account" and "meeting", and a wait that runs the main looper while HTTP answers come in.
 */
public final class MeetingStandIns {
    public static final String SESSION_KEY = "stand-in session key";

    private MeetingStandIns() {
    }

    public static MeetingHttpStandIn start() throws Exception {
        return new MeetingHttpStandIn(SESSION_KEY, 18083, 18084);
    }

    /** Waits up to 60 s (a busy machine's time) for done; the main looper's clock runs along and the screens are drawn, as a device draws its frames (transitions run on them). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && !done.getAsBoolean(); ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            for (Activity screen : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
                screen.getWindow().getDecorView().draw(new Canvas());
            }
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    public static String loggedInSid(Application app) throws Exception {
        KMeetingTest.Host host = new KMeetingTest.Host();
        KMeeting.getInstance().init(app, "token-1", "auth-1", null, host);
        waitFor(() -> host.sid != null);
        return host.sid;
    }

    /** The meeting screen's activity, signed in, with the microphone and camera allowed. */
    public static ActivityController<MeetingActivity> meetingScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String sid = loggedInSid(app);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        return Robolectric.buildActivity(MeetingActivity.class, new Intent(app, MeetingActivity.class).putExtra("INTENT_KEY_WPSSID", sid)).setup();
    }

    /** Another client's websocket at url; each frame it hears goes into heard. */
    public static WebSocket listen(String url, List<JsonObject> heard) {
        return new OkHttpClient().newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                heard.add(JsonParser.parseString(text).getAsJsonObject());
            }
        });
    }

    public static String createMeeting(String sid) throws Exception {
        String[] code = new String[1];
        ApiServer.getInstance().setWpsSid(sid);
        ApiServer.getInstance().createMeeting(null, null, new HttpCallback<CreateMeetingInfo>() {
            @Override
            public void onSucceed(int what, CreateMeetingInfo response) {
                code[0] = response.access_code;
            }
        }, "test");
        waitFor(() -> code[0] != null);
        return code[0];
    }

    /** Another client signing in: the account id the server gives the name. */
    public static String signIn(String name) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:18084/api/v1/sdk/login").openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(("{\"auth_code\":\"" + name + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject().get("user_id").getAsString();
        }
    }

    /** Ends the meeting a test opened on this screen, so that its engine does not reconnect into the next test. */
    public static void leaveMeeting(androidx.fragment.app.FragmentActivity screen) {
        androidx.fragment.app.Fragment meeting = screen == null ? null : screen.getSupportFragmentManager()
                .findFragmentByTag(cn.norvavio.yun.meetingsdk.ui.meeting.view.main.MeetingMainView.class.getName());
        if (meeting instanceof cn.norvavio.yun.meetingsdk.ui.meeting.view.main.MeetingMainView
                && ((cn.norvavio.yun.meetingsdk.ui.meeting.view.main.MeetingMainView) meeting).getEngine() != null) {
            ((cn.norvavio.yun.meetingsdk.ui.meeting.view.main.MeetingMainView) meeting).getEngine().destroyMeeting();
            // the meeting socket closes in a message on the main looper, which the test's end would drop
            shadowOf(Looper.getMainLooper()).idle();
        }
        // a popup left showing on this screen is laid out again when a late post runs in the next
        // test's set-up, before that test has an application, and throws there
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null) {
            popup.dismiss();
        }
    }
}
