package cn.norvavio.yun.meetingsdk.ui.booking;

import static cn.norvavio.yun.meetingsdk.MeetingStandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.norvavio.yun.meetingbase.bean.MeetingPickerBean;
import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meetingsdk.KMeeting;
import cn.norvavio.yun.meetingsdk.MeetingStandIns;
import cn.norvavio.yun.meetingsdk.common.base.contact.ContactFragment;
import cn.norvavio.yun.meetingsdk.ui.dialog.ScheduleModeTypeDialog;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import java.util.Calendar;
import java.util.List;

import stubs.meeting.MeetingHttpStandIn;

/** The booking form on the meeting screen, against the stand-in meeting server. */
@RunWith(RobolectricTestRunner.class)
public class MeetingBookingTest {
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
        // Leaves any meeting a test entered, as the start-now test does, before the activity is
        // torn down.
        MeetingStandIns.leaveMeeting(screen);
        if (controller != null) controller.pause().stop().destroy();
        http.stop();
    }

    /**
     * Screens are added with their class name as tag; null means that page is not shown.
     */
    private Fragment page(Class<?> type) {
        return screen.getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    private MeetingBookingFragment openForm() throws Exception {
        // The wait treats non-null theme content as the sign that the form is ready to be filled.
        screen.showFragment(15, "", null);
        waitFor(() -> page(MeetingBookingFragment.class) != null && page(MeetingBookingFragment.class).getView() != null
                && ((MeetingLimitEditView) page(MeetingBookingFragment.class).getView().findViewById(R.id.theme)).getContent() != null);
        return (MeetingBookingFragment) page(MeetingBookingFragment.class);
    }

    private static MeetingPickerBean tomorrowAt(int hour) {
        // Seconds and milliseconds stay as they are now, so two calls can differ slightly, e.g.
        // 10:00:37.412 and 10:00:37.415; comparisons below therefore work in whole minutes.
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
        // Times go straight to the viewModel, bypassing the picker dialogs.
        form.viewModel.onStartTimeSelected(tomorrowAt(10));
        form.viewModel.onEndTimeSelected(tomorrowAt(11));
        // With a future start, the button label switches from the start-now text checked in a
        // later test to the booking text, so the click below books.
        waitFor(() -> "预约会议".contentEquals(((TextView) form.getView().findViewById(R.id.bt_create)).getText()));
        form.getView().findViewById(R.id.bt_create).performClick();

        waitFor(() -> page(DetailFragment.class) != null && page(DetailFragment.class).getView() != null
                && "周会".contentEquals(((TextView) page(DetailFragment.class).getView().findViewById(R.id.tv_title)).getText()));
        List<JsonObject> schedules = http.schedulesOf("auth-1");
        assertEquals(1, schedules.size());
        // Compares minutes since the epoch: dividing by 60000 drops seconds, so tomorrow 10:00:37
        // and a stored 10:00:12 both give the same value.
        assertEquals(tomorrowAt(10).calendar.getTimeInMillis() / 60000, schedules.get(0).get("start_time").getAsLong() / 60000);
        // The form has been removed once the detail is shown.
        assertTrue(page(MeetingBookingFragment.class) == null);
        assertEquals(View.VISIBLE, page(DetailFragment.class).getView().findViewById(R.id.bt_start).getVisibility());
    }

    private static void later() {
        // Runs main-looper tasks due within the next 300 ms, so posted or delayed UI work from a
        // click has run before the next wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static MeetingPickerBean at(int year, int month, int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        // Calendar months count from 0, so month 1 becomes 0, January; this set call leaves
        // milliseconds as they are now.
        calendar.set(year, month - 1, day, hour, 0, 0);
        return MeetingPickerBean.trans(calendar);
    }

    /** Fills title and times (booking for later) and picks the repeat option with this text. */
    private MeetingBookingFragment fill(String title, MeetingPickerBean start, MeetingPickerBean end, String repeat) throws Exception {
        MeetingBookingFragment form = openForm();
        ((MeetingLimitEditView) form.getView().findViewById(R.id.theme)).setContent(title);
        form.viewModel.onStartTimeSelected(start);
        form.viewModel.onEndTimeSelected(end);
        if (repeat != null) {
            // The repeat row sits under the expandable more section, which must be opened first.
            form.getView().findViewById(R.id.rl_more).performClick();
            form.getView().findViewById(R.id.mce_repeat).findViewById(R.id.rl_right).performClick();
            later();
            waitFor(() -> form.getChildFragmentManager().findFragmentByTag("MeetingBookingRepeat") != null
                    && form.getChildFragmentManager().findFragmentByTag("MeetingBookingRepeat").getView() != null);
            ViewGroup items = form.getChildFragmentManager().findFragmentByTag("MeetingBookingRepeat").getView().findViewById(R.id.ll_items);
            // Clicks every item whose title starts with repeat, so the prefix must match exactly
            // one option.
            for (int i = 0; i < items.getChildCount(); i++) {
                if (((TextView) items.getChildAt(i).findViewById(R.id.tv_title)).getText().toString().startsWith(repeat)) {
                    items.getChildAt(i).performClick();
                }
            }
            // The choice counts only once the viewModel's recurrence text starts with the same
            // prefix.
            waitFor(() -> form.viewModel.getRecurrenceLiveData().getValue().desc.startsWith(repeat));
        }
        return form;
    }

    private Fragment bookAndShowDetail(MeetingBookingFragment form, String title) throws Exception {
        form.getView().findViewById(R.id.bt_create).performClick();
        waitFor(() -> page(DetailFragment.class) != null && page(DetailFragment.class).getView() != null
                && title.contentEquals(((TextView) page(DetailFragment.class).getView().findViewById(R.id.tv_title)).getText()));
        return page(DetailFragment.class);
    }

    @Test
    public void withTheStartLeftAtNowTheMeetingIsCreatedAndEntered() throws Exception {
        MeetingBookingFragment form = openForm();
        assertEquals("立即开会", ((TextView) form.getView().findViewById(R.id.bt_create)).getText().toString());
        form.getView().findViewById(R.id.bt_create).performClick();
        waitFor(() -> http.schedulesOf("auth-1").size() == 1 && http.schedulesOf("auth-1").get(0).get("started").getAsBoolean());
        String code = http.schedulesOf("auth-1").get(0).get("access_code").getAsString();
        waitFor(() -> KMeeting.getInstance().isSameMeeting(code));
    }

    @Test
    public void participantsPickedOnTheContactPageAreInvited() throws Exception {
        // signIn returns bob's user id, which goes unquoted into the JSON below, so it must be a
        // JSON literal such as a number.
        String bob = MeetingStandIns.signIn("bob");
        MeetingBookingFragment form = fill("周会", tomorrowAt(10), tomorrowAt(11), null);
        waitFor(() -> ((ViewGroup) form.getView().findViewById(R.id.rv_selecte)).getChildCount() > 0);
        ((ViewGroup) form.getView().findViewById(R.id.rv_selecte)).getChildAt(0).findViewById(R.id.iv_head).performClick();
        later();
        waitFor(() -> form.getChildFragmentManager().findFragmentByTag("tag_fragment_contact") != null);
        ContactFragment contacts = (ContactFragment) form.getChildFragmentManager().findFragmentByTag("tag_fragment_contact");
        // Plays the members_selected web message through the contact page's JS bridge, as its page
        // would send it.
        contacts.viewModel.getMeetingJSInterface().invoke("yun", "webMessage", "{\"event\":\"members_selected\",\"data\":{\"members\":"
                + "[{\"userid\":" + bob + ",\"name\":\"bob\",\"avatar\":\"\",\"companyid\":0}]}}", "cb1");
        // Two joiners: the one listed before plus bob.
        waitFor(() -> form.viewModel.getJoinDataList().getValue().size() == 2);

        Fragment detail = bookAndShowDetail(form, "周会");

        // The server also lists the schedule under bob's own account.
        assertTrue(http.schedulesOf("bob").size() == 1);
        waitFor(() -> ((TextView) detail.getView().findViewById(R.id.tv_members)).getText().toString().contains("bob"));
    }

    /** Books a daily meeting, opens its edit form from the detail and renames it for the scope chosen. */
    private int renameDailyMeeting(int scope) throws Exception {
        Fragment detail = bookAndShowDetail(fill("站会", tomorrowAt(9), tomorrowAt(10), "每天"), "站会");
        int id = http.schedulesOf("auth-1").get(0).get("id").getAsInt();
        // The 每天 option is stored as freq DAILY.
        assertEquals("DAILY", http.schedule(id).getAsJsonObject("recurrence").get("freq").getAsString());
        ((DetailFragment) detail).viewModel.editMeeting();
        waitFor(() -> page(MeetingBookingFragment.class) != null && page(MeetingBookingFragment.class).getView() != null
                && page(MeetingBookingFragment.class).getView().findViewById(R.id.bt_save).getVisibility() == View.VISIBLE
                && "站会".equals(((MeetingLimitEditView) page(MeetingBookingFragment.class).getView().findViewById(R.id.theme)).getContent()));
        MeetingBookingFragment form = (MeetingBookingFragment) page(MeetingBookingFragment.class);
        ((MeetingLimitEditView) form.getView().findViewById(R.id.theme)).setContent("站会(改)");
        form.getView().findViewById(R.id.bt_save).performClick();
        waitFor(() -> form.getChildFragmentManager().findFragmentByTag("ScheduleModeTypeDialog") != null);
        ((ScheduleModeTypeDialog) form.getChildFragmentManager().findFragmentByTag("ScheduleModeTypeDialog")).getListener().onSelect(scope);
        waitFor(() -> page(MeetingBookingFragment.class) == null
                && "站会(改)".contentEquals(((TextView) page(DetailFragment.class).getView().findViewById(R.id.tv_title)).getText()));
        return id;
    }

    @Test
    public void editingOneOccurrenceOfADailyMeetingLeavesTheSeries() throws Exception {
        // With scope 1 the series keeps its summary and one exception is stored.
        int id = renameDailyMeeting(1);
        assertEquals("站会", http.schedule(id).get("summary").getAsString());
        assertEquals(1, http.schedule(id).getAsJsonObject("exceptions").size());
    }

    @Test
    public void editingAllOccurrencesRenamesTheSeries() throws Exception {
        // With scope 3 the series itself is renamed and no exception is stored.
        int id = renameDailyMeeting(3);
        assertEquals("站会(改)", http.schedule(id).get("summary").getAsString());
        assertEquals(0, http.schedule(id).getAsJsonObject("exceptions").size());
    }

    @Test
    public void aLunarYearlyRepeatIsSentAsTheLunarMonthAndDay() throws Exception {
        // 2028-01-26 is the first day of the first lunar month
        bookAndShowDetail(fill("春节", at(2028, 1, 26, 10), at(2028, 1, 26, 11), "每年(农历"), "春节");
        JsonObject rule = http.schedulesOf("auth-1").get(0).getAsJsonObject("recurrence");
        assertEquals("LUNAR_YEARLY", rule.get("freq").getAsString());
        // Month and day go out as the strings 1 and 1, the first day of the first lunar month.
        assertEquals("1", rule.get("by_month").getAsString());
        assertEquals("1", rule.get("by_month_day").getAsString());
    }

    @Test
    public void aMonthlyRepeatOnTheMonthsFirstSundayIsSentAsTheFirstSunday() throws Exception {
        // 2028-01-01 is a Saturday, so the 2nd is the month's first Sunday
        bookAndShowDetail(fill("例会", at(2028, 1, 2, 10), at(2028, 1, 2, 11), "每月(第"), "例会");
        // by_day joins the ordinal 1 with the day code SU.
        assertEquals("1SU", http.schedulesOf("auth-1").get(0).getAsJsonObject("recurrence").get("by_day").getAsString());
    }

    @Test
    public void anEndBeforeTheStartIsRefusedWithoutAsking() throws Exception {
        // Start and end are both 11 at first; then the end alone is moved before the start.
        MeetingBookingFragment form = fill("周会", tomorrowAt(11), tomorrowAt(11), null);
        MeetingPickerBean end = tomorrowAt(10);
        form.viewModel.onEndTimeSelected(end);
        // Identity check: waits until the viewModel holds this exact bean.
        waitFor(() -> form.viewModel.getEndTimeLiveData().getValue() == end);
        form.getView().findViewById(R.id.bt_create).performClick();
        waitFor(() -> "开始时间不能大于结束时间".equals(ShadowToast.getTextOfLatestToast()));
        // Refused on the device: no schedule reached the server.
        assertTrue(http.schedulesOf("auth-1").isEmpty());
    }

    @Test
    public void anEmptyTitleIsRefusedAndTheFormStays() throws Exception {
        MeetingBookingFragment form = fill("", tomorrowAt(10), tomorrowAt(11), null);
        form.getView().findViewById(R.id.bt_create).performClick();
        // Here the refusal comes from the server, which records its message in refusals.
        waitFor(() -> !http.refusals.isEmpty());
        assertEquals("日程标题不能为空", http.refusals.get(0));
        assertTrue(http.schedulesOf("auth-1").isEmpty());
        assertNotNull(page(MeetingBookingFragment.class));
    }

    @Test
    public void aFilePickedOnTheFilePageIsAttached() throws Exception {
        MeetingBookingFragment form = fill("评审", tomorrowAt(10), tomorrowAt(11), null);
        form.getView().findViewById(R.id.rl_more).performClick();
        // The attach row, also under more, opens the file picker, which is a ContactFragment under
        // its own tag.
        form.getView().findViewById(R.id.rl_attach).performClick();
        waitFor(() -> form.getChildFragmentManager().findFragmentByTag("MeetingFileSelectDialog") != null);
        ContactFragment files = (ContactFragment) form.getChildFragmentManager().findFragmentByTag("MeetingFileSelectDialog");
        // Plays the file_selected web message through the picker's JS bridge.
        files.viewModel.getMeetingJSInterface().invoke("yun", "webMessage", "{\"event\":\"file_selected\",\"data\":"
                + "{\"attachment_type\":0,\"file_name\":\"plan.docx\",\"file_size\":2048,\"wps_file_id\":77}}", "cb1");
        waitFor(() -> form.viewModel.getAttachLiveData().getValue() != null && form.viewModel.getAttachLiveData().getValue().size() == 1);

        Fragment detail = bookAndShowDetail(form, "评审");

        // The stored attachment keeps the name and file id as they were sent.
        JsonObject file = http.schedulesOf("auth-1").get(0).getAsJsonArray("attachments").get(0).getAsJsonObject();
        assertEquals("plan.docx", file.get("file_name").getAsString());
        assertEquals(77, file.get("wps_file_id").getAsLong());
        waitFor(() -> ((ViewGroup) detail.getView().findViewById(R.id.ll_attach)).getChildCount() == 1);
    }
}
