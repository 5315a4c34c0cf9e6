/*
 * Binds a MenuItemView to a MenuItemBean carrying id 209, a name and an unread count, then reads
 * the id, the name label and the badge back after the main looper has run.
 */
package cn.norvavio.yun.meetingsdk.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A meeting toolbar button bound from its bean; the unread badge caps at 99+ and hides at zero. */
@RunWith(RobolectricTestRunner.class)
public class MenuItemViewTest {

    @Test
    public void boundButtonShowsNameAndCappedBadge() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MenuItemView button = new MenuItemView(activity);
        activity.setContentView(button);
        // An unread count of 120 is above 99, so the badge shows 99+.
        button.bindBean(new MenuItemView.MenuItemBean(209).setMenuName("聊天").setRedNum(120));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(209, button.getMenuId());
        assertEquals("聊天", button.menuNameView.getText().toString());
        TextView badge = button.redNumView;
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("99+", badge.getText().toString());

        // Zero hides the badge; the looper is idled first so any posted view update applies.
        button.setRedNum(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, badge.getVisibility());
    }
}
