/*
 * The meeting-info response as Gson reads it. data.meeting holds the meeting's codes, ids, limits
 * and expiry, and the creator, host and speaker users. It also holds nested state, shared file,
 * booking, link and record objects. Each nested class is static and Serializable, so the whole
 * tree can be built by Gson and serialized with the response. SerializedName maps snake_case keys
 * to camelCase fields, and fields without it use their own name as the key.
 */
package cn.norvavio.yun.meeting.common.bean.server;

import cn.norvavio.yun.meetingbase.bean.websocket.BaseResponseMessage;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class MeetingGetInfoResponse extends BaseResponseMessage implements Serializable {
    public DataBean data;

    public static class DataBean implements Serializable {
        /**
         * Null when the response has no meeting object, so readers must check it before use.
         */
        public Meeting meeting;
    }

    public static class Meeting implements Serializable {
        @SerializedName("access_code")
        public String accessCode;
        @SerializedName("start_time")
        public long startTime;
        public Link link;
        @SerializedName("room_id")
        public long roomId;
        @SerializedName("chat_id")
        public long chatId;
        /**
         * A string here, while NotificationMeetingHostChanged and
         * NotificationMeetingSpeakerChanged carry wps user ids as long, so comparing them needs a
         * conversion.
         */
        @SerializedName("wps_user_id")
        public String wpsUserId;
        @SerializedName("max_user_count_limit")
        public int maxUserCountLimit;
        /**
         * Both expiry fields read 0 when their keys are absent, and MeetingInfoBus does not keep
         * either one.
         */
        @SerializedName("expire_time")
        public long expireTime;
        @SerializedName("expire_reason")
        public int expireReason;
        @SerializedName("meeting_booking")
        public MeetingBooking meetingBooking;
        public WSUserBean creator;
        public WSUserBean host;
        public WSUserBean speaker;
        public MeetingState state;
        public MeetingFile file;
        @SerializedName("record_info")
        public RecordInfo recordInfo;
    }

    public static class Link implements Serializable {
        @SerializedName("link_id")
        public String linkID;
        @SerializedName("link_url")
        public String linkURL;
        /**
         * Plain accessor beside the public field; both give the same value.
         */
        public String getLinkURL() {
            return linkURL;
        }
    }

    public static class MeetingBooking implements Serializable {
        @SerializedName("meeting_theme")
        public String meetingTheme;
    }

    /**
     * Mixes annotated camelCase fields with raw snake_case ones. The raw ones match only a JSON
     * key spelled exactly like the field.
     */
    public static class MeetingState implements Serializable {
        public boolean locked;
        public boolean mute;
        @SerializedName("mute_forbid_open")
        public boolean muteForbidOpen;
        @SerializedName("preview_document_permissible")
        public boolean previewDocumentPermissible;
        @SerializedName("allow_share")
        public boolean allowShare;
        public String allow_user_range;
        public boolean join_need_approve;
        public boolean rtc_join_mute_mic;
        public int join_mute_mic;
        public boolean need_open_video;
    }

    /**
     * Same keys as NotificationFileChanged and ResponseMeetingFIle, but with primitive fields, so
     * an absent file_id reads 0 rather than null.
     */
    public static class MeetingFile implements Serializable {
        @SerializedName("file_id")
        public long fileId;
        @SerializedName("file_url")
        public String fileURL;
        @SerializedName("file_name")
        public String fileName;
        @SerializedName("file_size")
        public long fileSize;
        @SerializedName("file_type")
        public int fileType;
    }

    /**
     * state and type are raw ints. wps_uid maps to a long that reads 0 when missing.
     */
    public static class RecordInfo implements Serializable {
        public int state;
        public int type;
        @SerializedName("wps_uid")
        public long wpsUid;
        @SerializedName("nick_name")
        public String nickName;
    }
}
