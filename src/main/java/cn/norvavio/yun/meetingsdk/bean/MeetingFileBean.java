package cn.norvavio.yun.meetingsdk.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The file_selected web message: a file picked on the web file page, handed on as it came.
 */
public class MeetingFileBean implements Serializable {
    /** the picked file, named as schedule attachments are */
    public MeetingBookingFileBean data;
    /** The file's id in the cloud drive. */
    @SerializedName("wps_file_id")
    public long wpsFileId;
    /** The kind of file (document, sheet, presentation ...), as the meeting's file type. */
    @SerializedName("attachment_type")
    public int attachmentType;
}
