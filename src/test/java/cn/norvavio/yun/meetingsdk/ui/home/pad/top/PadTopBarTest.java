/*
 * Drives the pad-layout home screen under Robolectric to check the personal menu that the top
 * bar's avatar opens. openMenu starts the HTTP server, gets a signed-in session id and launches
 * MeetingActivity with it, the home page URL and the debug flag. It then waits for the top bar to
 * show its account title, clicks the avatar and returns the list inside the popup that appears.
 * topBar walks from the home fragment through the pad fragment to the fl_top container to find the
 * bar. Each test calls openMenu once, and tearDown shuts down what openMenu started.
 */
package cn.norvavio.yun.meetingsdk.ui.home.pad.top;

import static cn.norvavio.yun.meetingsdk.MeetingStandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.norvavio.yun.meeting.common.debug.ui.activity.MeetingDevelopActivity;
import cn.norvavio.yun.meetingsdk.MeetingStandIns;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.ui.activity.MeetingActivity;
import cn.norvavio.yun.meetingsdk.ui.home.HomeMainFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubs.meeting.MeetingHttpStandIn;

/** The pad home's top bar: the account's avatar opens the personal menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class PadTopBarTest {
    /**
     * Set only inside openMenu, so each test starts its own server; tearDown stops it after the
     * test.
     */
    private MeetingHttpStandIn http;
    private org.robolectric.android.controller.ActivityController<MeetingActivity> controller;
    private MeetingActivity screen;

    @After
    public void tearDown() {
        // Pauses, stops and destroys in lifecycle order, and does so before the server is stopped.
        if (controller != null) controller.pause().stop().destroy();
        http.stop();
    }

    /** Opens the pad home with the SDK's debug flag on or off and returns the personal menu's list. */
    private ListView openMenu(boolean developer) throws Exception {
        http = MeetingStandIns.start();
        // This session id is passed as INTENT_KEY_WPSSID, so the screen opens as the account that
        // MeetingStandIns signed in.
        String sid = MeetingStandIns.loggedInSid(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetingActivity.class)
                .putExtra("INTENT_KEY_WPSSID", sid)
                .putExtra("INTENT_KEY_WEBURL", "http://127.0.0.1:18084/meeting/view/homepage")
                .putExtra("INTENT_KEY_IS_DEBUG", developer);
        controller = Robolectric.buildActivity(MeetingActivity.class, intent).setup();
        screen = controller.get();
        // Waiting for the title text, and not just for a view, makes sure the bar has bound the
        // account's data before the avatar is clicked.
        waitFor(() -> topBar() != null && topBar().getView() != null
                && "个人账号".equals(((TextView) topBar().requireView().findViewById(R.id.tv_title)).getText().toString()));
        // Runs any work still posted to the main looper, so the avatar's views and click handler
        // are in place before the click.
        shadowOf(Looper.getMainLooper()).idle();
        topBar().requireView().findViewById(R.id.iv_avatar).performClick();
        // Robolectric's application shadow records the most recently shown popup window, which
        // here is the menu the avatar click opened.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        return menu.getContentView().findViewById(R.id.data_list);
    }

    /**
     * Returns null at whichever level is still missing, so waitFor can keep polling until every
     * fragment exists.
     */
    private Fragment topBar() {
        Fragment home = screen.getSupportFragmentManager().findFragmentByTag(HomeMainFragment.TAG);
        Fragment pad = home == null ? null : home.getChildFragmentManager().findFragmentByTag("HomeMainPadFragment");
        return pad == null ? null : pad.getChildFragmentManager().findFragmentById(R.id.fl_top);
    }

    private static String text(ListView rows, int position, int id) {
        // Asks the adapter for a new row view with no view to reuse, so any position can be read
        // even if it is not on screen.
        return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(id)).getText().toString();
    }

    private static List<String> titles(ListView rows) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            titles.add(text(rows, i, R.id.tv_title));
        }
        return titles;
    }

    @Test
    public void theMenuShowsTheAccountAndOpensDeveloperMode() throws Exception {
        ListView rows = openMenu(true);
        // Row 0 is the account: its title is the signed-in name and its subtitle is "ID: "
        // followed by one or more digits.
        assertEquals("auth-1", text(rows, 0, R.id.tv_title));
        assertTrue(text(rows, 0, R.id.tv_sub_title).matches("ID: \\d+"));
        // The developer-mode entry is expected at the last position, after every other row.
        int last = rows.getAdapter().getCount() - 1;
        assertEquals("会议开发者模式", text(rows, last, R.id.tv_title));

        // performItemClick calls the list's item click listener with that row's view, position and
        // id, as a tap on the row would.
        rows.performItemClick(rows.getAdapter().getView(last, null, rows), last, rows.getAdapter().getItemId(last));
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(MeetingDevelopActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void withDeveloperModeOffTheMenuHasNoDeveloperEntry() throws Exception {
        ListView rows = openMenu(false);
        assertEquals("auth-1", text(rows, 0, R.id.tv_title));
        // With the flag off, no row at all may carry the developer entry's title, not just the
        // last row.
        assertFalse(titles(rows).contains("会议开发者模式"));
    }
}
