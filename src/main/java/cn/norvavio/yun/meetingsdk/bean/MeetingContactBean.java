package cn.norvavio.yun.meetingsdk.bean;

import java.util.List;

/**
 * The members_selected web message: the contacts picked on the web contact page.
 */
public class MeetingContactBean {
    public Data data;

    public static class Data {
        public List<MembersBean> members;
    }
}
