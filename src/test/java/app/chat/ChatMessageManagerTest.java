/*
 * Checks how ChatMessageManager builds the chat list and how ChatUserManager fills in names. Two
 * sockets join a local socket server as meeting members, and the first one is attached to
 * DataEngine so the member list and meeting info land in the shared DataHelper. A list of messages
 * with a duplicate and out of time order then goes through addMessages, sortMessages and
 * insertTimeSeparators, in that order. The rows are checked for side, name and time separators.
 * The sender ids that are not known are then looked up over HTTP, and the names are written back
 * with updateUserInfo.
 */
package app.chat;

import static cn.norvavio.yun.meetingsdk.MeetingStandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.chat.manager.ChatMessageManager;
import app.chat.manager.ChatUserManager;
import cn.norvavio.yun.meeting.common.bean.server.request.RequestCommonCommand;
import cn.norvavio.yun.meeting.common.data.DataHelper;
import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meeting.common.net.socket.MeetingWebSocketManager;
import cn.norvavio.yun.meeting.common.net.socket.SocketInitParams;
import cn.norvavio.yun.meeting.common.net.socket.callback.MeetingSocketCallBackAdapter;
import cn.norvavio.yun.meetingbase.bean.chat.ChatMessageBean;
import cn.norvavio.yun.meetingbase.common.iInterface.NotifyCallback;
import cn.norvavio.yun.meetingsdk.MeetingStandIns;
import cn.norvavio.yun.meetingsdk.bean.im.ChatMessage;
import cn.norvavio.yun.meetingsdk.net.ApiServer;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.data.MeetingData;
import stubs.meeting.MeetingHttpStandIn;
import stubs.meeting.MeetingSocketServer;

/** The meeting chat list: members from the meeting state store, other senders from the meeting server. */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageManagerTest {
    private MeetingHttpStandIn http;
    private MeetingSocketServer socketServer;
    /**
     * Every socket opened by join is kept here, so tearDown can force-close it before the socket
     * server and HTTP service are stopped.
     */
    private final List<MeetingWebSocketManager> sockets = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        http = MeetingStandIns.start();
        socketServer = new MeetingSocketServer().start();
    }

    @After
    public void tearDown() throws Exception {
        for (MeetingWebSocketManager socket : sockets) socket.forceCloseWebSocket();
        socketServer.close();
        http.stop();
    }

    /**
     * Opens a socket to the local socket server for meeting "900200" as the given user and wps id,
     * and blocks until it reports connected.
     */
    private MeetingWebSocketManager join(String user, long wpsUserId) throws Exception {
        MeetingWebSocketManager socket = new MeetingWebSocketManager(new SocketInitParams());
        sockets.add(socket);
        socket.createWebSocket(socketServer.url("900200", user, wpsUserId), new MeetingSocketCallBackAdapter() {
        });
        waitFor(socket::isConnected);
        return socket;
    }

    /**
     * Only the command field is set; the request is serialized with Gson and sent over the socket
     * as text.
     */
    private static void send(MeetingWebSocketManager socket, String command) {
        RequestCommonCommand<Object> request = new RequestCommonCommand<>();
        request.command = command;
        socket.sendWebSocketMessage(new com.google.gson.Gson().toJson(request));
    }

    private static ChatMessage message(String id, String sender, long time) {
        ChatMessage message = new ChatMessage();
        message.setMessageId(id);
        message.setSenderUserId(sender);
        message.setTargetId("chat-1");
        message.setContent("text " + id);
        message.setSentTime(time);
        return message;
    }

    @Test
    public void messagesAreDedupedSortedStampedAndNamed() throws Exception {
        // The user lookup at the end goes through ApiServer, so ApiServer is given the signed-in
        // session id first.
        ApiServer.getInstance().setWpsSid(MeetingStandIns.loggedInSid(RuntimeEnvironment.getApplication()));
        String carol = MeetingStandIns.signIn("carol");
        MeetingWebSocketManager me = join("u1", 1001);
        // Attaching before the commands are sent lets the replies to user.list.get and
        // meeting.get.info fill the shared DataHelper.
        DataEngine.INSTANCE.attach(me);
        join("u2", 1002);
        send(me, "user.list.get");
        send(me, "meeting.get.info");
        DataHelper store = DataEngine.INSTANCE.getDataHelper();
        // The manager can only tell own, member and unknown senders apart once the store holds
        // both members (u1 and u2) and local wps id 1001.
        waitFor(() -> store.getCombUserList().size() == 2 && store.getLocalWpsUserId() == 1001);

        long t0 = 1_700_000_000_000L;
        ChatMessageManager manager = new ChatMessageManager(new MeetingData());
        // m1 is given twice with the same time, so one copy must be dropped, and the list is also
        // out of time order.
        manager.addMessages(Arrays.asList(
                message("m3", carol, t0 + 7 * 60_000),
                message("m2", "1001", t0 + 6 * 60_000),
                message("m1", "1002", t0),
                message("m1", "1002", t0)));
        manager.sortMessages();
        // After sorting, the order is m1 (t0), m2 (t0 + 6 min), m3 (t0 + 7 min). A separator goes
        // before m1 and before m2, but not before m3, which comes only one minute after m2.
        manager.insertTimeSeparators("chat-1");

        List<String> shown = new ArrayList<>();
        for (ChatMessageBean bean : manager.getMessages()) {
            // Separator rows have no sendID and show their content, the formatted time; message
            // rows show the sender's nickname.
            shown.add(bean.messageType + ":" + (bean.sendID == null ? bean.content : bean.nickName));
        }
        // 1002 is member u2 and shows on the left. 1001 is the local user and shows on the right
        // with the fixed own label. Carol is not in the meeting, so her name is still null.
        assertEquals(Arrays.asList("CENTER:" + time(t0), "LEFT:u2", "CENTER:" + time(t0 + 6 * 60_000),
                "RIGHT:我", "LEFT:null"), shown);

        boolean[] fetched = new boolean[1];
        ChatUserManager users = new ChatUserManager();
        // The sender ids go to the server lookup; the callback only sets a flag on success, and
        // waitFor polls that flag.
        users.fetchUsers(manager.getSenderIds(), new NotifyCallback<String>() {
            @Override
            public void success(String msg) {
                fetched[0] = true;
            }

            @Override
            public void failed(String msg) {
            }
        });
        waitFor(() -> fetched[0]);
        manager.updateUserInfo(users);
        // Row 4 is m3, carol's message, which now carries the name the server returned.
        assertEquals("carol", manager.getMessages().get(4).nickName);
        // 1002 is not among the fetched users.
        assertNull(users.getUser("1002"));
    }

    /**
     * Formats as HH:mm in the default time zone, the form the separator rows are expected to show.
     */
    private static String time(long t) {
        return new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date(t));
    }
}
