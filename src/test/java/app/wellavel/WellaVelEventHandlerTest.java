/*
 * Checks how WellaVelEventHandler deals with a scanned join code from a PC that is signed in with
 * a different account. setUp starts the HTTP service, signs in a second account and fully sets up
 * a MeetingActivity under the first account's session id. One test feeds a scan that names the
 * second account and waits for the refusal toast. The other shows the failed dialog and finds it
 * as a fragment in that activity.
 */
package app.wellavel;

import static cn.norvavio.yun.meetingsdk.MeetingStandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.norvavio.yun.meetingsdk.MeetingStandIns;
import cn.norvavio.yun.meetingsdk.multidevice.dialog.WellaVelFailedDialog;
import cn.norvavio.yun.meetingsdk.ui.activity.MeetingActivity;
import stubs.meeting.MeetingHttpStandIn;

/** A PC's join code scanned while the PC is signed in with another account. */
@RunWith(RobolectricTestRunner.class)
public class WellaVelEventHandlerTest {
    private MeetingHttpStandIn http;
    private MeetingActivity activity;
    private org.robolectric.android.controller.ActivityController<MeetingActivity> controller;
    private String other;

    @Before
    public void setUp() throws Exception {
        http = MeetingStandIns.start();
        String sid = MeetingStandIns.loggedInSid(RuntimeEnvironment.getApplication());
        // pc-owner is a second account; its id is what the scanned code gives as the PC's
        // signed-in user.
        other = MeetingStandIns.signIn("pc-owner");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetingActivity.class).putExtra("INTENT_KEY_WPSSID", sid);
        // The activity is fully set up because the failed dialog is later looked up in its
        // fragment manager.
        controller = Robolectric.buildActivity(MeetingActivity.class, intent).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // The null checks cover a setUp that failed before controller or http was assigned.
        if (controller != null) controller.pause().stop().destroy();
        if (http != null) http.stop();
    }

    @Test
    public void anotherAccountsPcIsRefusedWithATipInTheEmbeddedSdk() throws Exception {
        WellaVelEventHandler handler = new WellaVelEventHandler();
        // A join code for device type 3 whose id is the other account, not the one signed in here.
        String scan = "{\"type\":\"join\",\"device\":3,\"id\":\"" + other + "\",\"code\":\"1234567890\"}";
        // true means the handler took the scan. The refusal only comes later as a toast, so
        // waitFor polls for its text.
        assertTrue(handler.onInterceptScanEvent(scan));
        waitFor(() -> "扫码失败：电脑上登录的不是当前账号".equals(ShadowToast.getTextOfLatestToast()));
        // A join code for device 2 that carries no id or code does not match.
        assertFalse(handler.hasMatchUrl("{\"type\":\"join\",\"device\":2}"));
    }

    @Test
    public void failedDialogShowsBothAccountsAndCloses() {
        // Takes the PC account name and an empty second name; the dialog is shown as a fragment
        // tagged wellaVelFailedDialog.
        new WellaVelEventHandler().showScanFailedDialog("pc-owner", "");
        shadowOf(Looper.getMainLooper()).idle();
        WellaVelFailedDialog dialog = (WellaVelFailedDialog) activity.getSupportFragmentManager().findFragmentByTag("wellaVelFailedDialog");
        assertEquals("pc-owner", dialog.pcName.getText().toString());
        // Cancel removes the fragment, which shows once the looper runs the pending transaction.
        dialog.cancelButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
    }
}
