/*
 * Counts started activities to report app-wide foreground and background transitions, and
 * remembers the currently resumed activity. Listeners sit weakly in a public list that callers add
 * to; cleared references are skipped, not removed. It only receives events once registered as
 * lifecycle callbacks, as AppContext.init does.
 */
package util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

  public interface ForegroundListener {
    void onForeground();
    void onBackground();
  }

  public WeakReference<Activity> currentActivity;
  public int startedCount = 0;

  public final List<WeakReference<ForegroundListener>> listeners = new ArrayList<>();

  @Override
  public void onActivityPaused(Activity activity) {
    // Cleared only when the paused activity is the one stored, so a late pause of an older
    // activity does not erase a newer resume.
    if (currentActivity != null && currentActivity.get() != null && currentActivity.get() == activity) {
      currentActivity = null;
    }
  }

  @Override
  public void onActivityResumed(Activity activity) {
    currentActivity = new WeakReference<>(activity);
  }

  @Override
  public void onActivityStarted(Activity activity) {
    // Foreground fires on the transition out of zero: with 0 started, the first start notifies
    // listeners and then the count becomes 1.
    if (startedCount <= 0) {
      for (WeakReference<ForegroundListener> listener : listeners) {
        if (listener.get() != null) {
          listener.get().onForeground();
        }
      }
    }
    ++startedCount;
  }

  @Override
  public void onActivityStopped(Activity activity) {
    // Predecrement: stopping the last started activity takes 1 to 0 and fires onBackground; while
    // another activity is still started the count stays above zero and nothing fires.
    if (--startedCount <= 0) {
      for (WeakReference<ForegroundListener> listener : listeners) {
        if (listener.get() != null) {
          listener.get().onBackground();
        }
      }
    }
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

  }

  @Override
  public void onActivityDestroyed(Activity activity) {

  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

  }

}
