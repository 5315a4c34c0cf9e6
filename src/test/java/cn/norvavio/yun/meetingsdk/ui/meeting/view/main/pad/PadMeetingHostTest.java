/*
 * Tests the host's tasks on the pad layout (wide landscape qualifiers for every test). setUp opens
 * the meeting hosted by "hostess", waits until this client has joined, its channel is ready and
 * the pad bottom bar shows item 210, and then has the hostess hand this client the host role.
 * Tests tap bar items through tap, which waits out the bar's tap debounce and idles the main
 * looper, and check results on the client's data, its panels and the messages each socket records.
 * Later members are bare WebSockets kept in members so tearDown can close them before the hostess
 * socket and the servers.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.view.main.pad;

import static cn.norvavio.yun.meetingsdk.MeetingStandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meetingsdk.MeetingStandIns;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.common.base.contact.ContactFragment;
import cn.norvavio.yun.meetingsdk.ui.activity.MeetingActivity;
import cn.norvavio.yun.meetingsdk.ui.meeting.userlist.UserListFragment;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.pad.MeetingBottomPadView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.main.MeetingMainView;
import cn.norvavio.yun.meetingsdk.widget.ItemSwitchView;
import okhttp3.WebSocket;
import stubs.meeting.MeetingHttpStandIn;
import stubs.meeting.MeetingSocketServer;

/**
 * The host's jobs on the pad meeting screen: this client joins a meeting another account opened on
 * the stand-in servers and is handed the host role; later members are plain socket clients.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class PadMeetingHostTest {
    private static final String CODE = "100000783";
    private MeetingHttpStandIn http;
    private MeetingSocketServer sockets;
    private WebSocket hostess;
    /**
     * Filled on the socket's thread while tests read it, hence a copy-on-write list.
     */
    private final List<JsonObject> hostessHeard = new CopyOnWriteArrayList<>();
    /**
     * Only touched on the test thread, so a plain list is enough.
     */
    private final List<WebSocket> members = new ArrayList<>();
    private org.robolectric.android.controller.ActivityController<MeetingActivity> controller;
    private MeetingActivity activity;

    @Before
    public void setUp() throws Exception {
        http = new MeetingHttpStandIn(MeetingStandIns.SESSION_KEY, 18083, 18085);
        sockets = new MeetingSocketServer().start(18084, 18085);
        http.hostMeeting(CODE, "hostess");
        hostess = MeetingStandIns.listen(sockets.url(CODE, "hostess"), hostessHeard);
        controller = MeetingStandIns.meetingScreen();
        activity = controller.get();
        activity.showFragment(1, "http://127.0.0.1:18084/office/meeting/" + CODE + "?microphone=1&speaker=1&camera=0");
        // Also waits for the bar and item 210, since setUp's caller taps it in the first test and
        // the bar is added after the join.
        waitFor(() -> meeting() != null && meeting().getEngine() != null
                && meeting().getMeetingData().isInMeeting() && meeting().getMeetingData().isJoinChannel()
                && bar() != null && bar().getMenuItemView(210) != null);
        String me = DataEngine.INSTANCE.getDataHelper().getLocalUserId();
        hostess.send("{\"command\":\"meeting.host.set\",\"args\":{\"host\":\"" + me + "\"}}");
        // Every test starts with this client as host.
        waitFor(() -> meeting().getMeetingData().isLocalUserHoster());
    }

    @After
    public void tearDown() throws Exception {
        MeetingStandIns.leaveMeeting(activity);
        if (controller != null) controller.pause().stop().destroy();
        // Member sockets close first, then the hostess, then the servers they are connected to.
        for (WebSocket member : members) member.close(1000, null);
        if (hostess != null) hostess.close(1000, null);
        if (sockets != null) sockets.close();
        if (http != null) http.stop();
    }

    private MeetingMainView meeting() {
        return (MeetingMainView) activity.getSupportFragmentManager().findFragmentByTag(MeetingMainView.class.getName());
    }

    private MeetingBottomPadView bar() {
        // The first pad bottom bar among the meeting's child fragments, or null before it is
        // added.
        for (Fragment child : meeting().getChildFragmentManager().getFragments()) {
            if (child instanceof MeetingBottomPadView) return (MeetingBottomPadView) child;
        }
        return null;
    }

    private void tap(int menuId) throws InterruptedException {
        // the bar drops a tap within 200 ms (wall clock) of the last one
        Thread.sleep(200);
        bar().getMenuItemView(menuId).performClick();
        // Runs what the click posted to the main looper before the caller checks.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Another account joining the meeting now; what its socket hears goes into heard. */
    private WebSocket member(String id, long account, List<JsonObject> heard) {
        // Connects under the given id and account number and records the socket for tearDown.
        WebSocket socket = MeetingStandIns.listen(sockets.url(CODE, id, account), heard);
        members.add(socket);
        return socket;
    }

    /** The data of the last event of this name in heard, or null. */
    private static JsonObject last(List<JsonObject> heard, String event) {
        // Keeps overwriting, so the latest match wins: if heard holds file.changed for file 77 and
        // then for file 0, the data of the file 0 message is returned.
        JsonObject found = null;
        for (JsonObject m : heard) {
            if (m.has("event") && event.equals(m.get("event").getAsString())) found = m.getAsJsonObject("data");
        }
        return found;
    }

    private Fragment panel(String tag) {
        return meeting().getChildFragmentManager().findFragmentByTag(tag);
    }

    /** The row of the list whose name is the given one, or null. */
    private static View row(RecyclerView list, String name) {
        // Forces an exact 1080 by 1920 layout so the RecyclerView binds its visible rows before
        // they are searched; rows it does not lay out in that height are not found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.tv_name);
            if (tv != null && name.equals(tv.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    private static View find(View view, String text) {
        // Depth-first search for the first TextView whose text equals the given one exactly, or
        // null.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void withApprovalOnALaterAccountWaitsUntilTheHostLetsItInOrRefusesIt() throws Exception {
        // After this tap the test expects the control panel, found by its class-name tag.
        tap(210);
        String controlTag = "cn.norvavio.yun.meetingsdk.ui.meeting.setting.ControlFragment";
        waitFor(() -> panel(controlTag) != null && panel(controlTag).getView() != null);
        View control = panel(controlTag).getView();
        ((ItemSwitchView) control.findViewById(R.id.apply_item_switch_view)).switchView.performClick();
        waitFor(() -> last(hostessHeard, "permission.audience.enter.auth") != null
                && meeting().getMeetingData().getMeetingControl().getJoin_need_approve());
        assertTrue(last(hostessHeard, "permission.audience.enter.auth").get("join_need_approve").getAsBoolean());

        List<JsonObject> first = new CopyOnWriteArrayList<>();
        List<JsonObject> second = new CopyOnWriteArrayList<>();
        // Two accounts ask to enter with apply_type 1; the client counts both applications.
        member("guest-1", 5001, first).send("{\"command\":\"user.enter.apply\",\"args\":{\"apply_type\":1}}");
        member("guest-2", 5002, second).send("{\"command\":\"user.enter.apply\",\"args\":{\"apply_type\":1}}");
        waitFor(() -> DataEngine.INSTANCE.getDataHelper().getMeetingApplyCount() == 2);
        // waiting, they are not members yet: the hostess and this client only
        assertEquals(2, DataEngine.INSTANCE.getDataHelper().getComUserListSize());
        // Nothing the hostess heard names either guest while both only wait.
        assertFalse(hostessHeard.stream().anyMatch(m -> m.toString().contains("\"user_id\":\"guest-")));

        // Opens the approval panel from the control panel.
        control.findViewById(R.id.rl_apply).performClick();
        waitFor(() -> panel("MeetingEnterApprovalPanel") != null);
        androidx.fragment.app.DialogFragment approval = (androidx.fragment.app.DialogFragment) panel("MeetingEnterApprovalPanel");
        waitFor(() -> approval.getDialog() != null);
        RecyclerView applies = approval.getDialog().findViewById(R.id.rv_body);
        // The list fills asynchronously, so both rows are polled for.
        waitFor(() -> row(applies, "guest-1") != null && row(applies, "guest-2") != null);
        row(applies, "guest-1").findViewById(R.id.bt_apply).performClick();
        // Refuses guest-2 only after guest-1 has heard its result and guest-2's row is still
        // listed.
        waitFor(() -> last(first, "user.enter.approve.result") != null && row(applies, "guest-2") != null);
        row(applies, "guest-2").findViewById(R.id.bt_refuse).performClick();
        waitFor(() -> last(second, "user.enter.approve.result") != null);
        assertTrue(last(first, "user.enter.approve.result").get("approve_flag").getAsBoolean());
        assertFalse(last(second, "user.enter.approve.result").get("approve_flag").getAsBoolean());
        // the one let in is a member now, the refused one is not
        waitFor(() -> DataEngine.INSTANCE.getDataHelper().getComUserListSize() == 3);
        assertTrue(hostessHeard.stream().anyMatch(m -> m.toString().contains("\"user_id\":\"guest-1\"")));
        assertFalse(hostessHeard.stream().anyMatch(m -> m.toString().contains("\"user_id\":\"guest-2\"")));
    }

    @Test
    public void theHostsStopShareClosesTheDocumentOnItsOwnScreenToo() throws Exception {
        // This tap is expected to open a popup list; its first entry opens the file picker under
        // the bar's child manager.
        tap(206);
        ListView shares = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.data_list);
        shares.performItemClick(shares.getAdapter().getView(0, null, shares), 0, 0);
        waitFor(() -> bar().getChildFragmentManager().findFragmentByTag("MeetingFileSelectDialog") != null);
        ContactFragment files = (ContactFragment) bar().getChildFragmentManager().findFragmentByTag("MeetingFileSelectDialog");
        // Reports file 77 as selected, as the picker's page would.
        files.viewModel.getMeetingJSInterface().invoke("yun", "webMessage", "{\"event\":\"file_selected\",\"wps_file_id\":77,"
                + "\"attachment_type\":0,\"data\":{\"attachment_type\":0,\"file_name\":\"plan.docx\",\"wps_file_id\":77}}", "cb1");
        // Item 216 becomes visible once a file is shared.
        waitFor(() -> meeting().getMeetingData().hasMeetingShareFile() && bar().getMenuItemView(216).getVisibility() == View.VISIBLE);
        // Remembered so the wait can tell a newly shown dialog from an earlier one.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(216);
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Stopping reaches the hostess as file.changed with file_id 0; then the client drops the
        // share and hides item 216.
        waitFor(() -> last(hostessHeard, "file.changed") != null && last(hostessHeard, "file.changed").get("file_id").getAsLong() == 0);
        waitFor(() -> !meeting().getMeetingData().hasMeetingShareFile() && bar().getMenuItemView(216).getVisibility() == View.GONE);
    }

    @Test
    public void theHostUnmutesAMemberWhoJoinedAfterIt() throws Exception {
        List<JsonObject> heard = new CopyOnWriteArrayList<>();
        // Approval is off in this test, so the member joins at once; three users are listed: the
        // hostess, this client and guest-1.
        member("guest-1", 5001, heard);
        waitFor(() -> DataEngine.INSTANCE.getDataHelper().getComUserListSize() == 3);
        // This tap is expected to open the user list panel.
        tap(208);
        waitFor(() -> panel(UserListFragment.class.getName()) != null && panel(UserListFragment.class.getName()).getView() != null);
        RecyclerView list = panel(UserListFragment.class.getName()).getView().findViewById(R.id.user_list_recycle_view);
        waitFor(() -> row(list, "guest-1") != null);
        // The row's more button opens a popup menu, searched for the item with the expected text.
        row(list, "guest-1").findViewById(R.id.iv_more).performClick();
        idle();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View unmute = find(menu.getContentView(), "解除静音");
        assertNotNull(unmute);
        unmute.performClick();
        // The unmute reaches the member's own socket as rtc.user.mic.switch with on set to true.
        waitFor(() -> last(heard, "rtc.user.mic.switch") != null);
        assertTrue(last(heard, "rtc.user.mic.switch").get("on").getAsBoolean());
    }
}
