package cn.norvavio.yun.meetingbase.common;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Main-thread posting, a worker pool for background work and a dedicated RTC handler thread.
 */
public class ThreadManager {

    public interface Task<T> {
        T execute();
    }

    public interface UiTaskCallback<T> {
        void callback(T o);
    }

    private static final class Holder {
        private static final ThreadManager INSTANCE = new ThreadManager();
    }

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private Handler rtcHandler;

    private ThreadManager() {
    }

    public static ThreadManager getInstance() {
        return Holder.INSTANCE;
    }

    public boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Runs at once when already on the main thread, else posts to it.
     */
    public void runOnUi(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (isMainThread()) {
            runnable.run();
        } else {
            uiHandler.post(runnable);
        }
    }

    public void runOnUiDelayed(Runnable runnable, long delayMillis) {
        if (runnable != null) {
            uiHandler.postDelayed(runnable, delayMillis);
        }
    }

    public void execute(Runnable runnable, String name) {
        executor.execute(() -> {
            Thread.currentThread().setName(name);
            runnable.run();
        });
    }

    /** Runs the task off the main thread on a thread with this name; its result is dropped. */
    public <T> void execute(Task<T> task, String name) {
        execute((Runnable) task::execute, name);
    }

    /**
     * Runs the task off the main thread and hands its result to the callback on the main thread.
     */
    public <T> void execute(Task<T> task, UiTaskCallback<T> callback) {
        executor.execute(() -> {
            T result = task.execute();
            if (callback != null) {
                uiHandler.post(() -> callback.callback(result));
            }
        });
    }

    public synchronized Handler getRtcHandler() {
        if (rtcHandler == null) {
            HandlerThread thread = new HandlerThread("meeting-rtc");
            thread.start();
            rtcHandler = new Handler(thread.getLooper());
        }
        return rtcHandler;
    }
}
