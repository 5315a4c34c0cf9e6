package cn.norvavio.yun.meetingsdk.ui.detail;

import static cn.norvavio.yun.meetingsdk.MeetingStandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meetingsdk.KMeeting;
import cn.norvavio.yun.meetingsdk.MeetingStandIns;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.ui.activity.MeetingActivity;
import cn.norvavio.yun.meetingsdk.ui.dialog.EnsureDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.meeting.MeetingHttpStandIn;

/** A schedule's detail page on the meeting screen, against the stand-in meeting server. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    /**
     * Now, rounded down to the minute, plus one day in milliseconds; e.g. now 1,000,000,123,456
     * gives 1,000,000,080,000 + 86,400,000 = 1,000,086,480,000, computed once and shared by all
     * tests.
     */
    private static final long START = System.currentTimeMillis() / 60000 * 60000 + 86_400_000L;

    private MeetingHttpStandIn http;
    private org.robolectric.android.controller.ActivityController<MeetingActivity> controller;
    private MeetingActivity screen;

    @Before
    public void setUp() throws Exception {
        // no meeting left from an earlier test: outside a meeting the user has no meeting user id
        DataEngine.INSTANCE.getDataHelper().clear();
        http = MeetingStandIns.start();
        String sid = MeetingStandIns.loggedInSid(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetingActivity.class).putExtra("INTENT_KEY_WPSSID", sid);
        controller = Robolectric.buildActivity(MeetingActivity.class, intent).setup();
        screen = controller.get();
    }

    @After
    public void tearDown() {
        MeetingStandIns.leaveMeeting(screen);
        if (controller != null) controller.pause().stop().destroy();
        http.stop();
    }

    private DetailFragment page() {
        return (DetailFragment) screen.getSupportFragmentManager().findFragmentByTag(DetailFragment.class.getName());
    }

    private View view(int id) {
        return page().getView().findViewById(id);
    }

    /** Opens the schedule's detail and waits until its title shows. */
    private DetailFragment open(int scheduleId, String title) throws Exception {
        // The page reads schedule_id, group_id and whichDayTime from its arguments; whichDayTime
        // is START, the time the schedules are seeded with.
        Bundle args = new Bundle();
        args.putInt("schedule_id", scheduleId);
        args.putInt("group_id", 1);
        args.putLong("whichDayTime", START);
        screen.showFragment(10, "", args);
        // Waits until the loaded title shows, not just until the page exists.
        waitFor(() -> page() != null && page().getView() != null && title.contentEquals(((TextView) view(R.id.tv_title)).getText()));
        return page();
    }

    /**
     * Deleting and quitting ask first; this clicks the positive button of the ensure dialog.
     */
    private void confirm() throws Exception {
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("EnsureDialogFragment") != null);
        Fragment dialog = screen.getSupportFragmentManager().findFragmentByTag("EnsureDialogFragment");
        ((EnsureDialogFragment) dialog).getView().findViewById(R.id.positiveTextView).performClick();
    }

    @Test
    public void theHostStartsTheBookedMeetingThroughTheEnterGate() throws Exception {
        int id = http.addSchedule("auth-1", "评审", START, true);
        open(id, "评审");
        String code = http.schedule(id).get("access_code").getAsString();
        waitFor(() -> view(R.id.bt_start).getVisibility() == View.VISIBLE);
        assertEquals("开始会议", ((TextView) view(R.id.bt_start)).getText().toString());
        // Not yet in this meeting before the click.
        assertFalse(KMeeting.getInstance().isSameMeeting(code));

        view(R.id.bt_start).performClick();

        // Clicking start ends with the app in the meeting that has this access code.
        waitFor(() -> KMeeting.getInstance().isSameMeeting(code));
    }

    @Test
    public void inviteOpensTheShareSheetWithTheMeetingCode() throws Exception {
        int id = http.addSchedule("auth-1", "评审", START, true);
        open(id, "评审");
        waitFor(() -> view(R.id.bt_invite).getVisibility() == View.VISIBLE);

        view(R.id.bt_invite).performClick();

        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("MeetingShareFragment") != null);
        Fragment share = screen.getSupportFragmentManager().findFragmentByTag("MeetingShareFragment");
        // The share sheet gets the code and a share URL ending in /office/meeting/ plus the code.
        assertEquals(http.schedule(id).get("access_code").getAsString(), share.requireArguments().getString("extra_access_code"));
        assertTrue(share.requireArguments().getSerializable("extra_share_url").toString().endsWith("/office/meeting/"
                + http.schedule(id).get("access_code").getAsString()));
    }

    @Test
    public void aMeetingIsBookedForAScheduleThatHasNone() throws Exception {
        // Seeded without a meeting, so the page shows booking and hides start.
        int id = http.addSchedule("auth-1", "周会", START, false, "bob");
        open(id, "周会");
        waitFor(() -> view(R.id.bt_booking).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.bt_start).getVisibility());

        view(R.id.bt_booking).performClick();

        waitFor(() -> view(R.id.bt_start).getVisibility() == View.VISIBLE && view(R.id.bt_booking).getVisibility() == View.GONE);
        // Booking gives the schedule an access code and swaps the booking button for start.
        assertTrue(http.schedule(id).has("access_code"));
    }

    @Test
    public void theSponsorDeletesTheScheduleAndThePageCloses() throws Exception {
        int id = http.addSchedule("auth-1", "周会", START, false);
        // auth-1 owns this schedule, so the confirmed deletion removes it on the server and closes
        // the page.
        open(id, "周会").viewModel.cancelSchedule(0);
        confirm();
        waitFor(() -> page() == null);
        assertNull(http.schedule(id));
    }

    @Test
    public void aMemberQuitsTheScheduleAndThePageCloses() throws Exception {
        // bob owns the schedule and auth-1 is a member; after quitting, auth-1 has no schedules
        // left.
        int id = http.addSchedule("bob", "周会", START, false, "auth-1");
        open(id, "周会").viewModel.quitSchedule();
        confirm();
        waitFor(() -> page() == null);
        assertTrue(http.schedulesOf("auth-1").isEmpty());
    }

    @Test
    public void aMemberWhoIsNotTheHostIsRefusedDeletingAndKeepsThePage() throws Exception {
        int id = http.addSchedule("bob", "周会", START, false, "auth-1");
        DetailFragment detail = open(id, "周会");
        waitFor(() -> detail.viewModel.getDetailViewLiveData().getValue() != null);
        // The detail data marks deletion as not allowed for this member.
        assertFalse(detail.viewModel.getDetailViewLiveData().getValue().getAllow_delete());

        // Deleting is still attempted; the refusal comes back as a toast, and the schedule and
        // page both remain.
        detail.viewModel.cancelSchedule(0);
        confirm();

        waitFor(() -> "只有组织者可以删除日程".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(http.schedule(id));
        assertNotNull(page());
    }
}
