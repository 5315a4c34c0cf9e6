package cn.norvavio.yun.meetingsdk.bean.booking;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of registering a place by name: its id.
 */
public class MeetingBookingLocationBean {
    public DataBean data;

    public static class DataBean {
        @SerializedName("location_id")
        public int locationId;
    }
}
