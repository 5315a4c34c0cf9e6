/*
 * Checks WarnTipDialog's locked button and its never-show choice. The first time a prefix is
 * shown, the checkbox is hidden and the positive button stays disabled, showing a four-second
 * countdown, until the main looper clock passes four seconds. The next show of the same prefix has
 * the checkbox visible and the button enabled at once. Checking the box stores never-show for that
 * prefix and that local user, which the static isNeverShow then reads back.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.time.Duration;

import cn.norvavio.yun.meeting.common.data.engine.DataEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WarnTipDialogTest {
    private final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);

    @Test
    public void buttonUnlocksAfterFourSecondsAndNeverShowIsKeptPerPrefix() {
        // The never-show choice is stored per local user, so a user id has to be set before any
        // lookup.
        DataEngine.INSTANCE.getDataHelper().setLocalUserId("u1");
        assertTrue(WarnTipDialog.isNeverShow("room", true));
        boolean[] clicked = {false};
        WarnTipDialog first = new WarnTipDialog(activity, "t", "warn", "msg", "room").setPositiveListener(v -> clicked[0] = true);
        first.show();
        // Runs the work the dialog posts on show, which sets the locked button text.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, first.checkBox.getVisibility());
        assertFalse(first.positiveView.isEnabled());
        assertEquals("我知道了（4秒）", first.positiveView.getText().toString());
        // After four seconds of main-looper time the button becomes enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(first.positiveView.isEnabled());
        first.positiveView.performClick();
        assertTrue(clicked[0]);
        assertFalse(first.isShowing());

        // shown before and clicked once: the box shows and the button is free at once
        WarnTipDialog second = new WarnTipDialog(activity, "t", "warn", "msg", "room");
        second.show();
        assertEquals(View.VISIBLE, second.checkBox.getVisibility());
        assertTrue(second.positiveView.isEnabled());
        // Checking the box stores the never-show choice for the prefix "room" only.
        second.checkBox.performClick();
        assertTrue(WarnTipDialog.isNeverShow("room", false));
        assertFalse(WarnTipDialog.isNeverShow("other", false));
        // After switching to user u2, the lookup reads a different stored value.
        DataEngine.INSTANCE.getDataHelper().setLocalUserId("u2");
        assertFalse(WarnTipDialog.isNeverShow("room", false));
    }
}
