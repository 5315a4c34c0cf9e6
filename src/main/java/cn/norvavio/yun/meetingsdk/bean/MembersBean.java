package cn.norvavio.yun.meetingsdk.bean;

/**
 * One contact picked on the web contact page.
 */
public class MembersBean {
    public long userid;
    public String avatar;
    public String name;
    public long companyid;
}
