/*
 * Checks under Robolectric that the developer meeting-info panel appears as its own window over
 * the meeting screen when developer mode is on, and does not appear when it is off. setUp starts
 * local HTTP and socket servers, registers a meeting hosted by another account, turns the panel
 * preference on and grants microphone and camera. Each test then calls joinAndFindPanel, which
 * sets developer mode, opens the meeting and searches every window the shadow window manager holds
 * for a TextView with the requested id. tearDown leaves the meeting, destroys the activity, resets
 * the developer data and stops the servers, in that order.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.main;

import static cn.norvavio.yun.meetingsdk.MeetingStandIns.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meeting.common.debug.viewmodel.DevelopDataHelper;
import cn.norvavio.yun.meetingsdk.MeetingStandIns;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.ui.activity.MeetingActivity;
import stubs.meeting.MeetingHttpStandIn;
import stubs.meeting.MeetingSocketServer;

/**
 * The developer's floating meeting-info panel over the meeting screen, with the panel switched
 * on in the developer settings.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingDebugPanelTest {
    /**
     * Meeting code shared by the server registration and the meeting URL opened in
     * joinAndFindPanel.
     */
    private static final String CODE = "100000778";
    private MeetingHttpStandIn http;
    private MeetingSocketServer sockets;
    private MeetingActivity activity;
    private org.robolectric.android.controller.ActivityController<MeetingActivity> controller;

    @Before
    public void setUp() throws Exception {
        http = new MeetingHttpStandIn(MeetingStandIns.SESSION_KEY, 18083, 18085);
        // The meeting URLs below point at port 18084, the first port this socket server is started
        // on.
        sockets = new MeetingSocketServer().start(18084, 18085);
        http.hostMeeting(CODE, "hostess");
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the preference is already stored when the activity is
        // built later in the test.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.meetingcommon_debug_key_meeting_panel_enable), true).commit();
        // Granted up front so joining does not stop at a runtime permission request.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() throws Exception {
        // Leaves the meeting while the activity still exists, before the controller tears it down.
        MeetingStandIns.leaveMeeting(activity);
        if (controller != null) controller.pause().stop().destroy();
        // The helper is a shared instance, so resetting it keeps one test's developer-mode setting
        // from reaching the next test.
        DevelopDataHelper.getInstance().resetData(true);
        if (sockets != null) sockets.close();
        if (http != null) http.stop();
    }

    private MeetingMainView meeting() {
        // The fragment is registered under its class name; this is null until showFragment has
        // added it.
        return (MeetingMainView) activity.getSupportFragmentManager().findFragmentByTag(MeetingMainView.class.getName());
    }

    /** Opens the meeting (type 1) with developer mode on or off; the meeting info panel's text, or null when none shows. */
    private TextView joinAndFindPanel(boolean developer) throws Exception {
        return joinAndFindPanel(developer, R.id.tv_meeting_info);
    }

    /** The same, for the panel whose text has this id. */
    private TextView joinAndFindPanel(boolean developer, int textId) throws Exception {
        // Developer mode is set before the activity is built and the meeting opened.
        DevelopDataHelper.getInstance().init(RuntimeEnvironment.getApplication(), developer);
        String sid = MeetingStandIns.loggedInSid(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetingActivity.class).putExtra("INTENT_KEY_WPSSID", sid);
        controller = Robolectric.buildActivity(MeetingActivity.class, intent).setup();
        activity = controller.get();
        // Type 1 opens the meeting screen for this code, with microphone and speaker on and camera
        // off.
        activity.showFragment(1, "http://127.0.0.1:18084/office/meeting/" + CODE + "?microphone=1&speaker=1&camera=0");
        waitFor(() -> meeting() != null && meeting().getEngine() != null && meeting().getMeetingData().isJoinChannel());
        // Advances the main looper by three seconds of fake time so delayed work posted after the
        // join, such as showing the panel, runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The panel is a separate window, not part of the activity's view tree, so each window
        // root is searched and the first one holding the id wins.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            TextView info = view.findViewById(textId);
            if (info != null) {
                return info;
            }
        }
        // Null means no window holds the id, which the developer-off test expects.
        return null;
    }

    @Test
    public void inDeveloperModeTheMeetingInfoPanelShowsTheMeeting() throws Exception {
        TextView info = joinAndFindPanel(true);
        assertNotNull(info);
        // The text fills in asynchronously, so the test polls until its first line is "channel:"
        // followed by the meeting code.
        waitFor(() -> info.getText().toString().startsWith("channel:" + CODE + "\n"));
        assertTrue(info.getText().toString().contains("userId:"));
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void onAPadTheVideoPanelCountsTheVideosTheGridSubscribes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.meetingcommon_debug_key_rtc_video_subscribe_panel), true).commit();
        // Called after the subscribe-panel preference is stored and before joining.
        DevelopDataHelper.getInstance().initVideoConfig(app, null);
        TextView videos = joinAndFindPanel(true, R.id.tv_subscribe_info);
        assertNotNull(videos);
        // the grid's tiles with a known RTC uid: this client's own (the hostess has joined no channel)
        waitFor(() -> videos.getText().toString().startsWith("当前订阅视频流:1路 \n{ uid:"
                + DataEngine.INSTANCE.getDataHelper().getLocalAgoraUid() + ","));
    }

    @Test
    public void withDeveloperModeOffNoPanelShows() throws Exception {
        // With developer mode off, no window holds the info text id, so the lookup returns null.
        assertNull(joinAndFindPanel(false));
    }
}
