/*
 * Makes a RecyclerView apply item changes at once, with no animation.
 */
package cn.norvavio.yun.meetingbase.util;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

public class RecyclerViewAnimUtil {

    private RecyclerViewAnimUtil() {
    }

    /**
     * Turns off the item change animations, so refreshing a row does not make it blink.
     */
    public static void closeDefaultAnimator(RecyclerView recyclerView) {
        // With no animator there is nothing to animate, so the view is left alone.
        if (recyclerView == null || recyclerView.getItemAnimator() == null) {
            return;
        }
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // All four durations go to zero, so adds, moves and removes also happen at once.
        animator.setAddDuration(0);
        animator.setChangeDuration(0);
        animator.setMoveDuration(0);
        animator.setRemoveDuration(0);
        // Change animations can be switched off only on a SimpleItemAnimator; other animators keep
        // just the zero durations.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }
}
