/*
 * Runs Runnables on the main thread through one lazily created Handler bound to the main Looper.
 * postTask and postDelayed pass runnables straight to that Handler. postTaskByTag wraps a runnable
 * in a Message whose what is the tag, so removeTaskByTag can cancel every pending task that shares
 * that tag.
 */
package cn.norvavio.yun.meetingbase;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MeetingHandler {
    private static MeetingHandler mInstance = null;

    private MeetingHandler() {

    }

    private final Handler globalHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Object result = msg.obj;
            if (!(result instanceof Runnable)) {
                return;
            }
            ((Runnable) result).run();
        }
    };

    private static MeetingHandler getInstance() {
        if (null == mInstance) {
            synchronized (MeetingHandler.class) {
                if (null == mInstance) {
                    mInstance = new MeetingHandler();
                }
            }
        }
        return mInstance;
    }

    public static void postTask(Runnable runnable) {
        getInstance().globalHandler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMs) {
        getInstance().globalHandler.postDelayed(runnable, delayMs);
    }

    public static void postTaskByTag(Runnable runnable, int tag, int delay) {
        Message uiMessage = getInstance().globalHandler.obtainMessage();
        uiMessage.what = tag;
        uiMessage.obj = runnable;
        getInstance().globalHandler.sendMessageDelayed(uiMessage, delay);
    }

    public static void removeTaskByTag(int tag) {
        getInstance().globalHandler.removeMessages(tag);
    }
}
