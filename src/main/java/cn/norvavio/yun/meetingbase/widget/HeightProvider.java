/*
 * Reports the soft keyboard height by placing a zero-width, full-height popup in adjust-resize
 * mode over the activity and watching its layout. On each global layout it compares the visible
 * display frame with the largest frame seen in the current orientation, and the shortfall is the
 * keyboard height. The caller constructs it, sets a listener, calls init to show the popup once
 * the decor view has a window, and calls clear to stop.
 */
package cn.norvavio.yun.meetingbase.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Measures the soft keyboard: an invisible full-height popup that resizes with the keyboard; the
 * height it loses is the keyboard height.
 */
public class HeightProvider extends PopupWindow implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface HeightListener {
        void onKeyboardHeightChanged(int height, int orientation);

        /** Whether a closed keyboard (height 0) goes unreported, so the last open height stays. */
        boolean keepHeight();

        /** Whether the window is measured to its bottom edge, leaving the status bar at its top out. */
        boolean ignoreStatusBar();
    }

    private final Activity activity;
    private final View rootView;
    private HeightListener listener;
    private int maxHeight;
    /**
     * Both start at -1, so the first computed height and orientation always count as a change.
     */
    private int lastHeight = -1;
    private int lastOrientation = -1;

    public HeightProvider(Activity activity) {
        super(activity);
        this.activity = activity;
        rootView = new View(activity);
        setContentView(rootView);
        // The background is transparent and the width is 0, so the popup is invisible. The
        // MATCH_PARENT height with ADJUST_RESIZE lets its frame shrink when the keyboard opens.
        setBackgroundDrawable(new ColorDrawable(0));
        setWidth(0);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public HeightProvider init() {
        if (!isShowing()) {
            View decor = activity.getWindow().getDecorView();
            // Posted so that the show waits until the decor view is attached. The check skips a
            // finishing activity or a view with no window token, since a popup can't be shown
            // there.
            decor.post(() -> {
                if (!activity.isFinishing() && decor.getWindowToken() != null) {
                    showAtLocation(decor, Gravity.NO_GRAVITY, 0, 0);
                }
            });
        }
        return this;
    }

    public HeightProvider setHeightListener2(HeightListener listener) {
        this.listener = listener;
        return this;
    }

    public void clear() {
        listener = null;
        // Removes the layout listener before dismissing, so no callback arrives afterwards.
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        dismiss();
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        if (listener == null) {
            return;
        }
        int orientation = activity.getResources().getConfiguration().orientation;
        if (orientation != lastOrientation) {
            lastOrientation = orientation;
            // A rotation resets the baseline, because the largest height in the old orientation
            // does not apply to the new one.
            maxHeight = 0;
        }
        // Either measure works as long as it stays the same between calls, since only the
        // difference from the maximum is used.
        int visible = listener.ignoreStatusBar() ? rect.bottom : rect.height();
        maxHeight = Math.max(maxHeight, visible);
        // For example, a maximum of 2000 with the keyboard closed and 1200 with it open gives 800.
        // Closing the keyboard gives 0.
        int keyboardHeight = maxHeight - visible;
        if (keyboardHeight == 0 && listener.keepHeight()) {
            return;
        }
        // Only changes are reported, so repeated layouts at the same height produce no callback.
        if (keyboardHeight != lastHeight) {
            lastHeight = keyboardHeight;
            listener.onKeyboardHeightChanged(keyboardHeight, activity.getResources().getConfiguration().orientation);
        }
    }
}
