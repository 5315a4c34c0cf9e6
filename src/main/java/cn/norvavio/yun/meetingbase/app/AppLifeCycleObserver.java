/*
 * Tracks how many activities exist in the process and tells registered listeners when the first
 * one is created and when the last one is destroyed. registerLifecycleCallback must be called with
 * the Application, or the count never changes. The inner callback raises activityCount on create
 * and lowers it on destroy. A step from 0 to 1 fires onAppStart, and a step from 1 to 0 fires
 * onAppExit, after which every listener is dropped.
 */
package cn.norvavio.yun.meetingbase.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cn.norvavio.yun.meetingbase.util.LogUtil;

import java.util.concurrent.ConcurrentHashMap;

public class AppLifeCycleObserver {

    private static final String TAG = "AppLifeObserver";

    /**
     * Implementers must write onAppExit; onAppStart is optional.
     */
    public interface AppLifeCycleListener {
        default void onAppStart() {
        }

        void onAppExit();
    }

    private AppLifeCycleObserver() {
    }

    /**
     * Holder idiom: the JVM creates the single instance when this class is first loaded, which
     * happens on the first getInstance call.
     */
    public static class AppLifeCycleObserverHolder {
        private final static AppLifeCycleObserver instance = new AppLifeCycleObserver();

        private AppLifeCycleObserverHolder() {
        }
    }

    public static AppLifeCycleObserver getInstance() {
        return AppLifeCycleObserverHolder.instance;
    }

    /**
     * Holds created minus destroyed activities; for example, creating A and B gives 2, and
     * destroying both brings it back to 0.
     */
    private volatile int activityCount = 0;

    /**
     * Map<AppLifeCycleListener, Integer>:
     * 1.不能存储相同的 AppLifeCycleListener
     * 2.线程安全
     */
    private final ConcurrentHashMap<AppLifeCycleListener, Integer> mAppLifeCycleListenerList = new ConcurrentHashMap<>();

    public void addObserver(AppLifeCycleListener listener) {
        mAppLifeCycleListenerList.put(listener, 0);
    }

    public void removeObserver(AppLifeCycleListener listener) {
        mAppLifeCycleListenerList.remove(listener);
    }

    private void onAppStart() {
        // Iterating the key set does not throw if a listener removes itself or another listener
        // during the callback.
        for (AppLifeCycleListener appLifeCycleListener : mAppLifeCycleListenerList.keySet()) {
            appLifeCycleListener.onAppStart();
        }
    }

    private void onAppExit() {
        for (AppLifeCycleListener appLifeCycleListener : mAppLifeCycleListenerList.keySet()) {
            appLifeCycleListener.onAppExit();
        }
        // Listeners are cleared after each exit, so anything that should hear the next start must
        // call addObserver again.
        clearObservers();
    }

    public void clearObservers() {
        mAppLifeCycleListenerList.clear();
    }

    public int getActivityCount() {
        return activityCount;
    }

    /**
     * Each call registers another callback object that updates the same activityCount.
     */
    public void registerLifecycleCallback(Application application) {
        application.registerActivityLifecycleCallbacks(new AppLifeCycleObserverInner());
    }

    public class AppLifeCycleObserverInner implements Application.ActivityLifecycleCallbacks {
        private AppLifeCycleObserverInner() {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activityCount++;
            LogUtil.d(TAG, "onActivityCreated activity=" + activity.getLocalClassName() + "#" + activity + " activityCount=" + activityCount);
            // Fires only on the step from 0 to 1, so the second and later activities do not
            // trigger onAppStart again.
            if (activityCount == 1) {
                onAppStart();
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activityCount--;
            LogUtil.d(TAG, "onActivityDestroyed activity=" + activity.getLocalClassName() + "#" + activity + " activityCount=" + activityCount);
            if (activityCount == 0) {
                onAppExit();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            LogUtil.d(TAG, "onActivityPaused activity=" + activity.getLocalClassName() + "#" + activity + " activityCount=" + activityCount);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            MeetingActivityManager.getInstance().setCurrentActivity(activity);
            LogUtil.d(TAG, "onActivityResumed activity=" + activity.getLocalClassName() + "#" + activity + " activityCount=" + activityCount);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            LogUtil.d(TAG, "onActivitySaveInstanceState activity=" + activity.getLocalClassName() + "#" + activity + " activityCount=" + activityCount);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            LogUtil.d(TAG, "onActivityStarted activity=" + activity.getLocalClassName() + "#" + activity + " activityCount=" + activityCount);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            LogUtil.d(TAG, "onActivityStopped activity=" + activity.getLocalClassName() + "#" + activity + " activityCount=" + activityCount);
        }
    }
}
