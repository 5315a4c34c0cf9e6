package cn.norvavio.yun.meetingsdk.ui.booking.pad;

import static cn.norvavio.yun.meetingsdk.MeetingStandIns.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meetingbase.bean.MeetingPickerBean;
import cn.norvavio.yun.meetingsdk.MeetingStandIns;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.ui.activity.MeetingActivity;
import cn.norvavio.yun.meetingsdk.ui.booking.MeetingBookingFragment;
import cn.norvavio.yun.meetingsdk.ui.booking.viewholder.pad.MeetingPadBookingViewHolder;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import stubs.meeting.MeetingHttpStandIn;

/** The booking form (type 15) on a pad: the pad form under the pad top bar, closed once the meeting is booked. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class PadBookingTest {
    private MeetingHttpStandIn http;
    private org.robolectric.android.controller.ActivityController<MeetingActivity> controller;
    private MeetingActivity screen;

    @Before
    public void setUp() throws Exception {
        // Clears stored data so no meeting from an earlier test is left; outside a meeting the
        // user has no meeting user id.
        DataEngine.INSTANCE.getDataHelper().clear();
        http = MeetingStandIns.start();
        String sid = MeetingStandIns.loggedInSid(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetingActivity.class).putExtra("INTENT_KEY_WPSSID", sid);
        controller = Robolectric.buildActivity(MeetingActivity.class, intent).setup();
        screen = controller.get();
    }

    @After
    public void tearDown() {
        // Leaves any joined meeting before the activity is paused, stopped and destroyed.
        MeetingStandIns.leaveMeeting(screen);
        if (controller != null) controller.pause().stop().destroy();
        http.stop();
    }

    private Fragment page(Class<?> type) {
        return screen.getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    private static MeetingPickerBean tomorrowAt(int hour) {
        // As on the phone, seconds and milliseconds stay as they are now, which is why start times
        // are compared in minutes.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        return MeetingPickerBean.trans(calendar);
    }

    @Test
    public void bookingOnAPadStoresTheMeetingAndClosesTheForm() throws Exception {
        screen.showFragment(15, "", null);
        // Waits for the viewModel as well, because the times are set through it below.
        waitFor(() -> page(MeetingBookingFragment.class) != null && page(MeetingBookingFragment.class).getView() != null
                && ((MeetingBookingFragment) page(MeetingBookingFragment.class)).viewModel != null);
        MeetingBookingFragment form = (MeetingBookingFragment) page(MeetingBookingFragment.class);
        // The pad qualifiers make the form pick the pad view holder.
        assertEquals(MeetingPadBookingViewHolder.class, form.viewHolder.getClass());
        // The top bar is a child fragment placed in fl_top_bar; its view must exist before its
        // title is read.
        waitFor(() -> form.getChildFragmentManager().findFragmentById(R.id.fl_top_bar) != null
                && form.getChildFragmentManager().findFragmentById(R.id.fl_top_bar).getView() != null);
        assertEquals("新建会议", ((TextView) form.getChildFragmentManager().findFragmentById(R.id.fl_top_bar).requireView()
                .findViewById(R.id.tv_title_center)).getText().toString());

        ((EditText) form.requireView().findViewById(R.id.et_meeting_theme)).setText("评审会");
        form.viewModel.onStartTimeSelected(tomorrowAt(14));
        form.viewModel.onEndTimeSelected(tomorrowAt(15));
        // A future start switches the button to the booking label before it is clicked.
        waitFor(() -> "预约会议".contentEquals(((TextView) form.requireView().findViewById(R.id.bt_create)).getText()));
        form.requireView().findViewById(R.id.bt_create).performClick();

        // On the pad, booking closes the form, so the wait needs both the stored schedule and the
        // form gone.
        waitFor(() -> http.schedulesOf("auth-1").size() == 1 && page(MeetingBookingFragment.class) == null);
        assertEquals("会议预约成功", ShadowToast.getTextOfLatestToast());
        List<JsonObject> schedules = http.schedulesOf("auth-1");
        assertEquals("评审会", schedules.get(0).get("summary").getAsString());
        // Minutes since the epoch: dividing by 60000 drops the seconds kept from now.
        assertEquals(tomorrowAt(14).calendar.getTimeInMillis() / 60000, schedules.get(0).get("start_time").getAsLong() / 60000);
    }
}
