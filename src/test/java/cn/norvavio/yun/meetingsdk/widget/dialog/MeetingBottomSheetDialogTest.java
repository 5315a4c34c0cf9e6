/*
 * Subclasses MeetingBottomSheetDialog with a fixed layout and hooks that only record their names.
 * The test shows it in a FragmentActivity, then checks the order in which the hooks ran and the
 * state of the sheet's BottomSheetBehavior.
 */
package cn.norvavio.yun.meetingsdk.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import cn.norvavio.yun.meetingsdk.R;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The in-meeting bottom sheets open fully expanded and skip the collapsed state. */
@RunWith(RobolectricTestRunner.class)
public class MeetingBottomSheetDialogTest {

    /**
     * A fragment must be a public static class with a no-argument constructor so the fragment
     * manager can recreate it.
     */
    public static class Sheet extends MeetingBottomSheetDialog {
        final List<String> steps = new ArrayList<>();

        @Override
        public int getLayoutId() {
            return R.layout.meetingsdk_more_item;
        }

        @Override
        public void initView(@NonNull View rootView) {
            steps.add("initView");
        }

        @Override
        public void intData() {
            steps.add("intData");
        }

        @Override
        public void setView() {
            steps.add("setView");
        }
    }

    @Test
    public void sheetOpensExpanded() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is set before setup so the activity is created with it; Material components
        // need a MaterialComponents theme to inflate.
        controller.get().setTheme(R.style.Theme_MaterialComponents_Light);
        FragmentActivity activity = controller.setup().get();
        Sheet sheet = new Sheet();
        sheet.show(activity.getSupportFragmentManager(), "sheet");
        // show commits the fragment asynchronously, so the looper is idled before the dialog and
        // its hooks can be inspected.
        shadowOf(Looper.getMainLooper()).idle();

        // Each hook ran once during show, in this order.
        assertEquals(List.of("initView", "intData", "setView"), sheet.steps);
        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(
                sheet.requireDialog().findViewById(R.id.design_bottom_sheet));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, behavior.getState());
        assertTrue(behavior.getSkipCollapsed());
    }
}
