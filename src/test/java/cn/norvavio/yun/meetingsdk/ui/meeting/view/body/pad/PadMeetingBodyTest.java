package cn.norvavio.yun.meetingsdk.ui.meeting.view.body.pad;

import static cn.norvavio.yun.meetingsdk.MeetingStandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.norvavio.yun.meeting.common.bean.bus.CombUser;
import cn.norvavio.yun.meeting.common.data.engine.DataEngine;
import cn.norvavio.yun.meeting.common.view.widget.expose.ExposeItemViewManager;
import cn.norvavio.yun.meetingbase.common.recycler.IRecyclerItemType;
import cn.norvavio.yun.meetingsdk.MeetingStandIns;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.ui.activity.MeetingActivity;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.main.MeetingMainView;
import cn.norvavio.yun.meetingsdk.ui.viewmodel.MeetingViewLayoutViewModel;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import stubs.meeting.MeetingHttpStandIn;
import stubs.meeting.MeetingSocketServer;

/** The pad meeting screen's body (the member grid and the big member view), in a meeting another account hosts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class PadMeetingBodyTest {
    /**
     * Meeting code passed to hostMeeting, to the host's socket address and to the page address;
     * all three must match for the client to reach the hosted meeting.
     */
    private static final String CODE = "100000781";
    private MeetingHttpStandIn http;
    private MeetingSocketServer sockets;
    private WebSocket host;
    private org.robolectric.android.controller.ActivityController<MeetingActivity> controller;
    private MeetingActivity activity;

    @Before
    public void setUp() throws Exception {
        http = new MeetingHttpStandIn(MeetingStandIns.SESSION_KEY, 18083, 18085);
        // The socket server listens on 18084, the same port as the page address given to
        // showFragment below.
        sockets = new MeetingSocketServer().start(18084, 18085);
        // Registers the meeting with hostess as its host; this must happen before the client asks
        // to join.
        http.hostMeeting(CODE, "hostess");
        // The listener overrides nothing, so messages sent to the host are ignored. The open
        // socket keeps hostess present, which makes the grid count of two reachable.
        host = new OkHttpClient().newWebSocket(new Request.Builder().url(sockets.url(CODE, "hostess")).build(), new WebSocketListener() {
        });
        controller = MeetingStandIns.meetingScreen();
        activity = controller.get();
        activity.showFragment(1, "http://127.0.0.1:18084/office/meeting/" + CODE + "?microphone=1&speaker=1&camera=0");
        // The conditions are chained so that each getter runs only after the one before it is
        // known to be non-null. Every test therefore starts with both tiles in the adapter.
        waitFor(() -> meeting() != null && meeting().getEngine() != null
                && meeting().getMeetingData().isInMeeting() && meeting().getMeetingData().isJoinChannel()
                && body() != null && body().memberGridAdapter2 != null && body().memberGridAdapter2.getItemCount() == 2);
    }

    @After
    public void tearDown() throws Exception {
        // Runs while the servers are still up; the sockets and servers are closed only after the
        // activity is destroyed.
        MeetingStandIns.leaveMeeting(activity);
        if (controller != null) controller.pause().stop().destroy();
        if (host != null) host.close(1000, null);
        if (sockets != null) sockets.close();
        if (http != null) http.stop();
    }

    private MeetingMainView meeting() {
        return (MeetingMainView) activity.getSupportFragmentManager().findFragmentByTag(MeetingMainView.class.getName());
    }

    private MeetingBodyPadView body() {
        // Walks the meeting fragment's child fragments and returns null if no body fragment is
        // attached yet; meeting() must already be non-null here.
        for (Fragment child : meeting().getChildFragmentManager().getFragments()) {
            if (child instanceof MeetingBodyPadView) return (MeetingBodyPadView) child;
        }
        return null;
    }

    private int hostPosition() {
        // With two tiles, one has the local user's key and the other is the host's. This returns
        // the first CombUser whose key differs from the local one, skips items of any other type,
        // and fails if none is found.
        String local = DataEngine.INSTANCE.getDataHelper().getLocalCombUserUniqueKey();
        for (int i = 0; i < body().memberGridAdapter2.getItemCount(); i++) {
            IRecyclerItemType item = body().memberGridAdapter2.getItem(i);
            if (item instanceof CombUser && !local.equals(((CombUser) item).getCombUserUniqueKey())) return i;
        }
        throw new AssertionError("no host tile");
    }

    @Test
    public void theGridShowsTheHostAndThisClient() throws Exception {
        View grid = body().getView().findViewById(R.id.rv_member_grid);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // The tile found by key must carry the host's name, which shows that the grid holds a
        // member other than this client.
        assertEquals("hostess", ((CombUser) body().memberGridAdapter2.getItem(hostPosition())).getName());
    }

    @Test
    public void theMeetingOpensInTheContentAndVideoLayout() throws Exception {
        // No layout is set first, so this checks the mode the body starts in.
        waitFor(() -> body().isMixedLayoutMode());
    }

    @Test
    public void theVideoLayoutShowsBothMembersInTwoColumns() throws Exception {
        // The mode change takes effect asynchronously, so the wait below checks both the mode flag
        // and the grid's span count of 2.
        body().postViewLayoutMode(MeetingViewLayoutViewModel.ONLY_VIDEO_MODE);
        RecyclerView grid = body().getView().findViewById(R.id.rv_member_grid);
        waitFor(() -> body().isVideoLayoutMode() && ((GridLayoutManager) grid.getLayoutManager()).getSpanCount() == 2);
        // The video layout reuses the same adapter instance rather than a new one.
        assertEquals(body().memberGridAdapter2, grid.getAdapter());
    }

    @Test
    public void tappingAMemberInTheVideoLayoutShowsItBig() throws Exception {
        body().postViewLayoutMode(MeetingViewLayoutViewModel.ONLY_VIDEO_MODE);
        waitFor(() -> body().isVideoLayoutMode());
        // Clicks the host's tile by index; the wait then needs the big view shown with the host's
        // name.
        body().onItemClickPosition(hostPosition());
        waitFor(() -> body().getUserStatusBarBigView().getContainer().getVisibility() == View.VISIBLE
                && "hostess".equals(((TextView) body().getUserStatusBarBigView().getContainer()
                .findViewById(R.id.tv_big_user_name)).getText().toString()));
        // Checks the tag the back icon carries, which holds the View.VISIBLE constant, not the
        // view's visibility.
        assertEquals(View.VISIBLE, body().getView().findViewById(R.id.iv_mode_back).getTag());
    }

    @Test
    public void theMembersTheGridShowsAreSubscribed() throws Exception {
        String hostKey = ((CombUser) body().memberGridAdapter2.getItem(hostPosition())).getCombUserUniqueKey();
        // the subscription waits out a short settling time on the main looper's clock
        waitFor(() -> {
            // Each poll moves the main looper clock on by 250 ms and runs the tasks that fall due,
            // so repeated polls add up until the delay has passed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return ExposeItemViewManager.getInstance().isUserVisible(hostKey);
        });
        assertTrue(ExposeItemViewManager.getInstance().isUserVisible(hostKey));
    }
}
