/*
 * The newly shared file: id, url, name, size and type, under the same keys as ResponseMeetingFIle.
 */
package cn.norvavio.yun.meeting.common.bean.server;

import cn.norvavio.yun.meetingbase.bean.websocket.BaseNotificationMessage;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class NotificationFileChanged extends BaseNotificationMessage implements Serializable {
    public NotificationFileChangeData data;

    public static class NotificationFileChangeData implements Serializable {
        /**
         * fileId and fileSize are boxed and null when absent, while fileType reads 0. Unboxing a
         * null into MeetingFileBus.MeetingFile's long fields throws NullPointerException.
         */
        @SerializedName("file_id")
        public Long fileId;
        @SerializedName("file_url")
        public String fileUrl;
        @SerializedName("file_name")
        public String fileName;
        @SerializedName("file_size")
        public Long fileSize;
        @SerializedName("file_type")
        public int fileType;
    }
}
