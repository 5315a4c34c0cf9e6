/*
 * Runs tasks on the Android main thread through one Handler bound to the main Looper, inside a
 * singleton created lazily with double-checked locking. Plain tasks go through post or
 * postDelayed. Tagged tasks are wrapped in a Message whose what code lets removeTaskByTag cancel
 * pending tasks with that code, and handleMessage runs the Runnable stored in obj.
 * TVWebSocketMsgProcessor uses postTask so that its callbacks run on the main thread.
 */
package cn.norvavio.yun.meetingsdk.tvlink.socket;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 将任务投递到主线程执行
 */
public class TVWebSocketHandler {

    /**
     * Volatile is required by the double-checked locking in getInstance, so that another thread
     * never sees a partly built instance.
     */
    private volatile static TVWebSocketHandler mInstance = null;

    public static TVWebSocketHandler getInstance() {
        if (mInstance == null) {
            synchronized (TVWebSocketHandler.class) {
                if (mInstance == null) {
                    mInstance = new TVWebSocketHandler();
                }
            }
        }
        return mInstance;
    }

    private Handler globalHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Runnables sent with post or postDelayed run as Message callbacks and do not reach
            // this method; only tagged messages do.
            super.handleMessage(msg);
            if (msg != null) {
                // A message whose obj is not a Runnable is ignored.
                if (msg.obj instanceof Runnable) {
                    ((Runnable) msg.obj).run();
                }
            }
        }
    };

    private TVWebSocketHandler() {
    }

    public static void postDelayed(Runnable runnable, long delayMills) {
        TVWebSocketHandler.getInstance().globalHandler.postDelayed(runnable, delayMills);
    }

    public static void postTask(Runnable runnable) {
        TVWebSocketHandler.getInstance().globalHandler.post(runnable);
    }

    /**
     * 消息有专属标识 what，可取消或者延期特定的任务
     * @param runnable 任务
     * @param what 标识
     * @param delayMills 延时ms
     */
    public static void postTaskByTag(Runnable runnable, int what, int delayMills) {
        // The obtained Message already targets this handler, so sendMessageDelayed delivers it
        // back to handleMessage.
        Message msg = TVWebSocketHandler.getInstance().globalHandler.obtainMessage();
        msg.what = what;
        msg.obj = runnable;
        // The task runs after delayMills milliseconds, on the main thread.
        TVWebSocketHandler.getInstance().globalHandler.sendMessageDelayed(msg, delayMills);
    }

    public static void removeTaskByTag(int what) {
        // Cancels only pending messages with this what code; a task that has already run is not
        // affected.
        TVWebSocketHandler.getInstance().globalHandler.removeMessages(what);
    }
}
