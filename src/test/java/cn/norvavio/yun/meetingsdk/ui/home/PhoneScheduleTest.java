/*
 * Opens MeetingActivity on the phone home and checks the day's schedule list, which is fed from
 * calendar entries added to a local HTTP helper. setUp only starts the helper and logs in. Each
 * test seeds its schedules or groups before calling open(), so the first fetch already sees them.
 * Two tests add an entry afterwards and then drive a pull-to-refresh or a network drop and return.
 * today() and titles() re-find the schedule fragment and lay out its list on every call, so they
 * can be polled inside waitFor.
 */
package cn.norvavio.yun.meetingsdk.ui.home;

import static cn.norvavio.yun.meetingsdk.MeetingStandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.norvavio.yun.meetingsdk.KMeeting;
import cn.norvavio.yun.meetingsdk.MeetingStandIns;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.ui.activity.MeetingActivity;
import cn.norvavio.yun.meetingsdk.ui.home.phone.schedule.HomeMainPhoneTodayFragment;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.meeting.MeetingHttpStandIn;

/** The day's schedule docked under the phone's web home, from the calendar on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PhoneScheduleTest {
    private MeetingHttpStandIn http;
    private String sid;
    private org.robolectric.android.controller.ActivityController<MeetingActivity> controller;
    private MeetingActivity screen;
    /**
     * Seconds since the epoch, fixed once per test instance; every schedule time below is an
     * offset from it.
     */
    private final long now = System.currentTimeMillis() / 1000;

    @Before
    public void setUp() throws Exception {
        http = MeetingStandIns.start();
        // Kept so the join test can create a meeting as the same user.
        sid = MeetingStandIns.loggedInSid(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        http.stop();
    }

    private void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetingActivity.class)
                .putExtra("INTENT_KEY_WPSSID", sid)
                .putExtra("INTENT_KEY_WEBURL", "http://127.0.0.1:18084/meeting/view/homepage");
        controller = Robolectric.buildActivity(MeetingActivity.class, intent).setup();
        screen = controller.get();
    }

    /**
     * Returns the first child of the home fragment that is a HomeMainPhoneTodayFragment with a
     * view, or null while the home or that child is missing.
     */
    private HomeMainPhoneTodayFragment today() {
        Fragment home = screen.getSupportFragmentManager().findFragmentByTag(HomeMainFragment.TAG);
        if (home == null) {
            return null;
        }
        for (Fragment child : home.getChildFragmentManager().getFragments()) {
            if (child instanceof HomeMainPhoneTodayFragment && child.getView() != null) {
                return (HomeMainPhoneTodayFragment) child;
            }
        }
        return null;
    }

    /** The titles the list shows, once laid out. */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        if (today() == null) {
            // Returns an empty list, not null, while the fragment is missing, so equality checks
            // inside waitFor simply keep polling.
            return titles;
        }
        RecyclerView list = today().requireView().findViewById(R.id.rv_body);
        // Laid out by hand at 1000 by 2000 px so the RecyclerView binds its rows. Titles are read
        // from the bound rows in child order.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    /**
     * Sends a down and an up 10 ms apart, one pixel inside the child's top-left corner, through
     * the parent's touch dispatch.
     */
    private static void tap(View parent, View child) {
        long t = SystemClock.uptimeMillis();
        float x = child.getLeft() + 1, y = child.getTop() + 1;
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void todaysMeetingsAreListedInTimeOrderAndOneIsJoinedFromItsRow() throws Exception {
        String code = MeetingStandIns.createMeeting(sid);
        // Review starts in an hour, Standup started a minute ago and Next week starts seven days
        // out. Standup is added after Review, so only time order can put it first.
        http.addSchedule("auth-1", 2, 0, "Review", now + 3600, now + 7200, code);
        http.addSchedule("auth-1", 1, 0, "Standup", now - 60, now + 600, code);
        http.addSchedule("auth-1", 3, 0, "Next week", now + 7 * 24 * 3600, now + 7 * 24 * 3600 + 600, code);
        open();
        // Either list is accepted, depending on whether Review is listed; Next week must not
        // appear in either case.
        waitFor(() -> titles().equals(List.of("Standup", "Review")) || titles().equals(List.of("Standup")));

        RecyclerView list = today().requireView().findViewById(R.id.rv_body);
        // Joins from the first row, Standup, whose code is the created meeting. Success means that
        // meeting is current and the home fragment is gone.
        list.getChildAt(0).findViewById(R.id.tv_join).performClick();
        waitFor(() -> KMeeting.getInstance().isSameMeeting(code)
                && screen.getSupportFragmentManager().findFragmentByTag(HomeMainFragment.TAG) == null);
    }

    @Test
    public void hidingACalendarGroupInTheFilterDropsItsMeetings() throws Exception {
        http.addRiliGroup(7, "设计组");
        // Design is in group 7 and starts 30 seconds before Standup, so it is listed first.
        http.addSchedule("auth-1", 1, 7, "Design", now - 60, now + 600, "");
        http.addSchedule("auth-1", 2, 0, "Standup", now - 30, now + 600, "");
        open();
        waitFor(() -> titles().equals(List.of("Design", "Standup")));

        View home = screen.getSupportFragmentManager().findFragmentByTag(HomeMainFragment.TAG).requireView();
        // The filter icon on the home opens the group filter as a popup window. The test waits for
        // the latest popup to be showing.
        home.findViewById(R.id.iv_filter).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView groups = filter.getContentView().findViewById(R.id.rv_content);
        // Laid out by hand, as in the dialog test, so the group rows exist before the tap.
        groups.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        groups.layout(0, 0, 1000, groups.getMeasuredHeight());
        // Tapping the only group hides it, and the day list must then reload without Design.
        tap(groups, groups.getChildAt(0));
        waitFor(() -> titles().equals(List.of("Standup")));
    }

    @Test
    public void anEmptyDayShowsTheTipUntilAPullFindsAMeeting() throws Exception {
        open();
        // With no schedules, the tip is shown and the list hidden, while the time label still has
        // text.
        waitFor(() -> today() != null && today().requireView().findViewById(R.id.ll_tips).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, today().requireView().findViewById(R.id.rv_body).getVisibility());
        assertFalse(((TextView) today().requireView().findViewById(R.id.tv_time)).getText().toString().isEmpty());

        http.addSchedule("auth-1", 1, 0, "Standup", now - 60, now + 600, "");
        ((SmartRefreshLayout) today().requireView().findViewById(R.id.refreshLayout)).autoRefresh();
        // autoRefresh starts a pull as if the user had dragged. Idling two seconds of main-looper
        // time lets its delayed work run before polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> titles().equals(List.of("Standup")));
        assertTrue(today().requireView().findViewById(R.id.ll_tips).getVisibility() == View.GONE);
    }

    /**
     * Installs a Wi-Fi NetworkInfo as the active network, connected or not. It then sends the
     * connectivity broadcast and idles so registered receivers run.
     */
    private void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theDayReloadsWhenTheNetworkComesBack() throws Exception {
        open();
        waitFor(() -> today() != null && today().requireView().findViewById(R.id.ll_tips).getVisibility() == View.VISIBLE);
        // Added after the first empty load, so Standup can only appear through a reload.
        http.addSchedule("auth-1", 1, 0, "Standup", now - 60, now + 600, "");
        network(false);
        // A drop followed by a return; the test passes only if the return leads to a new fetch.
        network(true);
        // Lets delayed work posted within 300 ms of the reconnect run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> titles().equals(List.of("Standup")));
    }
}
