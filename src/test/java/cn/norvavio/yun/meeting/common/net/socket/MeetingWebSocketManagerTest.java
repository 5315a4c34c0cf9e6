/*
 * Runs MeetingWebSocketManager clients against a local MeetingSocketServer and checks what reaches
 * their callbacks. Each client gets a Recorder whose adapters append every callback in arrival
 * order, either the parsed bean or a marker string. Tests poll those lists with await, which idles
 * the Robolectric main looper between checks so work posted there runs. join opens a socket for
 * meeting 900100 and waits for it to be connected and heard open, and send serialises a
 * RequestCommonCommand with Gson. Managers are kept so tearDown can force-close them before the
 * server stops. The tests cover user lists, notifications, the shared DataEngine store,
 * heartbeats, reconnect after a server drop and raw frame routing.
 */
package cn.norvavio.yun.meeting.common.net.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import cn.norvavio.yun.meeting.common.bean.bus.BaseUserBus;
import cn.norvavio.yun.meeting.common.bean.bus.MeetingControlStateBus;
import cn.norvavio.yun.meeting.common.bean.server.NotificationMeetingHostChanged;
import cn.norvavio.yun.meeting.common.bean.server.RTCUserSwitchNotification;
import cn.norvavio.yun.meeting.common.bean.server.TVDeviceInfoBean;
import cn.norvavio.yun.meeting.common.bean.server.UserListGetResponse;
import cn.norvavio.yun.meeting.common.bean.server.UserUpdateNotification;
import cn.norvavio.yun.meeting.common.bean.server.request.RequestCommonCommand;
import cn.norvavio.yun.meeting.common.data.DataHelper;
import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meeting.common.net.socket.callback.MSBaseCallBackAdapter;
import cn.norvavio.yun.meeting.common.net.socket.callback.MSCommonCallBackAdapter;
import cn.norvavio.yun.meeting.common.net.socket.callback.MSNotifyCallBackAdapter;
import cn.norvavio.yun.meeting.common.net.socket.callback.MSRequestCallBackAdapter;
import cn.norvavio.yun.meeting.common.net.socket.callback.MSResponseCallBackAdapter;
import cn.norvavio.yun.meeting.common.net.socket.callback.MeetingSocketCallBackAdapter;
import cn.norvavio.yun.meetingbase.bean.websocket.BaseNotificationMessage;
import cn.norvavio.yun.meetingbase.bean.websocket.BaseResponseMessage;
import stubs.meeting.MeetingSocketServer;
import websocket.WebsocketApiHelper;

/** The meeting websocket against the stand-in meeting server. */
@RunWith(RobolectricTestRunner.class)
public class MeetingWebSocketManagerTest {

    /**
     * A fresh server for each test, started in setUp.
     */
    private MeetingSocketServer server;
    /**
     * Every manager opened by join, force-closed in tearDown so no socket or reconnect outlives
     * its test.
     */
    private final List<MeetingWebSocketManager> sockets = new ArrayList<>();

    /** Everything one client hears, in arrival order. */
    static class Recorder extends MeetingSocketCallBackAdapter {
        /**
         * Copy-on-write because callbacks may append from a socket thread while the test thread
         * reads the list inside await.
         */
        final List<Object> heard = new CopyOnWriteArrayList<>();

        /**
         * Socket open and close are stored as "open" and "closed"; serverCloseReconnects compares
         * the positions of these strings.
         */
        @Override
        public MSBaseCallBackAdapter getMSBaseCallBack() {
            return new MSBaseCallBackAdapter() {
                @Override
                public void onSocketOpen() {
                    heard.add("open");
                }

                @Override
                public void onSocketClosed(int code, String reason) {
                    heard.add("closed");
                }
            };
        }

        /**
         * Responses: user lists are stored as beans, ping replies as "pong", and any other command
         * as "other:<command>:<errorCode>".
         */
        @Override
        public MSResponseCallBackAdapter getMSResponseCallBack() {
            return new MSResponseCallBackAdapter() {
                @Override
                public void onUserList(UserListGetResponse data) {
                    heard.add(data);
                }

                @Override
                public void onPing(BaseResponseMessage data) {
                    heard.add("pong");
                }

                @Override
                public void onDefault(BaseResponseMessage data) {
                    heard.add("other:" + data.command + ":" + data.errorCode);
                }
            };
        }

        /**
         * Notifications with a typed handler are stored as their bean; unhandled events become
         * "unknown:<event>".
         */
        @Override
        public MSNotifyCallBackAdapter getMSNotifyCallBack() {
            return new MSNotifyCallBackAdapter() {
                @Override
                public void notifyUserUpdate(UserUpdateNotification data) {
                    heard.add(data);
                }

                @Override
                public void notifyHostChanged(NotificationMeetingHostChanged data) {
                    heard.add(data);
                }

                @Override
                public void notifyMicStatusChange(RTCUserSwitchNotification bean) {
                    heard.add(bean);
                }

                @Override
                public void notifyDefault(BaseNotificationMessage data) {
                    heard.add("unknown:" + data.event);
                }
            };
        }

        @Override
        public MSCommonCallBackAdapter getMSCommonCallBack() {
            return new MSCommonCallBackAdapter() {
                @Override
                public void onDeviceInfo(TVDeviceInfoBean data) {
                    heard.add(data);
                }
            };
        }

        /**
         * Incoming requests are stored as "request:<command>".
         */
        @Override
        public MSRequestCallBackAdapter getMSRequestCallBack() {
            return new MSRequestCallBackAdapter() {
                @Override
                public void onRequestBase(RequestCommonCommand<Object> data) {
                    heard.add("request:" + data.command);
                }
            };
        }

        <T> T last(Class<T> type) {
            // Scans from the newest entry backwards and returns the most recent one of the given
            // type, or null if none has arrived, so a repeated notification yields its latest
            // copy.
            for (int i = heard.size() - 1; i >= 0; i--) {
                if (type.isInstance(heard.get(i))) return type.cast(heard.get(i));
            }
            return null;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new MeetingSocketServer().start();
    }

    @After
    public void tearDown() throws Exception {
        // Force-closes every socket, then idles the looper so posted close work finishes before
        // the server goes away.
        for (MeetingWebSocketManager socket : sockets) socket.forceCloseWebSocket();
        shadowOf(Looper.getMainLooper()).idle();
        server.close();
    }

    /**
     * Polls the condition for up to 60 seconds, idling the main looper before each check; on
     * timeout it throws AssertionError so the test fails instead of hanging.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    private MeetingWebSocketManager join(String user, Recorder recorder) throws InterruptedException {
        // Uses default SocketInitParams; server.url builds the address for meeting 900100 and the
        // given user id.
        MeetingWebSocketManager manager = new MeetingWebSocketManager(new SocketInitParams());
        sockets.add(manager);
        manager.createWebSocket(server.url("900100", user), recorder);
        // Being connected is not enough: the recorder must also have heard open, so later
        // assertions never race the open callback.
        await(() -> manager.isConnected() && recorder.heard.contains("open"));
        return manager;
    }

    private static void send(MeetingWebSocketManager manager, String command, Map<String, Object> args) {
        RequestCommonCommand<Map<String, Object>> request = new RequestCommonCommand<>();
        request.command = command;
        request.args = args;
        // A false return from sendWebSocketMessage fails the test at once.
        assertTrue(manager.sendWebSocketMessage(new Gson().toJson(request)));
    }

    private static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        // Takes alternating keys and values, so args("lock", true) yields {lock=true}; an odd
        // count runs past the array end and throws.
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    @Test
    public void joinedUsersAreListedAndAnnounced() throws Exception {
        Recorder host = new Recorder();
        MeetingWebSocketManager hostSocket = join("u1", host);
        join("u2", new Recorder());
        // The host hears u2's arrival as a user update notification.
        await(() -> host.last(UserUpdateNotification.class) != null);
        assertEquals("u2", host.last(UserUpdateNotification.class).data.userID);

        send(hostSocket, "user.list.get", args());
        await(() -> host.last(UserListGetResponse.class) != null);
        assertEquals(2, host.last(UserListGetResponse.class).data.users.users.size());
    }

    @Test
    public void hostChangeAndMuteReachTheOtherUser() throws Exception {
        MeetingWebSocketManager hostSocket = join("u1", new Recorder());
        Recorder guest = new Recorder();
        join("u2", guest);

        // The host mutes u2, so the guest should get a mic switch notification with on set to
        // false.
        send(hostSocket, "rtc.user.mic.switch", args("on", false, "user_ids", Collections.singletonList("u2")));
        await(() -> guest.last(RTCUserSwitchNotification.class) != null);
        assertFalse(guest.last(RTCUserSwitchNotification.class).data.on);

        send(hostSocket, "meeting.host.set", args("host", "u2"));
        await(() -> guest.last(NotificationMeetingHostChanged.class) != null);
        assertEquals("u2", guest.last(NotificationMeetingHostChanged.class).data.newHostUserId);
    }

    @Test
    public void theApiHelpersCommandsReachTheOtherUser() throws Exception {
        // WebsocketApiHelper wraps the host's manager; its calls should produce the same
        // notifications as the raw commands in the previous test.
        WebsocketApiHelper api = new WebsocketApiHelper(join("u1", new Recorder()));
        Recorder guest = new Recorder();
        join("u2", guest);

        api.switchUsersMic("900100", false, "u1", Collections.singletonList("u2"));
        await(() -> guest.last(RTCUserSwitchNotification.class) != null);
        assertFalse(guest.last(RTCUserSwitchNotification.class).data.on);

        assertTrue(api.setMeetingHost("u2"));
        await(() -> guest.last(NotificationMeetingHostChanged.class) != null);
        assertEquals("u2", guest.last(NotificationMeetingHostChanged.class).data.newHostUserId);
        // A helper built on a null manager reports not connected instead of throwing.
        assertFalse(new WebsocketApiHelper(null).isConnected());
    }

    @Test
    public void storeFollowsTheMeeting() throws Exception {
        MeetingWebSocketManager hostSocket = join("u1", new Recorder());
        // Attaches the host socket to the singleton DataEngine, whose DataHelper store is then
        // updated from that socket's traffic.
        DataEngine.INSTANCE.attach(hostSocket);
        join("u2", new Recorder());
        DataHelper store = DataEngine.INSTANCE.getDataHelper();

        send(hostSocket, "user.list.get", args());
        // The store's combined user list reaches 2 once the list answer is parsed.
        await(() -> store.getCombUserList().size() == 2);

        // an invited user who has not joined yet is added to the invitees
        hostSocket.getDataParse().process("{\"type\":\"notification\",\"event\":\"unjoin.user.update\","
                + "\"data\":{\"action\":0,\"wps_user_id\":77,\"user\":{\"wps_user_id\":77,\"name\":\"Ann\"}}}");
        // The frame goes straight into the host socket's parser rather than through the server,
        // and the lookup is by the numeric id 77.
        await(() -> store.getUnjoinedUser(77L) != null && "Ann".equals(store.getUnjoinedUser(77L).getName()));

        send(hostSocket, "meeting.lock", args("lock", true));
        // Locking should flip the store's control state to locked; the nulls are checked because
        // the state fills in asynchronously.
        await(() -> {
            MeetingControlStateBus state = store.getMeetingControlSate();
            return state != null && state.getData() != null && state.getData().getLocked();
        });

        send(hostSocket, "meeting.host.set", args("host", "u2"));
        // The host change should reach the store's host value with user id u2.
        await(() -> {
            BaseUserBus host = store.getHostValue();
            return host != null && host.getData() != null && "u2".equals(host.getData().getUserId());
        });
    }

    @Test
    public void unknownCommandIsAnsweredThroughDefault() throws Exception {
        Recorder recorder = new Recorder();
        MeetingWebSocketManager socket = join("u1", recorder);
        send(socket, "no.such.command", args());
        // The server answers an unknown command with error code 404, which falls through to
        // onDefault.
        await(() -> recorder.heard.contains("other:no.such.command:404"));
    }

    @Test
    public void heartbeatIsAnswered() throws Exception {
        Recorder recorder = new Recorder();
        join("u1", recorder);
        // Advances the looper clock by one heartbeat interval so the ping goes out without waiting
        // in real time; the reply is recorded as pong.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MSocketHeartBeatHandler.INTERVAL));
        await(() -> recorder.heard.contains("pong"));
    }

    @Test
    public void serverCloseReconnects() throws Exception {
        Recorder recorder = new Recorder();
        MeetingWebSocketManager socket = join("u1", recorder);
        // The server cuts the connections for meeting 900100, so the client sees a close it did
        // not request.
        server.dropConnections("900100");
        await(() -> recorder.heard.contains("closed"));
        assertFalse(socket.isConnected());
        // Jumps the clock by the base reconnect delay so the first retry fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MeetingSocketEventHandler.RECONNECT_BASE_DELAY));
        // Reconnected means connected, with an open heard after the close.
        await(() -> socket.isConnected() && recorder.heard.lastIndexOf("open") > recorder.heard.indexOf("closed"));
    }

    @Test
    public void closedByTheAppStaysClosed() throws Exception {
        Recorder recorder = new Recorder();
        MeetingWebSocketManager socket = join("u1", recorder);
        // An app-initiated close: after a minute of looper time no reconnect has happened, the
        // manager is inactive and its callbacks are cleared.
        socket.closeWebSocket(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertFalse(socket.isConnected());
        assertFalse(socket.isActive());
        assertTrue(socket.getCallBacks().isEmpty());
    }

    @Test
    public void framesAreRoutedByType() throws Exception {
        Recorder recorder = new Recorder();
        MeetingWebSocketManager socket = join("u1", recorder);
        // Malformed JSON is fed first; the frames after it must still be parsed and routed.
        socket.getDataParse().process("{not json");
        socket.getDataParse().process("{\"type\":\"notification\",\"event\":\"no.such.event\"}");
        socket.getDataParse().process("{\"type\":\"request\",\"command\":\"device.ask\"}");
        // Routing follows the type field: notification to the notify adapter, request to the
        // request adapter, and common to the common adapter, where tv-device-info becomes a
        // TVDeviceInfoBean with device_id mapped to deviceId.
        socket.getDataParse().process("{\"type\":\"common\",\"command\":\"tv-device-info\",\"data\":{\"device_id\":\"tv1\"}}");
        await(() -> recorder.last(TVDeviceInfoBean.class) != null);
        assertEquals("tv1", recorder.last(TVDeviceInfoBean.class).data.deviceId);
        assertTrue(recorder.heard.contains("unknown:no.such.event"));
        assertTrue(recorder.heard.contains("request:device.ask"));
    }
}
