/*
 * Models a merged forward message: a title, the ids of the forwarded messages, a start and end
 * time, and a preview line for each message, all with Gson field names. The MergeForwardInfo
 * constructor copies these values from the sync layer and wraps each preview in KIMCoreMsgPreview.
 * The nested ForwardResult turns a BatchForwardResult into FailureDesc entries for chats where
 * forwarding failed and KIMCoreMessage wrappers for messages that went through. content_type is
 * fixed from type().
 */
package com.velberia.kim.core.api.content;

import com.google.gson.annotations.SerializedName;
import com.velberia.kim.core.api.KIMCoreMessage;
import com.velberia.kim.core.model.MessageType;
import com.velberia.kim.core.chat.dto.BatchForwardResult;
import com.velberia.kim.core.sync.ChatMessage2;
import com.velberia.kim.core.sync.MergeForwardInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class KIMCoreMergeForwardMessage extends KIMCoreMessageContent {

    /**
     * Describes one failed forward; its public fields are filled from a
     * BatchForwardResult.FailedMessage with the chat id, message id and error text.
     */
    public static class FailureDesc implements Serializable {
        /**
         * 转发失败的
         */
        public String chatId;
        /**
         * 转发消息失败的msgId
         */
        public String msgId;

        /**
         * 错误信息
         */
        public String errMsg;

        public FailureDesc(BatchForwardResult.FailedMessage k) {
            this.chatId = k.getChatId();
            this.msgId = k.getMsgId();
            this.errMsg = k.getErrMsg();
        }
    }


    /**
     * 转发结果
     */
    public static class ForwardResult implements Serializable {
        /**
         * 转发失败的
         */
        @SerializedName("fail_chats")
        public List<FailureDesc> failChats = new ArrayList<>();

        /**
         * 成功的消息
         */
        @SerializedName("suss_msgs")
        public List<KIMCoreMessage> msgs = new ArrayList<>();

        /**
         * A null result leaves both lists empty rather than null, because they are initialized
         * where they are declared. Otherwise, failures and successful messages are appended in the
         * order the result lists them.
         */
        public ForwardResult(BatchForwardResult result) {
            if (result == null) {
                return;
            }
            result.getFailedMessages();
            for (BatchForwardResult.FailedMessage k: result.getFailedMessages()) {
                failChats.add(new FailureDesc(k));
            }
            for (ChatMessage2 m: result.getMessages()) {
                msgs.add(new KIMCoreMessage(m));
            }
        }

    }

    /**
     * Preview line for one forwarded message. It is compared by value across msgId, sender, name,
     * contentPreviews and ctime.
     */
    public static class KIMCoreMsgPreview implements Serializable {
        /**
         * 消息ID
         */
        @SerializedName("msgId")
        private long msgId;

        /**
         * 发送者
         */
        @SerializedName("sender")
        private String sender;

        @SerializedName("name")
        private String name;

        /**
         * 消息预览信息
         */
        @SerializedName("contentPreviews")
        private String contentPreviews;

        /**
         * 消息创建时间
         */
        @SerializedName("ctime")
        private long ctime;

        public String getContentPreviews() {
            return contentPreviews;
        }

        public long getCtime() {
            return ctime;
        }

        public long getMsgId() {
            return msgId;
        }


        public String getName() {
            return name;
        }

        public String getSender() {
            return sender;
        }

        public void setContentPreviews(String contentPreviews) {
            this.contentPreviews = contentPreviews;
        }

        public void setCtime(long ctime) {
            this.ctime = ctime;
        }

        public void setMsgId(long msgId) {
            this.msgId = msgId;
        }


        public void setName(String name) {
            this.name = name;
        }

        public void setSender(String sender) {
            this.sender = sender;
        }

        /**
         * Leaves msgId and ctime at 0 and the three strings null.
         */
        public KIMCoreMsgPreview() {
        }

        /**
         * Copies all five fields from the sync-layer preview of the same shape.
         */
        public KIMCoreMsgPreview(MergeForwardInfo.MsgPreview preview) {
            msgId = preview.getMsgId();
            sender = preview.getSender();
            name = preview.getName();
            contentPreviews = preview.getContentPreviews();
            ctime = preview.getCtime();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            KIMCoreMsgPreview that = (KIMCoreMsgPreview) o;
            return msgId == that.msgId && ctime == that.ctime &&
                    Objects.equals(sender, that.sender) &&
                    Objects.equals(name, that.name) &&
                    Objects.equals(contentPreviews, that.contentPreviews);
        }

        @Override
        public int hashCode() {
            return Objects.hash(msgId, sender, name, contentPreviews, ctime);
        }

        @Override
        public String toString() {
            return "KIMCoreMsgPreview{" +
                    "msgId=" + msgId +
                    ", sender='" + sender + '\'' +
                    ", name='" + name + '\'' +
                    ", contentPreviews='" + contentPreviews + '\'' +
                    ", ctime=" + ctime +
                    '}';
        }
    }

    public KIMCoreMergeForwardMessage() {
    }

    /**
     * Field initializers, contentType among them, run before this body even though they appear
     * below it in the file. msgIds takes whatever list info.getMsgIds() returns. msgPreview is
     * always a fresh list here, empty when the previews are null or empty, while the no-argument
     * constructor leaves it null.
     */
    public KIMCoreMergeForwardMessage(MergeForwardInfo info) {
        this.title = info.getTitle();
        this.msgIds = info.getMsgIds();
        this.startTime = info.getStartTime();
        this.endTime = info.getEndTime();
        this.msgPreview = new ArrayList<>();
        List<MergeForwardInfo.MsgPreview> ps = info.getPreviews();
        if(ps != null && !ps.isEmpty()) {
            for (int i = 0; i < ps.size(); i++) {
                msgPreview.add(new KIMCoreMsgPreview(ps.get(i)));
            }
        }
    }

    /**
     * 消息内容的类型
     * com.velberia.kim.core.model.MessageType
     */
    @SerializedName("content_type")
    private final int contentType = type().ordinal();

    @SerializedName("title")
    private String title;

    /**
     * Ids of the forwarded messages; equals compares them with List.equals, so their order
     * matters.
     */
    @SerializedName("msgIds")
    private List<Long> msgIds;

    @SerializedName("startTime")
    private long startTime;

    @SerializedName("endTime")
    private long endTime;

    @SerializedName("msgPreview")
    private List<KIMCoreMsgPreview> msgPreview;

    /**
     * Returns the ordinal of MessageType.TYPE_MERGE, so the serialized number changes if that enum
     * is reordered.
     */
    public int getContentType() {
        return contentType;
    }

    public long getEndTime() {
        return endTime;
    }

    public List<Long> getMsgIds() {
        return msgIds;
    }

    public List<KIMCoreMsgPreview> getMsgPreview() {
        return msgPreview;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getTitle() {
        return title;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }


    public void setMsgIds(List<Long> msgIds) {
        this.msgIds = msgIds;
    }

    public void setMsgPreview(List<KIMCoreMsgPreview> msgPreview) {
        this.msgPreview = msgPreview;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "KIMCoreMergeForwardMessage{" +
                "title='" + title + '\'' +
                ", msgIds=" + msgIds +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", msgPreview=" + msgPreview +
                ", contentType=" + contentType +
                '}';
    }

    @Override
    public MessageType type() {
        return MessageType.TYPE_MERGE;
    }

    @Override
    public List<String> userIds() {
        // Returns a new empty list on each call; a merged forward names no users.
        return new ArrayList<>();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        KIMCoreMergeForwardMessage that = (KIMCoreMergeForwardMessage) o;
        // msgPreview lists are compared element by element in order, using
        // KIMCoreMsgPreview.equals.
        return startTime == that.startTime && endTime == that.endTime &&
                Objects.equals(title, that.title) &&
                Objects.equals(msgIds, that.msgIds) &&
                Objects.equals(msgPreview, that.msgPreview) &&
                contentType == that.contentType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(title, msgIds, startTime, endTime, msgPreview, contentType);
    }
}
