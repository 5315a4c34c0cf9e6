/*
 * Wraps the KIMCore IM client for one chat room at a time, behind a lazily created singleton.
 * initClient registers the app key. connectRoom stores the room and a fresh message list, and once
 * a LifecycleOwner is set, connect registers listeners and logs in with the room token on the UI
 * thread. Incoming, fetched and sent messages all pass through addMessage, which keeps only the
 * current chatID's messages. loadMessages pages history backwards into a soft-referenced callback,
 * while other events go to the CallbackAdapter; most notifications wait until setReady(true), and
 * disconnect clears state, removes listeners, logs out and drops the singleton.
 */
package im;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.LifecycleOwner;

import cn.norvavio.yun.meetingbase.bean.chat.IMRoomInfoBean;
import cn.norvavio.yun.meetingbase.common.ThreadManager;
import cn.norvavio.yun.meetingbase.common.iInterface.NotifyCallback;
import cn.norvavio.yun.meetingbase.util.CommonUtil;
import cn.norvavio.yun.meetingbase.util.LogUtil;

import com.velberia.kim.core.api.ErrorCode;
import com.velberia.kim.core.api.KIMCore;
import com.velberia.kim.core.api.KIMCoreChat;
import com.velberia.kim.core.api.KIMCoreMessage;
import com.velberia.kim.core.api.KIMCoreMessageFactory;
import com.velberia.kim.core.api.SendStatusManager;
import com.velberia.kim.core.api.callback.IResultCallback;
import com.velberia.kim.core.api.callback.ISendMessageCallback;
import com.velberia.kim.core.api.callback.OnConnectStatusListener;
import com.velberia.kim.core.api.callback.OnReceiveMessageListener;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import app.chat.callback.ResultCallback;

import app.chat.manager.ThreadSafeList;

import im.callback.CallbackAdapter;

public class ImServiceImpl {
    private static final String TAG = "WoaIMServiceImp";

    /**
     * Volatile for the double-checked locking in getInstance; disconnect resets it so the next
     * getInstance builds a fresh object.
     */
    public static volatile ImServiceImpl instance = null;
    public volatile boolean ready = false;
    public IMRoomInfoBean roomInfo;
    /**
     * Held softly, so the callback may be collected and currentCallback can return null.
     */
    public SoftReference<NotifyCallback<Integer>> callbackRef;
    public LifecycleOwner lifecycleOwner;

    public ThreadSafeList<KIMCoreMessage> messages;

    public CallbackAdapter statusListener = null;

    private void connect() {
        Log.d(TAG, "KIMCore connectWithToken");
        // Listeners are tied to lifecycleOwner, which connectOnUi checks is set before scheduling
        // this.
        KIMCore.instance().addOnConnectStatusListener(lifecycleOwner, connectStatusListener);
        KIMCore.instance().addOnReceiveMessageListener(lifecycleOwner, receiveListener);
        KIMCore.instance().addSendMsgStatusListener(lifecycleOwner, sendStatusListener);
        KIMCore.instance().connectWithToken(roomInfo.token, new KIMCore.ConnectWithTokenCallback() {
            @Override
            public void onSuss() {
                LogUtil.i(TAG, "KIMCore connectWithToken onSuss()");
            }

            @Override
            public void onFail(String reason) {
                LogUtil.d(TAG, "KIMCore connectWithToken onFail!!  reason:" + reason);
                "CloseTokenInvalid".equals(reason);
            }
        });
    }

    public List<KIMCoreMessage> getMessages() {
        // Before connectRoom or after disconnect there is no list, so an empty one is returned.
        return messages != null ? messages.getItems() : new ArrayList<>();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * These listener objects are created once per instance so disconnect can remove exactly the
     * objects connect registered.
     */
    public final OnConnectStatusListener connectStatusListener = this::onConnectStatus;
    public final SendStatusManager.SendMsgStatusListener sendStatusListener = sendMessage -> Log.d("WoaIMServiceImp", "sendMessage status: " + sendMessage.messageStatus);
    public final OnReceiveMessageListener receiveListener = new OnReceiveMessageListener() {
        @Override
        public void onReceived(KIMCoreMessage message) {
            if (message == null) {
                return;
            }
            Log.d("WoaIMServiceImp", "onReceivedMessage time: " + message.getSendTime());
            // Messages for the current chat are stored even while not ready, but the adapter is
            // told only once ready is true.
            addMessage(message);
            if (ready && isInCurrentChat(message)) {
                if (statusListener != null) statusListener.onReceived(message);
            }
        }
    };

    public final NotifyCallback<Integer> currentCallback() {
        return callbackRef == null ? null : callbackRef.get();
    }

    public static ImServiceImpl getInstance() {
        // The outer check skips locking once created, and the inner check stops two threads that
        // both saw null from creating two instances.
        if (instance == null) {
            synchronized (ImServiceImpl.class) {
                if (instance == null) {
                    instance = new ImServiceImpl();
                }
            }
        }
        return instance;
    }

    public void setStatusListener(CallbackAdapter adapter) {
        statusListener = adapter;
    }

    public synchronized void disconnect() {
        try {
            LogUtil.i(TAG, "Clear all data, disconnect the link");
            if (callbackRef != null) callbackRef = null;
            roomInfo = null;
            ready = false;
            if (messages != null) {
                messages.clear();
                messages = null;
            }
            if (statusListener != null) {
                statusListener.clear();
                statusListener = null;
            }
            // These removals undo connect's registrations using the same listener objects.
            KIMCore.instance().removeMsgStatusListener(sendStatusListener);
            KIMCore.instance().removeOnReceiveMessageListener(receiveListener);
            KIMCore.instance().removeOnConnectStatusListener(connectStatusListener);
            KIMCore.instance().logout(null);
            lifecycleOwner = null;
            // Callers still holding the old reference keep an object with no room, list or
            // listeners.
            instance = null;
        } catch (Exception e) {
            LogUtil.e(TAG, "disconnect exception is " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }

    private void onConnectStatus(int key) {
        LogUtil.d(TAG, "connect status is = " + key);
        // Copying the field into a local means a concurrent disconnect nulling statusListener
        // cannot null it between the check and the call.
        CallbackAdapter listener = statusListener;
        if (listener != null) listener.change(key);
    }

    public void initClient(Application application, String appKey) {
        try {
            Log.i(TAG, "initIMClient appKey = " + appKey);
            KIMCore.instance().init(appKey);
        } catch (Exception e) {
            LogUtil.e(TAG, "init exception is " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void connectRoom(IMRoomInfoBean infoBean) {
        if (infoBean == null) return;
        try {
            // Each room gets a new list, and ready goes back to false so gated callbacks stay
            // quiet until setReady(true).
            messages = new ThreadSafeList<>();
            ready = false;
            roomInfo = infoBean;
            // If no LifecycleOwner is set yet, nothing connects, and connectOnUi must be called
            // again after setLifecycleOwner.
            connectOnUi();
        } catch (Exception e) {
            LogUtil.e(TAG, "connect exception is " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void connectOnUi() {
        if (roomInfo != null && lifecycleOwner != null) {
            ThreadManager.getInstance().runOnUi(this::connect);
        }
    }

    public void fetchHistory(long time) {
        // time is in nanoseconds, so dividing by 1,000,000 gives the milliseconds used for the log
        // timestamp.
        LogUtil.i(TAG, "looperGetMessage startTime：" + CommonUtil.getStrDate(time / 1000000L, "HH:mm:ss"));
        if (roomInfo == null || roomInfo.chatID == null) return;
        // Asks for up to 20 messages before time; each non-empty page re-requests using its first
        // message's send time as the next anchor, until an empty page reports 202.
        KIMCore.instance().getHistoryMessages(roomInfo.chatID, time, 20, new IResultCallback<List<KIMCoreMessage>>() {
            @Override
            public void onSuccess(List<KIMCoreMessage> obj) {
                // Going not ready, for example after disconnect, stops the paging without
                // notifying anyone.
                if (!ready) return;
                if (CommonUtil.isListValid(obj)) {
                    for (KIMCoreMessage message : obj) {
                        addMessage(message);
                    }
                    LogUtil.i(TAG, "getRemoteMessages: " + obj.size());
                    fetchHistory(obj.get(0).getSendTime());
                } else {
                    LogUtil.i(TAG, "getRemoteMessages success: no more data");
                    if (currentCallback() != null) currentCallback().success(202);
                }
            }

            @Override
            public void onError(ErrorCode code) {
                LogUtil.e(TAG, "getRemoteMessages error: " + code.toString());
                if (currentCallback() != null && ready) currentCallback().failed(code + "");
            }
        });
    }

    public boolean isInCurrentChat(KIMCoreMessage message) {
        // False for a null message, no room or no chatID, so addMessage drops such messages.
        return message != null && roomInfo != null && roomInfo.chatID != null && roomInfo.chatID.equals(message.getChatId());
    }

    public void setReady(boolean ready) {
        this.ready = ready;
        LogUtil.i(TAG, "聊天配置准备 = " + ready);
    }

    public void sendText(String text) {
        if (!ready) {
            LogUtil.i(TAG, "聊天功能还未准备好，请稍等！");
            return;
        }
        if (roomInfo == null || roomInfo.chatID == null) return;
        if (text == null) return;
        // The message is addressed to the current room's chatID.
        KIMCoreMessage textMsg = KIMCoreMessageFactory.createText(text, new KIMCoreMessageFactory.MessageParamBuilder(roomInfo.chatID));
        KIMCore.instance().sendMessage(textMsg, new ISendMessageCallback() {
            @Override
            public void onSuss(KIMCoreMessage message) {
                // The confirmed message joins the local list through the same chat filter as
                // received ones.
                addMessage(message);
                if (statusListener != null && ready) statusListener.onSuss(message);
            }

            @Override
            public void onError(KIMCoreMessage kimCoreMessage, ErrorCode errorCode) {
                if (statusListener != null && ready) statusListener.onError(kimCoreMessage, errorCode);
            }

            @Override
            public void onAttached(KIMCoreMessage message) {
                if (statusListener != null && ready) statusListener.onAttached(message);
            }
        });
    }

    /**
     * A lifecycleOwner is required as well, and on error the caller's callback is never invoked,
     * only logged.
     */
    public void getUnreadCount(final ResultCallback<Integer> callback) {
        if (roomInfo == null || lifecycleOwner == null || roomInfo.chatID == null)
            return;
        KIMCore.instance().getChat(roomInfo.chatID, new IResultCallback<KIMCoreChat>() {
            @Override
            public void onError(ErrorCode errorCode) {
                if (errorCode != null) {
                    LogUtil.d(TAG, "unread count error:" + errorCode);
                }
            }

            @Override
            public void onSuccess(KIMCoreChat kimCoreChat) {
                int count = kimCoreChat.getUnReadCount();
                if (callback != null) {
                    callback.onSuccess(count);
                }
                LogUtil.d(TAG, "unread count:" + count);
            }
        });
    }

    public void clearUnreadCount(long newTime) {
        if (roomInfo == null || messages == null || roomInfo.chatID == null)
            return;
        LogUtil.d(TAG, "clearUnreadCount");
        // On success the adapter gets notifySuccess(0), reporting the count as now zero.
        KIMCore.instance().clearChatUnreadCountBy(roomInfo.chatID, new IResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if (statusListener != null && ready) {
                    statusListener.notifySuccess(0);
                }
            }

            @Override
            public void onError(ErrorCode errorCode) {
                if (statusListener != null && ready) statusListener.failed(errorCode.toString() + "");
            }
        });
    }

    public void loadMessages(final NotifyCallback<Integer> callback) {
        if (!ready) {
            LogUtil.i(TAG, "im sdk is not ready, wait later");
            return;
        }
        // Replaces any earlier callback, so only the latest loader hears the end-of-history or
        // error result.
        this.callbackRef = new SoftReference<>(callback);
        // message send times are in nanoseconds
        fetchHistory(System.currentTimeMillis() * 1000000L);
    }

    /**
     * Synchronized on the instance, the same lock as disconnect, so adding cannot interleave with
     * disconnect's clearing; it returns true for a current-chat message even when no list exists.
     */
    public synchronized boolean addMessage(KIMCoreMessage message) {
        if (isInCurrentChat(message)) {
            if (messages != null) messages.addItem(message);
            return true;
        }
        return false;
    }
}
