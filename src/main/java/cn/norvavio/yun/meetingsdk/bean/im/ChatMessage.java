/*
 * Carries one meeting chat message between processes as a Parcelable. The Parcel constructor reads
 * the fields back in exactly the order writeToParcel writes them, and CREATOR rebuilds messages
 * from a parcel. messageDirection has a getter but no setter, so it keeps its default 0 unless it
 * is read from a parcel.
 */
package cn.norvavio.yun.meetingsdk.bean.im;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One meeting chat message as the chat service hands it to the chat panel, across processes.
 * messageDirection: 1 sent by this client, 2 received, 0 not known.
 */
public class ChatMessage implements Parcelable {
    private long sentTime;
    private String messageId;
    private String targetId;
    private String senderUserId;
    private String content;
    /**
     * Has no setter; it is set only by the Parcel constructor.
     */
    private int messageDirection;

    public ChatMessage() {
    }

    /**
     * Reads a long, four strings and an int, matching writeToParcel. Changing the order in one
     * method without the other would shift every later field.
     */
    protected ChatMessage(Parcel in) {
        sentTime = in.readLong();
        messageId = in.readString();
        targetId = in.readString();
        senderUserId = in.readString();
        content = in.readString();
        messageDirection = in.readInt();
    }

    /**
     * Parcelable needs this public static field to rebuild messages and arrays of them on the
     * receiving side.
     */
    public static final Creator<ChatMessage> CREATOR = new Creator<ChatMessage>() {
        @Override
        public ChatMessage createFromParcel(Parcel in) {
            return new ChatMessage(in);
        }

        @Override
        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };

    /**
     * flags is not used. The write order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(sentTime);
        dest.writeString(messageId);
        dest.writeString(targetId);
        dest.writeString(senderUserId);
        dest.writeString(content);
        dest.writeInt(messageDirection);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getMessageDirection() {
        return messageDirection;
    }
}
