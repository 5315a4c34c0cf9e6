/*
 * Runs a full meeting screen against an HTTP server and a socket server created for each test,
 * with another account hosting the meeting and its socket messages collected in hostHeard.
 * joinWithTv brings this phone into the meeting, then opens a second socket as the same account's
 * TV, so DataEngine's multi-device list holds two entries. The tests drive the device manager
 * page, the linked status bar and the leave dialog through their views. They check both DataEngine
 * state and the RTC device assignments the socket server records. Most checks use waitFor since
 * socket events land asynchronously, and tearDown releases everything roughly in reverse order of
 * creation.
 */
package cn.norvavio.yun.meetingsdk.multidevice;

import static cn.norvavio.yun.meetingsdk.MeetingStandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.norvavio.yun.meeting.common.bean.bus.MeetingUserBean;
import cn.norvavio.yun.meeting.common.bean.server.WSUserBean;
import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meetingsdk.MeetingStandIns;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.multidevice.dialog.MultiDeviceLeaveMeetingDialog;
import cn.norvavio.yun.meetingsdk.multidevice.ui.MultiDeviceListFragment;
import cn.norvavio.yun.meetingsdk.multidevice.view.MultiDeviceLinkedStatusBar;
import cn.norvavio.yun.meetingsdk.multidevice.view.MultiDeviceManagerListAdapter;
import cn.norvavio.yun.meetingsdk.ui.activity.MeetingActivity;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.main.MeetingMainView;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import stubs.meeting.MeetingHttpStandIn;
import stubs.meeting.MeetingSocketServer;

/**
 * Several devices of one account in a meeting (another account hosts it on the stand-in servers):
 * this phone and a TV the test connects for the same account.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiDeviceTest {
    /**
     * The meeting code the HTTP server hosts and the phone joins, also used to look up RTC devices
     * on the socket server.
     */
    private static final String CODE = "100000888";
    private MeetingHttpStandIn http;
    private MeetingSocketServer sockets;
    private WebSocket host;
    private WebSocket tv;
    /**
     * A copy-on-write list lets the test thread iterate it inside waitFor while messages heard on
     * the host socket are being added.
     */
    private final List<JsonObject> hostHeard = new CopyOnWriteArrayList<>();
    private MeetingActivity activity;
    private org.robolectric.android.controller.ActivityController<MeetingActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Port 18084 is where the phone joins in joinWithTv, so these numbers must stay in step
        // with that URL.
        http = new MeetingHttpStandIn(MeetingStandIns.SESSION_KEY, 18083, 18085);
        sockets = new MeetingSocketServer().start(18084, 18085);
        http.hostMeeting(CODE, "hostess");
        host = MeetingStandIns.listen(sockets.url(CODE, "hostess"), hostHeard);
        controller = MeetingStandIns.meetingScreen();
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        MeetingStandIns.leaveMeeting(activity);
        // Each field is guarded because setUp may fail part way, leaving later fields null.
        if (controller != null) controller.pause().stop().destroy();
        if (tv != null) tv.close(1000, null);
        if (host != null) host.close(1000, null);
        if (sockets != null) sockets.close();
        if (http != null) http.stop();
    }

    /**
     * The meeting view is registered in the FragmentManager with its class name as the tag.
     */
    private MeetingMainView meeting() {
        return (MeetingMainView) activity.getSupportFragmentManager().findFragmentByTag(MeetingMainView.class.getName());
    }

    /** Joins as this phone, then connects the account's TV and waits until the phone lists both devices. */
    private String joinWithTv() throws Exception {
        // The query in the join URL turns microphone and speaker on and the camera off.
        activity.showFragment(1, "http://127.0.0.1:18084/office/meeting/" + CODE + "?microphone=1&speaker=1&camera=0");
        // Waits for the view, its engine and both the in-meeting and joined-channel flags, so the
        // TV connects only once the phone is fully in.
        waitFor(() -> meeting() != null && meeting().getEngine() != null
                && meeting().getMeetingData().isInMeeting() && meeting().getMeetingData().isJoinChannel());
        // The TV id reuses the phone's account part. A local id of the form account@device yields
        // account@tv-1, so the servers see another device of the same account.
        String tvId = account() + "@tv-1";
        tv = new OkHttpClient().newWebSocket(new Request.Builder()
                .url(sockets.deviceUrl(CODE, tvId, "tv", "客厅电视", 0)).build(), new WebSocketListener() {
        });
        // The empty listener is enough, since the TV only needs to stay connected while the phone
        // learns of it.
        waitFor(() -> DataEngine.INSTANCE.getDataHelper().getMultiDeviceList().size() == 2);
        return tvId;
    }

    private String localUserId() {
        return DataEngine.INSTANCE.getDataHelper().getLocalUserId();
    }

    private String account() {
        // Takes the text before the first '@'. A local id without '@' makes indexOf return -1, and
        // substring then throws.
        return localUserId().substring(0, localUserId().indexOf('@'));
    }

    private MultiDeviceListFragment deviceManager() {
        return (MultiDeviceListFragment) activity.getSupportFragmentManager().findFragmentByTag(MultiDeviceListFragment.class.getName());
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Flips a row's switch as a finger does (pressed, so the list takes it as the user's). */
    private void press(RecyclerView list, int position, int switchId) {
        // Measuring and laying out at 1080x1920 binds the visible view holders. Without this,
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        Switch toggle = list.findViewHolderForAdapterPosition(position).itemView.findViewById(switchId);
        toggle.setPressed(true);
        toggle.setChecked(!toggle.isChecked());
        toggle.setPressed(false);
        idle();
    }

    /**
     * Linear search by user id, returning -1 when no row matches. press would then fail on a null
     * view holder.
     */
    private int rowOf(MultiDeviceManagerListAdapter adapter, String userId) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (userId.equals(adapter.getItem(i).getUserId())) return i;
        }
        return -1;
    }

    @Test
    public void deviceManagerHandsTheAudioToTheTv() throws Exception {
        String tvId = joinWithTv();
        // Opened with an empty argument, the manager lists both devices, hence the count of two in
        // its title.
        activity.showFragment(12, "");
        waitFor(() -> deviceManager() != null && deviceManager().adapter != null && deviceManager().adapter.getItemCount() == 2);
        MultiDeviceListFragment page = deviceManager();
        assertEquals("设备管理（2）", page.titleView.getText().toString());
        // Turning on the TV row's audio switch must move audio to the TV in two places: the socket
        // server's first RTC slot and DataEngine's audio user. The phone keeps the second slot.
        press(page.deviceList, rowOf(page.adapter, tvId), R.id.switch_audio);
        waitFor(() -> tvId.equals(sockets.rtcDevices(CODE, account())[0])
                && DataEngine.INSTANCE.getDataHelper().getAudioUserValue() != null
                && tvId.equals(DataEngine.INSTANCE.getDataHelper().getAudioUserValue().getUserId()));
        assertEquals(localUserId(), sockets.rtcDevices(CODE, account())[1]);
        waitFor(() -> page.adapter.getAudioOwner() != null && tvId.equals(page.adapter.getAudioOwner().getUserId()));
    }

    @Test
    public void aDeviceTakenOverByAnotherAccountIsSwappedInTheListAndHoldsTheCamera() throws Exception {
        joinWithTv();
        // Builds a user of another account on the first listed device's id and makes it the camera
        // user. The list should swap that entry for this user and still hold two devices.
        WSUserBean taken = new WSUserBean();
        taken.userId = "someone@else";
        taken.deviceId = DataEngine.INSTANCE.getDataHelper().getMultiDeviceList().get(0).getDeviceId();
        MeetingUserBean camera = MeetingUserBean.Companion.createFromWS(taken);
        DataEngine.INSTANCE.getDataHelper().setCameraUser(camera);
        idle();
        List<MeetingUserBean> devices = DataEngine.INSTANCE.getDataHelper().getMultiDeviceList();
        assertEquals(2, devices.size());
        assertTrue(devices.contains(camera));
        assertEquals(camera, DataEngine.INSTANCE.getDataHelper().getCameraUserValue());
    }

    @Test
    public void leavingFromTheManagerNeedsAudioAndVideoHandedOverThenLeavesThisPhoneOnly() throws Exception {
        String tvId = joinWithTv();
        String phoneId = localUserId();
        // Opened with leave_meeting, the manager lists only the other devices, here just the TV,
        // and shows the hand-over warning.
        activity.showFragment(12, "leave_meeting");
        waitFor(() -> deviceManager() != null && deviceManager().adapter != null && deviceManager().adapter.getItemCount() == 1
                && deviceManager().warnTipView.getVisibility() == View.VISIBLE);
        MultiDeviceListFragment page = deviceManager();
        assertEquals(tvId, page.adapter.getItem(0).getUserId());
        assertEquals("请先移交音视频再离开", page.warnTipView.getText().toString());
        // Leaving is refused while this phone still holds audio and video, so the phone stays in
        // the meeting.
        page.leaveButton.performClick();
        idle();
        assertTrue(meeting().getMeetingData().isInMeeting());
        press(page.deviceList, 0, R.id.switch_audio);
        waitFor(() -> tvId.equals(sockets.rtcDevices(CODE, account())[0]));
        // Switch_video moves the second RTC slot to the TV. Once both slots are handed over, the
        // warning hides.
        press(page.deviceList, 0, R.id.switch_video);
        waitFor(() -> tvId.equals(sockets.rtcDevices(CODE, account())[1]) && page.warnTipView.getVisibility() == View.GONE);
        page.leaveButton.performClick();
        // Success means the host hears a user.update with action 2 whose user_id is the phone's,
        // while the TV still holds the audio slot.
        waitFor(() -> hostHeard.stream().anyMatch(m -> m.has("event") && "user.update".equals(m.get("event").getAsString())
                && m.getAsJsonObject("data").get("action").getAsInt() == 2 && phoneId.equals(m.getAsJsonObject("data").get("user_id").getAsString())));
        assertEquals(tvId, sockets.rtcDevices(CODE, account())[0]);
    }

    @Test
    public void statusBarNamesTheDevicesInUseAndOpensTheManager() throws Exception {
        String tvId = joinWithTv();
        // With the camera on the TV and audio still on the phone, the bar text and the status
        // value 4 are what this assignment is expected to produce.
        meeting().getEngine().setCameraDevice(tvId);
        MultiDeviceLinkedStatusBar bar = find(meeting().getView(), MultiDeviceLinkedStatusBar.class);
        assertNotNull(bar);
        waitFor(() -> "正在使用手机音频、电视视频".equals(bar.statusText.getText().toString()) && bar.getVisibility() == View.VISIBLE);
        assertEquals(4, meeting().getEngine().getMeetingVM().getRtcDeviceUserStatus());
        bar.performClick();
        waitFor(() -> deviceManager() != null);
    }

    @Test
    public void leaveDialogListsTheDevicesAndClosesWhenOnlyThisPhoneIsLeft() throws Exception {
        joinWithTv();
        // A one-element array, so the anonymous listener can record whether leaveMeetingAll ran.
        boolean[] leftAll = new boolean[1];
        MultiDeviceLeaveMeetingDialog dialog = MultiDeviceLeaveMeetingDialog.newInstance(new MultiDeviceLeaveMeetingDialog.LeaveMeetingListener() {
            @Override
            public void leaveMeetingWithPhone() {
            }

            @Override
            public void leaveMeetingAll() {
                leftAll[0] = true;
            }
        }, meeting().getEngine());
        dialog.show(activity.getSupportFragmentManager(), "leave");
        idle();
        assertEquals(2, dialog.deviceList.getAdapter().getItemCount());
        // The TV sends user.leave over its socket. Once only this phone is left, the dialog
        // dismisses itself without calling leaveMeetingAll.
        tv.send("{\"command\":\"user.leave\",\"args\":{}}");
        waitFor(() -> !dialog.isAdded());
        assertFalse(leftAll[0]);
    }

    /**
     * Depth-first search returning the first view of the given type, or null when none is in the
     * tree.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
