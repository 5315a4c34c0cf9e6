/*
 * Process-wide singleton that relays send-status updates. notifyListener turns a SendStatusEntity
 * into an immutable SendStatus and calls every registered listener on the calling thread. It also
 * holds one global media-update listener for custom senders.
 */
package com.velberia.kim.core.api;

import androidx.lifecycle.LifecycleOwner;

import com.velberia.kim.core.api.utils.LiveObserver;
import com.velberia.kim.core.storage.entity.SendStatusEntity;

import java.util.ArrayList;

/** Tells listeners how the sending of each message goes (status 0 sent, 1 sending, 2 failed, 5 canceled). */
public final class SendStatusManager {

    private static final SendStatusManager INSTANCE = new SendStatusManager();

    private final LiveObserver<SendMsgStatusListener> listeners = new LiveObserver<>();
    /**
     * A single slot: each set replaces the last, null included. Volatile so a value set on one
     * thread is seen by getters on another.
     */
    private volatile OnCustomizeMediaUpdateListener customizeMediaUpdateListener;

    public static SendStatusManager instance() {
        return INSTANCE;
    }

    /**
     * A non-null owner registers through LiveObserver's lifecycle overload; without one, the
     * owner-less overload is used.
     */
    public void addSendMsgStatusListener(LifecycleOwner owner, SendMsgStatusListener listener) {
        if (owner != null) {
            listeners.addObserver(owner, listener);
        } else {
            listeners.addObserver(listener);
        }
    }

    public void removeSendMsgStatusListener(SendMsgStatusListener listener) {
        listeners.removeObserver(listener);
    }

    public void setGlobalCustomizeMediaUpdateListener(OnCustomizeMediaUpdateListener listener) {
        customizeMediaUpdateListener = listener;
    }

    public OnCustomizeMediaUpdateListener getGlobalCustomizeMediaUpdateListener() {
        return customizeMediaUpdateListener;
    }

    public void notifyListener(SendStatusEntity entity) {
        // Copies the message id, chat id, status and progress out of the entity. Listeners never
        // see the entity itself.
        SendStatus status = new SendStatus(entity.getMsgId(), entity.getChatId(), entity.getStatus(), entity.getProgress());
        // Iterates a snapshot, so a listener added or removed during a callback takes effect from
        // the next notification.
        for (SendMsgStatusListener listener : new ArrayList<>(listeners.getObservers())) {
            listener.onStatusChanged(status);
        }
    }

    /**
     * Immutable value; messageStatus uses the numbers in the class comment.
     */
    public static final class SendStatus {
        public final String msgId;
        public final String chatId;
        public final int messageStatus;
        public final int progress;

        public SendStatus(String msgId, String chatId, int messageStatus, int progress) {
            this.msgId = msgId;
            this.chatId = chatId;
            this.messageStatus = messageStatus;
            this.progress = progress;
        }
    }

    public interface SendMsgStatusListener {
        void onStatusChanged(SendStatus sendMessage);
    }

    /** Told when a custom sender has changed the content of a media message it sends. */
    public interface OnCustomizeMediaUpdateListener {
        void onUpdate(KIMCoreMessage message);
    }
}
