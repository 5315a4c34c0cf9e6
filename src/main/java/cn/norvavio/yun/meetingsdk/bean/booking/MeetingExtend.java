package cn.norvavio.yun.meetingsdk.bean.booking;

import com.google.gson.annotations.SerializedName;

/**
 * The meeting options a schedule carries (sent and read as JSON text in meeting_extend).
 */
public class MeetingExtend {
    @SerializedName("host_wps_user_id")
    public long hostWpsUserId;
    /** who may join: no_limit, same_company or only_invited */
    @SerializedName("allow_user_range")
    public String allowUserRange;
    @SerializedName("join_need_approve")
    public boolean joinNeedApprove;
    @SerializedName("need_open_video")
    public boolean needOpenVideo;
    @SerializedName("allow_start_advanced")
    public boolean allowStartAdvanced;
    /** members join muted: 0 no, 1 yes, 2 when more than six are in */
    @SerializedName("join_mute_mic")
    public int joinMuteMic;
}
