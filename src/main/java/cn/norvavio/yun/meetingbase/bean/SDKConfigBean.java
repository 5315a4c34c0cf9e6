package cn.norvavio.yun.meetingbase.bean;

/**
 * One named SDK config entry.
 */
public class SDKConfigBean {
    public String name;
}
