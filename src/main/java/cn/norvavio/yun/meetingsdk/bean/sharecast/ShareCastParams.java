package cn.norvavio.yun.meetingsdk.bean.sharecast;

import java.io.Serializable;

import cn.norvavio.yun.meetingsdk.bean.MeetingFileBean;

/**
 * A file to cast onto a TV that is in a meeting: the file, the meeting's link id, who casts from
 * which device, and the TV.
 */
public class ShareCastParams implements Serializable {
    public final MeetingFileBean file;
    public final String linkId;
    public final String userId;
    public final String deviceId;
    public String tvDeviceId;
    public int tvRoomId;

    public ShareCastParams(MeetingFileBean file, String linkId, String userId, String deviceId) {
        this.file = file;
        this.linkId = linkId;
        this.userId = userId;
        this.deviceId = deviceId;
    }

    public void setTvDeviceId(String tvDeviceId) {
        this.tvDeviceId = tvDeviceId;
    }

    public void setTvRoomId(int tvRoomId) {
        this.tvRoomId = tvRoomId;
    }
}
