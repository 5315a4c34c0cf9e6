/*
 * One process-wide instance gates request tasks. block() sets a flag so that post() queues each
 * task under the lock. unBlock() clears the flag, takes a snapshot of the queue and runs the tasks
 * on the calling thread in posting order.
 */
package cn.norvavio.yun.meeting.common.net;

import cn.norvavio.yun.meetingbase.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds meeting requests back while the SDK registers: tasks posted while blocked run, in order,
 * when unBlock is called; otherwise they run at once.
 */
public class MeetingRequestQueue {

    private static final String TAG = "MeetingRequestQueue";
    private static final MeetingRequestQueue INSTANCE = new MeetingRequestQueue();

    private final List<Runnable> pending = new ArrayList<>();
    private boolean blocked;

    private MeetingRequestQueue() {
    }

    public static MeetingRequestQueue getInstance() {
        return INSTANCE;
    }

    public synchronized void block() {
        blocked = true;
    }

    public void unBlock() {
        List<Runnable> tasks;
        synchronized (this) {
            blocked = false;
            // The queue is copied and cleared under the lock but the tasks run outside it, so the
            // lock is not held while they run. A task that posts again runs at once instead of
            // being queued.
            tasks = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable task : tasks) {
            task.run();
        }
    }

    public void post(String url, Runnable task) {
        synchronized (this) {
            if (blocked) {
                LogUtil.d(TAG, "blocked, queue " + url);
                pending.add(task);
                return;
            }
        }
        task.run();
    }
}
