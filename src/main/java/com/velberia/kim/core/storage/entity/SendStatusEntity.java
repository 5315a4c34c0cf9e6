/*
 * Plain holder of one message's send state, keyed by msgId and chatId. The full constructor fills
 * a whole record at once, and the setters let a store fill it field by field.
 */
package com.velberia.kim.core.storage.entity;

/**
 * Send state of one message: status 0 sent, 1 sending, 2 failed, 5 canceled; progress is the
 * upload percentage or -1.
 */
public class SendStatusEntity {
    private String msgId = "";
    private String chatId = "";
    /**
     * A new entity reads as sending (1) with no known progress (-1) until a status is set.
     */
    private int status = 1;
    private int progress = -1;
    /**
     * Stays 0 when the no-argument constructor is used.
     */
    private long timestamp;

    public SendStatusEntity() {
    }

    public SendStatusEntity(String msgId, String chatId, int status, int progress, long timestamp) {
        this.msgId = msgId;
        this.chatId = chatId;
        this.status = status;
        this.progress = progress;
        this.timestamp = timestamp;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
