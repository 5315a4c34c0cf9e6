/*
 * Places an ExposeCommonItemView in a real Robolectric activity and records each onExpose and
 * onUnExpose callback with its reason. The tile helper builds the layout and can stack an opaque,
 * larger view on top. It then sets the layout as content and advances the looper so attach and
 * layout run. Each test compares the whole event list.
 */
package cn.norvavio.yun.meeting.common.view.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import cn.norvavio.yun.meeting.common.view.widget.expose.ExposeInfo;
import cn.norvavio.yun.meeting.common.view.widget.expose.ExposeMonitorCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A video tile counts as exposed while it is on screen and uncovered; the callback hears each change. */
@RunWith(RobolectricTestRunner.class)
public class ExposeCommonItemViewTest {
    /**
     * Events in order, as "expose <reason>" or "unexpose <reason>".
     */
    private final List<String> events = new ArrayList<>();

    private ExposeCommonItemView tile(boolean covered) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout screen = new FrameLayout(activity);
        ExposeCommonItemView tile = new ExposeCommonItemView(activity);
        // The callback is set before the tile is attached, so the exposure at attach time is
        // heard.
        tile.setExposeCallback(new ExposeMonitorCallback() {
            @Override
            public void onExpose(@NonNull ExposeInfo info) {
                events.add("expose " + info.getReason());
            }

            @Override
            public void onUnExpose(@NonNull ExposeInfo info) {
                events.add("unexpose " + info.getReason());
            }
        });
        screen.addView(tile, new FrameLayout.LayoutParams(200, 200));
        if (covered) {
            // An opaque 300x300 view added after the tile draws above it and covers all of its
            // 200x200.
            View cover = new View(activity);
            cover.setBackgroundColor(0xff000000);
            screen.addView(cover, new FrameLayout.LayoutParams(300, 300));
        }
        activity.setContentView(screen);
        // 100 ms of looper time lets layout and any posted exposure check run before the events
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return tile;
    }

    @Test
    public void shownTileIsExposedUntilHidden() {
        ExposeCommonItemView tile = tile(false);
        // Hiding the tile must add exactly one unexpose, with no second expose before it.
        tile.setVisibility(View.GONE);
        assertEquals(List.of("expose ATTACHED_TO_WINDOW", "unexpose VISIBILITY_CHANGED"), events);
    }

    @Test
    public void coveredTileIsNotExposed() {
        tile(true);
        assertEquals(List.of(), events);
    }
}
