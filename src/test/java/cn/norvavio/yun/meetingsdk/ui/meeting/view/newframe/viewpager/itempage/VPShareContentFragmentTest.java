package cn.norvavio.yun.meetingsdk.ui.meeting.view.newframe.viewpager.itempage;

import static cn.norvavio.yun.meetingsdk.MeetingStandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import cn.norvavio.yun.meetingsdk.MeetingStandIns;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.ui.activity.MeetingActivity;
import cn.norvavio.yun.meetingsdk.ui.meeting.manager.viewmodel.panel.DocPermissionViewModel;
import cn.norvavio.yun.meetingsdk.ui.meeting.view.main.MeetingMainView;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import stubs.meeting.MeetingHttpStandIn;
import stubs.meeting.MeetingSocketServer;

/** The phone meeting pager's share page, in a meeting another account hosts on the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class VPShareContentFragmentTest {
    private static final String CODE = "100000556";
    private static final long FILE_ID = 7;
    private MeetingHttpStandIn http;
    private MeetingSocketServer sockets;
    private WebSocket host;
    private MeetingActivity activity;
    private org.robolectric.android.controller.ActivityController<MeetingActivity> controller;

    @Before
    public void setUp() throws Exception {
        http = new MeetingHttpStandIn(MeetingStandIns.SESSION_KEY, 18083, 18085);
        sockets = new MeetingSocketServer().start(18084, 18085);
        sockets.documents(http::document);
        http.hostMeeting(CODE, "hostess");
        http.addDocument(FILE_ID, "plan.docx", "hostess");
        // The host account joins over a plain WebSocket with an empty listener, because the tests
        // only send commands as the host and never read replies.
        host = new OkHttpClient().newWebSocket(new Request.Builder().url(sockets.url(CODE, "hostess")).build(), new WebSocketListener() {
        });
        controller = MeetingStandIns.meetingScreen();
        activity = controller.get();
        activity.showFragment(1, "http://127.0.0.1:18084/office/meeting/" + CODE + "?microphone=1&speaker=1&camera=0");
        // Blocks until the meeting fragment exists and its engine reports both in-meeting and
        // joined-channel, so that host commands sent by a test do not race the guest's join.
        waitFor(() -> meeting() != null && meeting().getEngine() != null
                && meeting().getMeetingData().isInMeeting() && meeting().getMeetingData().isJoinChannel());
    }

    @After
    public void tearDown() throws Exception {
        // Leaves the meeting while the activity still exists, then drives the activity through its
        // lifecycle to destruction, closes the host socket with the normal close code 1000, and
        // stops the servers last.
        MeetingStandIns.leaveMeeting(activity);
        if (controller != null) controller.pause().stop().destroy();
        if (host != null) host.close(1000, null);
        if (sockets != null) sockets.close();
        if (http != null) http.stop();
    }

    private MeetingMainView meeting() {
        return (MeetingMainView) activity.getSupportFragmentManager().findFragmentByTag(MeetingMainView.class.getName());
    }

    /**
     * Searches a fragment manager depth-first, recursing into the child managers of added
     * fragments, and returns the first VPShareContentFragment or null. Fragments that are not
     * added are not descended into, because their child manager is not usable before they are
     * attached.
     */
    private static VPShareContentFragment find(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof VPShareContentFragment) return (VPShareContentFragment) f;
            if (f.isAdded()) {
                VPShareContentFragment inner = find(f.getChildFragmentManager());
                if (inner != null) return inner;
            }
        }
        return null;
    }

    private VPShareContentFragment sharePage() {
        // Idles first so that pending fragment transactions and posted callbacks have run;
        // otherwise a page just created by a share event may not be in any manager yet.
        shadowOf(Looper.getMainLooper()).idle();
        return find(activity.getSupportFragmentManager());
    }

    /**
     * Pre-order search of a view tree that returns the first WebView, or null if the subtree has
     * none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private boolean docShown() {
        VPShareContentFragment page = sharePage();
        // Each step is null-checked because waitFor polls this before the page or its view exists.
        View doc = page == null || page.getView() == null ? null : page.getView().findViewById(R.id.rl_doc_share_content);
        return doc != null && doc.getVisibility() == View.VISIBLE;
    }

    /** The document's owner sets its link's permission at the document service, signed in as herself. */
    private static void ownerSetsPermission(String owner, String permission) throws Exception {
        // HttpURLConnection with setDoOutput(true) and no method set sends a POST, so this logs in
        // with the owner's name as auth_code.
        HttpURLConnection login = (HttpURLConnection) new URL("http://127.0.0.1:18085/api/v1/sdk/login").openConnection();
        login.setDoOutput(true);
        try (OutputStream out = login.getOutputStream()) {
            out.write(("{\"auth_code\":\"" + owner + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, login.getResponseCode());
        // Keeps only the name=value part of Set-Cookie, dropping the attributes after the first
        // ';', and replays it as the session cookie on the PUT.
        String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
        HttpURLConnection put = (HttpURLConnection) new URL("http://127.0.0.1:18085/api/v3/files/links/doc" + FILE_ID).openConnection();
        put.setRequestMethod("PUT");
        put.setRequestProperty("Cookie", cookie);
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(("{\"permission\":\"" + permission + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, put.getResponseCode());
    }

    @Test
    public void theSharedDocumentShowsOnTheSharePageAndFollowsItsPermission() throws Exception {
        host.send("{\"command\":\"file.open\",\"args\":{\"file_id\":" + FILE_ID + ",\"file_type\":1}}");
        waitFor(this::docShown);
        VPShareContentFragment page = sharePage();
        WebView web = webView(page.getView().findViewById(R.id.rl_doc_share_content));
        assertNotNull(web);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("/meeting/m/file/preview?user_id=")
                && url.contains("file_url=" + URLEncoder.encode("http://127.0.0.1/s/doc" + FILE_ID, "UTF-8")));

        // A provider on the meeting fragment returns the instance already stored under that
        // fragment's scope, if there is one, rather than a separate model.
        DocPermissionViewModel permission = new ViewModelProvider(meeting()).get(DocPermissionViewModel.class);
        // The permission arrives some time after the document opens, so each poll also idles the
        // looper to let the LiveData update land.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return permission.getCurLinkPerm().getValue() != null;
        });
        assertEquals("read", permission.getCurLinkPerm().getValue().name);
        assertTrue(permission.isReadMember());

        // the owner opens the link for editing and tells the meeting; this client fetches it again
        ownerSetsPermission("hostess", "write");
        host.send("{\"command\":\"file.permission.update\",\"args\":{\"file_id\":" + FILE_ID + ",\"file_type\":1}}");
        // getValue() is not null here because the first fetch already set it; the poll ends once
        // the refetched value reads write.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return "write".equals(permission.getCurLinkPerm().getValue().name);
        });
        assertFalse(permission.isReadMember());
    }

    @Test
    public void theSharePageShowsTheChooserAgainWhenTheShareStops() throws Exception {
        host.send("{\"command\":\"file.open\",\"args\":{\"file_id\":" + FILE_ID + ",\"file_type\":1}}");
        waitFor(this::docShown);
        host.send("{\"command\":\"file.close\",\"args\":{}}");
        waitFor(() -> !docShown());
        VPShareContentFragment page = sharePage();
        // the page settles on the share state a moment after the share changed
        waitFor(() -> {
            // idleFor advances the paused main looper's clock by 100 ms on each poll, so work
            // posted with a delay gets to run; plain idle() runs only tasks that are already due.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return page.getView().findViewById(R.id.fl_share_choose_container).getVisibility() == View.VISIBLE;
        });
        // Once the share stops, the link permission LiveData holds null again.
        assertNull(new ViewModelProvider(meeting()).get(DocPermissionViewModel.class).getCurLinkPerm().getValue());
    }
}
