/*
 * Checks that the meeting home page's WebView will not open the create-meeting URL until the
 * user's identity is verified. The test opens the home page through StartHelper, builds
 * MeetingActivity from the started intent, and calls the WebView's client directly. The first
 * create request shows the certification dialog and the page stays on the home page. After verify
 * posts identity data and the dialog is closed, the same request loads the create URL.
 */
package cn.norvavio.yun.meetingsdk.web.intercepts;

import static cn.norvavio.yun.meetingsdk.MeetingStandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;

import cn.norvavio.yun.meetingsdk.KMeeting;
import cn.norvavio.yun.meetingsdk.MeetingStandIns;
import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.ui.activity.MeetingActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.meeting.MeetingHttpStandIn;

@RunWith(RobolectricTestRunner.class)
public class CreateMeetingInterceptsTest {
    private static MeetingHttpStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = MeetingStandIns.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** What the identity page does once the user gives a name and an id number. */
    private static void verify(String sid) throws Exception {
        // Posts a name and id number as JSON to the identity endpoint with the session in the
        // wps_sid cookie, and requires a 200 answer, so a failed verification stops the test here.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18084/api/v3/users/identity").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Cookie", "wps_sid=" + sid);
        try (OutputStream out = c.getOutputStream()) {
            out.write("{\"name\":\"A\",\"id_number\":\"1\"}".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void creatingAMeetingWaitsForAVerifiedIdentity() throws Exception {
        String sid = MeetingStandIns.loggedInSid(RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        KMeeting.getInstance().getStartHelper().setContext(host).setWpssid(sid).startMeetingHomePage();
        MeetingActivity screen = Robolectric.buildActivity(MeetingActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The WebView is taken as the first child of the activity container, so the layout must
        // keep it at index 0.
        WebView web = (WebView) ((ViewGroup) screen.findViewById(R.id.meetingsdk_activity_container)).getChildAt(0);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String create = "http://127.0.0.1:18084/office/meeting/";

        // false lets the WebView load the list URL itself; true means the client handles the
        // create URL.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://127.0.0.1:18084/meeting/view/list"));
        assertTrue(client.shouldOverrideUrlLoading(web, create));
        // The dialog is found by its CertificationDialog tag, and while it is up the WebView is
        // left on the home page.
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("CertificationDialog") != null);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/meeting/view/homepage"));

        verify(sid);
        ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("CertificationDialog")).dismissAllowingStateLoss();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(client.shouldOverrideUrlLoading(web, create));
        // Once identity is verified, the intercepted create URL is loaded into the WebView
        // asynchronously, hence waitFor.
        waitFor(() -> create.equals(shadowOf(web).getLastLoadedUrl()));
    }
}
