/*
 * Runs the meeting's chat end to end under Robolectric against three local servers: an IM HTTP
 * server that holds the chat, the meeting HTTP server and a meeting socket server. setUp resets
 * the IM SDK's static singletons by reflection and creates a chat with this client and the host as
 * members. It then tells both meeting servers which chat belongs to the meeting, connects the
 * host's socket, binds ChatImServerService by hand and launches MeetingActivity. Each test joins
 * through showFragment type 1. It then checks the engine's IM control, the phone pager's chat tab,
 * the pad bottom bar's chat button or the chat panel's list, and posts host messages straight into
 * the IM state. tearDown leaves the meeting and closes everything in roughly the reverse order of
 * setup.
 */
package cn.norvavio.yun.meetingsdk.ui.meeting.chat;

import static cn.norvavio.yun.meetingsdk.MeetingStandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import androidx.startup.AppInitializer;

import com.norvavio.woa.sdk.entry.EntryInitializer;
import com.velberia.kim.core.KIMDependencies;
import com.velberia.kim.core.api.KIMCore;
import com.velberia.kim.core.db.CoreDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.chat.callback.AbstractChatMessageCallback;
import app.chat.callback.ConnectStatusListener;
import app.chat.callback.ReceivedMessageListener;
import app.chat.callback.ResultCallback;
import cn.norvavio.yun.meeting.common.bean.config.FunctionConfigManager;
import cn.norvavio.yun.meetingbase.bean.chat.ChatMessageBean;
import cn.norvavio.yun.meetingsdk.MeetingStandIns;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.bean.im.ChatMessage;
import cn.norvavio.yun.meetingsdk.imkit.service.ChatImServerService;
import cn.norvavio.yun.meetingsdk.ui.activity.MeetingActivity;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.imchat.IMeetingIMCtrl;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.ctrl.imchat.IMeetingIMCtrlCallBack;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.MeetingEngine;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.pad.MeetingBottomPadView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.main.MeetingMainView;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.main.phone.MeetingPhoneViewManager;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.manager.PageManager;
import im.ImServiceImpl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import stubs.im.ImHttpServer;
import stubs.meeting.MeetingHttpStandIn;
import stubs.meeting.MeetingSocketServer;

/**
 * The meeting's chat: this client and the host are members of the meeting's IM chat on the IM
 * stand-in; the meeting server hands out the chat room, and the engine's IM control talks to the
 * chat service (ChatImServerService), which the test binds as the system would.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingChatTest {
    /**
     * Access code shared by the join URL, the hosted meeting, the chat's name and the socket
     * server's chat mapping.
     */
    private static final String CODE = "100000888";
    /**
     * In-memory state of the IM server. Tests post the host's messages into it and read the stored
     * texts from it directly, without going through a client.
     */
    private final ImHttpServer.State im = new ImHttpServer.State();
    private ImHttpServer woa;
    private MeetingHttpStandIn http;
    private MeetingSocketServer sockets;
    private WebSocket host;
    private ServiceController<ChatImServerService> service;
    private ActivityController<MeetingActivity> controller;
    private MeetingActivity activity;
    private String me;
    private String hostId;
    /**
     * Id of the chat created in setUp; the HTTP and socket servers both map CODE to it.
     */
    private long chatId;

    @Before
    public void setUp() throws Exception {
        // Initializes the SDK entry component through androidx startup before the IM singletons
        // below are reset.
        AppInitializer.getInstance(RuntimeEnvironment.getApplication()).initializeComponent(EntryInitializer.class);
        // Sets four static fields to null so each test builds a fresh IM core: sInstance on
        // KIMCore, instance on CoreDatabase, and provider and jobManager on KIMDependencies. The
        // fields are static, so set takes null as its target object.
        for (String[] field : new String[][]{{"sInstance"}, {"provider"}, {"jobManager"}, {"instance"}}) {
            Class<?> clazz = field[0].equals("sInstance") ? KIMCore.class
                    : field[0].equals("instance") ? CoreDatabase.class : KIMDependencies.class;
            Field f = clazz.getDeclaredField(field[0]);
            f.setAccessible(true);
            f.set(null, null);
        }
        // Same reset for the IM service implementation's shared instance.
        ImServiceImpl.instance = null;
        // Clears the function config, including any black list that
        // chatTurnedOffByTheHostAppShowsNoChat adds; tearDown clears it again after the test.
        FunctionConfigManager.getInstance().onClear();
        woa = new ImHttpServer(im);
        woa.start(18081);
        // The last port, 18085, is also one of the two ports the socket server opens next.
        http = new MeetingHttpStandIn(MeetingStandIns.SESSION_KEY, 18083, 18085);
        sockets = new MeetingSocketServer().start(18084, 18085);
        // signIn returns each account's id as a string. The chat, the IM users and the socket
        // server also use these ids as numbers.
        me = MeetingStandIns.signIn("auth-1");
        hostId = MeetingStandIns.signIn("hostess");
        im.addUser(hostId);
        // Creates a chat of type 2 named after the access code, with both accounts as its members.
        chatId = im.createChat("meeting " + CODE, 2, me, hostId);
        http.hostMeeting(CODE, "hostess");
        // Whenever the meeting server hands out this chat, it also registers the requesting
        // account as an IM user.
        http.meetingChat(CODE, chatId, account -> im.addUser(String.valueOf(account)));
        sockets.setChat(CODE, chatId);
        sockets.account("auth-1", Long.parseLong(me));
        // Opens the host's own socket into the meeting; the empty listener ignores every event.
        host = new OkHttpClient().newWebSocket(new Request.Builder().url(sockets.url(CODE, "hostess", Long.parseLong(hostId))).build(),
                new WebSocketListener() {
                });

        // Robolectric does not start bound services by itself. The service is created, its binder
        // is taken from onBind, and it is registered so that the app's bindService with this
        // intent receives it.
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), ChatImServerService.class);
        service = Robolectric.buildService(ChatImServerService.class, bind).create();
        IBinder binder = service.get().onBind(bind);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(RuntimeEnvironment.getApplication(), ChatImServerService.class), binder);

        String sid = MeetingStandIns.loggedInSid(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        controller = Robolectric.buildActivity(MeetingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MeetingActivity.class).putExtra("INTENT_KEY_WPSSID", sid)).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        // Leaves the meeting while the activity still exists, before the controller destroys it.
        MeetingStandIns.leaveMeeting(activity);
        if (controller != null) controller.pause().stop().destroy();
        // Unbinds, then destroys, mirroring the create and bind in setUp.
        if (service != null) service.unbind().destroy();
        FunctionConfigManager.getInstance().onClear();
        // Status 1000 is a normal WebSocket closure.
        if (host != null) host.close(1000, null);
        if (sockets != null) sockets.close();
        if (http != null) http.stop();
        if (woa != null) woa.close();
    }

    private MeetingMainView meeting() {
        return (MeetingMainView) activity.getSupportFragmentManager().findFragmentByTag(MeetingMainView.class.getName());
    }

    /** Opens the meeting (type 1) and waits until this client is in it. */
    private MeetingMainView join() throws Exception {
        // Opens the meeting in the screen that the URL's query parameters set: microphone=0,
        // speaker=1, camera=0.
        activity.showFragment(1, "http://127.0.0.1:18084/office/meeting/" + CODE + "?microphone=0&speaker=1&camera=0");
        // The client counts as joined only once the engine exists and the meeting data reports
        // that it is in the meeting.
        waitFor(() -> meeting() != null && meeting().getEngine() != null && meeting().getMeetingData().isInMeeting());
        return meeting();
    }

    /**
     * Skips CENTER-positioned entries, which leaves sent and received messages as "nickname:
     * content", for example "hostess: welcome".
     */
    private static List<String> texts(IMeetingIMCtrl chat) {
        List<String> texts = new ArrayList<>();
        for (ChatMessageBean bean : chat.getMessageList()) {
            if (bean.messageType != ChatMessageBean.MsgPositionType.CENTER) {
                texts.add(bean.nickName + ": " + bean.content);
            }
        }
        return texts;
    }

    /** A listener of the IM control as the meeting's views register them. */
    static final class Listener implements IMeetingIMCtrlCallBack {
        final List<Integer> unread = new CopyOnWriteArrayList<>();
        final List<String> received = new CopyOnWriteArrayList<>();
        final List<String> sent = new CopyOnWriteArrayList<>();

        @Override
        public void getUserInfoSuccess() {
        }

        @Override
        public ResultCallback<Integer> getLoadUnReadNumCallback() {
            return new ResultCallback<Integer>() {
                @Override
                public void onError(int errorCode) {
                }

                @Override
                public void onSuccess(Integer result) {
                    unread.add(result);
                }
            };
        }

        @Override
        public ConnectStatusListener getConnectionStatusListener() {
            // Gives no connection status listener.
            return null;
        }

        @Override
        public AbstractChatMessageCallback getISendMessageCallback() {
            return new AbstractChatMessageCallback() {
                @Override
                public void onSuccess(ChatMessage chatMessage) {
                    sent.add(chatMessage.getContent());
                }
            };
        }

        @Override
        public ReceivedMessageListener getOnReceiveMessageListener() {
            return (message, left) -> received.add(message.getContent());
        }
    }

    @Test
    public void theEngineChatsThroughTheChatService() throws Exception {
        // Posted before joining, so the chat history already holds one message when the control
        // loads it.
        im.post(chatId, hostId, "welcome");
        MeetingMainView meeting = join();
        Listener listener = new Listener();
        meeting.getEngine().registerMeetingIMCtrlCallBacks(listener);
        IMeetingIMCtrl chat = meeting.getEngine().getIMCtrl();
        waitFor(chat::isReady);
        waitFor(() -> texts(chat).contains("hostess: welcome"));

        im.post(chatId, hostId, "hi there");
        // Unread reaches 2, counting welcome and "hi there". Only "hi there" reaches the receive
        // listener, so that listener sees messages that arrive after it is registered, not the
        // loaded history.
        waitFor(() -> texts(chat).contains("hostess: hi there") && listener.unread.contains(2));
        assertEquals("[hi there]", listener.received.toString());
        assertEquals(2, (int) meeting.getEngine().getDataRepository().getChatUnreadCount().getValue());

        // Clearing must bring the data repository's count down to 0.
        chat.clearAllUnReadCount();
        waitFor(() -> meeting.getEngine().getDataRepository().getChatUnreadCount().getValue() == 0);

        chat.sendMessageToGroup("hello");
        // After sending, the control lists three messages: welcome, "hi there" and "hello".
        waitFor(() -> listener.sent.contains("hello") && texts(chat).size() == 3);
        // The server stores the message under this client's id, as "id: hello"; the list of stored
        // texts serves as the failure message.
        assertTrue(im.texts(chatId).toString(), im.texts(chatId).contains(me + ": hello"));
    }

    /** On a phone the chat is a tab of the meeting's pager, whose red number counts the unread messages. */
    @Test
    public void aPhoneCountsUnreadMessagesOnTheChatTab() throws Exception {
        im.post(chatId, hostId, "welcome");
        MeetingMainView meeting = join();
        // Runs without qualifiers, the phone layout, so the meeting's view manager is the phone
        // one with a pager.
        waitFor(() -> meeting.getEngine().getIMCtrl() != null && meeting.getEngine().getIMCtrl().isReady());
        PageManager pages = ((MeetingPhoneViewManager) meeting.meetingViewManager).getPageManager();
        waitFor(() -> chatTab(pages) != null);
        im.post(chatId, hostId, "are you there");
        // Two unread messages: the welcome loaded at join and "are you there" posted after.
        waitFor(() -> chatTab(pages).getUnReadNum() == 2);
    }

    /**
     * Returns null until the pager holds a tab with the CHAT_FRAGMENT code.
     */
    private static PageManager.TabFragmentNode<?> chatTab(PageManager pages) {
        for (PageManager.TabFragmentNode<?> tab : pages.getTabFragmentList()) {
            if (tab.getCode() == PageManager.CHAT_FRAGMENT) return tab;
        }
        return null;
    }

    private Fragment panel() {
        // The chat panel is a child of the meeting view under CHAT_PANEL_TAG; this is null while
        // the panel is closed.
        return meeting().getChildFragmentManager().findFragmentByTag(MeetingEngine.CHAT_PANEL_TAG);
    }

    /** The chat panel's message rows as shown: "name: text", or "me: text" for this client's own. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Reads only the rows the RecyclerView has laid out as children.
        RecyclerView list = panel().getView().findViewById(R.id.chat_recycle_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView content = row.findViewById(R.id.tv_chat_content);
            // Rows with no content view are skipped.
            if (content != null) {
                TextView name = row.findViewById(R.id.tv_chat_name);
                // A hidden name marks this client's own message, which is shown as "me", for
                // example "me: hello all".
                rows.add((name.getVisibility() == View.VISIBLE ? name.getText() : "me") + ": " + content.getText());
            }
        }
        return rows;
    }

    /**
     * On timeout, the error is thrown again with the shown rows and the server's stored texts, to
     * show where the message was lost.
     */
    private void seeRow(String row) throws InterruptedException {
        try {
            waitFor(() -> rows().contains(row));
        } catch (AssertionError e) {
            throw new AssertionError("no row " + row + " in " + rows() + ", server has " + im.texts(chatId));
        }
    }

    private void type(String text) {
        EditText input = panel().getView().findViewById(R.id.input_et);
        input.setText(text);
        // Runs the main looper so the input's handlers finish before the next send, close or
        // check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(String text) {
        type(text);
        panel().getView().findViewById(R.id.send_msg_bt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int unread(MeetingMainView meeting) {
        Integer count = meeting.getEngine().getDataRepository().getChatUnreadCount().getValue();
        // Returns -1 while the count has no value yet, so a wait for 0 does not pass on null.
        return count == null ? -1 : count;
    }

    /** A pad opens the chat from its bottom bar's chat button (engine showChatRoomFragment). */
    private MeetingMainView openChat() throws Exception {
        im.post(chatId, hostId, "welcome");
        MeetingMainView meeting = join();
        // Waits until the control is ready and its loaded history holds exactly the welcome.
        waitFor(() -> meeting.getEngine().getIMCtrl().isReady() && texts(meeting.getEngine().getIMCtrl()).size() == 1);
        // Opens the panel the way the pad's chat button does.
        meeting.getEngine().showChatRoomFragment();
        waitFor(() -> panel() != null && panel().isResumed() && rows().contains("hostess: welcome"));
        return meeting;
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void theChatPanelSendsReceivesKeepsTheDraftAndCountsUnread() throws Exception {
        MeetingMainView meeting = openChat();
        // The first entry in the list is a CENTER notice, not a message.
        assertEquals(ChatMessageBean.MsgPositionType.CENTER, meeting.getEngine().getIMCtrl().getMessageList().get(0).messageType);
        // The welcome stops counting as unread once the panel is open.
        waitFor(() -> unread(meeting) == 0);

        send("hello all");
        seeRow("me: hello all");
        assertTrue(im.texts(chatId).contains(me + ": hello all"));

        im.post(chatId, hostId, "hi back");
        seeRow("hostess: hi back");
        // A message that arrives while the panel is open keeps unread at 0.
        waitFor(() -> unread(meeting) == 0);

        // Types without sending, then closes the panel; the draft must come back when the panel
        // reopens.
        type("half a thought");
        meeting.getEngine().dismissFragment(MeetingEngine.CHAT_PANEL_TAG);
        waitFor(() -> panel() == null);
        im.post(chatId, hostId, "are you there");
        // With the panel closed, the new host message raises unread to 1.
        waitFor(() -> unread(meeting) == 1);

        meeting.getEngine().showChatRoomFragment();
        waitFor(() -> panel() != null && panel().isResumed() && rows().contains("hostess: are you there"));
        waitFor(() -> "half a thought".equals(((EditText) panel().getView().findViewById(R.id.input_et)).getText().toString()));
        // Reopening the panel marks the waiting message as read.
        waitFor(() -> unread(meeting) == 0);
    }

    @Test
    public void anEmptyMessageIsNotSent() throws Exception {
        MeetingMainView meeting = openChat();
        // Text of only spaces is not sent. The server ends with just the welcome and the later
        // message, and the control lists 2 messages.
        send("   ");
        send("now with words");
        seeRow("me: now with words");
        assertEquals("[" + hostId + ": welcome, " + me + ": now with words]", im.texts(chatId).toString());
        assertEquals(2, texts(meeting.getEngine().getIMCtrl()).size());
    }

    @Test
    public void aSendTheImServerRefusesShowsOnceItWentThrough() throws Exception {
        openChat();
        // The IM server refuses the next single send. The row still shows, and the server ends up
        // holding the text exactly once.
        im.failNextSends(1);
        send("second try");
        seeRow("me: second try");
        assertEquals("[" + hostId + ": welcome, " + me + ": second try]", im.texts(chatId).toString());
    }

    @Test
    public void chatTurnedOffByTheHostAppShowsNoChat() throws Exception {
        FunctionConfigManager.getInstance().addFuncToBlackList(FunctionConfigManager.FUNCTION_CHAT);
        MeetingMainView meeting = join();
        // The meeting itself still offers chat; only the black list set above must keep it off.
        waitFor(() -> meeting.getMeetingData().hasChatFunc());
        // Lets background work run for about a second (100 × 10 ms) with the main looper kept
        // idle, so any late chat setup has had time to happen before the checks.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        meeting.getEngine().showChatRoomFragment();
        shadowOf(Looper.getMainLooper()).idle();
        // Opening chat does nothing here: no panel appears, the control is not ready and no
        // callback is registered on the service.
        assertEquals(null, panel());
        assertFalse(meeting.getEngine().getIMCtrl().isReady());
        assertEquals(0, service.get().getRemoteCallbacks().getRegisteredCallbackCount());
    }

    /**
     * Returns the first MeetingBottomPadView among the meeting's child fragments, or null if there
     * is none.
     */
    private MeetingBottomPadView padBar() {
        for (Fragment child : meeting().getChildFragmentManager().getFragments()) {
            if (child instanceof MeetingBottomPadView) return (MeetingBottomPadView) child;
        }
        return null;
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void thePadChatButtonCountsUnreadMessagesAndOpensTheChat() throws Exception {
        im.post(chatId, hostId, "welcome");
        MeetingMainView meeting = join();
        // Menu item 209 is the button this test clicks to open the panel. It must be visible and
        // its red number must read "1" for the welcome.
        waitFor(() -> meeting.getEngine().getIMCtrl().isReady() && padBar() != null && padBar().getMenuItemView(209) != null
                && padBar().getMenuItemView(209).getVisibility() == View.VISIBLE
                && "1".equals(padBar().getMenuItemView(209).redNumView.getText().toString()));
        padBar().getMenuItemView(209).performClick();
        waitFor(() -> panel() != null && panel().isResumed());
        // Once the panel is open, the red number is no longer visible.
        waitFor(() -> padBar().getMenuItemView(209).redNumView.getVisibility() != View.VISIBLE);
    }
}
