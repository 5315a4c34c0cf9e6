package cn.norvavio.yun.meetingsdk.ui.meeting.view.bottom.pad;

import static cn.norvavio.yun.meetingsdk.MeetingStandIns.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;

import androidx.fragment.app.Fragment;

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

import cn.norvavio.yun.meeting.common.bean.config.FunctionConfigManager;
import cn.norvavio.yun.meetingsdk.MeetingStandIns;
import cn.norvavio.yun.meetingsdk.imkit.service.ChatImServerService;
import cn.norvavio.yun.meetingsdk.ui.activity.MeetingActivity;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.engine.MeetingEngine;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.main.MeetingMainView;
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
/**
 * The pad bottom bar's chat button in a meeting with a chat (the IM stand-in, the chat service
 * bound as the system would): it counts the unread messages and opens the chat panel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class PadMeetingChatButtonTest {
    private static final String CODE = "100000783";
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
    private long chatId;

    @Before
    public void setUp() throws Exception {
        AppInitializer.getInstance(RuntimeEnvironment.getApplication()).initializeComponent(EntryInitializer.class);
        for (String[] field : new String[][]{{"sInstance"}, {"provider"}, {"jobManager"}, {"instance"}}) {
            Class<?> clazz = field[0].equals("sInstance") ? KIMCore.class
                    : field[0].equals("instance") ? CoreDatabase.class : KIMDependencies.class;
            Field f = clazz.getDeclaredField(field[0]);
            f.setAccessible(true);
            f.set(null, null);
        }
        ImServiceImpl.instance = null;
        FunctionConfigManager.getInstance().onClear();
        woa = new ImHttpServer(im);
        woa.start(18081);
        http = new MeetingHttpStandIn(MeetingStandIns.SESSION_KEY, 18083, 18085);
        sockets = new MeetingSocketServer().start(18084, 18085);
        me = MeetingStandIns.signIn("auth-1");
        hostId = MeetingStandIns.signIn("hostess");
        im.addUser(hostId);
        chatId = im.createChat("meeting " + CODE, 2, me, hostId);
        http.hostMeeting(CODE, "hostess");
        http.meetingChat(CODE, chatId, account -> im.addUser(String.valueOf(account)));
        sockets.setChat(CODE, chatId);
        sockets.account("auth-1", Long.parseLong(me));
        host = new OkHttpClient().newWebSocket(new Request.Builder().url(sockets.url(CODE, "hostess", Long.parseLong(hostId))).build(),
                new WebSocketListener() {
                });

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
        MeetingStandIns.leaveMeeting(activity);
        if (controller != null) controller.pause().stop().destroy();
        if (service != null) service.unbind().destroy();
        FunctionConfigManager.getInstance().onClear();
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
        activity.showFragment(1, "http://127.0.0.1:18084/office/meeting/" + CODE + "?microphone=0&speaker=1&camera=0");
        waitFor(() -> meeting() != null && meeting().getEngine() != null && meeting().getMeetingData().isInMeeting());
        return meeting();
    }

    private MeetingBottomPadView bar() {
        for (Fragment child : meeting().getChildFragmentManager().getFragments()) {
            if (child instanceof MeetingBottomPadView) return (MeetingBottomPadView) child;
        }
        return null;
    }

    @Test
    public void theChatButtonCountsUnreadMessagesAndOpensTheChat() throws Exception {
        im.post(chatId, hostId, "welcome");
        MeetingMainView meeting = join();
        waitFor(() -> meeting.getEngine().getIMCtrl().isReady() && bar() != null && bar().getMenuItemView(209) != null
                && bar().getMenuItemView(209).getVisibility() == View.VISIBLE
                && "1".equals(bar().getMenuItemView(209).redNumView.getText().toString()));
        bar().getMenuItemView(209).performClick();
        waitFor(() -> meeting().getChildFragmentManager().findFragmentByTag(MeetingEngine.CHAT_PANEL_TAG) != null
                && meeting().getChildFragmentManager().findFragmentByTag(MeetingEngine.CHAT_PANEL_TAG).isResumed());
        waitFor(() -> bar().getMenuItemView(209).redNumView.getVisibility() != View.VISIBLE);
    }
}
