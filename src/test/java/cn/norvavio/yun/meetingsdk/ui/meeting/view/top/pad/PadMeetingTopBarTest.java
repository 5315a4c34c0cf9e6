/*
 * Checks the pad top bar inside a joined meeting. A second account hosts the meeting over a raw
 * WebSocket, the activity opens the meeting screen as a guest, and setUp waits until the engine
 * has joined and the meeting fragment has attached a MeetingTopPadView with a view. Tests click
 * the bar's controls and read the results from Robolectric's latest popup window, the clipboard
 * service and the activity's fragment manager, idling the main looper after each click so posted
 * UI work finishes first. The class-level qualifiers select a wide landscape configuration.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.top.pad;

import static cn.norvavio.yun.meetingsdk.MeetingStandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.norvavio.yun.meetingsdk.MeetingStandIns;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.multidevice.ui.MultiDeviceListFragment;
import cn.norvavio.yun.meetingsdk.ui.activity.MeetingActivity;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.main.MeetingMainView;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import stubs.meeting.MeetingHttpStandIn;
import stubs.meeting.MeetingSocketServer;

/** The pad meeting screen's top bar, in a meeting another account hosts on the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class PadMeetingTopBarTest {
    private static final String CODE = "100000777";
    private MeetingHttpStandIn http;
    private MeetingSocketServer sockets;
    private WebSocket host;
    private org.robolectric.android.controller.ActivityController<MeetingActivity> controller;
    private MeetingActivity activity;

    @Before
    public void setUp() throws Exception {
        http = new MeetingHttpStandIn(MeetingStandIns.SESSION_KEY, 18083, 18085);
        sockets = new MeetingSocketServer().start(18084, 18085);
        http.hostMeeting(CODE, "hostess");
        host = new OkHttpClient().newWebSocket(new Request.Builder().url(sockets.url(CODE, "hostess")).build(), new WebSocketListener() {
        });
        controller = MeetingStandIns.meetingScreen();
        activity = controller.get();
        // The guest joins with camera=0, which is why the switch-camera button is expected to be
        // hidden at first.
        activity.showFragment(1, "http://127.0.0.1:18084/office/meeting/" + CODE + "?microphone=1&speaker=1&camera=0");
        // topBar() is reached only after meeting() has proved non-null, because && short-circuits;
        // topBar dereferences meeting() without a check.
        waitFor(() -> meeting() != null && meeting().getEngine() != null
                && meeting().getMeetingData().isInMeeting() && meeting().getMeetingData().isJoinChannel()
                && topBar() != null && topBar().getView() != null);
    }

    @After
    public void tearDown() throws Exception {
        // Leaves the meeting while the activity still exists, then destroys the activity and
        // closes the host socket before stopping the servers.
        MeetingStandIns.leaveMeeting(activity);
        if (controller != null) controller.pause().stop().destroy();
        if (host != null) host.close(1000, null);
        if (sockets != null) sockets.close();
        if (http != null) http.stop();
    }

    private MeetingMainView meeting() {
        return (MeetingMainView) activity.getSupportFragmentManager().findFragmentByTag(MeetingMainView.class.getName());
    }

    /**
     * Scans only the meeting fragment's direct children for the pad top bar and returns null while
     * none is attached.
     */
    private MeetingTopPadView topBar() {
        for (androidx.fragment.app.Fragment child : meeting().getChildFragmentManager().getFragments()) {
            if (child instanceof MeetingTopPadView) return (MeetingTopPadView) child;
        }
        return null;
    }

    @Test
    public void theTopBarShowsOverTheMeeting() throws Exception {
        // A height above zero shows that the bar has been laid out, not just marked visible.
        waitFor(() -> topBar().getView().isShown() && topBar().getView().getHeight() > 0);
        assertTrue(topBar().getView().findViewById(R.id.tv_meeting_duration).isShown());
    }

    @Test
    public void theSwitchCameraFollowsTheCamera() throws Exception {
        View switchCamera = topBar().getView().findViewById(R.id.iv_switch_camera);
        assertEquals(View.GONE, switchCamera.getVisibility());
        // Each call flips the camera, and the button follows it on and then off again.
        meeting().getEngine().onClickCameraBtn();
        waitFor(() -> switchCamera.getVisibility() == View.VISIBLE);
        meeting().getEngine().onClickCameraBtn();
        waitFor(() -> switchCamera.getVisibility() == View.GONE);
    }

    @Test
    public void theMeetingInfoPanelShowsTheCodeAndCopiesIt() throws Exception {
        topBar().getView().findViewById(R.id.ll_logo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(panel.isShowing());
        View content = panel.getContentView();
        String code = ((TextView) content.findViewById(R.id.tv_share_access_code)).getText().toString();
        // Spaces are stripped first, so a display of the code grouped with spaces still equals
        // CODE.
        assertEquals(CODE, code.replace(" ", ""));
        content.findViewById(R.id.tv_share_copy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text must contain the code exactly as displayed, spaces included.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains(code));
    }

    @Test
    public void theDeviceListOpensTheDeviceManager() throws Exception {
        topBar().getView().findViewById(R.id.iv_multi_device).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(list.isShowing());
        list.getContentView().findViewById(R.id.tv_device_manager).performClick();
        // The device manager opens as a fragment tagged with MultiDeviceListFragment's class name.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(MultiDeviceListFragment.class.getName()) != null);
    }
}
