/*
 * Runs the calendar group filter dialog against a local HTTP helper seeded with two groups. The
 * test taps the first row, then checks the server's stored state. setUp starts the helper and
 * gives ApiServer a logged-in sid before each test, and tearDown stops the helper. The test lays
 * out the dialog's list by hand so rows exist, then taps with synthetic touch events. It waits for
 * the refresh callback and for the dialog to close, then reads the groups back through ApiServer
 * to see that only the tapped group changed.
 */
package cn.norvavio.yun.meetingsdk.ui.dialog;

import static cn.norvavio.yun.meetingsdk.MeetingStandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.norvavio.yun.meeting.common.net.http.callback.HttpCallback;
import cn.norvavio.yun.meetingsdk.MeetingStandIns;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.bean.rili.RiliGroupsItemBean;
import cn.norvavio.yun.meetingsdk.net.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.meeting.MeetingHttpStandIn;

/** The calendar group filter: the user's groups from the meeting server, a tap hides or shows one. */
@RunWith(RobolectricTestRunner.class)
public class RiliFilterDialogTest {
    /**
     * Assigned in setUp and stopped in tearDown; the test seeds its groups through it before the
     * dialog is built.
     */
    private MeetingHttpStandIn http;

    @Before
    public void setUp() throws Exception {
        http = MeetingStandIns.start();
        // Set before any dialog exists, so both the dialog's own fetch through ApiServer and the
        // later groups() read run with the logged-in sid.
        ApiServer.getInstance().setWpsSid(MeetingStandIns.loggedInSid(RuntimeEnvironment.getApplication()));
    }

    @After
    public void tearDown() {
        http.stop();
    }

    /**
     * Sends a down event, then an up event 10 ms later, one pixel inside the row's top-left corner
     * in the list's own coordinates. The row must already be laid out, because getLeft and getTop
     * are 0 until layout. Going through the list's dispatchTouchEvent, rather than performClick on
     * the row, exercises the list's own touch handling.
     */
    private static void tap(RecyclerView list, View row) {
        long t = SystemClock.uptimeMillis();
        float x = row.getLeft() + 1, y = row.getTop() + 1;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Fetches the groups through the same ApiServer call the dialog uses. The response goes into
     * an array slot because the anonymous callback cannot assign a local variable. waitFor then
     * polls until onSucceed has filled the slot.
     */
    private List<RiliGroupsItemBean> groups() throws Exception {
        Object[] got = new Object[1];
        ApiServer.getInstance().getRiliGroups(new HttpCallback<List<RiliGroupsItemBean>>() {
            @Override
            public void onSucceed(int what, List<RiliGroupsItemBean> response) {
                got[0] = response;
            }
        }, "test");
        waitFor(() -> got[0] != null);
        // The cast is unchecked because the slot is an Object array.
        @SuppressWarnings("unchecked") List<RiliGroupsItemBean> list = (List<RiliGroupsItemBean>) got[0];
        return list;
    }

    @Test
    public void tappingAShownGroupHidesItOnTheServerAndRefreshesTheCalendar() throws Exception {
        // Group 7 is added before group 9, and the asserts below expect that order: index 0 in the
        // list and on the server is the first group added.
        http.addRiliGroup(7, "设计组");
        http.addRiliGroup(9, "产品组");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] refreshed = new int[1];
        RiliFilterDialog dialog = new RiliFilterDialog(activity);
        dialog.setCallback(() -> refreshed[0]++);
        dialog.show(activity.getWindow().getDecorView());
        // Waits until the dialog reports it is showing before reading its content view.
        waitFor(dialog::isShowing);

        RecyclerView list = dialog.getContentView().findViewById(R.id.rv_content);
        // A RecyclerView creates no child views until it is measured and laid out. So the list is
        // measured 1000 px wide with an unspecified height (spec 0) and laid out at the height it
        // measured.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        View first = list.getChildAt(0);
        assertEquals(2, list.getChildCount());
        assertEquals("设计组", ((TextView) first.findViewById(R.id.tv_content)).getText().toString());
        // A group starts out shown, so its checkbox starts checked.
        assertTrue(((CheckBox) first.findViewById(R.id.cb_select)).isChecked());

        tap(list, first);
        // One tap must call the callback exactly once and also close the dialog.
        waitFor(() -> refreshed[0] == 1 && !dialog.isShowing());
        List<RiliGroupsItemBean> groups = groups();
        // getChoosed false means the server now holds the first group as hidden, while the second
        // group is untouched.
        assertFalse(groups.get(0).getChoosed());
        assertTrue(groups.get(1).getChoosed());
    }
}
