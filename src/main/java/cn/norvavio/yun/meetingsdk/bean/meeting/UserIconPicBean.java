package cn.norvavio.yun.meetingsdk.bean.meeting;

/**
 * The URL of a user's avatar picture.
 */
public class UserIconPicBean {
    public String pic;
}
