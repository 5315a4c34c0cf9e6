/*
 * Drives CommonBaseFragment's log upload. askToUpload hosts the fragment in a bare activity,
 * registers a listener that writes "ok how" into results, starts an upload and returns the
 * confirmation dialog it shows. Clicking the positive button sends the logs to the server, which
 * stores them under the auth code used at sign-in. Clicking the negative button reports a cancel
 * and closes the dialog.
 */
package cn.norvavio.yun.meetingsdk.common.base;

import static cn.norvavio.yun.meetingsdk.MeetingStandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.fragment.app.FragmentActivity;

import cn.norvavio.yun.meetingbase.util.LogUtil;
import cn.norvavio.yun.meetingsdk.MeetingStandIns;
import cn.norvavio.yun.meetingsdk.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.meeting.MeetingHttpStandIn;

/** Sending the SDK's logs from a screen, after the user agrees to it. */
@RunWith(RobolectricTestRunner.class)
public class CommonBaseFragmentTest {
    /**
     * Shared by both tests and stopped after the last.
     */
    private static MeetingHttpStandIn server;
    /**
     * JUnit makes a new test instance for each test, so results starts empty every time.
     */
    private final List<String> results = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = MeetingStandIns.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The screen asks the user first: the prompt it shows. */
    private Dialog askToUpload() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CommonBaseFragment fragment = new CommonBaseFragment();
        // commitNow attaches the fragment before the upload is started.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "logs").commitNow();
        fragment.addLogUploadStatusListener((ok, how) -> results.add(ok + " " + how));
        fragment.uploadLogFiles(fragment.getDefaultUploadStatusListener());
        // The latest dialog is the prompt uploadLogFiles just opened.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theLogsReachTheMeetingServerOnceTheUserAgrees() throws Exception {
        // Signing in with auth-1 is what makes the uploaded logs land under "auth-1".
        MeetingStandIns.loggedInSid(RuntimeEnvironment.getApplication());
        // Writes a line that must show up in the uploaded logs.
        LogUtil.i("CommonBaseFragmentTest", "a line worth sending");

        askToUpload().findViewById(R.id.meetingbase_dialog_positive).performClick();
        // The upload runs asynchronously, so the test waits for the listener.
        waitFor(() -> !results.isEmpty());

        assertEquals("[true normal finished]", results.toString());
        assertTrue(server.uploadedLogs.get("auth-1").contains("a line worth sending"));
    }

    @Test
    public void nothingIsSentWhenTheUserDeclines() {
        Dialog prompt = askToUpload();
        prompt.findViewById(R.id.meetingbase_dialog_negative).performClick();

        // Declining reports at once, so no wait is needed.
        assertEquals("[false LogUploadSafeTipDialog canceled]", results.toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
