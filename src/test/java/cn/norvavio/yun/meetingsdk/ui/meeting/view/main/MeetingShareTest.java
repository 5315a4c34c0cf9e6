/*
 * Tests sharing from the meeting screen while another account hosts the meeting over local
 * servers. setUp connects the host's socket, which records what it hears in hostHeard, opens the
 * type 1 meeting and waits until this client is in the meeting and its RTC channel, so every test
 * starts joined. Tests either have the host forbid sharing through hostForbidsSharing, or hand
 * this client the host role, and then drive the share choice panel, the share-screen and
 * share-document handlers, or the file picker's JavaScript interface. tearDown leaves the meeting,
 * destroys the activity, closes the host socket and stops the servers.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.main;

import static cn.norvavio.yun.meetingsdk.MeetingStandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meetingsdk.MeetingStandIns;
import cn.norvavio.yun.meetingsdk.common.base.contact.ContactFragment;
import cn.norvavio.yun.meetingsdk.ui.activity.MeetingActivity;
import okhttp3.WebSocket;
import stubs.meeting.MeetingHttpStandIn;
import stubs.meeting.MeetingSocketServer;

/** Sharing from the meeting screen, in a meeting another account hosts on the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class MeetingShareTest {
    private static final String CODE = "100000555";
    private MeetingHttpStandIn http;
    private MeetingSocketServer sockets;
    private WebSocket host;
    /**
     * Appended on the socket's thread and read on the test thread, hence a copy-on-write list.
     */
    private final List<JsonObject> hostHeard = new CopyOnWriteArrayList<>();
    private MeetingActivity activity;
    private org.robolectric.android.controller.ActivityController<MeetingActivity> controller;

    @Before
    public void setUp() throws Exception {
        http = new MeetingHttpStandIn(MeetingStandIns.SESSION_KEY, 18083, 18085);
        sockets = new MeetingSocketServer().start(18084, 18085);
        http.hostMeeting(CODE, "hostess");
        host = MeetingStandIns.listen(sockets.url(CODE, "hostess"), hostHeard);
        controller = MeetingStandIns.meetingScreen();
        activity = controller.get();
        activity.showFragment(1, "http://127.0.0.1:18084/office/meeting/" + CODE + "?microphone=1&speaker=1&camera=0");
        // Both flags must hold before any test acts on the meeting.
        waitFor(() -> meeting() != null && meeting().getEngine() != null
                && meeting().getMeetingData().isInMeeting() && meeting().getMeetingData().isJoinChannel());
    }

    @After
    public void tearDown() throws Exception {
        MeetingStandIns.leaveMeeting(activity);
        if (controller != null) controller.pause().stop().destroy();
        if (host != null) host.close(1000, null);
        if (sockets != null) sockets.close();
        if (http != null) http.stop();
    }

    /** The host turns off sharing by the members, and this client hears it. */
    private void hostForbidsSharing() throws Exception {
        // The host's command turns member sharing off; getMeetingControl stays null until the
        // client has received control data, so the wait checks that first.
        host.send("{\"command\":\"meeting.share.set\",\"args\":{\"on\":false}}");
        waitFor(() -> meeting().getMeetingData().getMeetingControl() != null
                && !meeting().getMeetingData().getMeetingControl().getAllowShare());
    }

    private MeetingMainView meeting() {
        return (MeetingMainView) activity.getSupportFragmentManager().findFragmentByTag(MeetingMainView.class.getName());
    }

    @Test
    public void shareChoiceOffersTheDocumentAndClosesOnceChosen() throws Exception {
        hostForbidsSharing();
        meeting().getEngine().showShareChooseFragment();
        // Runs the dialog fragment's pending commit so it can be found by tag.
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.DialogFragment choice = (androidx.fragment.app.DialogFragment) meeting().getChildFragmentManager()
                .findFragmentByTag(cn.norvavio.yun.meetingsdk.ui.meeting.view.panel.ShareChoosePanelView.class.getName());
        // The screen-share row is hidden in the choice panel.
        assertEquals(android.view.View.GONE, choice.getDialog().findViewById(cn.norvavio.yun.meetingsdk.R.id.rl_share_screen).getVisibility());
        // With sharing forbidden and this client not the host, choosing the document row shows an
        // alert with the expected title and the choice panel is removed.
        choice.getDialog().findViewById(cn.norvavio.yun.meetingsdk.R.id.rl_share_doc).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("仅主持人和主讲人可以共享文件", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(choice.isAdded());
    }

    @Test
    public void screenShareIsNotOfferedInTheEmbeddedSdk() {
        // Clears the recorded latest dialog so the null check only sees dialogs shown by this
        // call.
        ShadowDialog.reset();
        // Returns false, shows no dialog and leaves local screen sharing off.
        assertFalse(meeting().onClickShareScreen());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(meeting().getMeetingData().isLocalSharingScreen());
    }

    @Test
    public void aGuestMayNotShareADocument() throws Exception {
        hostForbidsSharing();
        meeting().onClickShareDoc();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("仅主持人和主讲人可以共享文件", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Refused, so no file picker fragment is added.
        assertNull(meeting().getChildFragmentManager().findFragmentByTag("MeetingFileSelectDialog"));
    }

    @Test
    public void theHostSharesAFilePickedOnTheFilePage() throws Exception {
        String me = DataEngine.INSTANCE.getDataHelper().getLocalUserId();
        // The host hands the host role to this client by its local user id.
        host.send("{\"command\":\"meeting.host.set\",\"args\":{\"host\":\"" + me + "\"}}");
        waitFor(() -> meeting().getMeetingData().isLocalUserHoster());
        meeting().onClickShareDoc();
        waitFor(() -> meeting().getChildFragmentManager().findFragmentByTag("MeetingFileSelectDialog") != null);
        ContactFragment files = (ContactFragment) meeting().getChildFragmentManager().findFragmentByTag("MeetingFileSelectDialog");
        // Calls the picker's JavaScript interface as its page would, reporting file 77 as selected
        // with callback id cb1.
        files.viewModel.getMeetingJSInterface().invoke("yun", "webMessage", "{\"event\":\"file_selected\",\"wps_file_id\":77,"
                + "\"attachment_type\":0,\"data\":{\"attachment_type\":0,\"file_name\":\"plan.docx\",\"wps_file_id\":77}}", "cb1");
        // The selection reaches the host as file.changed for file 77, and then this client's
        // meeting data holds a shared file.
        waitFor(() -> hostHeard.stream().anyMatch(m -> m.has("event") && "file.changed".equals(m.get("event").getAsString())
                && m.getAsJsonObject("data").get("file_id").getAsLong() == 77));
        waitFor(() -> meeting().getMeetingData().hasMeetingShareFile());
    }
}
