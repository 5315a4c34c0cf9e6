/*
 * Drags a 100 by 100 child of DragFrameLayout, registered by id for capture, across a 1000 by 1000
 * layout and checks where the child settles after release. The layout is measured and laid out by
 * hand, and touch events go straight to the layout's dispatchTouchEvent. The looper is then idled
 * so posted work finishes before the child's margins are read.
 */
package cn.norvavio.yun.meetingsdk.ui.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The floating video window: a registered child dragged and let go snaps to the nearer side. */
@RunWith(RobolectricTestRunner.class)
public class DragFrameLayoutTest {

    /**
     * Each event gets a fresh down time equal to its event time and metaState 0; the coordinates
     * are in the layout's space.
     */
    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void releasedWindowSnapsToTheNearerSide() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DragFrameLayout layout = new DragFrameLayout(activity);
        View window = new View(activity);
        window.setId(View.generateViewId());
        window.setClickable(true);
        layout.addView(window, new FrameLayout.LayoutParams(100, 100));
        // Registers the child's id with the layout as a view it may capture and move.
        layout.addCaptureViewId(window.getId());
        activity.setContentView(layout, new FrameLayout.LayoutParams(1000, 1000));
        layout.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 1000, 1000);

        touch(layout, MotionEvent.ACTION_DOWN, 50, 50);
        // A small step from the down point comes first, then the large move, and the finger lifts
        // at (650, 450).
        touch(layout, MotionEvent.ACTION_MOVE, 70, 60);
        touch(layout, MotionEvent.ACTION_MOVE, 650, 450);
        touch(layout, MotionEvent.ACTION_UP, 650, 450);
        shadowOf(Looper.getMainLooper()).idle();

        int margin = activity.getResources().getDimensionPixelSize(cn.norvavio.yun.meetingsdk.R.dimen.meetingsdk_margin_12dp);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) window.getLayoutParams();
        // At x 650 the finger is past the middle of the 1000 px width, so the child goes to the
        // right side. Its leftMargin is then 1000 minus the side margin minus its own width of
        // 100.
        assertEquals(1000 - margin - 100, params.leftMargin);
        // The top is only checked to have followed the drag downward, so the check is loose: above
        // 300.
        assertTrue(params.topMargin > 300);
    }
}
