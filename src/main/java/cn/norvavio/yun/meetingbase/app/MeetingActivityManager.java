/*
 * A single process-wide instance holds, through a weak reference, the last activity given to
 * setCurrentActivity.
 */
package cn.norvavio.yun.meetingbase.app;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Remembers the activity last resumed, without keeping it alive.
 */
public class MeetingActivityManager {

    private static final MeetingActivityManager INSTANCE = new MeetingActivityManager();

    /**
     * Starts as an empty reference, so getCurrentActivity returns null before any set and after
     * the activity is collected.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    private MeetingActivityManager() {
    }

    public static MeetingActivityManager getInstance() {
        return INSTANCE;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }
}
