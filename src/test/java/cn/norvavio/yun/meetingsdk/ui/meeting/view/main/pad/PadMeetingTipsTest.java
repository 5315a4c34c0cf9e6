package cn.norvavio.yun.meetingsdk.ui.meeting.view.main.pad;

import static cn.norvavio.yun.meetingsdk.MeetingStandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meetingsdk.MeetingStandIns;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.ui.activity.MeetingActivity;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.main.MeetingMainView;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import stubs.meeting.MeetingHttpStandIn;
import stubs.meeting.MeetingSocketServer;

/**
 * Prompts, tips and dialogs of the pad meeting screen, brought by the meeting socket's events, in a
 * meeting another account hosts on the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class PadMeetingTipsTest {
    /**
     * The meeting's access code, used both in the socket server's URLs and in the page address
     * that open() loads.
     */
    private static final String CODE = "100000781";
    private MeetingHttpStandIn http;
    private MeetingSocketServer sockets;
    private WebSocket host;
    /**
     * Messages heard by the hostess's socket, as handed to MeetingStandIns.listen; a copy-on-write
     * list, so it can be streamed while it is still being appended to.
     */
    private final List<JsonObject> hostHeard = new CopyOnWriteArrayList<>();
    /**
     * Sockets opened as extra members; each is closed with status 1000 in tearDown.
     */
    private final List<WebSocket> guests = new ArrayList<>();
    private org.robolectric.android.controller.ActivityController<MeetingActivity> controller;
    private MeetingActivity activity;

    @Before
    public void setUp() throws Exception {
        http = new MeetingHttpStandIn(MeetingStandIns.SESSION_KEY, 18083, 18085);
        sockets = new MeetingSocketServer().start(18084, 18085);
        // The meeting is registered as hosted by "hostess" before her socket connects and before
        // the activity exists.
        http.hostMeeting(CODE, "hostess");
        host = MeetingStandIns.listen(sockets.url(CODE, "hostess"), hostHeard);
        controller = MeetingStandIns.meetingScreen();
        activity = controller.get();
    }

    /** This client opens the meeting on the pad screen. */
    private void open() {
        // Type 1 with this address loads the meeting with microphone and speaker switched on and
        // the camera off.
        activity.showFragment(1, "http://127.0.0.1:18084/office/meeting/" + CODE + "?microphone=1&speaker=1&camera=0");
    }

    /** This client opens and joins the meeting. */
    private void join() throws Exception {
        open();
        // Joining counts as done only when all of these hold: the engine is up, the client is in
        // the meeting and has joined the channel, and the microphone status is 2, the value the
        // microphone=1 switch leads to here.
        waitFor(() -> meeting() != null && meeting().getEngine() != null
                && meeting().getMeetingData().isInMeeting() && meeting().getMeetingData().isJoinChannel()
                && meeting().getEngine().getMeetingVM().getMicroStatus() == 2);
    }

    @After
    public void tearDown() throws Exception {
        // The meeting is left while the activity is still alive; only after that does the
        // controller take the activity through pause, stop and destroy.
        MeetingStandIns.leaveMeeting(activity);
        if (controller != null) controller.pause().stop().destroy();
        for (WebSocket guest : guests) guest.close(1000, null);
        if (host != null) host.close(1000, null);
        if (sockets != null) sockets.close();
        if (http != null) http.stop();
    }

    private MeetingMainView meeting() {
        // Returns null before open() has shown the meeting fragment and again after the page
        // closes; aMeetingWithNoRoomLeftSaysSoAndClosesThePage relies on that.
        return (MeetingMainView) activity.getSupportFragmentManager().findFragmentByTag(MeetingMainView.class.getName());
    }

    private String me() {
        return DataEngine.INSTANCE.getDataHelper().getLocalUserId();
    }

    /** The hostess hands the host role to this client. */
    private void becomeHost() throws Exception {
        // The hostess hands the host role to this client's local user id, and the wait ends once
        // the local meeting data marks it as host.
        host.send("{\"command\":\"meeting.host.set\",\"args\":{\"host\":\"" + me() + "\"}}");
        waitFor(() -> meeting().getMeetingData().isLocalUserHoster());
    }

    private boolean hostHeard(String event) {
        // True when any collected message has an "event" field equal to the given name; messages
        // without one are skipped.
        return hostHeard.stream().anyMatch(m -> m.has("event") && event.equals(m.get("event").getAsString()));
    }

    private static boolean showing(Dialog dialog) {
        // Treats a null dialog as not showing, so it can be called before any dialog exists.
        return dialog != null && dialog.isShowing();
    }

    // ---- too many members ----

    @Test
    public void theTwentiethTileOnThePadAsksTheHostToMuteEveryoneAndStopSharing() throws Exception {
        // Eighteen guests, plus the hostess and this client, make the twentieth member, which is
        // what brings the SelectItemsDialog panel to the host.
        join();
        becomeHost();
        for (int i = 0; i < 18; i++) {
            guests.add(new OkHttpClient().newWebSocket(new Request.Builder().url(sockets.url(CODE, "guest-" + i)).build(),
                    new WebSocketListener() {
                    }));
        }
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("SelectItemsDialog") != null);
        DialogFragment panel = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SelectItemsDialog");
        // Runs the work posted while the panel was shown, so its views exist before the positive
        // button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        panel.getDialog().findViewById(R.id.positiveTextView).performClick();
        // Confirming the panel makes this client send the mute event the hostess is waited on for.
        waitFor(() -> hostHeard("permissson.audience.rtc.mute"));
        // Moves the main looper's clock forward 2 s so delayed work runs before the share
        // permission is checked as off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> meeting().getMeetingData().getMeetingControl() != null
                && !meeting().getMeetingData().getMeetingControl().getAllowShare());
    }

    @Test
    public void aFullMeetingShowsThePadsMemberLimitTip() throws Exception {
        // With a limit of 2 and the hostess already in, this client takes the last place, and the
        // member-limit tip shows in a popup window.
        sockets.memberLimit(CODE, 2);
        join();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        TextView tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_tip);
        assertEquals(activity.getString(R.string.meetingsdk_max_member_count_tip), tip.getText().toString());
    }

    // ---- the host switches this member's microphone and camera ----

    @Test
    public void theHostMutesMeAtOnceAndAsksBeforeTurningMyCameraOn() throws Exception {
        join();
        // Switching the microphone off takes effect with no prompt (status 1), while switching the
        // camera on waits on a dialog: the camera stays at 1 until the positive button is clicked,
        // then becomes 2.
        host.send("{\"command\":\"rtc.user.mic.switch\",\"args\":{\"on\":false,\"user_ids\":[\"" + me() + "\"]}}");
        waitFor(() -> meeting().getEngine().getMeetingVM().getMicroStatus() == 1);
        // The current dialog is kept so the wait below ends only when a different, newer dialog
        // shows.
        Dialog before = ShadowDialog.getLatestDialog();
        host.send("{\"command\":\"rtc.user.camera.switch\",\"args\":{\"on\":true,\"user_ids\":[\"" + me() + "\"]}}");
        waitFor(() -> ShadowDialog.getLatestDialog() != before && showing(ShadowDialog.getLatestDialog()));
        assertEquals(1, meeting().getEngine().getMeetingVM().getCameraStatus());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> meeting().getEngine().getMeetingVM().getCameraStatus() == 2);
    }

    @Test
    public void theHostsMuteAllTurnsMyMicrophoneOffOnTheServerAndSaysSo() throws Exception {
        join();
        // Waits until the hostess has heard the microphone at 2, so hearing 1 afterwards shows a
        // change.
        waitFor(() -> heardMyMic(2));
        host.send("{\"command\":\"permission.set.audience.rtc.mute\",\"args\":{\"audience_rtc_mute\":true,\"audience_rtc_mute_forbid_open\":true}}");
        waitFor(() -> meeting().getEngine().getMeetingVM().getMicroStatus() == 1 && heardMyMic(1)
                && ShadowToast.showedToast("主持人已关闭全员的麦克风"));
    }

    /** Whether the hostess heard this client's microphone in this state. */
    private boolean heardMyMic(int state) {
        // Matches user.update messages whose data.user_id is this client and whose
        // data.user.mic_state equals the given state.
        return hostHeard.stream().anyMatch(m -> m.has("event") && "user.update".equals(m.get("event").getAsString())
                && me().equals(m.getAsJsonObject("data").get("user_id").getAsString())
                && m.getAsJsonObject("data").getAsJsonObject("user").get("mic_state").getAsInt() == state);
    }

    @Test
    public void aMeetingThatNeedsCamerasKeepsMineOnAndSaysWhy() throws Exception {
        join();
        // Once the meeting requires video, the first camera click turns the camera on (2), and the
        // second is refused with a dialog, leaving it at 2.
        host.send("{\"command\":\"permission.set.audience.enter.openvideo\",\"args\":{\"need_open_video\":true}}");
        waitFor(() -> DataEngine.INSTANCE.getDataHelper().isOpenCameraJoinMeeting());
        meeting().getEngine().onClickCameraBtn();
        waitFor(() -> meeting().getEngine().getMeetingVM().getCameraStatus() == 2);
        Dialog before = ShadowDialog.getLatestDialog();
        meeting().getEngine().onClickCameraBtn();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && showing(ShadowDialog.getLatestDialog()));
        assertEquals("此会议需开启视频，暂时无法关闭摄像头", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertEquals(2, meeting().getEngine().getMeetingVM().getCameraStatus());
    }

    // ---- the hang-up countdown ----

    @Test
    public void theHangUpCountdownAsksAndContinuingKeepsTheMeeting() throws Exception {
        join();
        // A 60 s hang-up countdown is waited for by its dialog's title view; its negative button
        // makes this client send meeting.expire.update with expire_reason 2 and closes the dialog,
        // and the client stays in the meeting.
        sockets.hangUp(CODE, 60);
        waitFor(() -> showing(ShadowDialog.getLatestDialog())
                && ShadowDialog.getLatestDialog().findViewById(R.id.meetingbase_dialog_title) != null);
        Dialog countdown = ShadowDialog.getLatestDialog();
        countdown.findViewById(R.id.meetingbase_dialog_negative).performClick();
        waitFor(() -> hostHeard.stream().anyMatch(m -> m.has("event") && "meeting.expire.update".equals(m.get("event").getAsString())
                && m.getAsJsonObject("data").get("expire_reason").getAsInt() == 2) && !countdown.isShowing());
        assertTrue(meeting().getMeetingData().isInMeeting());
    }

    // ---- the remaining time, in the pad's tip bar ----

    @Test
    public void theHostSeesTheRemainingTimeInThePadTipBar() throws Exception {
        join();
        becomeHost();
        // A balance of 300 brings the tip bar with the text "5 minutes remaining" in Chinese,
        // while the separate tv_time_remaining view stays gone on the pad; a balance of 1200 hides
        // the bar again.
        sockets.durationBalance(CODE, 300);
        View bar = meeting().getView().findViewById(R.id.ll_meeting_net_status);
        TextView text = meeting().getView().findViewById(R.id.meeting_fixed_tips_message);
        waitFor(() -> bar.getVisibility() == View.VISIBLE && text.getText().toString().equals("会议剩余时长 5 分钟"));
        assertEquals(View.GONE, meeting().getView().findViewById(R.id.tv_time_remaining).getVisibility());
        sockets.durationBalance(CODE, 1200);
        waitFor(() -> bar.getVisibility() == View.GONE);
    }

    // ---- the meeting socket lost, the meeting full ----

    @Test
    public void aMeetingWithNoRoomLeftSaysSoAndClosesThePage() throws Exception {
        // A limit of 1 is already filled by the hostess, so just opening the meeting brings the
        // full-meeting dialog with leave reason 105; confirming it finishes the activity, and
        // meeting() then returns null.
        sockets.memberLimit(CODE, 1);
        open();
        waitFor(() -> showing(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().findViewById(R.id.message) != null
                && "会议已满员，无法加入会议".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString()));
        assertEquals(105, meeting().getMeetingData().leaveMeetingReason);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveTextView).performClick();
        waitFor(() -> activity.isFinishing() && meeting() == null);
    }

    @Test
    public void aLostMeetingSocketShowsTheNetworkTip() throws Exception {
        join();
        // Closing the socket server drops this client's meeting socket; setting the field to null
        // keeps tearDown from closing it a second time.
        sockets.close();
        sockets = null;
        View bar = meeting().getView().findViewById(R.id.ll_meeting_net_status);
        waitFor(() -> bar.getVisibility() == View.VISIBLE);
        assertFalse(((TextView) meeting().getView().findViewById(R.id.meeting_fixed_tips_message)).getText().toString().isEmpty());
    }
}
