/*
 * A notification that tells when the meeting expires and why. Its data holds the expiry time in
 * epoch seconds and an int reason.
 */
package cn.norvavio.yun.meetingbase.bean.websocket;

import com.google.gson.annotations.SerializedName;

public class NotificationMeetingExpire extends BaseNotificationMessage {
    public DataBean data;

    public static class DataBean {
        /**
         * epoch seconds
         */
        @SerializedName("expire_time")
        public long expireTime;
        @SerializedName("expire_reason")
        public int expireReason;

        /**
         * expireTime is in seconds, so multiply it by 1000 before comparing it with
         * System.currentTimeMillis().
         */
        public DataBean(long expireTime, int expireReason) {
            this.expireTime = expireTime;
            this.expireReason = expireReason;
        }
    }
}
