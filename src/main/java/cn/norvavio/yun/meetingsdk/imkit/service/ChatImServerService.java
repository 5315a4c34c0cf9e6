/*
 * Runs a bound service that hosts an IM server binder and fans its events out to remote clients.
 * onCreate starts a single-thread executor and builds the IChatIMServer.Stub through
 * ChatIMServerFactory, passing this service as its ChatIMBroadcastReceiver, and onBind returns
 * that stub. Clients add IChatIMClient callbacks to a RemoteCallbackList, and each broadCast
 * method queues a task that walks the list and calls one client method. onUnbind kills the
 * callback list and destroys the stub, and onDestroy shuts down the executor, after which new
 * broadcasts are dropped.
 */
package cn.norvavio.yun.meetingsdk.imkit.service;

import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.util.Log;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleService;

import cn.norvavio.yun.meetingbase.common.iInterface.LifeCycle;
import cn.norvavio.yun.meetingbase.util.AppUtil;
import cn.norvavio.yun.meetingbase.util.CommonUtil;
import cn.norvavio.yun.meetingsdk.aidl.IChatIMClient;
import cn.norvavio.yun.meetingsdk.aidl.IChatIMServer;
import cn.norvavio.yun.meetingsdk.bean.im.ChatMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import app.meeting.chatserver.ChatIMServerFactory;

import app.chat.callback.ChatIMBroadcastReceiver;

public class ChatImServerService extends LifecycleService implements ChatIMBroadcastReceiver {
    private final static String TAG = "RongImServerService";
    /**
     * Tracks client callbacks across processes and drops those whose binder dies; beginBroadcast
     * and finishBroadcast must be paired and cannot nest, which the single executor thread ensures
     * for the broadcasts made here.
     */
    private final RemoteCallbackList<IChatIMClient> mCallbacks = new RemoteCallbackList<>();
    /**
     * Set in onCreate and nulled in onDestroy; having one thread keeps broadcasts in submission
     * order.
     */
    private ExecutorService singleThreadExecutor;
    /**
     * Null before onCreate and after clearDelegate, in which case onBind hands out null.
     */
    private IChatIMServer.Stub mChatIMServerDelegate;
    /**
     * Maximum number of messages per onReceivedMessages call made by pushAllMessageToClient.
     */
    private static final int PAGE_SIZE = 10;

    public ChatImServerService() {
        MyLifecycleObserver observer = new MyLifecycleObserver();
        getLifecycle().addObserver(observer);
    }

    private synchronized void clearDelegate() {
        // Only a delegate implementing LifeCycle is destroyed and nulled; because it is nulled,
        // the second call, from onUnbind and then onDestroy, does nothing.
        if (mChatIMServerDelegate instanceof LifeCycle) {
            Log.i(TAG, "clearDelegate()");
            ((LifeCycle) mChatIMServerDelegate).onDestroy();
            mChatIMServerDelegate = null;
        }
    }

    @Override
    public void broadCastClearSuccess() {
        runTask(new Runnable() {
            @Override
            public void run() {
                // finishBroadcast sits outside the try so the list is released even when a client
                // call throws; the throw still ends the loop, so clients after the failing one
                // miss this event. Every broadcast method below follows the same pattern.
                try {
                    final int N = mCallbacks.beginBroadcast();
                    for (int i = 0; i < N; i++) {
                        mCallbacks.getBroadcastItem(i).clearUnreadCountSuccess();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "broadCastClearSuccess error", e);
                }
                mCallbacks.finishBroadcast();
            }
        });
    }

    @Override
    public void broadCastConnectStatus(final int code) {
        runTask(new Runnable() {
            @Override
            public void run() {
                try {
                    final int N = mCallbacks.beginBroadcast();
                    for (int i = 0; i < N; i++) {
                        mCallbacks.getBroadcastItem(i).onConnectStatus(code);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "broadCastConnectStatus error", e);
                }
                mCallbacks.finishBroadcast();
            }
        });
    }

    /**
     * The list is captured by reference by the queued task, so it must not be changed after this
     * call.
     */
    public void broadCastMessages(final List<ChatMessage> aims, final int left) {
        runTask(new Runnable() {
            @Override
            public void run() {
                try {
                    final int N = mCallbacks.beginBroadcast();
                    for (int i = 0; i < N; i++) {
                        mCallbacks.getBroadcastItem(i).onReceivedMessages(aims, left);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "broadCastMessages error", e);
                }
                mCallbacks.finishBroadcast();
            }
        });
    }

    @Override
    public void broadCastNotify(final int status) {
        runTask(new Runnable() {
            @Override
            public void run() {
                try {
                    final int N = mCallbacks.beginBroadcast();
                    for (int i = 0; i < N; i++) {
                        mCallbacks.getBroadcastItem(i).onStatus(status);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "broadCastNotify error", e);
                }
                mCallbacks.finishBroadcast();
            }
        });
    }

    @Override
    public void broadCastOnReceived(final ChatMessage aim) {
        runTask(new Runnable() {
            @Override
            public void run() {
                try {
                    final int N = mCallbacks.beginBroadcast();
                    for (int i = 0; i < N; i++) {
                        mCallbacks.getBroadcastItem(i).onReceived(aim);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "broadCastOnReceived error", e);
                }
                mCallbacks.finishBroadcast();
            }
        });
    }

    @Override
    public void broadCastSendSuccess(final ChatMessage aim) {
        runTask(new Runnable() {
            @Override
            public void run() {
                try {
                    final int N = mCallbacks.beginBroadcast();
                    for (int i = 0; i < N; i++) {
                        mCallbacks.getBroadcastItem(i).onSendSuccess(aim);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "broadCastSendSuccess onError", e);
                }
                mCallbacks.finishBroadcast();
            }
        });
    }

    @Override
    public void broadCastUnReadCount(final int unReadCount) {
        runTask(new Runnable() {
            @Override
            public void run() {
                try {
                    final int N = mCallbacks.beginBroadcast();
                    for (int i = 0; i < N; i++) {
                        mCallbacks.getBroadcastItem(i).receiveUnReadCount(unReadCount);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "broadCastUnReadCount error", e);
                }
                mCallbacks.finishBroadcast();
            }
        });
    }

    /**
     * Returns the list itself, so callbacks registered through it are reached by every broadcast
     * here.
     */
    public RemoteCallbackList<IChatIMClient> getRemoteCallbacks() {
        return mCallbacks;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // super.onBind lets LifecycleService dispatch its start event before the binder is handed
        // out.
        super.onBind(intent);
        if (null != intent) {
            // The process names are read only for the log line; the returned binder does not
            // depend on them.
            String remote = CommonUtil.getNotNull(intent.getStringExtra("MAIN_PROCESS_NAME"));
            String current = CommonUtil.getNotNull(AppUtil.getProcessName(this));
            String main = CommonUtil.getNotNull(AppUtil.getProcessName(getApplication()));
            Log.i(TAG, "remote start processName :" + remote + "，main processName :" + main + "，current processName :" + current);
        }
        Log.i(TAG, "onBind");
        return mChatIMServerDelegate;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        super.onCreate();
        // The executor is created before the factory runs, so any broadcast issued while the stub
        // is being built is queued instead of dropped by runTask.
        singleThreadExecutor = Executors.newSingleThreadExecutor();
        mChatIMServerDelegate = ChatIMServerFactory.create(this, getApplication(), this);
    }

    @Override
    public void onDestroy() {
        if (null != singleThreadExecutor) {
            // shutdown lets tasks already queued finish but rejects new ones; runTask swallows
            // that rejection and, once the field is null, skips submitting altogether.
            singleThreadExecutor.shutdown();
            singleThreadExecutor = null;
        }
        clearDelegate();
        Log.i(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(final Intent intent) {
        Log.i(TAG, "onUnbind");
        // kill unregisters every client and disables the list, so later registerCallback calls add
        // nothing and broadcasts reach no one.
        mCallbacks.kill();
        clearDelegate();
        return super.onUnbind(intent);
    }

    // Sends the messages to the clients in pages of PAGE_SIZE
    @Override
    public void pushAllMessageToClient(List<ChatMessage> aims) {
        List<ChatMessage> buffer = new ArrayList<>();
        int size = aims.size();
        int i;
        // Example with 25 messages: at i = 10 the buffer is full, so 10 go out with left = 25 - 1
        // - 10 = 14; at i = 20 another 10 go with left = 4; after the loop i = 25, so the last 5
        // go with left = -1.
        for (i = 0; i < size; i++) {
            ChatMessage m = aims.get(i);
            if (buffer.size() >= PAGE_SIZE) {
                int left = size - 1 - i;
                broadCastMessages(buffer, left);
                // A fresh buffer is needed because the sent one is still held by the queued
                // broadcast task.
                buffer = new ArrayList<>();
            }
            buffer.add(m);
        }
        // Always runs, so an empty input still sends one empty page; this final page is the only
        // one with left = -1, since pages sent inside the loop have i below size.
        broadCastMessages(buffer, size - 1 - i);
    }

    @Override
    public void registerCallback(IChatIMClient client) {
        if (mCallbacks != null) {
            mCallbacks.register(client);
        }
    }

    public void runTask(Runnable task) {
        // Tasks submitted before onCreate or after onDestroy are silently dropped. The IM core's
        // threads call this while onDestroy may shut the executor down and null it.
        ExecutorService executor = singleThreadExecutor;
        // The field is read once into a local, so a concurrent onDestroy nulling it cannot cause a
        // NullPointerException between the check and execute.
        if (null != executor) {
            try {
                executor.execute(task);
            } catch (RejectedExecutionException ignored) {
            }
        }
    }

    @Override
    public void unregisterCallback(IChatIMClient cb) {
        if (mCallbacks != null) {
            mCallbacks.unregister(cb);
        }
    }

    /**
     * Logs ON_CREATE and ON_DESTROY of the service's own lifecycle; being static, it keeps no
     * reference to the service.
     */
    public static class MyLifecycleObserver implements DefaultLifecycleObserver {
        @Override
        public void onCreate(LifecycleOwner lifecycleOwner) {
            Log.i(TAG, "lifeCycle onCreate");
        }

        @Override
        public void onDestroy(LifecycleOwner lifecycleOwner) {
            Log.i(TAG, "lifeCycle OnDestroy");
        }
    }
}
