/*
 * Tests the member panel and the host's controls on the meeting screen against local HTTP and
 * socket servers. setUp hosts meeting CODE under another account and opens the meeting screen.
 * join enters by URL and waits for the meeting and its channel. Other members are raw sockets
 * wrapped in Member, which keeps every frame and sends commands. The order of join and member
 * calls decides who hosts: most tests join first to act as host, and the attendee test connects
 * its member first. Helpers open the panel through the engine, lay out lists at a fixed size to
 * find rows by name, and tap popup menu items by their text.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.userlist;

import static cn.norvavio.yun.meetingsdk.MeetingStandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meetingsdk.MeetingStandIns;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.ui.activity.MeetingActivity;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.main.MeetingMainView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.panel.MeetingEnterApprovalPanel;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import stubs.meeting.MeetingHttpStandIn;
import stubs.meeting.MeetingSocketServer;

/**
 * The member panel and the host's controls on the meeting screen (MeetingActivity type 1), in a
 * meeting on the stand-in servers with other members who are plain socket clients.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberPanelTest {
    /**
     * Access code of the meeting used by every test here.
     */
    private static final String CODE = "100000888";
    private MeetingHttpStandIn http;
    private MeetingSocketServer sockets;
    private org.robolectric.android.controller.ActivityController<MeetingActivity> controller;
    private MeetingActivity activity;
    /**
     * Each member socket opened, so tearDown can close them all.
     */
    private final List<WebSocket> others = new ArrayList<>();

    /** Another member: what its socket heard. */
    private static final class Member {
        /**
         * Member id as the server and the member list know it; rows show it as the name.
         */
        final String id;
        /**
         * Parsed frames this socket got, plus one empty object from onOpen; copy-on-write since
         * OkHttp threads append.
         */
        final List<JsonObject> heard = new CopyOnWriteArrayList<>();
        WebSocket socket;

        Member(String id) {
            this.id = id;
        }

        boolean heard(String event) {
            // True if any frame so far has that event; the empty onOpen object has no event field
            // and is skipped.
            return heard.stream().anyMatch(m -> m.has("event") && event.equals(m.get("event").getAsString()));
        }

        JsonObject last(String event) {
            // Keeps overwriting while scanning, so the newest frame with that event is returned,
            // or null if none came.
            JsonObject found = null;
            for (JsonObject m : heard) {
                if (m.has("event") && event.equals(m.get("event").getAsString())) found = m;
            }
            return found;
        }

        void send(String command, String args) {
            // args is pasted in as raw JSON, so callers pass an object literal such as {} or
            // {"apply_type":1}.
            socket.send("{\"command\":\"" + command + "\",\"args\":" + args + "}");
        }
    }

    @Before
    public void setUp() throws Exception {
        http = new MeetingHttpStandIn(MeetingStandIns.SESSION_KEY, 18083, 18085);
        sockets = new MeetingSocketServer().start(18084, 18085);
        http.hostMeeting(CODE, "creator");
        controller = MeetingStandIns.meetingScreen();
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        MeetingStandIns.leaveMeeting(activity);
        if (controller != null) controller.pause().stop().destroy();
        for (WebSocket socket : others) socket.close(1000, null);
        if (sockets != null) sockets.close();
        if (http != null) http.stop();
    }

    private MeetingMainView meeting() {
        return (MeetingMainView) activity.getSupportFragmentManager().findFragmentByTag(MeetingMainView.class.getName());
    }

    /** This client joins; the first in the meeting's socket is its host. */
    private MeetingMainView join() throws Exception {
        // Type 1 opens the meeting view in the activity with microphone and speaker on and camera
        // off.
        activity.showFragment(1, "http://127.0.0.1:18084/office/meeting/" + CODE + "?microphone=1&speaker=1&camera=0");
        waitFor(() -> meeting() != null && meeting().getEngine() != null
                && meeting().getMeetingData().isInMeeting() && meeting().getMeetingData().isJoinChannel());
        return meeting();
    }

    private Member member(String id, long wpsUserId) throws Exception {
        Member member = new Member(id);
        // The member joins with its id and a numeric account id. Distinct account ids (5001 to
        // 5005) keep the members apart.
        member.socket = new OkHttpClient().newWebSocket(new Request.Builder().url(sockets.url(CODE, id, wpsUserId)).build(),
                new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket webSocket, okhttp3.Response response) {
                        member.heard.add(new JsonObject());
                    }

                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        member.heard.add(JsonParser.parseString(text).getAsJsonObject());
                    }
                });
        // Kept for tearDown, since a Member holds its socket only in the local.
        others.add(member.socket);
        // Waits for the onOpen marker, so the member is connected before the test goes on and the
        // join order holds.
        waitFor(() -> !member.heard.isEmpty());
        return member;
    }

    private UserListFragment panel(int list) throws Exception {
        // The argument picks which list the panel opens on, either USER_LIST or ENTER_APPLY_LIST.
        meeting().getEngine().showUserListFragment(list);
        waitFor(() -> panelOrNull() != null && panelOrNull().getView() != null);
        return panelOrNull();
    }

    private UserListFragment panelOrNull() {
        // The panel is a child fragment of the meeting view, not of the activity.
        Fragment fragment = meeting().getChildFragmentManager().findFragmentByTag(UserListFragment.class.getName());
        return (UserListFragment) fragment;
    }

    /** The row of the list whose name is the given one, or null. */
    private static View row(RecyclerView list, String name) {
        // Measures and lays out the list at 1080 by 1920 so its rows are bound; only rows that fit
        // in that area are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.tv_name);
            // Matches the whole tv_name text exactly; rows without a tv_name view are skipped.
            if (tv != null && name.equals(tv.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    private static void idle() {
        // Runs every task due on the main looper, so clicks and toasts take effect before the next
        // assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the item of the menu that popped up last. */
    private static void tapMenu(String item) {
        // Robolectric keeps the last shown PopupWindow in a private field of the application's
        // shadow, read here by reflection.
        android.widget.PopupWindow popup = org.robolectric.util.ReflectionHelpers.getField(
                shadowOf(RuntimeEnvironment.getApplication()), "latestPopupWindow");
        View content = popup.getContentView();
        View found = find(content, item);
        assertNotNull("no menu item " + item, found);
        found.performClick();
        idle();
    }

    private static View find(View view, String text) {
        // Depth-first search of the view tree; the first TextView whose whole text equals the item
        // wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private String localName() {
        // The name the data layer holds for this client, matched against row names.
        return DataEngine.INSTANCE.getDataHelper().getLocalUserValue().getName();
    }

    // ---- the member list and renaming ----

    @Test
    public void memberPanelListsTheMembersAndRenamesThisClient() throws Exception {
        join();
        Member guest = member("guest-1", 5001);
        // This client and the guest.
        waitFor(() -> DataEngine.INSTANCE.getDataHelper().getComUserListSize() == 2);
        UserListFragment panel = panel(UserListFragment.USER_LIST);
        RecyclerView list = panel.getView().findViewById(R.id.user_list_recycle_view);
        waitFor(() -> row(list, "guest-1") != null && row(list, localName()) != null);
        // the host sees the mute-all button and the switch to the entry applications
        assertEquals(View.VISIBLE, panel.getView().findViewById(R.id.mute_text_view).getVisibility());
        assertEquals(View.VISIBLE, panel.getView().findViewById(R.id.ll_list_switch).getVisibility());

        // Tapping one's own name opens the rename area in the panel.
        row(list, localName()).findViewById(R.id.tv_name).performClick();
        View rename = panel.getView().findViewById(R.id.nickname_constraint_layout);
        waitFor(() -> rename.getVisibility() == View.VISIBLE);
        ((EditText) panel.getView().findViewById(R.id.nickname_input)).setText("Alice Chen");
        panel.getView().findViewById(R.id.submit_area).performClick();
        // The rename counts once another member hears a user.update carrying the new name.
        waitFor(() -> guest.heard.stream().anyMatch(m -> m.has("event") && "user.update".equals(m.get("event").getAsString())
                && "Alice Chen".equals(m.getAsJsonObject("data").getAsJsonObject("user").get("name").getAsString())));
    }

    @Test
    public void aNameAgainstTheRulesIsNotSent() throws Exception {
        join();
        Member guest = member("guest-1", 5001);
        waitFor(() -> DataEngine.INSTANCE.getDataHelper().getComUserListSize() == 2);
        UserListFragment panel = panel(UserListFragment.USER_LIST);
        RecyclerView list = panel.getView().findViewById(R.id.user_list_recycle_view);
        waitFor(() -> row(list, localName()) != null);
        row(list, localName()).findViewById(R.id.tv_name).performClick();
        waitFor(() -> panel.getView().findViewById(R.id.nickname_constraint_layout).getVisibility() == View.VISIBLE);
        ((EditText) panel.getView().findViewById(R.id.nickname_input)).setText("a#b");
        TextView error = panel.getView().findViewById(R.id.nickname_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("昵称中不能包含非法字符或特殊符号", error.getText().toString());
        // Frames heard before submit are left out, so only later frames are searched for an
        // update.
        int before = guest.heard.size();
        panel.getView().findViewById(R.id.submit_area).performClick();
        idle();
        assertEquals("昵称中不能包含非法字符或特殊符号", ShadowToast.getTextOfLatestToast());
        // The sleep and the second idle give any send time to reach the guest, so the check for no
        // update is not made too early.
        Thread.sleep(300);
        idle();
        assertFalse(guest.heard.subList(before, guest.heard.size()).stream()
                .anyMatch(m -> m.has("event") && "user.update".equals(m.get("event").getAsString())));
    }

    @Test
    public void anAttendeeSeesNoHostControlsAndCannotRenameOthers() throws Exception {
        // This member connects before join, so it hosts and this client joins as an attendee.
        member("host-1", 5002);
        join();
        waitFor(() -> DataEngine.INSTANCE.getDataHelper().getComUserListSize() == 2);
        UserListFragment panel = panel(UserListFragment.USER_LIST);
        RecyclerView list = panel.getView().findViewById(R.id.user_list_recycle_view);
        waitFor(() -> row(list, "host-1") != null);
        assertEquals(View.GONE, panel.getView().findViewById(R.id.mute_text_view).getVisibility());
        assertEquals(View.GONE, panel.getView().findViewById(R.id.ll_list_switch).getVisibility());
        row(list, "host-1").findViewById(R.id.tv_name).performClick();
        idle();
        // Tapping another member's name only shows a toast; the rename area stays hidden.
        assertEquals("无法修改其他人昵称", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, panel.getView().findViewById(R.id.nickname_constraint_layout).getVisibility());
    }

    // ---- a raised hand and the host's answer ----

    @Test
    public void theHostLetsARaisedHandSpeak() throws Exception {
        join();
        Member guest = member("guest-1", 5001);
        waitFor(() -> DataEngine.INSTANCE.getDataHelper().getComUserListSize() == 2);
        UserListFragment panel = panel(UserListFragment.USER_LIST);
        RecyclerView list = panel.getView().findViewById(R.id.user_list_recycle_view);
        // The guest raises its hand through its own socket.
        guest.send("user.speak.apply", "{}");
        // The agree button exists only in the row under the raised-hands section, so its presence
        // shows the request arrived.
        waitFor(() -> row(list, "guest-1") != null && row(list, "guest-1").findViewById(R.id.bt_agree) != null);
        View raised = row(list, "guest-1");
        // The section title counts the raised hands, here one.
        assertEquals("1位成员申请发言", ((TextView) raised.findViewById(R.id.tv_section_title)).getText().toString());
        raised.findViewById(R.id.bt_agree).performClick();
        waitFor(() -> guest.heard("user.speak.apply.status"));
        // Status 1 in the reply to the guest marks the request as agreed.
        assertEquals(1, guest.last("user.speak.apply.status").getAsJsonObject("data").get("status").getAsInt());
        // the hand is down again: the member is back among the others
        waitFor(() -> row(list, "guest-1") != null && row(list, "guest-1").findViewById(R.id.bt_agree) == null);
    }

    // ---- entry approval ----

    @Test
    public void theHostLetsAWaitingMemberIn() throws Exception {
        join();
        UserListFragment panel = panel(UserListFragment.ENTER_APPLY_LIST);
        // nobody waits yet: the empty list's hint shows
        assertEquals(View.VISIBLE, panel.getView().findViewById(R.id.ll_def_tips).getVisibility());
        Member waiting = member("waiting-1", 5003);
        // The waiting member applies to enter with apply_type 1.
        waiting.send("user.enter.apply", "{\"apply_type\":1}");
        RecyclerView applies = panel.getView().findViewById(R.id.apply_list_recycle_view);
        waitFor(() -> row(applies, "waiting-1") != null);
        // With one applicant the empty-list hint is hidden.
        assertEquals(View.GONE, panel.getView().findViewById(R.id.ll_def_tips).getVisibility());
        row(applies, "waiting-1").findViewById(R.id.bt_apply).performClick();
        waitFor(() -> waiting.heard("user.enter.approve.result"));
        // approve_flag true tells the member it was let in; the host sees a confirming toast with
        // the member's id.
        assertTrue(waiting.last("user.enter.approve.result").getAsJsonObject("data").get("approve_flag").getAsBoolean());
        assertEquals("已同意waiting-1加入会议", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theApprovalPanelRefusesEveryoneWaiting() throws Exception {
        MeetingMainView meeting = join();
        Member first = member("waiting-1", 5003);
        Member second = member("waiting-2", 5004);
        first.send("user.enter.apply", "{\"apply_type\":1}");
        second.send("user.enter.apply", "{\"apply_type\":1}");
        // Both applications must be counted in the data layer before the panel is shown, so its
        // list starts with two rows.
        waitFor(() -> DataEngine.INSTANCE.getDataHelper().getMeetingApplyCount() == 2);
        // The panel is built by hand and given the engine and the socket controller before
        // showFragment displays it.
        MeetingEnterApprovalPanel approval = new MeetingEnterApprovalPanel();
        approval.setMEngine(meeting.getEngine());
        approval.setMMeetingWSSCtrl(meeting.getEngine().getWebSocketCtrl());
        meeting.getEngine().showFragment("MeetingEnterApprovalPanel", approval);
        waitFor(() -> approval.getDialog() != null && approval.isShowIng());
        RecyclerView applies = approval.getDialog().findViewById(R.id.rv_body);
        waitFor(() -> row(applies, "waiting-1") != null && row(applies, "waiting-2") != null);
        // Refuse-all must send a refusal to each applicant.
        approval.getDialog().findViewById(R.id.tv_all_refuse).performClick();
        waitFor(() -> first.heard("user.enter.approve.result") && second.heard("user.enter.approve.result"));
        assertFalse(first.last("user.enter.approve.result").getAsJsonObject("data").get("approve_flag").getAsBoolean());
        assertFalse(second.last("user.enter.approve.result").getAsJsonObject("data").get("approve_flag").getAsBoolean());
        // Once both are refused the panel's empty hint shows.
        waitFor(() -> approval.getDialog().findViewById(R.id.ll_null_tips).getVisibility() == View.VISIBLE);
    }

    // ---- the host's controls ----

    @Test
    public void theHostMutesEveryoneHandsOverAndRemovesAMember() throws Exception {
        join();
        Member guest = member("guest-1", 5001);
        Member other = member("guest-2", 5005);
        // This client and the two guests.
        waitFor(() -> DataEngine.INSTANCE.getDataHelper().getComUserListSize() == 3);
        UserListFragment panel = panel(UserListFragment.USER_LIST);
        RecyclerView list = panel.getView().findViewById(R.id.user_list_recycle_view);
        waitFor(() -> row(list, "guest-1") != null && row(list, "guest-2") != null);

        // Mute-all sends the audience mute with audience_rtc_mute_forbid_open true, so muted
        // members cannot unmute themselves.
        panel.getView().findViewById(R.id.mute_text_view).performClick();
        waitFor(() -> guest.heard("permissson.audience.rtc.mute"));
        assertTrue(guest.last("permissson.audience.rtc.mute").getAsJsonObject("data").get("audience_rtc_mute_forbid_open").getAsBoolean());

        row(list, "guest-2").findViewById(R.id.iv_more).performClick();
        idle();
        // Removing guest-2 makes the server send it user.leave; the member count then drops to two
        // and its row goes.
        tapMenu("移出会议");
        waitFor(() -> other.heard("user.leave"));
        waitFor(() -> DataEngine.INSTANCE.getDataHelper().getComUserListSize() == 2 && row(list, "guest-2") == null);

        row(list, "guest-1").findViewById(R.id.iv_more).performClick();
        idle();
        // Handing the host role to guest-1; the new host id comes back in meeting.host.changed.
        tapMenu("设为主持人");
        waitFor(() -> guest.heard("meeting.host.changed"));
        assertEquals("guest-1", guest.last("meeting.host.changed").getAsJsonObject("data").get("new_host_user_id").getAsString());
        // no longer the host: the host's buttons go
        waitFor(() -> panel.getView().findViewById(R.id.mute_text_view).getVisibility() == View.GONE);
    }

    // ---- too many members ----

    @Test
    public void tooManyMembersOffersMuteAllAndNoSharing() throws Exception {
        MeetingMainView meeting = join();
        Member guest = member("guest-1", 5001);
        waitFor(() -> DataEngine.INSTANCE.getDataHelper().getComUserListSize() == 2);
        // With a null argument, the panel for too many members shows as a SelectItemsDialog
        // fragment of the activity.
        meeting.getEngine().ShowOverMemberNumControlPanel(null);
        idle();
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("SelectItemsDialog");
        assertNotNull(dialog);
        // The positive choice mutes everyone first, then stops sharing.
        dialog.getDialog().findViewById(R.id.positiveTextView).performClick();
        waitFor(() -> guest.heard("permissson.audience.rtc.mute"));
        // Runs main-looper tasks due within the next two seconds, so anything posted with a delay
        // after the mute runs before the share-state wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> guest.heard("meeting.share.state.changed"));
        // allow_share false tells the members that sharing is turned off.
        assertFalse(guest.last("meeting.share.state.changed").getAsJsonObject("data").get("allow_share").getAsBoolean());
    }
}
