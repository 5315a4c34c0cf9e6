package cn.norvavio.yun.meetingbase.bean;

/**
 * A link the meeting page asks the host to share; handed over with the link's URL.
 */
public class ShareLinkBean {
}
