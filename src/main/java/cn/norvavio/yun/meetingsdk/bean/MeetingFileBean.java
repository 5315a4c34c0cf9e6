package cn.norvavio.yun.meetingsdk.bean;

import java.io.Serializable;

/**
 * The file_selected web message: a file picked on the web file page, handed on as it came.
 */
public class MeetingFileBean implements Serializable {
    /** the picked file, named as schedule attachments are */
    public MeetingBookingFileBean data;
}
