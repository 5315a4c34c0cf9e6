package cn.norvavio.yun.meetingsdk.bean.foreign;

import com.google.gson.annotations.SerializedName;

/**
 * The meeting's info handed to the host app when the meeting is minimized.
 */
public class MeetingInfoForeignBean {
    @SerializedName("access_code")
    public String accessCode;
    @SerializedName("chat_id")
    public long chatId;
    @SerializedName("room_id")
    public long roomId;
    @SerializedName("link")
    public LinkDTO link;

    public static class LinkDTO {
        @SerializedName("link_id")
        public String linkId;
        @SerializedName("link_url")
        public String linkUrl;
    }
}
