/*
 * Message record built one of two ways. Either the sender gives a chat, content and ext, or a
 * stored ChatMessage2 is copied, with its status derived and its JSON body parsed by
 * KIMCoreMessageContentFactory. Gson reads and writes it under the SerializedName keys. The nested
 * classes carry forwarding requests and read receipts.
 */
package com.velberia.kim.core.api;

import com.google.gson.annotations.SerializedName;
import com.velberia.kim.core.api.content.KIMCoreMessageContent;
import com.velberia.kim.core.sync.ChatMessage2;
import com.velberia.kim.core.sync.MessageReadStatusData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A message as the SDK hands it out. messageStatus: 0 sent, 1 sending, 2 failed (never reached the
 * server, so it has no seq). sendTime is in
 * nanoseconds, as the server stamps it.
 */
public class KIMCoreMessage implements Serializable {

    /**
     * The SerializedName keys fix the JSON names, so renaming a Java field leaves the JSON
     * unchanged. This holds the store's row id.
     */
    @SerializedName("localId")
    private long localId;
    /**
     * Takes ChatMessage2.getLocalId, while localId above takes getRowId.
     */
    @SerializedName("cid")
    private String cid;
    /**
     * "0" for a message built for sending, which has no server id yet.
     */
    @SerializedName("msgId")
    private String msgId;
    @SerializedName("chatId")
    private String chatId;
    /**
     * Zero when the message never reached the server; that is what marks status 2.
     */
    @SerializedName("seq")
    private long seq;
    @SerializedName("senderUid")
    private String senderUid;
    /**
     * Copied from ChatMessage2.getCtime.
     */
    @SerializedName("sendTime")
    private long sendTime;
    @SerializedName("messageStatus")
    private int messageStatus;
    @SerializedName("content")
    private KIMCoreMessageContent content;
    @SerializedName("ext")
    private String ext;

    /**
     * Only chatId, content, ext and msgId are set. localId, seq and sendTime stay 0, cid and
     * senderUid stay null, and messageStatus stays 0.
     */
    public KIMCoreMessage(String chatId, KIMCoreMessageContent content, String ext) {
        this.chatId = chatId;
        this.content = content;
        this.ext = ext;
        this.msgId = "0";
    }

    public KIMCoreMessage(ChatMessage2 message) {
        this.localId = message.getRowId();
        this.cid = message.getLocalId();
        this.msgId = message.getMsgId();
        this.chatId = message.getChatId();
        this.seq = message.getSeq();
        this.senderUid = message.getSender();
        this.sendTime = message.getCtime();
        // Sending wins over seq. sending=true gives 1 whatever the seq. sending=false with seq 0
        // gives 2, and with seq 57 it gives 0.
        this.messageStatus = message.getSending() ? 1 : (message.getSeq() == 0 ? 2 : 0);
        // Null when the body is empty, the type is not one the factory knows, or the JSON fails to
        // parse.
        this.content = KIMCoreMessageContentFactory.parse(message.getMsgType(), message.getContent());
        this.ext = message.getExt();
    }

    public long getLocalId() {
        return localId;
    }

    public String getCid() {
        return cid;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getChatId() {
        return chatId;
    }

    public long getSeq() {
        return seq;
    }

    public String getSenderUid() {
        return senderUid;
    }

    public long getSendTime() {
        return sendTime;
    }

    public int getMessageStatus() {
        return messageStatus;
    }

    public KIMCoreMessageContent getContent() {
        return content;
    }

    public void setContent(KIMCoreMessageContent content) {
        this.content = content;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    @Override
    public String toString() {
        // Leaves out content and ext to keep log lines short.
        return "KIMCoreMessage{localId=" + localId + ", msgId='" + msgId + "', chatId='" + chatId
                + "', seq=" + seq + ", status=" + messageStatus + "}";
    }

    /** Messages of one chat to forward into other chats. */
    public static class KIMCoreForwardParam implements Serializable {
        /**
         * The fields hold the lists the caller passes, null included; nothing copies or checks
         * them.
         */
        public String chatId;
        public List<String> msgIds;
        public List<String> toChatIds = new ArrayList<>();

        public KIMCoreForwardParam(String chatId, List<String> msgIds, List<String> toChatIds) {
            this.chatId = chatId;
            this.msgIds = msgIds;
            this.toChatIds = toChatIds;
        }

        public String getChatId() {
            return chatId;
        }

        public List<String> getMsgIds() {
            return msgIds;
        }

        public List<String> getToChatIds() {
            return toChatIds;
        }
    }

    /** Who has read a message and who has not. */
    public static class KIMCoreMessageReadStatus implements Serializable {
        /**
         * The counts and the member lists come separately from the data, and nothing here checks
         * that readCount equals readMembers.size().
         */
        public long readCount;
        public long unreadCount;
        public List<String> readMembers;
        public List<String> unreadMembers;

        /**
         * Delegates to the field-wise constructor with the four values read from the data.
         */
        public KIMCoreMessageReadStatus(MessageReadStatusData data) {
            this(data.getReadCount(), data.getUnreadCount(), data.getReadMembers(), data.getUnreadMembers());
        }

        public KIMCoreMessageReadStatus(long readCount, long unreadCount, List<String> readMembers,
                                        List<String> unreadMembers) {
            this.readCount = readCount;
            this.unreadCount = unreadCount;
            this.readMembers = readMembers;
            this.unreadMembers = unreadMembers;
        }
    }
}
