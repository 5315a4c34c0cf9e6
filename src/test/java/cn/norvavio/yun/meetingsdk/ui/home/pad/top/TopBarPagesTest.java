/*
 * Checks the pages that the pad meeting screen opens as its top fragment: remaining time, about,
 * network tips and the report web page. setUp starts the HTTP server and launches MeetingActivity
 * signed in. Each test then asks for a page, either through the UI (a top bar method, a warning
 * bar click, the booking form's help icon) or directly through the SDK app's fragment callback
 * with a page type. topPage runs the main looper and returns the view of the activity's current
 * top fragment, which the test reads for titles, text and loaded URLs. tearDown shuts down the
 * activity before stopping the server.
 */
package cn.norvavio.yun.meetingsdk.ui.home.pad.top;

import static cn.norvavio.yun.meetingsdk.MeetingStandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.norvavio.yun.meeting.common.bean.server.MeetingGetInfoResponse;
import cn.norvavio.yun.meetingsdk.MeetingStandIns;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;
import cn.norvavio.yun.meetingsdk.ui.activity.MeetingActivity;
import cn.norvavio.yun.meetingsdk.ui.booking.MeetingBookingFragment;
import cn.norvavio.yun.meetingsdk.ui.home.HomeMainFragment;
import cn.norvavio.yun.meetingsdk.widget.WarnStatusBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.meeting.MeetingHttpStandIn;

/**
 * The pages the pad top bar, its personal menu and the warning bar open on the meeting screen:
 * about (type 6), the remaining time (7), the report page (20) and the network tips (21).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class TopBarPagesTest {
    /**
     * Started in setUp for every test and stopped in tearDown.
     */
    private MeetingHttpStandIn http;
    private org.robolectric.android.controller.ActivityController<MeetingActivity> controller;
    private MeetingActivity screen;

    @Before
    public void setUp() throws Exception {
        // Started before the activity is built, so the server is already listening when the
        // activity is set up and sends its first requests.
        http = MeetingStandIns.start();
        String sid = MeetingStandIns.loggedInSid(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetingActivity.class)
                .putExtra("INTENT_KEY_WPSSID", sid)
                .putExtra("INTENT_KEY_WEBURL", "http://127.0.0.1:18084/meeting/view/homepage");
        controller = Robolectric.buildActivity(MeetingActivity.class, intent).setup();
        screen = controller.get();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        http.stop();
    }

    /**
     * Walks from the home fragment through the pad fragment to the fl_top child and returns null
     * at any missing level, so waitFor can poll. The cast expects the pad's top container to hold
     * a MeetingPadCommonTopBarFragment.
     */
    private MeetingPadCommonTopBarFragment homeTopBar() {
        Fragment home = screen.getSupportFragmentManager().findFragmentByTag(HomeMainFragment.TAG);
        Fragment pad = home == null ? null : home.getChildFragmentManager().findFragmentByTag("HomeMainPadFragment");
        return pad == null ? null : (MeetingPadCommonTopBarFragment) pad.getChildFragmentManager().findFragmentById(R.id.fl_top);
    }

    private View topPage() {
        // Page changes from showFragment calls and clicks are posted to the main looper, so it
        // must run first for getTopFragment to return the new page and not the one before it.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.getTopFragment().requireView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void theRemainingTimeEntryOpensTheTimePage() throws Exception {
        waitFor(() -> homeTopBar() != null && homeTopBar().getView() != null);
        // Calls the bar's method directly instead of clicking, then reads the page it opens.
        homeTopBar().toMeetingTimePage();
        View page = topPage();
        assertEquals("剩余时长", text(page, R.id.tv_base_title));
        // The content line is expected to show 0 as the count of remaining minutes.
        assertEquals("剩余 0 分钟", text(page, R.id.tv_info_content));
        // The back icon closes the page, which leaves the home fragment on top again.
        page.findViewById(R.id.iv_base_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.getTopFragment() instanceof HomeMainFragment);
    }

    @Test
    public void aboutShowsTheAppAndItsVersion() throws Exception {
        // Type 6 opens the about page; it needs no bundle.
        MeetingSDKApp.getInstance().getFragmentCallback().showFragment(6, null);
        View page = topPage();
        assertEquals("关于", text(page, R.id.tv_base_title));
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_info_logo).getVisibility());
        // The version is read from the package manager. When versionName is null, the content must
        // end with a newline and a bare "v".
        String version = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName;
        assertTrue(text(page, R.id.tv_info_content).endsWith("\nv" + (version == null ? "" : version)));
    }

    @Test
    public void theWarningBarOpensTheNetworkTipsAndTheSystemSettings() throws Exception {
        // A warning bar built on this activity is enough. Clicking its container opens the network
        // tips page on the same screen.
        WarnStatusBar bar = new WarnStatusBar(screen);
        bar.findViewById(R.id.cl_container).performClick();
        View page = topPage();
        assertEquals(screen.getString(R.string.meetingsdk_network_error), text(page, R.id.tv_base_title));
        // The action button starts the system's wireless settings; the check reads the intent
        // Robolectric recorded as the next one started.
        page.findViewById(R.id.bt_info_action).performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void theHelpIconOfTheBookingFormOpensTheReportPage() throws Exception {
        // Type 15 with an empty URL opens the booking form, which is added under
        // MeetingBookingFragment's class name as its tag.
        screen.showFragment(15, "", null);
        // The help icon lives in the top bar inside the form's fl_top_bar container, so the wait
        // lasts until both the form and that bar have views.
        waitFor(() -> {
            Fragment form = screen.getSupportFragmentManager().findFragmentByTag(MeetingBookingFragment.class.getName());
            Fragment bar = form == null || form.getView() == null ? null : form.getChildFragmentManager().findFragmentById(R.id.fl_top_bar);
            return bar != null && bar.getView() != null;
        });
        Fragment form = screen.getSupportFragmentManager().findFragmentByTag(MeetingBookingFragment.class.getName());
        View help = form.getChildFragmentManager().findFragmentById(R.id.fl_top_bar).requireView().findViewById(R.id.iv_fg);
        assertEquals(View.VISIBLE, help.getVisibility());
        help.performClick();
        View page = topPage();
        // The report page is a WebView. Opened from the booking form, outside any meeting, its URL
        // carries no query.
        assertEquals("http://127.0.0.1:18084/meeting/report", shadowOf((WebView) page).getLastLoadedUrl());
    }

    @Test
    public void aReportFromInsideAMeetingNamesTheMeeting() throws Exception {
        // A meeting object with only its access code set is enough to build the report URL.
        MeetingGetInfoResponse.Meeting meeting = new MeetingGetInfoResponse.Meeting();
        meeting.accessCode = "100000123";
        Bundle bundle = new Bundle();
        bundle.putSerializable("meeting_info", meeting);
        // Type 20 with the meeting stored under "meeting_info" adds its code as access_code. For
        // example, 100000123 gives ".../meeting/report?access_code=100000123".
        MeetingSDKApp.getInstance().getFragmentCallback().showFragment(20, "", bundle);
        assertEquals("http://127.0.0.1:18084/meeting/report?access_code=100000123", shadowOf((WebView) topPage()).getLastLoadedUrl());
    }
}
