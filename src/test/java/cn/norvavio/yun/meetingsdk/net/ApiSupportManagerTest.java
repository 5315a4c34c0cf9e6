/*
 * Checks that a request to an API the local server does not know leads to a notice dialog over the
 * meeting screen. The test opens the meeting screen through StartHelper and sends a
 * MeetingHttpRequest to an unknown path. It waits until the callback reports failure and a
 * SupportAlertDialog fragment is present. It then checks the broadcast that carried the notice and
 * closes the dialog with its negative button.
 */
package cn.norvavio.yun.meetingsdk.net;

import static cn.norvavio.yun.meetingsdk.MeetingStandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cn.norvavio.yun.meeting.common.net.http.callback.HttpCallback;
import cn.norvavio.yun.meeting.common.net.http.request.MeetingHttpRequest;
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

import stubs.meeting.MeetingHttpStandIn;

@RunWith(RobolectricTestRunner.class)
public class ApiSupportManagerTest {
    private static MeetingHttpStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = MeetingStandIns.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void aNoticeInAnAnswerIsShownOverTheMeetingScreen() throws Exception {
        String sid = MeetingStandIns.loggedInSid(RuntimeEnvironment.getApplication());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The meeting screen is started first, so its FragmentManager exists to hold the notice
        // dialog.
        KMeeting.getInstance().getStartHelper().setContext(host).setWpssid(sid).startMeetingHomePage();
        MeetingActivity screen = Robolectric.buildActivity(MeetingActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // A one-element array lets the anonymous callback report failure back to the test.
        boolean[] failed = new boolean[1];
        // The unknown path makes the server answer with a failure, which reaches onFailed.
        new MeetingHttpRequest.Builder().hostTag("meeting").api("/api/v9/unknown").get()
                .addCallback(new HttpCallback<Object>() {
                    @Override
                    public void onFailed(int what, int errorCode, String errorMsg) {
                        failed[0] = true;
                    }
                }).tag("test").build().request();
        // Both conditions are awaited together because the failure callback and the dialog arrive
        // separately.
        waitFor(() -> failed[0] && screen.getSupportFragmentManager().findFragmentByTag("SupportAlertDialog") != null);
        // the notice goes round in a broadcast that only this app receives
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "cn.norvavio.yun.meetingsdk_ACTION.COMPATIBLE_SUPPORT".equals(i.getAction())).findFirst().get();
        // findFirst().get() throws when no broadcast with this action was sent, which fails the
        // test at this point.
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), sent.getPackage());

        // embedded in a host app: the "do nothing" button reads "I see", and it closes the notice
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("SupportAlertDialog");
        TextView cancel = dialog.requireView().findViewById(R.id.negativeTextView);
        // The negative button shows the meetingsdk_dialog_btn_isee string. Clicking it and idling
        // the looper removes the fragment.
        assertEquals(screen.getString(R.string.meetingsdk_dialog_btn_isee), cancel.getText().toString());
        cancel.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("SupportAlertDialog") == null);
    }
}
