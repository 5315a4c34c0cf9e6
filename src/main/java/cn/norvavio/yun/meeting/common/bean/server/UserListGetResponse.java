/*
 * Reply to the user list request. The joined users sit one level deeper, at data.users.users,
 * while rtc_users and unjoined_users are lists directly under data.
 */
package cn.norvavio.yun.meeting.common.bean.server;

import cn.norvavio.yun.meeting.common.bean.websocket.multidevice.MeetingRTCUserBean;
import cn.norvavio.yun.meetingbase.bean.websocket.BaseResponseMessage;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

public class UserListGetResponse extends BaseResponseMessage implements Serializable {
    public UserListGetResponseData data;

    public static class UserListGetResponseData implements Serializable {
        public Users users;
        @SerializedName("rtc_users")
        public List<MeetingRTCUserBean> rtcUsers;
        @SerializedName("unjoined_users")
        public List<WSUnjoinedUser> unjoinedUsers;
    }

    /**
     * Mirrors the nested users object in the JSON, which is why callers read data.users.users.
     */
    public static class Users implements Serializable {
        public List<WSUserBean> users;
    }
}
