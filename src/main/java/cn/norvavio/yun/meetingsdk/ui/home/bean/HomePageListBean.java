package cn.norvavio.yun.meetingsdk.ui.home.bean;

import java.io.Serializable;

/**
 * A meeting on the user's calendar, as the schedule lists show it: times in seconds.
 */
public class HomePageListBean implements Serializable {
    public int schedule_id;
    public int team_id;
    public String title;
    public long start_time;
    public long end_time;
    public String access_code;
    public String meeting_url;
}
