package cn.norvavio.yun.meetingsdk.ui.meeting.view.sharecast;

import static cn.norvavio.yun.meetingsdk.MeetingStandIns.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.norvavio.yun.meetingsdk.KMeeting;
import cn.norvavio.yun.meetingsdk.MeetingStandIns;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.bean.MeetingFileBean;
import cn.norvavio.yun.meetingsdk.bean.sharecast.ShareCastParams;
import cn.norvavio.yun.meetingsdk.common.base.contact.ContactFragment;
import cn.norvavio.yun.meetingsdk.ui.activity.MeetingActivity;
import cn.norvavio.yun.meetingsdk.ui.activity.manager.WebMeetingWrapManager;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.sharecast.mainview.ShareCastMainView;
import okhttp3.WebSocket;
import stubs.meeting.MeetingHttpStandIn;
import stubs.meeting.MeetingSocketServer;

/**
 * Casting a file to a meeting room's TV that is in a meeting: the phone scans the TV's code, picks
 * a file, joins the TV's meeting on the cast screen and opens the file there.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareCastTest {
    private static final String CODE = "100000777";
    private MeetingHttpStandIn http;
    private MeetingSocketServer sockets;
    private WebSocket tvSession;
    private WebSocket tv;
    /**
     * Passed to the TV socket to collect what it receives; the socket's thread adds to it while
     * the test thread streams over it, so it is a copy-on-write list.
     */
    private final List<JsonObject> tvHeard = new CopyOnWriteArrayList<>();
    /**
     * The code the TV session hands out, read from the first reply's data.code; scanTv embeds it
     * in the scanned link.
     */
    private String tvCode;
    private MeetingActivity activity;
    private org.robolectric.android.controller.ActivityController<MeetingActivity> controller;

    @Before
    public void setUp() throws Exception {
        http = new MeetingHttpStandIn(MeetingStandIns.SESSION_KEY, 18083, 18085);
        sockets = new MeetingSocketServer().start(18084, 18085);
        sockets.documents(http::document);
        http.hostMeeting(CODE, "room7");
        http.addDocument(77, "plan.docx", "room7");
        // the room's TV shows its code and is in the meeting, as its host, from meeting room 7
        List<JsonObject> session = new CopyOnWriteArrayList<>();
        tvSession = MeetingStandIns.listen(sockets.sessionUrl("tv7"), session);
        // Asking for the QR code produces the first session message, which setUp waits for before
        // reading the code.
        tvSession.send("{\"type\":\"request\",\"command\":\"get-qr-code\"}");
        waitFor(() -> !session.isEmpty());
        tvCode = session.get(0).getAsJsonObject("data").get("code").getAsString();
        // The TV's device socket joins meeting CODE under the account that hosts it; waiting for
        // the reply to the ping shows the socket is live before the phone side starts.
        tv = MeetingStandIns.listen(sockets.deviceUrl(CODE, "room7@tv7", "tv", "Room 7", 7), tvHeard);
        tv.send("{\"command\":\"ws.ping\"}");
        waitFor(() -> !tvHeard.isEmpty());
        controller = MeetingStandIns.meetingScreen();
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        ShareCastMainView cast = cast();
        // Only a cast screen that got an engine has a meeting to end, so both are checked before
        // destroying.
        if (cast != null && cast.getEngine() != null) cast.getEngine().destroyMeeting();
        if (controller != null) controller.pause().stop().destroy();
        if (tv != null) tv.close(1000, null);
        if (tvSession != null) tvSession.close(1000, null);
        if (sockets != null) sockets.close();
        if (http != null) http.stop();
    }

    private ShareCastMainView cast() {
        return activity == null ? null : (ShareCastMainView) activity.getSupportFragmentManager().findFragmentByTag(ShareCastMainView.class.getName());
    }

    private void scanTv() {
        // Feeds the scan callback a cast app link carrying the TV's code, as if the camera had
        // read it, then idles so the resulting UI gets created.
        WebMeetingWrapManager.getInstance().getWebMeetingWrap().onScanSuccess("kmeeting://app_link?from=tv&action=cast&code=" + tvCode);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * True when any collected message has this event and the given key of its data object, read as
     * a string, equals value; a numeric file_id of 77 therefore matches "77".
     */
    private boolean tvHeard(String event, String key, String value) {
        return tvHeard.stream().anyMatch(m -> m.has("event") && event.equals(m.get("event").getAsString())
                && value.equals(m.getAsJsonObject("data").get(key).getAsString()));
    }

    @Test
    public void aFilePickedForTheScannedTvIsOpenedInItsMeetingUntilTheCastStops() throws Exception {
        scanTv();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("MeetingFileSelectDialog") != null);
        ContactFragment files = (ContactFragment) activity.getSupportFragmentManager().findFragmentByTag("MeetingFileSelectDialog");
        // Plays the file picker's web page posting its selection through the JS bridge; the
        // payload names file 77, the document added in setUp.
        files.viewModel.getMeetingJSInterface().invoke("yun", "webMessage", "{\"event\":\"file_selected\",\"wps_file_id\":77,"
                + "\"attachment_type\":0,\"data\":{\"attachment_type\":0,\"file_name\":\"plan.docx\",\"wps_file_id\":77}}", "cb1");
        // The TV hearing file.changed for 77 shows that the cast screen joined the TV's meeting
        // and opened the file there.
        waitFor(() -> cast() != null && tvHeard("file.changed", "file_id", "77"));
        waitFor(() -> cast().getMeetingData().hasMeetingShareFile());
        assertTrue(KMeeting.getInstance().isInMeeting());

        // Stopping the cast goes through a confirmation dialog, and the stop takes effect only
        // after its positive button is clicked.
        cast().getView().findViewById(R.id.tv_over_meeting).performClick();
        AlertDialog stop = ShadowAlertDialog.getLatestAlertDialog();
        stop.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> cast() == null && tvHeard("user.update", "action", "2"));
        assertFalse(KMeeting.getInstance().isInMeeting());
    }

    @Test
    public void aCastWhoseMeetingEndsShowsWhyAndBackClosesIt() throws Exception {
        MeetingFileBean file = new MeetingFileBean();
        file.wpsFileId = 77;
        Bundle arg = new Bundle();
        // Builds the cast arguments directly with this device's id and passes them under
        // share_cast_info, skipping the scan and file-pick steps.
        arg.putSerializable("share_cast_info", new ShareCastParams(file, CODE, "1", MeetingSDKApp.getInstance().getDeviceId()));
        activity.showFragment(23, "http://127.0.0.1:18084/office/meeting/" + CODE, arg);
        waitFor(() -> cast() != null && tvHeard("file.changed", "file_id", "77"));
        // The TV, as host, ends the meeting underneath the cast.
        tv.send("{\"command\":\"meeting.close\"}");
        waitFor(() -> cast().isErrorViewShow());
        assertFalse(KMeeting.getInstance().isInMeeting());
        // With the error view showing, back removes the cast screen entirely.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(cast());
    }

    @Test
    public void noFileIsOfferedWhileTheHostForbidsSharing() throws Exception {
        // The TV, as host, turns sharing off; waiting for the state broadcast makes sure the
        // meeting has recorded it before the phone scans.
        tv.send("{\"command\":\"meeting.share.set\",\"args\":{\"on\":false}}");
        waitFor(() -> tvHeard("meeting.share.state.changed", "allow_share", "false"));
        scanTv();
        // The scan has to stop at this toast instead of opening the file picker, which the next
        // assertion checks.
        waitFor(() -> "主持人已禁止共享".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("MeetingFileSelectDialog"));
    }
}
