/*
 * Tests casting a member's video to a meeting room screen. setUp hosts meeting CODE under another
 * account and registers a room device with cast code 6688. It connects the host's socket and the
 * room device's socket, then opens the meeting screen and waits until the room device is a known
 * member. askForCode starts casting the host's video and types a code into the device-code dialog.
 * A known code leads through the device list dialog to the room socket receiving
 * user.device.show.content; an unknown one leaves the code dialog open with its error hint.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.plugin;

import static cn.norvavio.yun.meetingsdk.MeetingStandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meetingsdk.MeetingStandIns;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.ui.activity.MeetingActivity;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.body.popupwindow.ForScreenTVDialog;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.main.MeetingMainView;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import stubs.meeting.MeetingHttpStandIn;
import stubs.meeting.MeetingSocketServer;

/**
 * Casting a member's video to a meeting room's screen found by its cast code, in a meeting on the
 * stand-in servers where that room's device is a member.
 */
@RunWith(RobolectricTestRunner.class)
public class ForScreenPluginTest {
    /**
     * Access code of the meeting the servers host for this test.
     */
    private static final String CODE = "100000999";
    private MeetingHttpStandIn http;
    private MeetingSocketServer sockets;
    private WebSocket host;
    private WebSocket room;
    /**
     * Parsed frames the room device's socket receives; filled on OkHttp's threads, hence
     * copy-on-write.
     */
    private final List<JsonObject> roomHeard = new CopyOnWriteArrayList<>();
    private MeetingActivity activity;
    private org.robolectric.android.controller.ActivityController<MeetingActivity> controller;

    @Before
    public void setUp() throws Exception {
        http = new MeetingHttpStandIn(MeetingStandIns.SESSION_KEY, 18083, 18085);
        sockets = new MeetingSocketServer().start(18084, 18085);
        http.hostMeeting(CODE, "hostess");
        // Cast code 6688 belongs to device box-7 in room 7. The room name given here is what the
        // device dialog must show.
        http.addRoomDevice("6688", "box-7", 7, "七号会议室");
        host = new OkHttpClient().newWebSocket(new Request.Builder().url(sockets.url(CODE, "hostess")).build(), new WebSocketListener() {
        });
        // Joins as a device member with id room7@box-7, the id setUp waits for in the member data.
        // Its device name is what the device list must show.
        room = new OkHttpClient().newWebSocket(new Request.Builder()
                .url(sockets.deviceUrl(CODE, "room7@box-7", "tv", "会议室大屏", 7)).build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                roomHeard.add(JsonParser.parseString(text).getAsJsonObject());
            }
        });
        controller = MeetingStandIns.meetingScreen();
        activity = controller.get();
        // Type 1 opens the meeting view inside the activity and enters the meeting at this URL.
        activity.showFragment(1, "http://127.0.0.1:18084/office/meeting/" + CODE + "?microphone=1&speaker=1&camera=0");
        // Casting needs a joined meeting whose member list already holds the room device, so all
        // of these are waited for.
        waitFor(() -> meeting() != null && meeting().getEngine() != null
                && meeting().getMeetingData().isInMeeting() && meeting().getMeetingData().isJoinChannel()
                && DataEngine.INSTANCE.getDataHelper().getSourceUserByUserId("room7@box-7") != null);
    }

    @After
    public void tearDown() throws Exception {
        // The meeting is left before the activity is destroyed and before the sockets and servers
        // close.
        MeetingStandIns.leaveMeeting(activity);
        if (controller != null) controller.pause().stop().destroy();
        if (room != null) room.close(1000, null);
        if (host != null) host.close(1000, null);
        if (sockets != null) sockets.close();
        if (http != null) http.stop();
    }

    private MeetingMainView meeting() {
        return (MeetingMainView) activity.getSupportFragmentManager().findFragmentByTag(MeetingMainView.class.getName());
    }

    /** Asks to cast the host's video; with no TV of this account, the cast code is asked for. */
    private Dialog askForCode(String code) {
        // Takes the host from the combined member list as the member to show.
        meeting().getEngine().showContentForScreen(DataEngine.INSTANCE.getDataHelper().getCombUser("hostess"), activity);
        // Runs the main looper, so the code dialog fragment is committed and findable by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment codeDialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("editDeviceCodeDialog");
        Dialog dialog = codeDialog.getDialog();
        ((EditText) dialog.findViewById(R.id.edt_device_code)).setText(code);
        dialog.findViewById(R.id.bt_confirm).performClick();
        // The code dialog is returned so a test can read its error hint and whether it still
        // shows.
        return dialog;
    }

    @Test
    public void castCodeFindsTheRoomScreenThatThenShowsTheChosenMember() throws Exception {
        askForCode("6688");
        // The device list dialog appears only after the code is checked with the server, so the
        // test waits for it.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ForScreenTVDialog && ShadowDialog.getLatestDialog().isShowing());
        ForScreenTVDialog devices = (ForScreenTVDialog) ShadowDialog.getLatestDialog();
        assertEquals("七号会议室", ((TextView) devices.findViewById(R.id.tv_meetingroom_name)).getText().toString());
        // Only the one device registered under that code is listed.
        assertEquals(1, devices.getData().size());
        assertEquals("会议室大屏", devices.getData().get(0).getDeviceName());
        devices.findViewById(R.id.bt_confirm).performClick();
        waitFor(() -> roomHeard.stream().anyMatch(m -> m.has("event") && "user.device.show.content".equals(m.get("event").getAsString())));
        JsonObject shown = roomHeard.stream().filter(m -> m.has("event") && "user.device.show.content".equals(m.get("event").getAsString()))
                .findFirst().get().getAsJsonObject("data");
        assertEquals("hostess", shown.getAsJsonObject("show_content").get("unique_id").getAsString());
        // Confirming a device also dismisses the device list.
        assertFalse(devices.isShowing());
    }

    @Test
    public void unknownCastCodeIsRefusedInTheCodeDialog() throws Exception {
        // 0000 was never registered, so the server has no device for it.
        Dialog dialog = askForCode("0000");
        TextView error = dialog.findViewById(R.id.tv_error_hint);
        // Waits for the code dialog's error hint to show the invalid-code text.
        waitFor(() -> "投屏码错误或无效".equals(error.getText().toString()));
        // A refused code leaves the dialog up for another try.
        assertTrue(dialog.isShowing());
    }
}
