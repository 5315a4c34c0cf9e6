/*
 * Checks NotifyPermissionManager against Robolectric's notification manager. With notifications
 * off, checkAndTipsIfNeed shows a TipsDialogFragment tagged NotifyPermissionDialog. Its positive
 * button opens the app's details settings and closes the dialog, and its negative button keeps
 * later checks silent. With a channel id, only an existing channel whose importance is none brings
 * the prompt, and the prompt names that channel. The manager is one shared instance, so destroy
 * resets it after each test.
 */
package symeza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import cn.norvavio.yun.meetingsdk.R;
import cn.norvavio.yun.meetingsdk.ui.dialog.TipsDialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotifyPermissionManagerTest {
    /**
     * Field initialisers run once per test instance, so each test gets a fresh activity while the
     * manager stays shared.
     */
    private final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
    private final NotificationManager notifications = activity.getSystemService(NotificationManager.class);
    private final NotifyPermissionManager manager = NotifyPermissionManager.getInstance();

    @After
    public void reset() {
        manager.destroy();
    }

    private TipsDialogFragment shown() {
        // Runs queued main-looper work first, since the dialog's fragment commit may still be
        // pending when the check returns.
        shadowOf(Looper.getMainLooper()).idle();
        return (TipsDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("NotifyPermissionDialog");
    }

    @Test
    public void promptsWhenNotificationsAreOffAndIgnoreSilencesItForTheRun() {
        shadowOf(notifications).setNotificationsEnabled(false);
        assertFalse(NotifyPermissionManager.hasNotifyPermission(activity, null));
        manager.checkAndTipsIfNeed(activity);
        TipsDialogFragment tips = shown();
        assertTrue(tips.params.content.contains(" 通知 "));
        tips.getView().findViewById(R.id.positiveTextView).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shown());

        manager.checkAndTipsIfNeed(activity);
        shown().getView().findViewById(R.id.negativeTextView).performClick();
        // After the negative button, a further check in the same run is expected to show nothing.
        manager.checkAndTipsIfNeed(activity);
        assertNull(shown());
    }

    @Test
    public void namesASwitchedOffChannelAndLeavesAnUncreatedOneAlone() {
        notifications.createNotificationChannel(new NotificationChannel("meeting", "Meeting", NotificationManager.IMPORTANCE_NONE));
        assertFalse(NotifyPermissionManager.hasNotifyPermission(activity, "meeting"));
        // A channel id that was never created is not treated as switched off, so no prompt appears
        // for it.
        manager.checkAndTipsIfNeed(activity, "absent");
        assertNull(shown());
        manager.checkAndTipsIfNeed(activity, "meeting");
        assertTrue(shown().params.content.contains("通知类别:Meeting"));
    }
}
