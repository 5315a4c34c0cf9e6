package cn.norvavio.yun.meetingsdk.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A file attached to a schedule, named as the schedule server names attachments.
 */
public class MeetingBookingFileBean implements Serializable {
    @SerializedName("attachment_type")
    public int attachmentType;
    @SerializedName("file_name")
    public String fileName;
    @SerializedName("file_size")
    public long fileSize;
    @SerializedName("file_type")
    public String fileType;
    @SerializedName("link_pc")
    public String linkPc;
    @SerializedName("share_sid")
    public String shareSid;
    @SerializedName("wps_file_id")
    public long wpsFileId;
    @SerializedName("wps_group_id")
    public long wpsGroupId;
    /** the kind of file, for its icon: one of MeetingFileUtils' types; not sent */
    public transient int type;
}
