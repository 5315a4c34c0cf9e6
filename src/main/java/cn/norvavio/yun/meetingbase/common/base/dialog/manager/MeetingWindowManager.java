/*
 * Keeps one process-wide queue of window wrappers, ordered by priority, and one current window.
 * add inserts a wrapper and starts showing when nothing is current. Each shown window's dismiss
 * listener calls showNext, which pulls the next showable wrapper, so windows appear strictly one
 * after another.
 */
package cn.norvavio.yun.meetingbase.common.base.dialog.manager;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import cn.norvavio.yun.meetingbase.common.base.dialog.window.WindowWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows queued windows one at a time, highest priority first; the next one shows when the
 * current one is dismissed.
 */
public class MeetingWindowManager {

    private static final MeetingWindowManager INSTANCE = new MeetingWindowManager();

    private final List<WindowWrapper> queue = new ArrayList<>();
    private WindowWrapper current;

    private MeetingWindowManager() {
    }

    public static MeetingWindowManager getInstance() {
        return INSTANCE;
    }

    public void add(Activity activity, WindowWrapper wrapper) {
        if (wrapper == null || wrapper.getWindow() == null) {
            return;
        }
        // A unique window is dropped when a window of the same non-empty name is showing or
        // queued. An empty name never matches, so such windows are never dropped this way.
        if (wrapper.isUnique() && (isNamed(current, wrapper.getWindowName()) || queued(wrapper.getWindowName()))) {
            return;
        }
        int index = 0;
        // Inserts after every entry of equal or higher priority, so equal priorities keep arrival
        // order. With priorities [5,3,3], a new 3 goes to index 3 and a new 4 goes to index 1.
        while (index < queue.size() && queue.get(index).getPriority() >= wrapper.getPriority()) {
            index++;
        }
        queue.add(index, wrapper);
        // Shows at once only when idle. Otherwise the new entry waits until the current window is
        // dismissed.
        if (current == null) {
            showNext(activity);
        }
    }

    private boolean queued(String name) {
        for (WindowWrapper w : queue) {
            if (isNamed(w, name)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isNamed(WindowWrapper w, String name) {
        return w != null && !TextUtils.isEmpty(name) && name.equals(w.getWindowName());
    }

    private void showNext(Activity activity) {
        current = null;
        // Only a FragmentActivity that is not finishing can host the windows, so otherwise the
        // whole queue is discarded.
        if (!(activity instanceof FragmentActivity) || activity.isFinishing()) {
            queue.clear();
            return;
        }
        while (!queue.isEmpty()) {
            WindowWrapper next = queue.remove(0);
            // Wrappers that cannot show now are removed, not kept for later.
            if (next.isCanShow()) {
                current = next;
                // The listener captures this activity, so the chain continues in the activity that
                // started it. The activity passed to add matters only when the queue was idle.
                next.getWindow().setOnWindowDismissListener(() -> showNext(activity));
                next.getWindow().show((FragmentActivity) activity);
                return;
            }
        }
    }
}
