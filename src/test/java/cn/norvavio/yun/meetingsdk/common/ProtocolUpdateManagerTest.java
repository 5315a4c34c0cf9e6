/*
 * Checks that ProtocolUpdateManager.check does nothing when MeetingSDKApp says the app is not
 * KMeeting: after signing in, the check returns false and no protocol version is kept. The server
 * is stopped in finally, so a failed assertion does not leave its fixed ports taken for later
 * tests.
 */
package cn.norvavio.yun.meetingsdk.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import androidx.fragment.app.FragmentActivity;

import cn.norvavio.yun.meetingsdk.MeetingStandIns;
import cn.norvavio.yun.meetingsdk.app.MeetingSDKApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.meeting.MeetingHttpStandIn;

@RunWith(RobolectricTestRunner.class)
public class ProtocolUpdateManagerTest {
    @Test
    public void theAgreementCheckRunsOnlyInTheMeetingsOwnApp() throws Exception {
        MeetingHttpStandIn server = MeetingStandIns.start();
        try {
            MeetingStandIns.loggedInSid(RuntimeEnvironment.getApplication());
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

            // The precondition this test relies on: the SDK is not running as KMeeting.
            assertFalse(MeetingSDKApp.getInstance().isKMeeting());
            assertFalse(ProtocolUpdateManager.getInstance().check(activity, null));
            assertNull(ProtocolUpdateManager.getInstance().getProtocolVersion());
        } finally {
            server.stop();
        }
    }
}
