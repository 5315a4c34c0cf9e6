package cn.norvavio.yun.meeting.common.net;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds back meeting requests while the SDK registers: block() queues what post() receives,
 * unBlock() runs the queue in order; unblocked, post() runs the task at once.
 */
public class MeetingRequestQueue {

    private static final MeetingRequestQueue INSTANCE = new MeetingRequestQueue();

    private final List<Runnable> pending = new ArrayList<>();
    private boolean blocked;

    public static MeetingRequestQueue getInstance() {
        return INSTANCE;
    }

    public void block() {
        synchronized (pending) {
            blocked = true;
        }
    }

    public void unBlock() {
        List<Runnable> tasks;
        synchronized (pending) {
            blocked = false;
            tasks = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable task : tasks) {
            task.run();
        }
    }

    /**
     * @param url the request's address, kept for logging by callers
     */
    public void post(String url, Runnable task) {
        synchronized (pending) {
            if (blocked) {
                pending.add(task);
                return;
            }
        }
        task.run();
    }
}
