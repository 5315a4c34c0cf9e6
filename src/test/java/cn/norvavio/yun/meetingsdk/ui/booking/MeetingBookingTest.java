package cn.norvavio.yun.meetingsdk.ui.booking;

import static cn.norvavio.yun.meetingsdk.MeetingStandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.norvavio.yun.meetingbase.bean.MeetingPickerBean;
import cn.norvavio.yun.meetingsdk.MeetingStandIns;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.ui.activity.MeetingActivity;
import cn.norvavio.yun.meetingsdk.ui.detail.DetailFragment;
import cn.norvavio.yun.meetingsdk.widget.create.MeetingLimitEditView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

import stubs.meeting.MeetingHttpStandIn;

/** The booking form on the meeting screen, against the stand-in meeting server. */
@RunWith(RobolectricTestRunner.class)
public class MeetingBookingTest {
    private MeetingHttpStandIn http;
    private MeetingActivity screen;

    @Before
    public void setUp() throws Exception {
        http = MeetingStandIns.start();
        String sid = MeetingStandIns.loggedInSid(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetingActivity.class).putExtra("INTENT_KEY_WPSSID", sid);
        screen = Robolectric.buildActivity(MeetingActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        http.stop();
    }

    private Fragment page(Class<?> type) {
        return screen.getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    private MeetingBookingFragment openForm() throws Exception {
        screen.showFragment(15, "", null);
        waitFor(() -> page(MeetingBookingFragment.class) != null && page(MeetingBookingFragment.class).getView() != null
                && ((MeetingLimitEditView) page(MeetingBookingFragment.class).getView().findViewById(R.id.theme)).getContent() != null);
        return (MeetingBookingFragment) page(MeetingBookingFragment.class);
    }

    private static MeetingPickerBean tomorrowAt(int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        return MeetingPickerBean.trans(calendar);
    }

    @Test
    public void bookingAMeetingForTomorrowShowsItsDetail() throws Exception {
        MeetingBookingFragment form = openForm();
        ((MeetingLimitEditView) form.getView().findViewById(R.id.theme)).setContent("周会");
        form.viewModel.onStartTimeSelected(tomorrowAt(10));
        form.viewModel.onEndTimeSelected(tomorrowAt(11));
        waitFor(() -> "预约会议".contentEquals(((TextView) form.getView().findViewById(R.id.bt_create)).getText()));
        form.getView().findViewById(R.id.bt_create).performClick();

        waitFor(() -> page(DetailFragment.class) != null && page(DetailFragment.class).getView() != null
                && "周会".contentEquals(((TextView) page(DetailFragment.class).getView().findViewById(R.id.tv_title)).getText()));
        List<JsonObject> schedules = http.schedulesOf("auth-1");
        assertEquals(1, schedules.size());
        assertEquals(tomorrowAt(10).calendar.getTimeInMillis() / 60000, schedules.get(0).get("start_time").getAsLong() / 60000);
        assertTrue(page(MeetingBookingFragment.class) == null);
        assertEquals(View.VISIBLE, page(DetailFragment.class).getView().findViewById(R.id.bt_start).getVisibility());
    }
}
