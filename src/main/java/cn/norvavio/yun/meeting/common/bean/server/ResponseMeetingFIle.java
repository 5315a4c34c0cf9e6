/*
 * The server's reply with one meeting file, keyed like NotificationFileChanged.
 */
package cn.norvavio.yun.meeting.common.bean.server;

import cn.norvavio.yun.meetingbase.bean.websocket.BaseResponseMessage;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class ResponseMeetingFIle extends BaseResponseMessage implements Serializable {
    public DataDTO data;

    public static class DataDTO implements Serializable {
        /**
         * fileId and fileSize are boxed and null when absent, unlike
         * MeetingGetInfoResponse.MeetingFile's primitive longs, while fileType reads 0.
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
