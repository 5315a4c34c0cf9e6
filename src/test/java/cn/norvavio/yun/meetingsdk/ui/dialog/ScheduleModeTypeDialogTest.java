/*
 * Shows the recurring-meeting scope dialog in a FragmentActivity, taps rows of its list and checks
 * which listener call came back. Each call is recorded as a string in picked. show() builds the
 * themed activity, registers a listener that writes "cancel" or "mode N", and idles the main
 * looper so the DialogFragment is attached. tapRow then lays the list out and clicks the inner
 * item view of one row.
 */
package cn.norvavio.yun.meetingsdk.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.norvavio.yun.meetingsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Choosing the edit scope of a recurring meeting. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleModeTypeDialogTest {
    /**
     * JUnit builds a new test instance for each test, so this list starts empty and holds the
     * listener calls in order.
     */
    private final List<String> picked = new ArrayList<>();

    private ScheduleModeTypeDialog show() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // Set before setup() runs onCreate, so the theme is in place when the activity and the
        // dialog inflate their views.
        controller.get().setTheme(R.style.Theme_MaterialComponents_Light);
        FragmentActivity activity = controller.setup().get();
        ScheduleModeTypeDialog dialog = new ScheduleModeTypeDialog();
        dialog.setListener(new ScheduleModeTypeDialog.ModeTypeListener() {
            @Override
            public void onCancel() {
                picked.add("cancel");
            }

            @Override
            public void onSelect(int modeType) {
                picked.add("mode " + modeType);
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "mode");
        // DialogFragment.show only commits a transaction; idling the main looper runs it, so
        // getDialog() returns the shown dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private void tapRow(ScheduleModeTypeDialog dialog, int row) {
        RecyclerView list = dialog.getDialog().findViewById(R.id.rl_body);
        // measure(0, 0) uses unspecified specs. The layout then gives 1000 by 2000 px, room enough
        // for row index 3 to be bound as a child.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // The click goes to the row's rl_item view, not to the row's root view.
        list.getChildAt(row).findViewById(R.id.rl_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void laterMeetingsRowSelectsModeTwoAndCloses() {
        ScheduleModeTypeDialog dialog = show();
        tapRow(dialog, 1);
        // Row index 1 maps to mode 2, not mode 1.
        assertEquals(List.of("mode 2"), picked);
        // Picking a row dismisses the dialog, so getDialog() is null once the looper has idled.
        assertNull(dialog.getDialog());
    }

    @Test
    public void lastRowCancels() {
        // Row index 3, the fourth row, reports onCancel instead of a mode.
        tapRow(show(), 3);
        assertEquals(List.of("cancel"), picked);
    }
}
